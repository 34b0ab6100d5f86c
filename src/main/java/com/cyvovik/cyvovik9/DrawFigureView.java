package com.cyvovik.cyvovik9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Paths are static and shared across instances. At most one closed figure path exists; all other
 * strokes stay in the annotation list.
 */
public class DrawFigureView extends ImageView implements View.OnTouchListener {

	public static ArrayList<StorablePath> ms_annotation_paths = new ArrayList<StorablePath>();
	public static StorablePath ms_figure_path = null;
	public static StorablePath ms_current_path = null;
	public static Region ms_current_region = null;

	Bitmap m_background_bitmap = null;
	public Paint m_paint;

	public Paint m_highlight_paint;


	public float m_down_x; // record location at time of tap.
	public float m_down_y;
	public boolean m_touch_dragged_p; // record whether dragging has started.
	public static double ms_touch_select_distance_threshold = 4.0; // minimum
																	// distance
																	// for a
																	// tap to be
																	// a drag,
																	// rather
																	// than a
																	// select.
	public static float ms_path_dist_to_tap_threshold_to_select = 40.0f; // maximum
																			// distance
																			// from
																			// tap
																			// to
																			// a path
																			// to
																			// select
																			// it
	public static float ms_closed_path_start_end_dist_threshold = 100.0f; // maximum endpoint gap to close a path
	public static float ms_closed_path_length_threshold = 200.0f; // don't
																	// close
																	// paths
																	// shorter
																	// than
																	// this.

