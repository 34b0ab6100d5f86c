/*
 * Checks the main, customize and wisecrack screens from the user's side. This covers dragging the
 * figure and the timed wisecrack after release, the order in which enabled wisecracks are served,
 * and choosing the figure by radio button. It also covers the customize entries with their tones
 * and context menus, and adding, editing, enabling and deleting wisecracks, saved to
 * SCDF_Smiling/wisecracks.json. Rows are read by child position: the text is child 0, and the
 * radio button or check box is child 1.
 */
package com.cyvovik.cyvovik9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

public class ScreensTest extends AppTestBase {

	/**
	 * Smiling's wisecracks for the current locale, in the order the selection screen lists them.
	 */
	static final List<String> SMILING = Arrays.asList("What a lovely day!", "You look great today.", "Keep smiling!");

	/** The customize screen's row for the figure with this title. */
	static RelativeLayout figureRow(CustomizeActivity customize_activity, String title) {
		// Returns null when no row shows this title.
		LinearLayout listing = (LinearLayout) customize_activity.findViewById(R.id.customize_activity_drag_figure_listing);
		for (int i = 0; i < listing.getChildCount(); i++) {
			RelativeLayout row = (RelativeLayout) listing.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(title)) {
				return row;
			}
		}
		return null;
	}

	static SelectWisecracksActivity openSmilingWisecracks(CustomizeActivity customize_activity) {
		// Clicking a row's title opens that figure's wisecracks screen.
		figureRow(customize_activity, "Smiling").getChildAt(0).performClick();
		return openStarted(customize_activity, SelectWisecracksActivity.class);
	}

	@Test
	public void upOnTheWisecracksScreenGoesBackToCustomize() {
		SelectWisecracksActivity select_activity = openSmilingWisecracks(openCustomize(startMain()));
		// The up arrow must be shown. Pressing it finishes the screen and starts CustomizeActivity
		// with CLEAR_TOP, so the customize screen below is brought back rather than stacked.
		assertTrue((select_activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue(shadowOf(select_activity).clickMenuItem(android.R.id.home));
		assertTrue(select_activity.isFinishing());
		Intent up = shadowOf(select_activity).getNextStartedActivity();
		assertEquals(CustomizeActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	static LinearLayout listing(SelectWisecracksActivity select_activity) {
		return (LinearLayout) select_activity.findViewById(R.id.select_wisecracks_listing);
	}

	static TextView rowText(SelectWisecracksActivity select_activity, int i) {
		return (TextView) ((RelativeLayout) listing(select_activity).getChildAt(i)).getChildAt(0);
	}

	static CheckBox rowCheckBox(SelectWisecracksActivity select_activity, int i) {
		return (CheckBox) ((RelativeLayout) listing(select_activity).getChildAt(i)).getChildAt(1);
	}

	static JSONArray savedSmilingWisecracks() throws Exception {
		JSONObject saved = new JSONObject(readAppFile("drag_figures/SCDF_Smiling/wisecracks.json"));
		// Reads the file on disk, so each assert sees what the last click saved.
		return saved.getJSONObject(AppUtils.getCurrentLocale()).getJSONArray("wisecracks");
	}

	@Test
	public void dragMovesTheFigureWithinBoundsAndAWisecrackFollowsTheRelease() {
		MainActivity main_activity = startMain();
		DraggableImageView view = main_activity.m_draggable_image_view;
		// DOWN at (100,100), then MOVE and UP at (150,130). This shifts the figure by 50, 30 from
		// the reset 200, 200 to 250, 230.
		stroke(view, 100, 100, 150, 130, 150, 130);
		assertEquals(250f, DraggableImageView.ms_x_loc, 0f);
		assertEquals(230f, DraggableImageView.ms_y_loc, 0f);
		// Nothing is shown 1.1 s after release; by 1.3 s one of Smiling's wisecracks is.
		idle(1100);
		assertEquals("", shownWisecrack(main_activity));
		idle(200);
		assertTrue(SMILING.contains(shownWisecrack(main_activity)));

		// dragged far off: the 120 px figure's centre stops at the 480 x 800 background's edge
		touch(view, MotionEvent.ACTION_DOWN, 150, 130);
		// A new touch clears the shown wisecrack at once.
		assertEquals("", shownWisecrack(main_activity));
		touch(view, MotionEvent.ACTION_MOVE, 5000, -5000);
		// x is capped at 420, which is 60 short of the 480 px width, and y at -60, which is 60
		// above the top; 60 is half the 120 px figure.
		assertEquals(420f, DraggableImageView.ms_x_loc, 0f);
		assertEquals(-60f, DraggableImageView.ms_y_loc, 0f);

		// a touch before 1.2 s cancels the wisecrack
		touch(view, MotionEvent.ACTION_UP, 5000, -5000);
		// This touch comes 600 ms after release, before the 1.2 s delay, and 2 s later still
		// nothing is shown.
		idle(600);
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		idle(2000);
		assertEquals("", shownWisecrack(main_activity));
	}

	@Test
	public void enabledWisecracksAreEachServedOnceBeforeAnyRepeats() {
		DragFigure smiling = startMain().m_draggable_image_view.getCurrentDragFigure();
		// With the third wisecrack disabled, every pair of picks holds both of the others, round
		// after round, so neither repeats before the other is served.
		smiling.setWisecrackEnabledStatus(SMILING.get(2), "false");
		for (int round = 0; round < 3; round++) {
			List<String> served = Arrays.asList(smiling.chooseRandomEnabledWisecrack(), smiling.chooseRandomEnabledWisecrack());
			assertTrue(served.containsAll(SMILING.subList(0, 2)));
		}
	}

	@Test
	public void aRadioButtonChoosesTheFigureShownNowAndAtTheNextStart() {
		MainActivity main_activity = startMain();
		CustomizeActivity customize_activity = openCustomize(main_activity);
		assertEquals(3, ((LinearLayout) customize_activity.findViewById(R.id.customize_activity_drag_figure_listing)).getChildCount());
		// Rows are found by title, since their order is not asserted.
		RadioButton smiling = (RadioButton) figureRow(customize_activity, "Smiling").getChildAt(1);
		RadioButton grumpy = (RadioButton) figureRow(customize_activity, "Grumpy").getChildAt(1);
		RadioButton jumbo = (RadioButton) figureRow(customize_activity, "Jumbo").getChildAt(1);
		assertTrue(smiling.isChecked());
		assertFalse(grumpy.isChecked() || jumbo.isChecked());

		// Checking Grumpy unchecks the other two, switches the current figure at once and saves
		// it, so the next start shows Grumpy too.
		grumpy.performClick();
		assertTrue(grumpy.isChecked());
		assertFalse(smiling.isChecked() || jumbo.isChecked());
		assertEquals("Grumpy", main_activity.m_draggable_image_view.getCurrentDragFigure().getFullTitle());
		assertEquals("Grumpy", startMain().m_draggable_image_view.getCurrentDragFigure().getFullTitle());
	}

	@Test
	public void customizeMenuItemsPlayTonesExitFinishesAndLongPressOpensTheContextMenu() {
		MainActivity main_activity = startMain();
		CustomizeActivity customize_activity = openCustomize(main_activity);
		// Games and share keep the screen open; exit finishes it. The three clicks play tones 3, 4
		// and 5 in click order.
		customize_activity.findViewById(R.id.id_customize_games_tv).performClick();
		customize_activity.findViewById(R.id.id_customize_share_tv).performClick();
		assertFalse(customize_activity.isFinishing());
		customize_activity.findViewById(R.id.id_customize_exit_app_tv).performClick();
		List<Integer> tones = new ArrayList<Integer>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
			tones.add(tone.type());
		}
		assertEquals(Arrays.asList(3, 4, 5), tones);
		assertTrue(customize_activity.isFinishing());
		// Exit sets FINISH_CODE as its result, and handing that result to the main screen finishes
		// it too.
		assertEquals(MainActivity.FINISH_CODE, shadowOf(customize_activity).getResultCode());
		shadowOf(main_activity).receiveResult(customize_activity.getIntent(), MainActivity.FINISH_CODE, null);
		assertTrue(main_activity.isFinishing());

		for (int id : new int[] {R.id.id_customize_custom_creations_tv, R.id.id_customize_games_tv,
				R.id.id_customize_share_tv, R.id.id_customize_exit_app_tv}) {
			// Clears the dialog record so that getLatestDialog returns the menu opened by this
			// long press.
			ShadowDialog.reset();
			customize_activity.findViewById(id).performLongClick();
			ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < items.getCount(); i++) {
				titles.add(items.getItem(i).toString());
			}
			// All four entries open the same five-item menu.
			assertEquals(Arrays.asList("Settings", "Item1", "Item2", "Item3", "Item4"), titles);
		}
	}

	@Test
	public void checkBoxesAllAndNoneEnableWisecracksAndAreSaved() throws Exception {
		MainActivity main_activity = startMain();
		SelectWisecracksActivity select_activity = openSmilingWisecracks(openCustomize(main_activity));
		assertEquals(3, listing(select_activity).getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(SMILING.get(i), rowText(select_activity, i).getText().toString());
			assertTrue(rowCheckBox(select_activity, i).isChecked());
		}

		// On the default 320 dp screen None lies wholly inside the window, its label on one line.
		Button none_button = (Button) select_activity.findViewById(R.id.none_button);
		// getGlobalVisibleRect gives the on-screen part, so equal widths mean no part of the
		// button is clipped.
		Rect visible = new Rect();
		assertTrue(none_button.getGlobalVisibleRect(visible));
		assertEquals(none_button.getWidth(), visible.width());
		assertEquals(1, none_button.getLineCount());
		// None unchecks every row and saves enabled as the string false. With nothing enabled, the
		// main screen shows an empty wisecrack.
		none_button.performClick();
		assertEquals("", shownWisecrack(main_activity));
		assertEquals("false", savedSmilingWisecracks().getJSONObject(2).getString("enabled"));
		// Checking one row alone makes it the only enabled wisecrack, shown at once on the main
		// screen and saved as true.
		rowCheckBox(select_activity, 1).performClick();
		assertEquals(SMILING.get(1), shownWisecrack(main_activity));
		assertEquals("true", savedSmilingWisecracks().getJSONObject(1).getString("enabled"));
		assertFalse(rowCheckBox(select_activity, 0).isChecked());

		// Unchecking it again leaves none enabled and clears the shown text.
		rowCheckBox(select_activity, 1).performClick();
		assertEquals("", shownWisecrack(main_activity));
		assertEquals("false", savedSmilingWisecracks().getJSONObject(1).getString("enabled"));

		// All re-enables and saves every row and shows one of them.
		select_activity.findViewById(R.id.all_button).performClick();
		assertTrue(rowCheckBox(select_activity, 0).isChecked());
		assertTrue(SMILING.contains(shownWisecrack(main_activity)));
		assertEquals("true", savedSmilingWisecracks().getJSONObject(2).getString("enabled"));
	}

	@Test
	public void newEditAndDeleteWisecracksAreSavedAndReadBack() throws Exception {
		MainActivity main_activity = startMain();
		SelectWisecracksActivity select_activity = openSmilingWisecracks(openCustomize(main_activity));
		EditText edit_text = (EditText) select_activity.findViewById(R.id.editText1);
		View done_button = select_activity.findViewById(R.id.edittext_done_button);
		// The editor stays hidden until a row or New is clicked.
		assertEquals(View.INVISIBLE, edit_text.getVisibility());

		// New appends a placeholder row and opens it in the editor.
		select_activity.findViewById(R.id.new_button).performClick();
		assertEquals(4, listing(select_activity).getChildCount());
		assertEquals("Type a new wisecrack", rowText(select_activity, 3).getText().toString());
		assertEquals(View.VISIBLE, edit_text.getVisibility());
		assertEquals("Type a new wisecrack", edit_text.getText().toString());
		edit_text.setText("  Hello there ");
		// Done trims the text and hides the editor.
		done_button.performClick();
		assertEquals("Hello there", rowText(select_activity, 3).getText().toString());
		assertEquals(View.INVISIBLE, edit_text.getVisibility());

		// the keyboard's Done action on an edited row
		rowText(select_activity, 0).performClick();
		assertEquals(SMILING.get(0), edit_text.getText().toString());
		edit_text.setText("Sunny again");
		// The keyboard's Done action saves the edit as the button does.
		edit_text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Sunny again", rowText(select_activity, 0).getText().toString());

		// a blank text deletes the wisecrack
		rowText(select_activity, 1).performClick();
		// Spaces trim to a blank, so the row is removed. The file keeps three wisecracks: the
		// edited first, the untouched third and the new one.
		edit_text.setText("   ");
		done_button.performClick();
		assertEquals(3, listing(select_activity).getChildCount());
		assertEquals(3, savedSmilingWisecracks().length());

		// A restart reads the saved file and returns the wisecracks in that order.
		DragFigure restarted = figureTitled(startMain(), "Smiling");
		List<String> read_back = new ArrayList<String>();
		for (String[] wisecrack_plus_enabled : restarted.getCurrentLocaleWisecracks()) {
			read_back.add(wisecrack_plus_enabled[0]);
		}
		assertEquals(Arrays.asList("Sunny again", "Keep smiling!", "Hello there"), read_back);
	}

	@Test
	public void aDeletedWisecrackStaysOutOfTheStackAfterAll() {
		MainActivity main_activity = startMain();
		SelectWisecracksActivity select_activity = openSmilingWisecracks(openCustomize(main_activity));
		// An empty edit deletes the first wisecrack. All must not put it back into the random
		// stack, so four picks never return it.
		rowText(select_activity, 0).performClick();
		((EditText) select_activity.findViewById(R.id.editText1)).setText("");
		select_activity.findViewById(R.id.edittext_done_button).performClick();
		select_activity.findViewById(R.id.all_button).performClick();
		DragFigure smiling = main_activity.m_draggable_image_view.getCurrentDragFigure();
		assertFalse(smiling.m_randomized_enabled_wisecrack_stack.contains(SMILING.get(0)));
		for (int i = 0; i < 4; i++) {
			assertFalse(SMILING.get(0).equals(smiling.chooseRandomEnabledWisecrack()));
		}
	}

	@Test
	public void eachScreensOptionsMenuInflates() {
		MainActivity main_activity = startMain();
		CustomizeActivity customize_activity = openCustomize(main_activity);
		SelectWisecracksActivity select_activity = openSmilingWisecracks(customize_activity);
		customize_activity.findViewById(R.id.id_customize_custom_creations_tv).performClick();
		CreateFigureActivity create_activity = openStarted(customize_activity, CreateFigureActivity.class);
		for (Activity activity : new Activity[] {main_activity, select_activity, create_activity}) {
			// The PopupMenu only supplies an empty Menu to inflate into; each screen's menu must
			// hold Settings.
			Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
			assertTrue(activity.onCreateOptionsMenu(menu));
			assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
		}
	}
}
