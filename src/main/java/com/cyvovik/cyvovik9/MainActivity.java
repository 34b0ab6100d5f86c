package com.cyvovik.cyvovik9;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The MainActivity uses the DraggableImageView class to draw the smarticat
 * figure.
 */
public class MainActivity extends Activity {

	public ArrayList<DragFigure> m_drag_figures= null;
	
	/**
	 * Request code passed to startActivityForResult() when opening CustomizeActivity.
	 */
	static final public int REQUEST_CODE= 101223500;
	/**
	 * Result code that CustomizeActivity returns to make this activity finish.
	 */
	static final public int FINISH_CODE= 101223534;
	
	public DraggableImageView m_draggable_image_view= null;
	
	final static public String CURRENT_DRAG_FIGURE = "CURRENT_DRAG_FIGURE";
	
	public JSONObject m_json_user_params= null;
	
	static public MainActivity ms_the_main_activity= null;
	
    /**
     * The onCreate() method is the first that is called once the activity is started
     * and is responsible to draw the whole screen.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Provide AppUtils with the context
			AppUtils.setContext(this);
			
			setContentView( R.layout.activity_main);
			// Static handle to the most recently created instance; it is replaced on every
			// onCreate().
			ms_the_main_activity= this;

			// A missing background is only logged; the null bitmap is still handed to
			// DraggableImageView.
			Bitmap background_bitmap=  AppUtils.readBitmapFromAssetsFile("background_image.png");
			if (background_bitmap == null) {
				AppUtils.appendToErrorFile("could not find background_image.png");
			}
			
			FrameLayout frame_layout= (FrameLayout)findViewById(R.id.main_frame_layout);
			
			String wisecrack_text= getString(R.string.initial_wisecrack);
			
			int text_size= 36;

			int red_text_color= Color.rgb(161, 76, 22);
			
			TextView wisecrack_text_view1= new TextView(this);
			wisecrack_text_view1.setText(wisecrack_text);
			
			FrameLayout.LayoutParams wisecrack_layout_params= new FrameLayout.LayoutParams(
					   FrameLayout.LayoutParams.MATCH_PARENT,
					   FrameLayout.LayoutParams.WRAP_CONTENT,
					   Gravity.BOTTOM);
			
			wisecrack_text_view1.setLayoutParams(wisecrack_layout_params);
			wisecrack_text_view1.setTextSize(text_size);
			wisecrack_text_view1.setGravity(Gravity.CENTER);
			wisecrack_text_view1.setTextColor(red_text_color);
			wisecrack_text_view1.setBackgroundColor(ms_white_transparent_background);
			
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Komika_display.ttf");
			wisecrack_text_view1.setTypeface(font);
			
	        wisecrack_text_view1.setLayoutParams(wisecrack_layout_params);
	        
	        TextView wisecrack_text_view2= new TextView(this);
			wisecrack_text_view2.setText(wisecrack_text);
			wisecrack_text_view2.setLayoutParams(wisecrack_layout_params);
			wisecrack_text_view2.setTextSize(text_size);
			wisecrack_text_view2.setGravity(Gravity.CENTER);
			wisecrack_text_view2.setTextColor(red_text_color);
	        wisecrack_text_view2.setTypeface(font);
			
	        wisecrack_text_view2.setLayoutParams(wisecrack_layout_params);
	        
	        TextSwitcher text_switcher= new TextSwitcher( this);
	        // A TextSwitcher holds exactly two children and alternates between them, so both views
	        // carry the same text, size, color and font. Only the first gets the translucent
	        // background.
	        text_switcher.addView(wisecrack_text_view1, 0, wisecrack_layout_params);
			text_switcher.addView(wisecrack_text_view2, 1, wisecrack_layout_params);
	        
			Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
	        text_switcher.setInAnimation(in);
	        text_switcher.setOutAnimation(out);
			
	        int div_id= R.id.draggable_image_view;
	        
	        // Must run before the DraggableImageView is built. It fills m_drag_figures and
	        // m_json_user_params, and it may return null.
	        DragFigure initial_drag_figure= getInitialDragFigureAndUserParams();
	        DraggableImageView draggable_image_view= new DraggableImageView(this, background_bitmap,
	        		initial_drag_figure, text_switcher);
	        draggable_image_view.setId( div_id);
	        
	        // Children of a FrameLayout are drawn in the order they are added. The figure view
	        // goes first so the wisecrack switcher added next is drawn over it.
	        frame_layout.addView( draggable_image_view);
	        
	        frame_layout.addView(text_switcher);
			
			m_draggable_image_view= draggable_image_view;
			
	        Button top_color_bar_button= (Button)findViewById( R.id.top_color_bar_button);
	        
	        top_color_bar_button.setTextSize(20);
	        
	        int top_color_bar_color= Color.rgb(186, 124, 86);
	        top_color_bar_button.setBackgroundColor(top_color_bar_color);
	        
	        // re-add the button so it is drawn on top of the other views
	        frame_layout.removeView(top_color_bar_button);
	        // Removing and re-adding moves the button to the end of the child list, so it is drawn
	        // above the figure view and the switcher.
	        frame_layout.addView(top_color_bar_button);
	        
	        /**
	         * Reconfigure the customize button locally and re-add it so it is drawn on top
	         * of the other views in the frame layout.
	         */
	        Button customize_button= (Button)findViewById( R.id.app_title_customize_button);
	        customize_button.setTextSize(20);
	        int button_color= Color.rgb(196, 138, 102);
	        customize_button.setBackgroundColor(button_color);
	        customize_button.setTextColor(red_text_color);
	        
