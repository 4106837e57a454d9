/*
 * A TextWatcher that enforces a character cap after each edit, cutting the tail, moving the cursor
 * and showing a toast. Until setMaxLength is called the cap is Integer.MAX_VALUE, so nothing is
 * cut.
 */
package com.zaltatro.fanxing.core.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps an EditText to at most maxLength characters: the overflow is cut off and a toast says
 * "&lt;message&gt;&lt;maxLength&gt;".
 */
public final class TextLimitWatcher implements TextWatcher {

    private Context context;
    private EditText editText;
    private int maxLength = Integer.MAX_VALUE;
    private String overLimitMessage = "";

    public TextLimitWatcher(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOverLimitMessage(String message) {
        this.overLimitMessage = message;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Deleting here fires afterTextChanged again. The second pass sees exactly maxLength
            // characters and does nothing, so there is no loop. With maxLength 10, pasting up to
            // 15 characters removes the characters at positions 10 through 14.
            s.delete(maxLength, s.length());
            // Puts the cursor at the end of the kept text; editText must be the field this watcher
            // observes.
            editText.setSelection(maxLength);
            // With message "Max " and maxLength 20, the toast reads "Max 20".
            Toast.makeText(context, overLimitMessage + maxLength, Toast.LENGTH_SHORT).show();
        }
    }
}
