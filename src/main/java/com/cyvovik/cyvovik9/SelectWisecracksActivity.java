package com.cyvovik.cyvovik9;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//Here's a LinearLayout containing a list of entries.  Each of these entries consists of:
//-- a TextView containing the wisecrack, and
//-- a Checkbox indicating whether the wisecrack is enabled.
//
//Two different listeners are used:
//1) An EditThisWisecrackListener for the TextViews so that when one is clicked, the user can edit it.
//2) A separate WisecrackEnablementListener for the Checkboxes.

public class SelectWisecracksActivity extends Activity implements View.OnClickListener {
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_wisecracks);
		//Set up listeners on the New, All, What-you-had-before, None and Done buttons.
		Button new_button = (Button)findViewById(R.id.new_button);
		new_button.setOnClickListener(this);
		Button all_button = (Button)findViewById(R.id.all_button);
		all_button.setOnClickListener(this);
		Button wyhb_button = (Button)findViewById(R.id.what_you_had_before_button);
		wyhb_button.setOnClickListener(this);
		Button none_button = (Button)findViewById(R.id.none_button);
		none_button.setOnClickListener(this);
		Button edittext_done_button = (Button)findViewById(R.id.edittext_done_button);
		edittext_done_button.setOnClickListener(this);
		//Initialize the display of wisecracks based on the DragFigure's appropriate state.
		addWisecracksListing();
		//Hide the edittext and its done button when the activity starts up.
		EditText edit_text = (EditText)findViewById(R.id.editText1);
		edit_text.setVisibility(EditText.INVISIBLE);
		edittext_done_button.setVisibility(Button.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_select_wisecracks, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	}
	

	//---------------------------- Instance Variables -----------------------------

	DragFigure m_drag_figure;
	WisecrackEnablementListener m_wisecrack_enablement_listener;
	EditThisWisecrackListener m_edit_this_wisecrack_listener;
	LinearLayout m_wisecracks_listing;
	HashMap<CheckBox, TextView> m_cb_wisecrack_tv_hm = new HashMap<CheckBox, TextView>();
	public TextView m_textview_being_edited;
	boolean m_editing_new_wisecrack_p = true;

	//---------------------------- Handle Wisecracks Listing -----------------------------

	public void addWisecracksListing() {
		m_wisecrack_enablement_listener = new WisecrackEnablementListener(this);
		m_edit_this_wisecrack_listener = new EditThisWisecrackListener(this);
		m_wisecracks_listing = (LinearLayout)findViewById(R.id.select_wisecracks_listing);
		//Identify the desired DragFigure and obtain its wisecracks for the current locale.
		CustomizeActivity customize_activity = CustomizeActivity.ms_the_customize_activity;
		m_drag_figure = customize_activity.getDragFigureToSelectWisecracksOf();
		ArrayList<String[]> wisecracks_al = m_drag_figure.getCurrentLocaleWisecracks();
		for (Iterator<String[]> wisecracks_iterator = wisecracks_al.iterator(); wisecracks_iterator.hasNext(); ) {
			String[] wisecrack_plus_enabled = wisecracks_iterator.next();
			addWisecrackToListing(m_wisecracks_listing, wisecrack_plus_enabled, 
					m_wisecrack_enablement_listener, m_edit_this_wisecrack_listener);
		}
	}
	
	/**
	 * Builds one listing row: the wisecrack text on the left and its checkbox on the right, both
	 * vertically centred in a full-width RelativeLayout. The array must hold the text at index 0
	 * and the enabled flag as a string at index 1. Returns the new TextView so a caller can start
	 * editing it straight away.
	 */
	public TextView addWisecrackToListing(LinearLayout wisecracks_listing, String[] wisecrack_plus_enabled, 
			WisecrackEnablementListener wisecrack_enablement_listener, EditThisWisecrackListener edit_this_wisecrack_listener) {
		String wisecrack = wisecrack_plus_enabled[0];
		String str_enabled_p = wisecrack_plus_enabled[1];
		RelativeLayout rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView text_view = new TextView(this);
		RelativeLayout.LayoutParams tv_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tv_params.addRule(RelativeLayout.CENTER_VERTICAL);
		text_view.setText(wisecrack);
		text_view.setOnClickListener(edit_this_wisecrack_listener);
		CheckBox checkbox = new CheckBox(this);
		RelativeLayout.LayoutParams cb_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		cb_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cb_params.addRule(RelativeLayout.CENTER_VERTICAL);
		// Only the exact string "true" checks the box; "True", "yes" or any other value leaves it
		// unchecked.
		if (str_enabled_p.equals("true")) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}
		checkbox.setOnClickListener(wisecrack_enablement_listener);
		// This map is how a checkbox finds its wisecrack text later. removeWisecrackFromListing
		// drops a row's entry, so "All" and "None" reach only the rows still listed.
		m_cb_wisecrack_tv_hm.put(checkbox, text_view);
		rl.addView(text_view, tv_params);
		rl.addView(checkbox, cb_params);
		wisecracks_listing.addView(rl, rl_params);
		return text_view;
	}
	
	public void removeWisecrackFromListing(LinearLayout wisecracks_listing, TextView wisecrack_textview) {
		// Relies on the TextView being a direct child of the row's RelativeLayout, as
		// addWisecrackToListing builds it.
		RelativeLayout listing_rl = (RelativeLayout)wisecrack_textview.getParent();
		wisecracks_listing.removeView(listing_rl);
		m_cb_wisecrack_tv_hm.values().remove(wisecrack_textview);
	}

