package com.talrolio.moboplayer.android.nil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field of the local video list.
 */
public class EditTextWithDeleteAndSearch extends EditText {

	/**
	 * Told of each change of the typed text and of each gain or loss of focus.
	 */
	public interface EditListener {
		void onTextChanged(String text);

		void onFocusChange(boolean focused);
	}

	public EditTextWithDeleteAndSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
