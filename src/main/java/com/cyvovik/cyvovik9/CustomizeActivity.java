package com.cyvovik.cyvovik9;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lists MainActivity's drag figures, each with a title that opens wisecrack selection and a radio
 * button that chooses the displayed figure.
 */
public class CustomizeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set in onCreate; CreateFigureActivity reaches this screen through it.
	 */
	public static CustomizeActivity ms_the_customize_activity;

	// The DragFigure whose title was selected by the user, looked up by the
	// 		SelectWisecracksActivity
	public DragFigure m_drag_figure_to_select_wisecracks_of;
	
	public HashMap<RadioButton,DragFigure> m_rb_df_hm;
	public HashMap<TextView, DragFigure> m_dftitleview_df_hm;

	/**
	 * Maps are created in the constructor, so they exist before onCreate builds the listing.
	 */
	public CustomizeActivity(){
		m_rb_df_hm = new HashMap<RadioButton, DragFigure>();
		m_dftitleview_df_hm = new HashMap<TextView, DragFigure>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_customize2);
		ms_the_customize_activity = this;
		
		addDragFigureListing();
		
		// Add onclick listener to the menu item TextViews
		TextView custom_menu_items_tv = (TextView)findViewById(R.id.id_customize_custom_creations_tv);
	    // Each menu TextView gets both a context menu on long press and a click handler.
	    registerForContextMenu(custom_menu_items_tv);
	    custom_menu_items_tv.setOnClickListener(this);
	    
		TextView games_menu_items_tv = (TextView)findViewById(R.id.id_customize_games_tv);
	    registerForContextMenu(games_menu_items_tv);
	    games_menu_items_tv.setOnClickListener(this);
	    
		TextView share_menu_items_tv = (TextView)findViewById(R.id.id_customize_share_tv);
	    registerForContextMenu(share_menu_items_tv);
	    share_menu_items_tv.setOnClickListener(this);
	    
		TextView exit_app_menu_items_tv = (TextView)findViewById(R.id.id_customize_exit_app_tv);
	    registerForContextMenu(exit_app_menu_items_tv);
	    exit_app_menu_items_tv.setOnClickListener(this);
	    

	}

	/**
	 * Adds one row per drag figure and returns the last radio button, or null when there are no
	 * figures.
	 */
	public RadioButton addDragFigureListing(){
		RadioButton last_radio_button = null;
		
		RadioButtonListener radio_button_listener = new RadioButtonListener(this);
		SelectDragFigureWisecracksListener select_df_wisecracks_listener = new SelectDragFigureWisecracksListener(this);
		
		LinearLayout df_listing = (LinearLayout) findViewById(R.id.customize_activity_drag_figure_listing);
		
		MainActivity main_activity = MainActivity.ms_the_main_activity;
		ArrayList<DragFigure> drag_figures = main_activity.getDragFigures();
		// Iterates a shallow clone, so changes to MainActivity's list during the loop cannot break
		// the iterator.
		@SuppressWarnings("unchecked")
		ArrayList<DragFigure> drag_figs_clone = (ArrayList<DragFigure>) drag_figures.clone();
		
		DragFigure drag_figure;
		DragFigure current_selected_drag_figure = MainActivity.ms_the_main_activity.m_draggable_image_view.getCurrentDragFigure();
		boolean df_is_current_df;
				
		Iterator<DragFigure> df_iterator = drag_figs_clone.iterator();
		while(df_iterator.hasNext()){
			drag_figure = df_iterator.next();
			// Reference comparison: only the very object shown by the DraggableImageView is
			// checked.
			df_is_current_df = drag_figure==current_selected_drag_figure;
			last_radio_button = addDragFigureToListing(
					drag_figure,
					df_listing,
					radio_button_listener,
					select_df_wisecracks_listener,
					df_is_current_df);
		}
		return last_radio_button;
	}

	public RadioButton addDragFigureToListing(
			DragFigure drag_figure,
			LinearLayout df_listing,
			RadioButtonListener radio_button_listener,
			SelectDragFigureWisecracksListener select_df_wisecracks_listener,
			boolean df_is_current_df				
			){
		
		
		RadioButton radio_button;
		RelativeLayout.LayoutParams rb_params;
		
		
		// For each drag_figure create a RelativeLayout in which to place the
		// 		TextView info for that drag_figure, namely its full-title, 
		//		along with a RadioButton to toggle whether that figure is
		//		currently selected for display
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Into this RelativeLayout create a textView
		TextView text_view = new TextView(this);
		RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Align the TextView to be positioned at CENTER_VERTICAL and ALIGN_PARENT_LEFT
		tv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv_params.addRule(RelativeLayout.CENTER_VERTICAL);
		text_view.setText(drag_figure.getFullTitle());
		if( drag_figure.getFullTitle() == null){
			AppUtils.appendToErrorFile("CustomizeActivity sees null title  ");
		}
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				
		// Enter the dftitleview into the HashMap
		m_dftitleview_df_hm.put( text_view, drag_figure );
		// Add to each textview a onClickListener that will let the user
		// 		choose the dragfigure to be used for generating wisecracks
		text_view.setOnClickListener(select_df_wisecracks_listener);
				
		// Into this RelativeLayout create a radioButton
		radio_button = new RadioButton(this);
		rb_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Align the RadioButton to be positioned at CENTER_VERTICAL and ALIGN_PARENT_RIGHT
		rb_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rb_params.addRule(RelativeLayout.CENTER_VERTICAL);
				
		if( df_is_current_df ){
			radio_button.setChecked(true);
		}
		else{
			radio_button.setChecked(false);
		}
				
		// Enter the rb-df pair into the HashMap
		m_rb_df_hm.put( radio_button, drag_figure );
		// Add to each radio button a onClick listener that will select the
		// 		bitmap for display on the user's main activity's DraggableImageView
		radio_button.setOnClickListener(radio_button_listener);
		rl.addView(text_view,tv_params);
		rl.addView(radio_button, rb_params);
		df_listing.addView(rl, rl_params);
		return radio_button;
	}
	
	/**
	 * Rebuilds all rows so a newly added figure appears; the returned button belongs to the last
	 * figure in the list.
	 */
	public RadioButton refreshDragFigureListing(){
		LinearLayout df_listing = (LinearLayout) findViewById(R.id.customize_activity_drag_figure_listing);
		df_listing.removeAllViews();
		m_rb_df_hm.clear();
		m_dftitleview_df_hm.clear();
		return addDragFigureListing();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu context_menu, View menu_item_view, 
			ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(context_menu, menu_item_view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, context_menu);
        // These four items are added after the menu resource is inflated, so they follow its
        // items.
        context_menu.add("Item1") ;
        context_menu.add("Item2");
        context_menu.add("Item3");
        context_menu.add("Item4");
	}
	
	/**
	 * Makes the button the only checked one, shows its figure in MainActivity and stores the
	 * figure's id under CURRENT_DRAG_FIGURE.
	 */
	public void selectDragFigureForDisplay(RadioButton radio_button){
		// Reset all radio buttons to Not Checked
		// It seems there's no array of radio buttons, so we'll turn them all off with
		//		an iterator over the m_rb_df_hm HashMap
		this.uncheckAllRadioButtons();
		radio_button.setChecked(true);
		
		MainActivity main_activity = MainActivity.ms_the_main_activity;
		DragFigure drag_figure = m_rb_df_hm.get(radio_button);
		if(drag_figure == null ){
			AppUtils.appendToErrorFile(
				"CustomizeActivity.selectDragFigureForDisplay sees a null drag_figure for radio_button "
					+radio_button.toString() );
		}
		main_activity.m_draggable_image_view.setDragFigure(drag_figure);
		String dfid = drag_figure.getId();
		try{
			// A failure to put the value is ignored; the parameters are saved either way.
			main_activity.m_json_user_params.put(MainActivity.CURRENT_DRAG_FIGURE, dfid);
		}catch(Exception e){}
		AppUtils.saveJSONUserParams(main_activity.m_json_user_params);

	}
	
	public void uncheckAllRadioButtons(){
		// The radio buttons are the keys of the m_rb_df_hm HashMap
		Iterator<RadioButton> rb_iterator = this.m_rb_df_hm.keySet().iterator();
		RadioButton rb;
		while( rb_iterator.hasNext()){
			rb = rb_iterator.next();
			rb.setChecked(false);
		}
	}
	
	public DragFigure getDragFigureToSelectWisecracksOf(){
		return this.m_drag_figure_to_select_wisecracks_of;
	}
	
	public static class RadioButtonListener implements View.OnClickListener{
		
		public CustomizeActivity m_customize_activity;
		
		public RadioButtonListener( CustomizeActivity customize_activity){
			m_customize_activity = customize_activity;
		}

		@Override
		public void onClick(View view) {
			RadioButton radio_button = (RadioButton)view;
			m_customize_activity.selectDragFigureForDisplay(radio_button);
		}
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == R.id.id_customize_custom_creations_tv ){
			Intent invoke_create_figure_intent = new Intent(this,CreateFigureActivity.class);
	        startActivity(invoke_create_figure_intent);
		}
		else if(id == R.id.id_customize_games_tv){
			AppUtils.playTone(ToneGenerator.TONE_DTMF_3, AudioManager.STREAM_SYSTEM, 1000);
		}
		else if(id == R.id.id_customize_share_tv ){
			AppUtils.playTone(ToneGenerator.TONE_DTMF_4, AudioManager.STREAM_SYSTEM, 1000);
		}
		else if(id == R.id.id_customize_exit_app_tv ){
			// Sets the exit result code and finishes this activity
			AppUtils.playTone(ToneGenerator.TONE_DTMF_5, AudioManager.STREAM_SYSTEM, 1000);
			// This result code goes back to the activity that started this one.
			this.setResult(MainActivity.FINISH_CODE);
			finish();
		}
	}

	/**
	 * Stores the clicked title's figure in the activity field before starting
	 * SelectWisecracksActivity, which reads it through getDragFigureToSelectWisecracksOf.
	 */
	public static class SelectDragFigureWisecracksListener implements View.OnClickListener{
		public CustomizeActivity m_customize_activity;
		
		public SelectDragFigureWisecracksListener( CustomizeActivity customize_activity){
			m_customize_activity = customize_activity;
		}

		@Override
		public void onClick(View view) {
			DragFigure drag_figure = m_customize_activity.m_dftitleview_df_hm.get(view);
			m_customize_activity.m_drag_figure_to_select_wisecracks_of = drag_figure;
			Intent invoke_select_wisecracks_intent = new Intent(m_customize_activity, SelectWisecracksActivity.class);
	        m_customize_activity.startActivity(invoke_select_wisecracks_intent);
		}		
	}
}
