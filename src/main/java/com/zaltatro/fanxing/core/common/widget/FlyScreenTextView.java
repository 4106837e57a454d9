/*
 * Gives text an outline. The text layout is drawn once in stroke style and the stroke colour, then
 * TextView draws the normal fill over it. setTextStyle stores the stroke colour and width, and a
 * width of zero or less draws no outline.
 */
package com.zaltatro.fanxing.core.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text drawn with an outline, so it reads over the video: the outline first, the text over it.
 */
public class FlyScreenTextView extends TextView {

    private int strokeColor;

    private int strokeWidth = 0;

    public FlyScreenTextView(Context context) {
        super(context);
    }

    public FlyScreenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text in textColor, outlined strokeWidth px wide in strokeColor. */
    public void setTextStyle(int strokeColor, int textColor, int strokeWidth) {
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        setTextColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // A TextView has no layout before its first measure, so the outline pass is skipped then.
        if (strokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            // The paint is TextView's own, so its colour and style are put back after the stroke
            // pass, before super draws the fill with it.
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            // Offsets by the left and top padding so the outline lines up with the text that super
            // draws.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
