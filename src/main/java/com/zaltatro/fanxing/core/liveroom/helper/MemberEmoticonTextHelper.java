package com.zaltatro.fanxing.core.liveroom.helper;

import android.content.Context;
import android.widget.EditText;

/**
 * Puts a member's text into an input with the normal and member emoji shown as images.
 */
public final class MemberEmoticonTextHelper {

    public static void setEmoticonText(Context context, EditText editText, String text) {
        editText.setText(RichTextHelper.toRichText(context, text, true, (int) editText.getTextSize()));
    }
}
