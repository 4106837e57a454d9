/*
 * Turns touch gestures into changes of the user matrix kept by ImageViewTouchBase. A pinch scales
 * around the gesture's focus, a double tap toggles the zoom, and a drag pans only while zoomed in.
 * Each change updates userMatrix and then calls applyMatrix, which pulls the image back inside the
 * view's edges.
 */
package com.zaltatro.fanxing.core.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable image: pinch to zoom (1x to 4x), drag to pan while zoomed, double tap to switch
 * between 1x and 2x at the tapped point.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;

    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1x the factor 1/scale brings the image back to 1x; at 1x the factor is 2.
                // For example, scale 2.5 gives factor 0.4, and scale 1 gives factor 2.
                zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // GestureDetector reports the distance as the previous position minus the
                    // current one, so it is negated to follow the finger.
                    userMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the target scale to between 1 and 4, then turns it back into a ratio. For
        // example, at 3x a pinch factor of 2 becomes 4/3.
        float scale = Math.max(1f, Math.min(getScale() * factor, MAX_SCALE));
        factor = scale / getScale();
        userMatrix.postScale(factor, factor, x, y);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. Taps and drags are passed on only when no pinch is
        // in progress, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed the image keeps the drag; at 1x the pager may take it.
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
