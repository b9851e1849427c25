package com.test.Utils.zoomable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view that zooms with a pinch, pans with one finger while zoomed and returns to its
 * original size on a double tap. The view itself is scaled and moved, never beyond its own edges.
 */
public class ZoomableDraweeView extends SimpleDraweeView {
    /**
     * Upper bound of a pinch; the lower bound is 1, the original size.
     */
    private static final float MAX_SCALE = 4f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private float lastX, lastY;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the current scale, clamped to 1..MAX_SCALE; e.g. scale 2
                // with a factor of 3 gives 4.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Re-clamps the translation to the bounds of the new scale, so zooming out never
                // leaves part of the original bounds uncovered.
                moveBy(0, 0);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScaleX(1f);
                setScaleY(1f);
                setTranslationX(0);
                setTranslationY(0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Screen coordinates, because the view's own coordinates move with the view.
        float x = event.getRawX(), y = event.getRawY();
        // Pans only with one finger and only while zoomed.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && getScaleX() > 1f) {
            moveBy(x - lastX, y - lastY);
        }
        // Updated on every event, including the first touch, so a move is measured from the
        // previous event and not from an earlier gesture.
        lastX = x;
        lastY = y;
        // While zoomed or pinching, the parent (a pager) must not take the gesture as a swipe.
        getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f || event.getPointerCount() > 1);
        // Always consumed, so both detectors keep receiving the whole gesture.
        return true;
    }

    /**
     * Moves the view and keeps it covering its original bounds: scaled about its centre, it may
     * move by at most half of its extra width and height.
     */
    private void moveBy(float dx, float dy) {
        // E.g. a 400 px wide view at scale 2 may move at most 200 px either way.
        float maxX = (getScaleX() - 1f) * getWidth() / 2f;
        float maxY = (getScaleY() - 1f) * getHeight() / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
