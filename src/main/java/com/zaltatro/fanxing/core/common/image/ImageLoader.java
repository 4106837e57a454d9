package com.zaltatro.fanxing.core.common.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The live hall's image loader: the image at url into the view, nothing shown until it loads.
 */
public class ImageLoader {

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String url, ImageView view) {
        view.setImageDrawable(null);
        VolleyImageLoader.getInstance(context).displayImage(view, url, 0, 0, 0, 0);
    }
}