public String getWisecrackForCheckbox(CheckBox checkbox) {
		// The wisecrack is looked up by the text currently shown, so it has to match what the
		// DragFigure stores. A checkbox that is not in the map makes this throw a
		// NullPointerException.
		TextView wisecrack_tv = m_cb_wisecrack_tv_hm.get(checkbox);
		String wisecrack = wisecrack_tv.getText().toString();
		return wisecrack;
	}
	
	public static class WisecrackEnablementListener implements View.OnClickListener {
		public WisecrackEnablementListener(SelectWisecracksActivity select_wisecracks_activity) {
			m_select_wisecracks_activity = select_wisecracks_activity;
		}

		/**
		 * The checkbox has already toggled when onClick runs, so isChecked() gives the new state.
		 * The change is applied to the DragFigure, shown on the main screen, and then saved.
		 */
		public void onClick(View view) {
			CheckBox checkbox = (CheckBox)view;
			String new_enabled_status;
			if (checkbox.isChecked()) {
				new_enabled_status = "true";
			} else {
				new_enabled_status = "false";
			}
			String str_wisecrack = m_select_wisecracks_activity.getWisecrackForCheckbox(checkbox);
			m_select_wisecracks_activity.m_drag_figure.setWisecrackEnabledStatus(str_wisecrack, new_enabled_status);
			m_select_wisecracks_activity.resetDragFigureBeingDisplayed();
			m_select_wisecracks_activity.m_drag_figure.saveDragFigureToAppFiles();
		}
		
		public SelectWisecracksActivity m_select_wisecracks_activity;

	}
	
	public static class EditThisWisecrackListener implements View.OnClickListener {
		public EditThisWisecrackListener(SelectWisecracksActivity select_wisecracks_activity) {
			m_select_wisecracks_activity = select_wisecracks_activity;
		}

		public void onClick(View v) {
			// Remember the touched textview as the one being edited and populate the EditText with its text.
			// When done typing, the text in the textview gets updated.
			TextView text_view = (TextView)v;
			m_select_wisecracks_activity.m_textview_being_edited = text_view;
			// Clearing this flag means closing the editor will not scroll to the bottom, since the
			// row being edited is already on screen.
			m_select_wisecracks_activity.m_editing_new_wisecrack_p = false;
			// This cast works only while the TextView's text is a plain String; text set as a
			// styled CharSequence would throw a ClassCastException here.
			String str_wisecrack = (String)text_view.getText();
			openSoftKeyboardToEditWisecrack(str_wisecrack);
		}
		
		public void openSoftKeyboardToEditWisecrack(String str_wisecrack) {
			EditText edit_text = (EditText)m_select_wisecracks_activity.findViewById(R.id.editText1);
			Button edittext_done_button = (Button)m_select_wisecracks_activity.findViewById(R.id.edittext_done_button);
			edit_text.setText(str_wisecrack);
			// A new listener is attached each time the editor opens; it replaces the previous one
			// rather than adding to it.
			DoneOnEditorActionListener done_on_editor_action_listener = new DoneOnEditorActionListener(m_select_wisecracks_activity);
			edit_text.setOnEditorActionListener(done_on_editor_action_listener);
			edit_text.setVisibility(EditText.VISIBLE);
			edittext_done_button.setVisibility(Button.VISIBLE);
			//Having just displayed the EditText and done button, open up the soft keyboard.
			InputMethodManager imm = (InputMethodManager)edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edit_text, 0);
		}

		public SelectWisecracksActivity m_select_wisecracks_activity;
	}
	
	public static class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
		public DoneOnEditorActionListener(SelectWisecracksActivity select_wisecracks_activity) {
			m_select_wisecracks_activity = select_wisecracks_activity;
		}

		 @Override
	     public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	         boolean handled = false;
	         // Only the keyboard's Done action is handled. Returning false for other actions
	         // leaves them to the default behaviour. This path does not scroll to a new wisecrack
	         // the way the Done button does.
	         if (actionId == EditorInfo.IME_ACTION_DONE) {
	     		Button edittext_done_button = (Button)m_select_wisecracks_activity.findViewById(R.id.edittext_done_button);
	    		//Apply the updated text to the textview renditions of the dragfigure and the wisecracks selection list
	    		//inside the DraggableImageView and this SelectWisecracks Activity.
	    		//
	    		//Hide the soft keyboard
	    		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    		String new_text = v.getText().toString();
	    		m_select_wisecracks_activity.textHasBeenEdited(new_text);
	    		//Hide the edittext and button
	    		v.setVisibility(EditText.INVISIBLE);
	    		edittext_done_button.setVisibility(Button.INVISIBLE);
	            handled = true;
	        }
	        return handled;
	    }

		 public SelectWisecracksActivity m_select_wisecracks_activity;
	}
	
	
	@Override
	public void onClick(View v) {
		//Check whether it's the All button, the None button, the New button, or the Edittext_Done button
		Button button = (Button)v;
		// Buttons are told apart by comparing object references with the views found by id. Each
		// view is a single instance, so == works here.
		if (button == (Button)findViewById(R.id.all_button)) {
			setAllWisecracksEnabledStatus(true);
			m_drag_figure.saveDragFigureToAppFiles();
		} else if (button == (Button)findViewById(R.id.none_button)) {
			setAllWisecracksEnabledStatus(false);
			m_drag_figure.saveDragFigureToAppFiles();
		} else if (button == (Button)findViewById(R.id.new_button)) {
			introduceNewWisecrackAndEdit();
		} else if (button == (Button)findViewById(R.id.edittext_done_button)) {
			EditText edit_text = (EditText)findViewById(R.id.editText1);
			//Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager)edit_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
			String new_text = edit_text.getText().toString();
			textHasBeenEdited(new_text);
			//Hide the edit text and its done button
			edit_text.setVisibility(EditText.INVISIBLE);
			button.setVisibility(Button.INVISIBLE);
			// This stays true after "New" until another row is opened for editing, so it reflects
			// the most recent way the editor was opened.
			if (m_editing_new_wisecrack_p) {
				//Finally, if the editing of this textview was occasioned by the addition of a new wisecrack, then scroll 
				//the list down, so that the new wisecrack will be visible.  This is done using ScrollView fullScroll.
				ScrollView scroll_view = (ScrollView)findViewById(R.id.scrollView1);
				scroll_view.fullScroll(ScrollView.FOCUS_DOWN);			
			}
		}
	}
	
	public void setAllWisecracksEnabledStatus(boolean enabled_p) {
		String str_enabled;

		if (enabled_p) {
			str_enabled = "true";
		} else {
			str_enabled = "false";
		}
		// HashMap iteration order is not defined, but every entry gets the same status, so order
		// does not matter. The DragFigure is saved by the caller, not here.
		for(Iterator<CheckBox> cb_iterator = m_cb_wisecrack_tv_hm.keySet().iterator(); cb_iterator.hasNext(); ) {
			CheckBox checkbox = cb_iterator.next();
			TextView wisecrack_textview = m_cb_wisecrack_tv_hm.get(checkbox);
			String wisecrack = wisecrack_textview.getText().toString();
			m_drag_figure.setWisecrackEnabledStatus(wisecrack, str_enabled);
			checkbox.setChecked(enabled_p);
		}
		resetDragFigureBeingDisplayed();
	}
	
	/**
	 * The wisecrack is added to the DragFigure before the row is built, so its text already exists
	 * when the edit is applied later and looks it up by its old text.
	 */
	public void introduceNewWisecrackAndEdit() {
		//Add an enabled wisecrack with the default text to the DragFigure and to the listing,
		//then open the EditText and soft keyboard to edit it.
		String[] new_wisecrack_plus_enabled = new String[2];
		String new_wisecrack_text = this.getResources().getString(R.string.new_wisecrack_default);
		new_wisecrack_plus_enabled[0] = new_wisecrack_text;
		new_wisecrack_plus_enabled[1] = "true";
		m_drag_figure.addWisecrack(new_wisecrack_plus_enabled);
		TextView wisecrack_tv = addWisecrackToListing(m_wisecracks_listing, new_wisecrack_plus_enabled, 
				m_wisecrack_enablement_listener, m_edit_this_wisecrack_listener);
		m_editing_new_wisecrack_p = true;
		m_textview_being_edited = wisecrack_tv;
		m_edit_this_wisecrack_listener.openSoftKeyboardToEditWisecrack(new_wisecrack_text);
	}
	
	public void textHasBeenEdited(String new_text) {
		// The old text has to be read before the TextView changes, because the DragFigure finds
		// the wisecrack by that text.
		String existing_text = m_textview_being_edited.getText().toString();
		String trimmed_text = new_text.trim();
		//If the person saves the textview as empty, consider this the equivalent of a "delete it."
		if (trimmed_text.equals("")) {
			m_drag_figure.removeWisecrack(existing_text);
			removeWisecrackFromListing(m_wisecracks_listing, m_textview_being_edited);
		} else {
			m_drag_figure.changeWisecrackText(existing_text, trimmed_text);
			m_textview_being_edited.setText(trimmed_text);
		}
		resetDragFigureBeingDisplayed();
		m_drag_figure.saveDragFigureToAppFiles();
	}
	
	public void resetDragFigureBeingDisplayed() {
		// Reaches into MainActivity's static instance, so MainActivity must still exist while this
		// screen is open. Switching to child 1 before setText makes the new wisecrack show at
		// once.
		MainActivity main_activity = MainActivity.ms_the_main_activity;
		DraggableImageView draggable_image_view = main_activity.m_draggable_image_view;
		draggable_image_view.setDragFigure(m_drag_figure);
		// Picks a fresh random enabled wisecrack, so the text on the main screen follows the
		// latest enable and edit changes.
		String wisecrack = draggable_image_view.getCurrentDragFigure().chooseRandomEnabledWisecrack();
		draggable_image_view.m_text_switcher.setDisplayedChild(1);
		draggable_image_view.m_text_switcher.setText(wisecrack);
	}

}
