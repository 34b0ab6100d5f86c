package com.cyvovik.cyvovik9;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One closed contour of a TYPE_VECTOR DragFigure, kept as the StorablePath it was drawn as. The
 * figure's bitmap is carved out of the background inside its contours.
 */
public class ConnectedFigure3 {

	public static final String CONTOUR_PATH = "contour_path";

	public StorablePath m_contour_path;

	public ConnectedFigure3(StorablePath contour_path) {
		m_contour_path = contour_path;
	}

	/**
	 * Produces {"contour_path": {"action_list": [...]}}.
	 */
	public JSONObject toJSONObject() {
		JSONObject json_object = new JSONObject();
		try {
			json_object.put(CONTOUR_PATH, m_contour_path.toJSONObject());
		} catch (JSONException e) {
		}
		return json_object;
	}

	public static ConnectedFigure3 reconstructConnectedFigure3FromJSONObject(JSONObject json_object) throws JSONException {
		// getJSONObject throws JSONException when the key is missing or not an object, and this
		// passes it to the caller.
		JSONObject contour_path_json_object = json_object.getJSONObject(CONTOUR_PATH);
		return new ConnectedFigure3(StorablePath.reconstructStorablePathFromJSONObject(contour_path_json_object));
	}

	/**
	 * A new bitmap of the background's size: transparent, except inside the contours, where it
	 * holds the background's pixels at the coordinates the contours were drawn in.
	 */
	public static Bitmap carveConnectedFigure3sBitmap(ArrayList<ConnectedFigure3> cf3s, Bitmap bg_bitmap) {
		// A new ARGB_8888 bitmap starts fully transparent, so pixels outside the clip keep alpha
		// 0.
		Bitmap carved_bitmap = Bitmap.createBitmap(bg_bitmap.getWidth(), bg_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Path contours_path = new Path();
		for (ConnectedFigure3 cf3 : cf3s) {
			// addPath adds no offset, so contours stay in drawing coordinates. With no contours
			// the clip is empty and the result stays transparent.
			contours_path.addPath(cf3.m_contour_path);
		}
		Canvas canvas = new Canvas(carved_bitmap);
		canvas.clipPath(contours_path);
		// Drawn at 0,0, so background pixel (x,y) lands at (x,y) in the result.
		canvas.drawBitmap(bg_bitmap, 0, 0, null);
		return carved_bitmap;
	}
}