	public DrawFigureView(Context context) {
		super(context);

		// Create a paint object with dark blue color for drawing.
		m_paint = new Paint();
		m_paint.setColor(0xff000088);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeJoin(Paint.Join.ROUND);
		m_paint.setStrokeCap(Paint.Cap.ROUND);

		m_paint.setStrokeWidth(3);

		m_highlight_paint = new Paint();
		m_highlight_paint.setColor(0x88008800); // translucent green highlight.
		m_highlight_paint.setStyle(Paint.Style.STROKE);
		m_highlight_paint.setStrokeJoin(Paint.Join.ROUND);
		m_highlight_paint.setStrokeCap(Paint.Cap.ROUND);
		m_highlight_paint.setStrokeWidth(9);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// set the Touch Listener
		this.setOnTouchListener(this);
		invalidate();
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		m_background_bitmap = bitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (m_background_bitmap != null) {
			canvas.drawBitmap(m_background_bitmap, 0, 0, null);
		}
		if (ms_figure_path != null) {
			if (ms_figure_path.getIsSelected()) { // draw a highlight under
													// selected paths
				canvas.drawPath(ms_figure_path, m_highlight_paint);
			}
			canvas.drawPath(ms_figure_path, m_paint);
		}
		for (StorablePath annotation_path : ms_annotation_paths) {
			if (annotation_path.getIsSelected()) {
				canvas.drawPath(annotation_path, m_highlight_paint);
			}
			canvas.drawPath(annotation_path, m_paint);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) { // always returns
															// true, so acts
															// like consumer.
		float x = event.getX();
		float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each touch-down starts a new path and adds it to the annotations at once, so even a
			// tap leaves a zero-length path behind.
			ms_current_path = new StorablePath();
			m_down_x = x;
			m_down_y = y;
			m_touch_dragged_p = false;
			ms_current_path.moveTo(x, y);
			// Repeating the start point gives the path a drawable point, so a stroke that never
			// moves still draws as a dot.
			ms_current_path.lineTo(x, y); // Allow zero-length gestures to
											// display
			ms_annotation_paths.add(ms_current_path);
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			ms_current_path.lineTo(x, y);
			if ((x != m_down_x) || (y != m_down_y)) {
				m_touch_dragged_p = true;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (m_touch_dragged_p == false) {
				// Without any move event, a release less than 4 px from the touch-down counts as a
				// tap; farther away, it is treated as a stroke drawn by a slow finger.
				double touch_dist = Geometry.twoPointDistance(m_down_x, m_down_y, x, y);
				if (touch_dist < ms_touch_select_distance_threshold) {
					// if no dragging, then don't create a path. This is a tap
					executeTapAction(x, y);
				} else {
					// or maybe this is a tap of a slow drawer finger.
					ms_current_path.lineTo(x, y);
					boolean path_closed_p = closePathMaybe(ms_current_path);
					if (path_closed_p) {
						// A newly closed path replaces any earlier figure path; the old figure is
						// dropped, not returned to the annotations.
						ms_annotation_paths.remove(ms_current_path);
						ms_figure_path = ms_current_path;
					}
				}
			} else {
				ms_current_path.lineTo(x, y);
				boolean path_closed_p = closePathMaybe(ms_current_path);
				if (path_closed_p) {
					ms_annotation_paths.remove(ms_current_path);
					ms_figure_path = ms_current_path; // The most recent closed line
														// becomes the figure path.
				}
			}
		}
		invalidate();
		return true;
	}

	public void executeTapAction(float x, float y) { // X, y loc of tap-up.
		float[] distance_passer = new float[1]; // a way to return multiple
												// values.
		StorablePath nearest_path = getPathNearestTap(x, y, distance_passer); // Java
																				// methods
																				// can
																				// return
																				// only
																				// one
																				// object.
																				// Use
																				// this
																				// for
																				// the
																				// distance
		float tap_path_dist = distance_passer[0];
		if (nearest_path != null) {
			// Taps more than 40 px from every path select nothing.
			if (tap_path_dist > ms_path_dist_to_tap_threshold_to_select) {
				// path is too far away to be associated with tap
			} else {
				if (nearest_path.getIsSelected()) {
					nearest_path.setSelected(false);
				} else {
					nearest_path.setSelected(true);
				}
				invalidate();
			}
		}
	}

	// return the path that is closest to point x,y; use for determining if a
	// tap should select a new object
	public static StorablePath getPathNearestTap(float x, float y, float[] distance_passer) {
		StorablePath nearest_path = null;
		// Starts at the same sentinel that the distance helper returns for an empty path, so an
		// annotation with no length never beats the strict less-than test.
		float nearest_distance = 100000.0f;
		float path_distance;
		PathMeasure path_measure = new PathMeasure();
		if (ms_figure_path != null) {
			// The figure path is measured as closed, so the closing segment back to the start also
			// counts as near.
			path_measure.setPath(ms_figure_path, true); // the figure path is closed
			path_distance = Geometry.getDistanceToPath(x, y, path_measure);
			nearest_distance = path_distance;
			nearest_path = ms_figure_path;
		}
		for (StorablePath annotation_path : ms_annotation_paths) {
			path_measure.setPath(annotation_path, false);
			path_distance = Geometry.getDistanceToPath(x, y, path_measure);
			// Strict less-than means a tie goes to the earlier path, and the figure path beats
			// annotations.
			if (path_distance < nearest_distance) {
				nearest_distance = path_distance;
				nearest_path = annotation_path;
			}
		}
		distance_passer[0] = nearest_distance;
		return nearest_path;
	}

	
	// If the Path's endpoints are close enough, close this Path into a figure.
	// Use a call once finger is lifted up. Also prohibit very short paths from becoming closed.
	public boolean closePathMaybe(StorablePath path) {
		boolean path_closed_p = false;
		float path_endpoints_distance = Geometry.figurePathEndpointsDistance(path);
		// The negated comparisons make an endpoint gap of exactly 100 and a length of exactly 200
		// both still close the path.
		if (!(path_endpoints_distance > ms_closed_path_start_end_dist_threshold)) {
			float path_length = Geometry.figurePathLength(path);
			if (!(path_length < ms_closed_path_length_threshold)) {
				path.close(); // path has been successfully closed into a figure.
				path_closed_p = true;
			}
		}
		return path_closed_p;
	}
	

	public StorablePath getFigurePath() {
		return ms_figure_path;
	}

	public ArrayList<StorablePath> getAnnotationPaths() {
    	return ms_annotation_paths;
    }

	public void clearPaths() {
		// Replaces the list rather than clearing it, so callers holding the old list from
		// getAnnotationPaths keep their old contents.
		ms_annotation_paths = new ArrayList<StorablePath>();
		ms_figure_path = null;
	}
}
