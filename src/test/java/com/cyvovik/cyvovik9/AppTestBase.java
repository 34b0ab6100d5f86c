/*
 * Gives the Robolectric tests shared helpers. It resets the app's static fields before each test,
 * opens screens through the same clicks and intents the app uses, sends touch strokes, advances
 * the main looper's clock and reads files under the external files folder. Tests chain these:
 * startMain, then openCustomize or openStarted, which uses the intent the previous screen started
 * for a result.
 */
package com.cyvovik.cyvovik9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's screens the way the app reaches them, one fresh app per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Robolectric keeps static fields between tests: give each test a fresh process's values. */
	@Before
	public void resetStatics() {
		// Clears any drawing view, figure path or annotations left by an earlier test and puts the
		// figure back at 200, 200. It also switches back to external storage, because one test
		// selects private storage.
		CreateFigureActivity.ms_draw_figure_view = null;
		DrawFigureView.ms_annotation_paths = new ArrayList<StorablePath>();
		DrawFigureView.ms_figure_path = null;
		DraggableImageView.ms_x_loc = 200;
		DraggableImageView.ms_y_loc = 200;
		AppUtils.ms_external_sdcard = true;
	}

	static MainActivity startMain() {
		// setup() runs create, start, post-create, resume and visible in that order.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static CustomizeActivity openCustomize(MainActivity main_activity) {
		main_activity.findViewById(R.id.app_title_customize_button).performClick();
		return openStarted(main_activity, CustomizeActivity.class);
	}

	static <T extends Activity> T openStarted(Activity from, Class<T> activity_class) {
		// Builds the target screen from the intent the given screen last started for a result, so
		// the extras the app put in it reach the new screen. When nothing was started, reading
		// .intent on the null result throws.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(activity_class, intent).setup().get();
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now; the final 0 is the meta state.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger stroke through the given x, y pairs. */
	static void stroke(View view, float... xy) {
		touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// Every pair between the first and the last becomes a MOVE. With four values the loop runs
		// zero times, giving a tap of DOWN then UP. With six values there is one MOVE at xy[2],
		// xy[3].
		for (int i = 2; i < xy.length - 2; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static void idle(long ms) {
		// Runs the main looper's tasks that fall due within ms of simulated time, so posted delays
		// fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String shownWisecrack(MainActivity main_activity) {
		// The text is whichever TextView the switcher currently shows.
		return ((TextView) main_activity.m_draggable_image_view.m_text_switcher.getCurrentView()).getText().toString();
	}

	static File appFile(String path) {
		// Always resolves under the external files folder, whatever ms_external_sdcard holds.
		return new File(AppUtils.ms_context.getExternalFilesDir(null), path);
	}

	static String readAppFile(String path) throws Exception {
		return new String(Files.readAllBytes(appFile(path).toPath()), StandardCharsets.UTF_8);
	}

	static DragFigure figureTitled(MainActivity main_activity, String title) {
		for (DragFigure drag_figure : main_activity.getDragFigures()) {
			// Returns null when no figure has this full title.
			if (title.equals(drag_figure.getFullTitle())) {
				return drag_figure;
			}
		}
		return null;
	}
}
