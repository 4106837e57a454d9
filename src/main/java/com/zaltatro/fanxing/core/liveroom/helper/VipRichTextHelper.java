package com.zaltatro.fanxing.core.liveroom.helper;

import android.content.Context;
import android.widget.TextView;

/**
 * Text with emoji of a member: the member set shows as images too.
 */
public final class VipRichTextHelper {

    public static void setText(Context context, TextView view, String text) {
        view.setText(RichTextHelper.toRichText(context, text, true, (int) view.getTextSize()));
    }
}
