package com.zaltatro.fanxing.core.common.helper;

import android.content.Context;

import com.zaltatro.fanxing.core.common.image.ImageLoader2;

/**
 * The live room's image loader for its lists, handed where an ImageLoader2 is expected.
 */
public class ProtocolHelper extends ImageLoader2 {

    public ProtocolHelper(Context context) {
        super(context);
    }
}
