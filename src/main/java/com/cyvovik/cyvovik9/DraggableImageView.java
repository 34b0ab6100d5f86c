/*
 * Shows a background bitmap with a figure bitmap drawn over it and lets touches drag the figure
 * within clamped bounds. Background, figure and figure position are static, so
 * getBitmapOfCurrentTexture can compose them without a view instance. Lifting the finger posts a
 * delayed ViewTextRunner that shows a line from the current figure in the text switcher. The next
 * touch-down blanks the text and cancels the runner recorded in m_pending_view_text_runner.
 */
package com.cyvovik.cyvovik9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;

public class DraggableImageView extends ImageView implements View.OnTouchListener {
    /**
     * Static, so every constructed view overwrites these and the last one built is the one drawn
     * and composed.
     */
    public static Bitmap ms_bg_bitmap;
    public static DragFigure ms_current_drag_figure;
    public static float ms_x_loc = 200; // location of top-left corner of drag image
    public static float ms_y_loc = 200;
    public float m_last_x = 0;
    public float m_last_y = 0;
    public float m_dx = 0;
    public float m_dy = 0;
    /**
     * Limits for the figure's top-left corner, which keep its centre over the background; with a
     * 100-wide figure on an 800-wide background, x stays between -50 and 750.
     */
    public int m_x_min;
    public int m_y_min;
    public int m_x_max;
    public int m_y_max;
    public int grow_width = 400;
    public int grow_height = 600;
    public long m_pause_before_text_ms = 1200; // ms delay between touch release and text display
    public TextSwitcher m_text_switcher;
    ViewTextRunner m_pending_view_text_runner = null;
    public static final String TAG = "DraggableImageView";

    public DraggableImageView(Context context, Bitmap bg_bitmap, DragFigure figure,
            TextSwitcher text_switcher) {
        super(context);
        ms_bg_bitmap = bg_bitmap;
        ms_current_drag_figure = figure;
        m_text_switcher = text_switcher;
        Bitmap drag_bitmap = ms_current_drag_figure.getBitmap();
        m_x_min = -drag_bitmap.getWidth() / 2;
        m_y_min = -drag_bitmap.getHeight() / 2;
        m_x_max = ms_bg_bitmap.getWidth() - drag_bitmap.getWidth() / 2;
        m_y_max = ms_bg_bitmap.getHeight() - drag_bitmap.getHeight() / 2;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(ms_bg_bitmap, 0, 0, null);
        Bitmap drag_bitmap = ms_current_drag_figure.getBitmap();
        canvas.drawBitmap(drag_bitmap, ms_x_loc, ms_y_loc, null);
    }

    public static Bitmap getBitmapOfCurrentTexture() {
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap, and
        // drawing into the copy leaves ms_bg_bitmap unchanged.
        Bitmap texture_bitmap = ms_bg_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(texture_bitmap);
        Bitmap current_drag_bitmap = ms_current_drag_figure.getBitmap();
        canvas.drawBitmap(current_drag_bitmap, ms_x_loc, ms_y_loc, null);
        return texture_bitmap;
    }

    public DragFigure getCurrentDragFigure() {
        return ms_current_drag_figure;
    }

    public void setDragFigure(DragFigure figure) {
        // TYPE_VECTOR figures give up their bitmap when replaced, so a replaced one must not
        // be drawn again without a new bitmap.
        if (ms_current_drag_figure.getType() == DragFigure.TYPE_VECTOR) {
            ms_current_drag_figure.nullifyBitmap();
        }
        ms_current_drag_figure = figure;
        // Bounds follow the new bitmap's size, but ms_x_loc and ms_y_loc are not re-clamped until
        // the next move event.
        Bitmap newBitmap = ms_current_drag_figure.getBitmap();
        m_x_min = -newBitmap.getWidth() / 2;
        m_y_min = -newBitmap.getHeight() / 2;
        m_x_max = ms_bg_bitmap.getWidth() - newBitmap.getWidth() / 2;
        m_y_max = ms_bg_bitmap.getHeight() - newBitmap.getHeight() / 2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // v is not used.
        float x = event.getX();
        float y = event.getY();

        // Only the final else branch calls invalidate(), so up and down events trigger no redraw
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            m_last_x = x;
            m_last_y = y;
            // Display text after a pause, unless a new touch cancels it first.
            Handler handler = new Handler();
            ViewTextRunner view_text_runner = new ViewTextRunner(this);
            m_pending_view_text_runner = view_text_runner;
            handler.postDelayed(view_text_runner, m_pause_before_text_ms);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_last_x = x;
            m_last_y = y;
            // Clears the text and returns to child 0, while run() switches to child 1 to show its
            // line.
            m_text_switcher.setCurrentText("");
            m_text_switcher.setDisplayedChild(0);
            m_text_switcher.setText("");
            // Cancel anything that hasn't yet played, and mark it as cancelled.
            // Of course, if nothing was pending, this statement should be a no-op
            if (m_pending_view_text_runner != null) {
                m_pending_view_text_runner.cancelPlannedEvent();
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Deltas are taken from the previous sample, not the down point; with ms_x_loc
                // 740, a move from x 100 to 112 gives 752, which the clamp below cuts to m_x_max
                // 750.
                m_dx = x - m_last_x;
                m_dy = y - m_last_y;
                m_last_x = x;
                m_last_y = y;
                ms_x_loc = ms_x_loc + m_dx;
                ms_y_loc = ms_y_loc + m_dy;
                ms_x_loc = Math.min(m_x_max, Math.max(m_x_min, ms_x_loc));
                ms_y_loc = Math.min(m_y_max, Math.max(m_y_min, ms_y_loc));
            }
            invalidate();
        }
        return true;
    }

    /**
     * Shows a random wisecrack of the current figure when run, unless cancelled.
     */

    public static class ViewTextRunner implements Runnable {

        public boolean m_cancel_p = false; // should this event be ignored by run()?
        DraggableImageView m_draggable_image_view;

        public ViewTextRunner(DraggableImageView div) {
            m_draggable_image_view = div;
        }

        public void cancelPlannedEvent() {
            m_cancel_p = true;
        }

        @Override
        public void run() {
            // Cancelling only sets this flag and does not remove the posted callback, so a
            // cancelled runner still runs and simply does nothing.
            if (m_cancel_p == false) {
                String random_text = m_draggable_image_view.getCurrentDragFigure()
                        .chooseRandomEnabledWisecrack();
                m_draggable_image_view.m_text_switcher.setDisplayedChild(1);
                m_draggable_image_view.m_text_switcher.setText(random_text);
            }
        }
    }
}
