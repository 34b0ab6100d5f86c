/*
 * Drives the drawing screen reached from the customize screen. Strokes on the DrawFigureView
 * become a closed figure path or annotations, and the new-figure button saves a TYPE_VECTOR figure
 * carved from the main screen's background. The take-photo button starts a capture intent, and its
 * result becomes the drawing view's background. The main and customize screens are kept in fields
 * so that one test can open the drawing screen twice and then check the figures the main screen
 * holds. Camera tests register a camera component and a media-store provider with Robolectric so
 * the capture intent resolves.
 */
package com.cyvovik.cyvovik9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

public class DrawingScreenTest extends AppTestBase {

	/**
	 * Both screens are kept across calls to openDrawingScreen within one test.
	 */
	MainActivity m_main_activity;
	CustomizeActivity m_customize_activity;

	/** Main screen, customize button, "custom creations". */
	CreateFigureActivity openDrawingScreen() {
		// The screens are built once per test; later calls reuse them and only click custom
		// creations again.
		if (m_main_activity == null) {
			m_main_activity = startMain();
			m_customize_activity = openCustomize(m_main_activity);
		}
		m_customize_activity.findViewById(R.id.id_customize_custom_creations_tv).performClick();
		return openStarted(m_customize_activity, CreateFigureActivity.class);
	}

	/** A 100 px square from (100,100), closed within 5 px, and a short stroke below it. */
	static void drawSquareAndAnnotation() {
		DrawFigureView view = CreateFigureActivity.ms_draw_figure_view;
		// The square is drawn as moves of 100, 100, 100 and 95 px, so it is about 395 px long with
		// its ends 5 px apart. The second stroke is a plain DOWN and UP 100 px apart at y 300.
		stroke(view, 100, 100, 200, 100, 200, 200, 100, 200, 100, 105);
		stroke(view, 150, 300, 250, 300);
	}

	DragFigure makeVectorFigure() {
		CreateFigureActivity create_activity = openDrawingScreen();
		drawSquareAndAnnotation();
		create_activity.findViewById(R.id.create_figure_new_figure_button).performClick();
		// Finishing marks a successful save; the main screen's current figure is then the new one.
		assertTrue(create_activity.isFinishing());
		return m_main_activity.m_draggable_image_view.getCurrentDragFigure();
	}

	@Test
	public void strokesBecomeTheFigurePathOrAnnotationsAndTapsToggleHighlight() {
		openDrawingScreen();
		DrawFigureView view = CreateFigureActivity.ms_draw_figure_view;
		// The strokes below need more than 300 px of room in both directions.
		assertTrue(view.getWidth() > 300 && view.getHeight() > 300);
		// ends 71 px apart, but only 100 px long
		stroke(view, 10, 10, 60, 10, 60, 60);
		// 310 px long, but its ends are 224 px apart
		stroke(view, 10, 200, 200, 200, 200, 320);
		// Each stroke fails one of the two conditions a figure path needs, so both are kept as
		// annotations.
		assertNull(view.getFigurePath());
		assertEquals(2, view.getAnnotationPaths().size());

		drawSquareAndAnnotation();
		// The closed square becomes the figure path and its companion stroke the third annotation.
		// The figure path is held apart from the annotation list.
		StorablePath figure_path = view.getFigurePath();
		assertNotNull(figure_path);
		assertEquals(3, view.getAnnotationPaths().size());
		assertFalse(view.getAnnotationPaths().contains(figure_path));

		// taps within 40 px of the square toggle it; its centre is 50 px from every path
		stroke(view, 130, 135, 130, 135);
		// The tap at (130,135) was 30 px from the left side, within reach, so it selected the
		// square.
		assertTrue(figure_path.getIsSelected());
		// The centre lies 50 px from every side, beyond the 40 px reach, so this tap leaves the
		// selection unchanged.
		stroke(view, 150, 150, 150, 150);
		assertTrue(figure_path.getIsSelected());
		// (170,150) is 30 px from the right side, so this tap toggles the square off again.
		stroke(view, 170, 150, 170, 150);
		assertFalse(figure_path.getIsSelected());
	}

