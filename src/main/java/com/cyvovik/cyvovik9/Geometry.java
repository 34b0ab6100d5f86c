package com.cyvovik.cyvovik9;

import android.graphics.Path;
import android.graphics.PathMeasure;

public class Geometry {
	
	/**
	 * For example, (0,0) to (3,4) gives 5.
	 */
	public static double twoPointDistance(double X1, double Y1, double X2, double Y2) {
		return Math.sqrt((X1 - X2) * (X1 - X2) + (Y1 - Y2) * (Y1 - Y2));
	}
	
	// return distance between endpoints of Path
	public static float figurePathEndpointsDistance(Path path) {
		   // Measured open, so the end position is the last drawn point and not the start again.
		   PathMeasure path_measure = new PathMeasure(path, false);
		   float[] start_pos = new float[2];
		   float[] start_tan = new float[2];
		   float[] end_pos = new float[2];
		   float[] end_tan = new float[2];
		   float path_length = path_measure.getLength();
		   path_measure.getPosTan(0, start_pos, start_tan);
		   path_measure.getPosTan(path_length, end_pos, end_tan);
		   return (float)twoPointDistance(start_pos[0], start_pos[1], end_pos[0], end_pos[1]);
	}


	public static float figurePathLength(Path path) {
		   PathMeasure path_measure = new PathMeasure(path, false);
		   return path_measure.getLength();
	}
	
	/**
	 * Sampled every 2 units along the path, so the result can be up to about 1 unit larger than
	 * the true distance. A zero-length path returns 100000.
	 */
	public static float getDistanceToPath(float x, float y, PathMeasure path_measure) { // returns closest distance between position x, y and a sampling of all path points.
		float nearest_distance = 100000f; // large number
		float[] positionCoords = new float[2];
		float path_distance;
		float x_from_path;
		float y_from_path;
		float path_length = path_measure.getLength();
		for (path_distance = 0f; // measures are in pixels, presumably.
			 path_distance < path_length; // compare against
			 path_distance+=2.0f) { // take 2 pixel steps.
			path_measure.getPosTan(path_distance, positionCoords, null); // null because we don't need the tangent coords
			x_from_path = positionCoords[0];
			y_from_path = positionCoords[1];
			float distance_from_path = (float) Math.sqrt((x - x_from_path)*(x - x_from_path) + (y - y_from_path) * (y - y_from_path));
			if (distance_from_path < nearest_distance) {
				nearest_distance = distance_from_path;
			}
		}
		return nearest_distance;
	}

	/**
	 * nearest_position needs at least three slots, and is left untouched if the path has no
	 * length.
	 */
	public static float getDistanceToPath(float x, float y, PathMeasure path_measure, float[] nearest_position) { // returns closest distance between position x, y and a sampling of all path points.
		// nearest_position receives x, y and distance along the path of the nearest sample.
		float nearest_distance = 100000f; // large number
		float[] positionCoords = new float[2];
		float[] tangentCoords = new float[2];
		float path_distance;
		float x_from_path;
		float y_from_path;
		float path_length = path_measure.getLength();
		// The loop never samples the exact end of the path, only up to the last 2-unit step before
		// it.
		for (path_distance = 0f; // measures are in pixels, presumably.
			 path_distance < path_length; // compare against
			 path_distance+=2.0) { // take 2 pixel steps.
			path_measure.getPosTan(path_distance, positionCoords, tangentCoords);
			x_from_path = positionCoords[0];
			y_from_path = positionCoords[1];
			float distance_from_path = (float) Math.sqrt((x - x_from_path)*(x - x_from_path) + (y - y_from_path) * (y - y_from_path));
			if (distance_from_path < nearest_distance) {
				nearest_distance = distance_from_path;
				nearest_position[0] = x_from_path;
				nearest_position[1] = y_from_path;
				nearest_position[2] = path_distance;
			}
		}
		return nearest_distance;
	}

}
