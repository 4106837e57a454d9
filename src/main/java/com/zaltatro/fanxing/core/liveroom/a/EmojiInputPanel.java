/*
 * An EmojiPanel over the member emoji set, with the member flag true. Its grid taps go to an
 * EmojiPanelClickListener, a new one for each page built.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * 会员表情面板: the member emoji.
 */
public final class EmojiInputPanel extends EmojiPanel {

    public EmojiInputPanel(Context context, EditText editText) {
        super(context, editText, true);
    }

    @Override
    AdapterView.OnItemClickListener createClickListener() {
        return new EmojiPanelClickListener(this);
    }
}