	@Test
	public void newFigureSavesAndShowsTheDrawingCarvedFromTheBackground() throws Exception {
		DragFigure drag_figure = makeVectorFigure();
		assertEquals(DragFigure.TYPE_VECTOR, drag_figure.getType());
		// The three built-in figures plus the new one, appended last.
		assertEquals(4, m_main_activity.getDragFigures().size());
		assertSame(drag_figure, m_main_activity.getDragFigures().get(3));
		String dfid = drag_figure.getId();
		// A vector figure is saved as figure.json beside its wisecracks, and it becomes the saved
		// current figure.
		assertTrue(appFile("drag_figures/" + dfid + "/figure.json").isFile());
		assertTrue(appFile("drag_figures/" + dfid + "/wisecracks.json").isFile());
		assertEquals(dfid, new JSONObject(readAppFile("user_params.json")).getString(MainActivity.CURRENT_DRAG_FIGURE));

		LinearLayout listing = (LinearLayout) m_customize_activity.findViewById(R.id.customize_activity_drag_figure_listing);
		assertEquals(4, listing.getChildCount());
		for (int i = 0; i < 4; i++) {
			// Each row's second child is its radio button; only the fourth, the new figure's, is
			// checked.
			RadioButton radio_button = (RadioButton) ((RelativeLayout) listing.getChildAt(i)).getChildAt(1);
			assertEquals(i == 3, radio_button.isChecked());
		}

		// The carved bitmap has the background's width and its pixels inside the square. It is
		// transparent outside the square at (50,50) and (250,150). It is black at (200,300), which
		// lies on the annotation stroke.
		Bitmap background = DraggableImageView.ms_bg_bitmap;
		Bitmap shown = drag_figure.getBitmap();
		assertEquals(background.getWidth(), shown.getWidth());
		assertEquals(background.getPixel(150, 150), shown.getPixel(150, 150));
		assertEquals(background.getPixel(110, 190), shown.getPixel(110, 190));
		assertEquals(0, Color.alpha(shown.getPixel(50, 50)));
		assertEquals(0, Color.alpha(shown.getPixel(250, 150)));
		assertEquals(Color.BLACK, shown.getPixel(200, 300));
	}

	@Test
	public void newFigureWithNothingDrawnKeepsTheScreen() {
		CreateFigureActivity create_activity = openDrawingScreen();
		create_activity.findViewById(R.id.create_figure_new_figure_button).performClick();
		// With no figure path, the button keeps the screen open and adds no figure.
		assertFalse(create_activity.isFinishing());
		assertEquals(3, m_main_activity.getDragFigures().size());
	}

	@Test
	public void theNextStartShowsTheSavedVectorFigure() {
		DragFigure drag_figure = makeVectorFigure();
		// Keeps a pixel from inside the square to compare with the figure the next start rebuilds
		// from the saved files.
		int inside_pixel = drag_figure.getBitmap().getPixel(150, 150);
		DragFigure shown = startMain().m_draggable_image_view.getCurrentDragFigure();
		assertEquals(drag_figure.getId(), shown.getId());
		assertEquals(DragFigure.TYPE_VECTOR, shown.getType());
		assertEquals(inside_pixel, shown.getBitmap().getPixel(150, 150));
		assertEquals(0, Color.alpha(shown.getBitmap().getPixel(50, 50)));
		assertEquals(Color.BLACK, shown.getBitmap().getPixel(200, 300));
	}

	@Test
	public void inPrivateStorageTheNextStartReadsTheSameFigures() {
		// Selects the private files folder before anything is saved.
		AppUtils.ms_external_sdcard = false;
		DragFigure drag_figure = makeVectorFigure();
		MainActivity restarted = startMain();
		assertEquals(drag_figure.getId(), restarted.m_draggable_image_view.getCurrentDragFigure().getId());
		assertEquals(4, restarted.getDragFigures().size());
		// The built-in figures are written there too and come back as TYPE_BITMAP. appFile only
		// looks in the external folder, so it finds no drag_figures folder there.
		assertEquals(DragFigure.TYPE_BITMAP, figureTitled(restarted, "Grumpy").getType());
		assertFalse(appFile("drag_figures").exists());
	}

	@Test
	public void aSecondVisitDrawsAndMakesASecondFigure() {
		DragFigure first = makeVectorFigure();
		// The second click builds a new CreateFigureActivity. The static drawing view must now sit
		// in this screen's layout and have been laid out again.
		CreateFigureActivity second_visit = openDrawingScreen();
		DrawFigureView view = CreateFigureActivity.ms_draw_figure_view;
		assertSame(second_visit.findViewById(R.id.create_figure_relative_layout_xx), view.getParent());
		assertTrue(view.getWidth() > 0);
		drawSquareAndAnnotation();
		second_visit.findViewById(R.id.create_figure_new_figure_button).performClick();
		assertTrue(second_visit.isFinishing());
		assertEquals(5, m_main_activity.getDragFigures().size());
		DragFigure second = m_main_activity.m_draggable_image_view.getCurrentDragFigure();
		// Distinct ids give the second figure its own folder.
		assertFalse(first.getId().equals(second.getId()));
		assertTrue(appFile("drag_figures/" + second.getId() + "/figure.json").isFile());
	}

