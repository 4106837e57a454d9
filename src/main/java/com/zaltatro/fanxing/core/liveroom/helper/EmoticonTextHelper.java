package com.zaltatro.fanxing.core.liveroom.helper;

import android.content.Context;
import android.widget.EditText;

/**
 * Puts text into an input with the normal emoji shown as images.
 */
public final class EmoticonTextHelper {

    public static void setEmoticonText(Context context, EditText editText, String text) {
        editText.setText(RichTextHelper.toRichText(context, text, false, (int) editText.getTextSize()));
    }
}
