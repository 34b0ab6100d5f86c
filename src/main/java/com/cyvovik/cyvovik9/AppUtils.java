package com.cyvovik.cyvovik9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ToneGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: the app's files (under the external files folder while ms_external_sdcard is
 * set), the error log, the user params, the locale and date strings, and tones.
 */
public class AppUtils {

	/**
	 * Must be set through setContext before any file, asset or log helper runs, since each of them
	 * reads the context from here.
	 */
	public static Context ms_context = null;

	// DragFigure and CreateFigureActivity resolve their paths under getExternalFilesDir(null) when
	// this is set.
	public static boolean ms_external_sdcard = true;

	public static String ms_user_params_filename = "user_params.json";
	public static String ms_error_filename = "error_log.txt";

	public static void setContext(Context context) {
		ms_context = context;
	}

	/**
	 * A path relative to the app's external files folder, or to its private files folder.
	 */
	public static File getAppFile(String filepath, boolean external) {
		// The external folder is the app's own folder on shared storage, and the other is private
		// to the app. The same relative path means a different file in each.
		File base_dir = external ? ms_context.getExternalFilesDir(null) : ms_context.getFilesDir();
		return new File(base_dir, filepath);
	}

	/**
	 * Creates the folder if needed and replaces the file's content with text.
	 */
	public static boolean writeStringToFile(String dirpath, String filename, String text, boolean external) {
		File dir = getAppFile(dirpath, external);
		// The result is not checked because false also means the folder already exists. A real
		// failure shows up as the FileOutputStream's IOException below.
		dir.mkdirs();
		// Without the append flag the stream truncates, so the text replaces any old content.
		// try-with-resources closes the stream even when write throws.
		try (FileOutputStream fos = new FileOutputStream(new File(dir, filename))) {
			// This must be UTF-8 to match readStringFromFile.
			fos.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			appendToErrorFile("writeStringToFile failed for " + dirpath + File.separator + filename, e);
			return false;
		}
	}

	/**
	 * The whole file as text, or null when it is absent or unreadable.
	 */
	public static String readStringFromFile(String filepath, boolean external) {
		File file = getAppFile(filepath, external);
		// An absent file is an ordinary state, such as before the first save, so it is not logged.
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			appendToErrorFile("readStringFromFile failed for " + filepath, e);
			return null;
		}
	}

	public static boolean writeBitmapToPNGFile(Bitmap bitmap, String dirpath, String filename, boolean external) {
		File dir = getAppFile(dirpath, external);
		dir.mkdirs();
		try (FileOutputStream fos = new FileOutputStream(new File(dir, filename))) {
			// PNG is lossless and ignores the quality value. This returns compress's own result,
			// so false can come back while a file exists.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			appendToErrorFile("writeBitmapToPNGFile failed for " + dirpath + File.separator + filename, e);
			return false;
		}
	}

	/**
	 * Null when the file is absent or cannot be decoded.
	 */
	public static Bitmap readBitmapFromFile(String filepath, boolean external) {
		return BitmapFactory.decodeFile(getAppFile(filepath, external).getPath());
	}

	/**
	 * Null when the asset is missing.
	 */
	public static Bitmap readBitmapFromAssetsFile(String filename) {
		try (InputStream is = ms_context.getAssets().open(filename)) {
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			// A missing asset is not logged.
			return null;
		}
	}

	/**
	 * Null when nothing is saved yet or the saved text is not JSON.
	 */
	public static JSONObject readJSONUserParams() {
		String json_string = readStringFromFile(ms_user_params_filename, ms_external_sdcard);
		if (json_string == null) {
			return null;
		}
		try {
			return new JSONObject(json_string);
		} catch (JSONException e) {
			appendToErrorFile("readJSONUserParams cannot parse " + json_string, e);
			return null;
		}
	}

	public static void saveJSONUserParams(JSONObject json_user_params) {
		// An empty dirpath puts the file straight in the base folder, the same path
		// readJSONUserParams reads.
		writeStringToFile("", ms_user_params_filename, json_user_params.toString(), ms_external_sdcard);
	}

	public static void appendToErrorFile(String message) {
		appendToErrorFile(message, null);
	}

	/**
	 * Appends one dated line, with the exception when there is one, to the error log.
	 */
	public static void appendToErrorFile(String message, Exception e) {
		String line = getDateTimeString(true) + " " + message + (e == null ? "" : " " + e) + "\n";
		// The second argument opens the log for appending. The log follows ms_external_sdcard like
		// the other app files.
		try (FileWriter writer = new FileWriter(getAppFile(ms_error_filename, ms_external_sdcard), true)) {
			writer.write(line);
		} catch (IOException ioe) {
			// When the log itself cannot be written the line goes to stderr, so this never
			// recurses into appendToErrorFile.
			System.err.print(line);
		}
	}

	public static String getCurrentLocale() {
		// This is in Locale.toString form, such as "en_US", which is the key of each locale's
		// entry in wisecracks.json.
		return Locale.getDefault().toString();
	}

	/**
	 * With separators for reading, e.g. "2026-12-13 04:40:39.123"; without them, e.g.
	 * "20261213_044039_123", fit for file and folder names.
	 */
	public static String getDateTimeString(boolean with_separators_p) {
		String pattern = with_separators_p ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyyMMdd_HHmmss_SSS";
		// Locale.US keeps the digits ASCII on any device. A fresh SimpleDateFormat per call avoids
		// sharing one, since it is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Plays a ToneGenerator tone on the given audio stream for duration_ms.
	 */
	public static void playTone(int tone, int stream_type, int duration_ms) {
		ToneGenerator tone_generator = new ToneGenerator(stream_type, ToneGenerator.MAX_VOLUME);
		tone_generator.startTone(tone, duration_ms);
	}
}
