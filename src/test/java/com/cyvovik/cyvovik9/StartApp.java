/*
 * Boots MainActivity under Robolectric, prints the draggable view's current figure title and the
 * text switcher's visible text, then renders the window into a PNG file.
 */
package com.cyvovik.cyvovik9;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, in Robolectric: prints the current figure's title and the
 * wisecrack shown, and writes target/main_window.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// setup() drives the activity through creation, start, resume and becoming visible, so its
		// views are attached before they are read.
		MainActivity main_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		DragFigure drag_figure = main_activity.m_draggable_image_view.getCurrentDragFigure();
		TextSwitcher text_switcher = main_activity.m_draggable_image_view.m_text_switcher;
		System.out.println("Current figure: " + drag_figure.getFullTitle());
		// getCurrentView returns the child now shown, which is cast on the assumption that it is a
		// TextView.
		System.out.println("Wisecrack shown: " + ((TextView) text_switcher.getCurrentView()).getText());
		View window_view = main_activity.getWindow().getDecorView();
		// If the decor view has zero width or height, createBitmap throws.
		Bitmap window_bitmap = Bitmap.createBitmap(window_view.getWidth(), window_view.getHeight(), Bitmap.Config.ARGB_8888);
		window_view.draw(new Canvas(window_bitmap));
		// The relative path resolves against the working directory, and a missing target folder
		// makes the stream fail.
		File png_file = new File("target", "main_window.png");
		try (FileOutputStream fos = new FileOutputStream(png_file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			window_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Main window written to " + png_file.getAbsolutePath());
	}
}
