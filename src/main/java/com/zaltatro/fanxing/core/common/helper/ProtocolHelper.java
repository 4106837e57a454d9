package com.zaltatro.fanxing.core.common.helper;

import android.content.Context;

import com.zaltatro.fanxing.core.common.image.FadeInImageLoader;

/**
 * The live room's image loader for its lists, handed where an FadeInImageLoader is expected.
 */
public class ProtocolHelper extends FadeInImageLoader {

    public ProtocolHelper(Context context) {
        super(context);
    }
}