	/** Presses Take photo with a camera present, and writes the camera's photo. */
	static ShadowActivity.IntentForResult takePhoto(CreateFigureActivity create_activity) throws Exception {
		// A camera component with an ACTION_IMAGE_CAPTURE filter in the default category gives the
		// capture intent a handler. The provider is registered under MediaStore.AUTHORITY.
		ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
		shadowOf(create_activity.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(create_activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);

		create_activity.findViewById(R.id.create_figure_take_photo_button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(create_activity).getNextStartedActivityForResult();
		// The request must name image_capture/image_capture.jpg in the external files folder as
		// EXTRA_OUTPUT, the path the photo is written to below.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(appFile("image_capture/image_capture.jpg").getPath(), output.getPath());

		// the camera's part: a photo twice the drawing view's size
		DrawFigureView view = CreateFigureActivity.ms_draw_figure_view;
		// The photo is twice the view's size in each direction, so it must be scaled down to match
		// the view.
		Bitmap photo = Bitmap.createBitmap(view.getWidth() * 2, view.getHeight() * 2, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream fos = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		return request;
	}

	static void assertPhotoFillsTheDrawingView() {
		DrawFigureView view = CreateFigureActivity.ms_draw_figure_view;
		// The photo ends up as a background exactly the view's width and height.
		assertEquals(view.getWidth(), view.m_background_bitmap.getWidth());
		assertEquals(view.getHeight(), view.m_background_bitmap.getHeight());
	}

	@Test
	public void takePhotoShowsTheCameraPictureBehindTheDrawing() throws Exception {
		CreateFigureActivity create_activity = openDrawingScreen();
		ShadowActivity.IntentForResult request = takePhoto(create_activity);
		// Delivers RESULT_OK for the capture request; idle(0) then runs whatever tasks are already
		// due on the main looper.
		shadowOf(create_activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		idle(0);
		assertPhotoFillsTheDrawingView();
	}

	@Test
	public void aPhotoTakenWhileTheAppWasKilledIsShownOnTheRebuiltScreen() throws Exception {
		CustomizeActivity customize_activity = openCustomize(startMain());
		customize_activity.findViewById(R.id.id_customize_custom_creations_tv).performClick();
		Intent intent = shadowOf(customize_activity).getNextStartedActivityForResult().intent;
		// Built through a controller so the lifecycle can be stepped by hand, and the screen's
		// saved instance state captured into the Bundle.
		ActivityController<CreateFigureActivity> controller = Robolectric.buildActivity(CreateFigureActivity.class, intent).setup();
		ShadowActivity.IntentForResult request = takePhoto(controller.get());
		Bundle saved = new Bundle();
		controller.pause().stop().saveInstanceState(saved);

		// the process dies; the screen is rebuilt, and gets the camera's result before its first layout
		CreateFigureActivity.ms_capture_image_file = null;
		CreateFigureActivity.ms_draw_figure_view = null;
		// The rebuilt screen stops after post-create, so the result arrives before resume and
		// visible run.
		ActivityController<CreateFigureActivity> rebuilt = Robolectric.buildActivity(CreateFigureActivity.class, intent)
				.create(saved).start().restoreInstanceState(saved).postCreate(saved);
		shadowOf(rebuilt.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		rebuilt.resume().visible();
		idle(0);
		assertPhotoFillsTheDrawingView();
	}

	/**
	 * The device's media store: for an app targeting SDK 23, Android hands the camera's output
	 * file to it and puts the Uri it answers in EXTRA_OUTPUT. This one answers with the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call with arg turned into a file Uri under EXTRA_STREAM; the method name
			// and extras are ignored.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The remaining overrides do nothing and return true, null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	@Test
	public void takePhotoWithoutACameraOnlyPlaysATone() {
		CreateFigureActivity create_activity = openDrawingScreen();
		create_activity.findViewById(R.id.create_figure_take_photo_button).performClick();
		// With no matching camera, nothing is started and exactly one tone, of type 21, is played.
		assertNull(shadowOf(create_activity).getNextStartedActivityForResult());
		assertEquals(21, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}
}
