/*
 * Renders a loading screen into a screen-sized bitmap and shows it in an ImageView. laodImage
 * records the orientation, rebuilds the canvas from the current display size, draws the scaled
 * logo and hands the bitmap to the view. The canvas, paint, screen size and scale factors are
 * shared fields that buildCanvasBitmap sets before any drawing. The context must be an Activity,
 * because it is cast to one to read the display.
 */
package com.talrolio.moboplayer.android.nil.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.IOException;

import com.talrolio.moboplayer.android.nil.R;

public class LoadingUtil {

    private Context context;
    private ImageView img;
    private Canvas canvas;
    private Bitmap canvasBitmap;
    private Paint paint;

    /**
     * 1 selects the offset logo layout; any other value centres the logo.
     */
    private int oratation;

    /**
     * Ratios of the screen to a 720 by 1280 layout; a 1080 by 1920 screen gives 1.5 for both.
     */
    private float widthscale;
    private float heightscale;

    private int screenWidth;
    private int screenHeight;

    private static LoadingUtil mInstance;

    /**
     * Recycles the bitmap from any previous call, then allocates a new full-screen RGB_565 one.
     * The draw filter adds anti-aliasing and bitmap filtering to every draw on this canvas.
     */
    private void buildCanvasBitmap() {

        if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
            canvasBitmap.recycle();
        }

        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

        widthscale = (float) screenWidth / 720;
        heightscale = (float) screenHeight / 1280;

        canvasBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(canvasBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        try {
            // Opening and closing the raw resource only fills value with the density its resource
            // folder declares; if that fails, value keeps its defaults.
            resources.openRawResource(id, value).close();
        } catch (IOException e) {
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density; // 为了避免mdpi或hdpi机器上系统自动放大图片
        // With scaling off, the bitmap is decoded at its stored pixel size, so the only scaling is
        // the widthscale applied when drawing.
        opts.inScaled = false;
        opts.inSampleSize = 1;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    private void drawBackground() {

    }

    private void drawMoboLogo() {

        Bitmap mobo_loading_logo = decodeResource(context.getResources(), R.drawable.mobo_loading_logo);

        int left, top, right, bottom;

        // Both branches scale width and height by widthscale, which keeps the logo's aspect.
        // Centred case: a 200 by 100 logo on 1080 by 1920 (scale 1.5) becomes 300 by 150 at left
        // 390, top 885. In the other case its right edge sits at 90% of the screen width.
        if (oratation == 1) {
            left = (int) ((float) screenWidth * 0.9f - mobo_loading_logo.getWidth() * widthscale);
            top = (int) ((float) screenHeight * 0.5546875f - 46.0f * widthscale);
        } else {
            left = (int) (screenWidth - mobo_loading_logo.getWidth() * widthscale) / 2;
            top = (int) (screenHeight - mobo_loading_logo.getHeight() * widthscale) / 2;
        }
        right = (int) (left + mobo_loading_logo.getWidth() * widthscale);
        bottom = (int) (top + mobo_loading_logo.getHeight() * widthscale);

        drawBitmap(mobo_loading_logo, new Rect(left, top, right, bottom));

    }

    private void drawWords() {

    }

    /**
     * Draws the whole bitmap stretched into dist, then recycles it, so the caller must not use
     * that bitmap afterwards.
     */
    private void drawBitmap(Bitmap drawBitmap, Rect dist) {

        canvas.drawBitmap(drawBitmap, new Rect(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight()), dist, paint);
        drawBitmap.recycle();

    }

    private void drawBitmap(int res, Rect dist) {

        Bitmap drawBitmap = decodeResource(context.getResources(), res);
        canvas.drawBitmap(drawBitmap, new Rect(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight()), dist, paint);
        drawBitmap.recycle();

    }

    private void clearResources() {

    }

    private LoadingUtil(Context c, ImageView simg) {

        context = c;
        img = simg;

    }

    public void laodImage(int oratation) {
        this.oratation = oratation;
        // Must run first: the draw steps below use the canvas, paint, screen size and scales it
        // sets.
        buildCanvasBitmap();

        drawBackground();
        drawMoboLogo();
        drawWords();

        img.setImageBitmap(canvasBitmap);
        clearResources();
    }

    /**
     * Each call builds a new instance bound to the given context and view and replaces the stored
     * one.
     */
    public static LoadingUtil getInstance(Context c, ImageView simg) {
        mInstance = new LoadingUtil(c, simg);
        return mInstance;
    }


}