	        frame_layout.removeView(customize_button);
	        frame_layout.addView(customize_button);
			
			
			// Sets the already inflated frame layout as the content again, after its children have
			// been rearranged.
			setContentView(frame_layout);
	        
		}

		/**
		 * ARGB white with alpha 0x60, about 38% opaque (96/255).
		 */
		static public int ms_white_transparent_background= 0x60ffffff;
		
		@Override
		public boolean onCreateOptionsMenu( Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate( R.menu.activity_main, menu);
			return true;
		}
		
		public ArrayList<DragFigure> getDragFigures() {
			return m_drag_figures;
		}
		
		/**
		 * Called when the user presses on the "customize" button of the main activity.
		 * @param a_view the pressed view
		 */
		public void invokeCustomizeActivity(View a_view) {

			Intent invoke_customize_intent= new Intent( this, CustomizeActivity.class);
			// REQUEST_CODE identifies this launch. onActivityResult() only looks at resultCode,
			// though.
			startActivityForResult( invoke_customize_intent, REQUEST_CODE);
		}
		
		/**
		 * Called when returning from an activity that we
		 * called using startActivityForResult.
		 */
		@Override
		public void	onActivityResult(int requestCode, int resultCode, Intent data) {
			
			/**
			 * We finish when requested by the CustomizeActivity.
			 */
			if( resultCode == FINISH_CODE) {
				// Only FINISH_CODE closes this activity; every other result leaves it running.
				this.finish();
			}
		}
		
		@Override
		public void onStop() {
			super.onStop();
		}

		/**
		 * 
		 * @return the DragFigure we should use initially -- as determined either
		 * by earlier history or initial use.
		 */
		public DragFigure getInitialDragFigureAndUserParams() {
			
			DragFigure initial_drag_figure= null;

			// First let's read in the list of DragFigures, which may have been
			// customized by the user.
			m_drag_figures= DragFigure.readDragFiguresFromAppFiles();
			
			// This default is only used in the error message when no user params or no matching
			// figure exist.
			String current_dfid= "unknown_freakout";
			/**
			 * If we haven't had the list in the app before or there was a problem,
			 * set up the initial figures.
			 */
			if( (m_drag_figures == null) || (m_drag_figures.size() == 0)) {
				
				setupInitialUseOfApp();
			}
			
			m_json_user_params= AppUtils.readJSONUserParams();
			
			if( m_json_user_params != null) {
				try {
					// get() throws when CURRENT_DRAG_FIGURE is absent, and the cast throws when
					// the value is not a String. Both land in the catch below, which makes
					// onCreate() pass a null figure to DraggableImageView.
					current_dfid= (String)m_json_user_params.get(CURRENT_DRAG_FIGURE);
					
				} catch(Exception e) {
					AppUtils.appendToErrorFile(
							"getInitialDragFigureAndUserParams() exception in getting CURRENT_DRAG_FIGURE from "
							+ "m_json_user_params " + m_json_user_params.toString(), e);
					return null;
				}
				
				// Ids are compared exactly, so the first figure whose id equals the saved one
				// wins.
				for( DragFigure df : m_drag_figures) {
					if( df.getId().equals(current_dfid)) {
						initial_drag_figure= df;
						break;
					}
				}
			} else {
				if( m_drag_figures.size() == 0) {
					// we really shouldn't be getting here, flag it
					AppUtils.appendToErrorFile("getInitialDragFigureAndUserParams got a size 0 "
							+ "list of DragFigures");
					return null;
				}
				
				// without user params, the first figure on the list is the initial one
				initial_drag_figure= m_drag_figures.get(0);
			}
			
			if( initial_drag_figure == null) {
				AppUtils.appendToErrorFile(
				"getInitialDragFigureAndUserParams cannot figure out current drag figure " 
				+ current_dfid);
				
				// Fallback when the saved id matches no figure. get(0) throws on an empty list
				// rather than returning null.
				initial_drag_figure= m_drag_figures.get(0);
				
				if( initial_drag_figure == null) {
					AppUtils.appendToErrorFile(
					"getInitialDragFigureAndUserParams really really cannot figure out current drag figure");
					return null;
				}
			}
	        
	        // Apply the current locale to the figure.
	        String current_locale= AppUtils.getCurrentLocale();
	        initial_drag_figure.setCurrentLocale(current_locale);
	        
	        return initial_drag_figure;

		}
		
		/**
		 * Performs the actions needed for the initial use of the app.
		 *
		 */
		public void setupInitialUseOfApp() {
			Resources resources= this.getResources();
			// First we need to read the initial DragFigures bitmaps and names.
			// The bitmaps are read with AppUtils.readBitmapFromAssetsFile() rather than as Drawables,
			// so the image size does not depend on the screen density.
			
			String locale= AppUtils.getCurrentLocale();
			
			String[] drag_figures_full_titles_array= resources.getStringArray(R.array.initial_drag_figures_full_titles);
			String[] drag_figures_abbrev_titles_array= resources.getStringArray(R.array.initial_drag_figures_abbrev_titles);
			// Both arrays are indexed in parallel by df_i, so they must have the same length. On a
			// mismatch nothing is built or saved, and m_drag_figures keeps whatever was read from
			// the app files.
			if( drag_figures_full_titles_array.length != drag_figures_abbrev_titles_array.length) {
				AppUtils.appendToErrorFile(
						"MainActivity.setupInitialUseOfApp sees different size drag_figures_full_title_array " 
								+ drag_figures_full_titles_array.length + " and drag_figures_abbrev_titles_array " 
						+ drag_figures_abbrev_titles_array.length);
				return;
			}
			
			// so everything seems fine, let's get the labels and bitmap file names from resources
			m_drag_figures= new ArrayList<DragFigure>();
			for( int df_i=0; df_i<drag_figures_full_titles_array.length;++df_i) {
				
				String df_full_title= drag_figures_full_titles_array[df_i];
				// we always implicitly assume a bitmap of the same name+"_image.png"
				
				String df_abbrev_title= drag_figures_abbrev_titles_array[df_i];
				
				// note that the id is hardcoded to SCDF prefix
				String df_id= "SCDF_" + df_full_title;
				
				// Builds the resource name from the full title, e.g. "Grumpy" gives
				// "Grumpy_wisecrack_list". Every full title needs a matching array resource,
				// because getIdentifier() returns 0 when none exists and getStringArray(0) throws.
				String wisecracks_identifier_label= df_full_title + "_wisecrack_list";
				AppUtils.appendToErrorFile(
						"wisecracks_identifier_label: " + wisecracks_identifier_label);
				
				int wisecracks_identifier= resources.getIdentifier(wisecracks_identifier_label,
						"array", "com.cyvovik.cyvovik9");
				
				AppUtils.appendToErrorFile(
						"wisecracks_identifier: " + wisecracks_identifier);
				
				String[] df_wisecracks_array= resources.getStringArray(wisecracks_identifier);
				
				String df_bitmap_title= df_full_title + "_image.png";
				Bitmap df_bitmap= AppUtils.readBitmapFromAssetsFile(df_bitmap_title);
				if( df_bitmap == null) {
					AppUtils.appendToErrorFile(
							"could not find bitmap " + df_bitmap_title);
				}
	
				ArrayList<String[]> wisecrack_al= new ArrayList<String[]>();
				// Note that by definition all the initial wisecracks are true
				String initially_enabled= "true";
				for( int i=0; i<df_wisecracks_array.length; ++i) {
					String wisecrack= df_wisecracks_array[i];
					// Each wisecrack entry is a pair: [0] the text, [1] its enabled flag as the
					// string "true" or "false".
					String[] wisecrack_plus_enabled= new String[2];
					wisecrack_plus_enabled[0]= wisecrack;
					wisecrack_plus_enabled[1]= initially_enabled;
					wisecrack_al.add(wisecrack_plus_enabled);
				}
				
				DragFigure drag_figure= new DragFigure( df_id, df_bitmap,
						true, locale, df_full_title, df_abbrev_title, wisecrack_al);
				
				// mark it as modified so it is included when the DragFigures are saved
				drag_figure.setModified(true);
				
				m_drag_figures.add( drag_figure);
			}
			
			// Every figure is marked modified before this save, so the whole initial list is
			// written.
			DragFigure.saveDragFiguresToAppFiles( m_drag_figures);
			m_json_user_params= new JSONObject();
			try {
				// This id must match one built as "SCDF_" + full title in the loop above, so the
				// initial full titles must include "Smiling". Otherwise the lookup in
				// getInitialDragFigureAndUserParams() fails and falls back to the first figure.
				m_json_user_params.put(CURRENT_DRAG_FIGURE, "SCDF_Smiling");

			} catch( Exception e) {}
			
			// Saving the params means the next launch takes the user-params branch instead of the
			// first-figure default.
			AppUtils.saveJSONUserParams(m_json_user_params);
			
		}
		
		/**
		 * Saves the given DragFigure to the app files and writes a test string file.
		 * 
		 * @return always true
		 */
		public boolean copyDragFigureToFiles(DragFigure drag_figure) {
			
			ArrayList<DragFigure> df_al= new ArrayList<DragFigure>();
			df_al.add(drag_figure);
			DragFigure.saveDragFiguresToAppFiles(df_al);
			
			// Writes a fixed marker line to test_filepath.text on every call, replacing its content,
			// independent of whether the save succeeded.
			AppUtils.writeStringToFile("", "test_filepath.text", "test string 3 true", true);
			
			return true;
		}
	
}
