/*
 * Checks how MainActivity's start-up writes the built-in figures to the app's files, and how later
 * starts read back the saved figures and the figure named in user_params.json. Each test starts
 * the main screen, changes or removes files under the external files folder through AppTestBase's
 * helpers, then starts the screen again. It then checks the figure list and the figure shown.
 */
package com.cyvovik.cyvovik9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void firstStartSavesTheFiguresAndASecondStartReadsThemBack() throws Exception {
		// This is the first start on a fresh app. The asserts expect Smiling with its opening
		// wisecrack, and one folder per built-in figure. Each folder holds figure.png and a
		// wisecracks.json whose entry for the current locale carries the figure's title.
		MainActivity main_activity = startMain();
		assertEquals("Smiling", main_activity.m_draggable_image_view.getCurrentDragFigure().getFullTitle());
		assertEquals("Drag me around!", shownWisecrack(main_activity));
		for (String title : new String[] {"Smiling", "Grumpy", "Jumbo"}) {
			assertTrue(appFile("drag_figures/SCDF_" + title + "/figure.png").isFile());
			JSONObject wisecracks = new JSONObject(readAppFile("drag_figures/SCDF_" + title + "/wisecracks.json"));
			assertEquals(title, wisecracks.getJSONObject(AppUtils.getCurrentLocale()).getString("full_title"));
		}
		assertEquals("SCDF_Smiling", new JSONObject(readAppFile("user_params.json")).getString(MainActivity.CURRENT_DRAG_FIGURE));

		// Overwrites the saved params, with the key written as a literal, so the restart must take
		// Grumpy from the file.
		AppUtils.writeStringToFile("", "user_params.json", "{\"CURRENT_DRAG_FIGURE\":\"SCDF_Grumpy\"}", true);
		MainActivity restarted = startMain();
		DragFigure shown = restarted.m_draggable_image_view.getCurrentDragFigure();
		assertEquals("SCDF_Grumpy", shown.getId());
		// The restart reads the saved PNG back, so the figure returns as TYPE_BITMAP, 120 px wide.
		assertEquals(DragFigure.TYPE_BITMAP, shown.getType());
		assertEquals(3, restarted.getDragFigures().size());
		assertEquals(120, shown.getBitmap().getWidth());
	}

	@Test
	public void foldersWithoutAFigureOrWithIncompleteWisecracksAreSkipped() throws Exception {
		startMain();
		// Adds one empty folder and one folder with a figure.png copied from Grumpy but a
		// wisecracks.json lacking the abbreviated title. The restart must still list only the
		// three built-in figures and keep Smiling current.
		appFile("drag_figures/SCDF_Empty").mkdirs();
		File broken = appFile("drag_figures/SCDF_Broken");
		broken.mkdirs();
		Files.copy(appFile("drag_figures/SCDF_Grumpy/figure.png").toPath(), new File(broken, "figure.png").toPath());
		// no abbreviated title
		AppUtils.writeStringToFile("drag_figures/SCDF_Broken", "wisecracks.json",
				"{\"" + AppUtils.getCurrentLocale() + "\":{\"full_title\":\"Broken\",\"wisecracks\":[]}}", true);
		MainActivity restarted = startMain();
		assertEquals(3, restarted.getDragFigures().size());
		assertEquals("SCDF_Smiling", restarted.m_draggable_image_view.getCurrentDragFigure().getId());
	}

	@Test
	public void withoutUsableParamsTheFirstSavedFigureIsShown() throws Exception {
		startMain();
		// one saved figure and no user params
		for (String title : new String[] {"Smiling", "Grumpy"}) {
			File dir = appFile("drag_figures/SCDF_" + title);
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
		appFile("user_params.json").delete();
		// With no params file, the one remaining figure is shown.
		assertEquals("SCDF_Jumbo", startMain().m_draggable_image_view.getCurrentDragFigure().getId());

		// params naming a figure that is not saved
		AppUtils.writeStringToFile("", "user_params.json", "{\"CURRENT_DRAG_FIGURE\":\"SCDF_Gone\"}", true);
		// Params naming an unsaved folder also fall back to Jumbo, and the failure is logged to
		// error_log.txt.
		assertEquals("SCDF_Jumbo", startMain().m_draggable_image_view.getCurrentDragFigure().getId());
		assertTrue(readAppFile("error_log.txt").contains("cannot figure out current drag figure SCDF_Gone"));

		// params that are not JSON
		AppUtils.writeStringToFile("", "user_params.json", "{CURRENT_DRAG_FIGURE", true);
		// Text that fails to parse as JSON falls back the same way.
		assertEquals("SCDF_Jumbo", startMain().m_draggable_image_view.getCurrentDragFigure().getId());
	}
}
