/*
 * An EmojiPanel over the normal emoji set, with the member flag false. Its grid taps go to an
 * EmojiGridClickListener, a new one for each page built.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * 表情键盘: the normal emoji.
 */
public final class EmojiKeyboardPanel extends EmojiPanel {

    public EmojiKeyboardPanel(Context context, EditText editText) {
        super(context, editText, false);
    }

    @Override
    AdapterView.OnItemClickListener createClickListener() {
        return new EmojiGridClickListener(this);
    }
}
