/*
 * Draws a row of dots centred in the view, one per adapter page, with the selected page's dot
 * darker. setViewPager registers the view as the pager's page-change listener and takes the
 * pager's current item; after that, onPageSelected updates current and asks for a redraw. With no
 * pager or no adapter, nothing is drawn.
 */
package com.zaltatro.fanxing.core.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;

    private int current = 0;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Taken here because the listener reports only selections made after it is added.
        current = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is read on every draw, so a change in the adapter's size shows at the next
        // redraw; no pager or no adapter gives zero dots.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float density = getResources().getDisplayMetrics().density;
        // Radius 3dp and spacing 12dp, converted to pixels with the screen density.
        float radius = 3 * density;
        float step = 12 * density;
        // Centres the row, whose span from the first centre to the last is step*(count-1). For
        // example, with density 2, a width of 200 and three dots: step is 24, x = (200-48)/2 = 76,
        // and the centres fall at 76, 100 and 124.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
