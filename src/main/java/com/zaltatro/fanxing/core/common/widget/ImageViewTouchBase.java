package com.zaltatro.fanxing.core.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image through a matrix: the display type's base placement (for
 * FIT_TO_SCREEN the whole image centred in the view) times the user's zoom and pan. Subclasses
 * change the zoom and pan; the image never leaves the view's edges while it is larger than them.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** The image at its own size, centred. */
        NONE,
        /** The whole image, scaled up or down to fit the view, centred. */
        FIT_TO_SCREEN
    }

    private DisplayType displayType = DisplayType.NONE;

    private final Matrix baseMatrix = new Matrix();

    protected final Matrix userMatrix = new Matrix();

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        userMatrix.reset();
        updateBase();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (userMatrix == null) {
            return;
        }
        userMatrix.reset();
        updateBase();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBase();
        }
    }

    /** The user's zoom: 1 is the display type's placement. */
    protected float getScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBase() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        int w = getWidth(), h = getHeight();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            if (displayType == DisplayType.FIT_TO_SCREEN) {
                baseMatrix.setRectToRect(image, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            } else {
                baseMatrix.setTranslate((w - image.width()) / 2, (h - image.height()) / 2);
            }
        }
        applyMatrix();
    }

    /** Shows base times user, first pulling the image back to the edges it may not leave. */
    protected final void applyMatrix() {
        Drawable d = getDrawable();
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(userMatrix);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(r);
            float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX()
                    : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
            float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY()
                    : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
            userMatrix.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
        }
        setImageMatrix(m);
    }
}
