/*
 * Handles a tap on an emoji grid cell by inserting that emoji's bracketed text code into the
 * keyboard panel's edit field at the cursor, with the code drawn as an emoji bitmap sized to the
 * field's text size. It reads both the edit field and the context from the owning panel, so the
 * panel must have both set before any tap arrives.
 */
package com.zaltatro.fanxing.core.liveroom.a;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltatro.fanxing.core.common.liveroom.LiveRoomCallbackList;
import com.zaltatro.fanxing.core.liveroom.entity.EmojiEntity;

/**
 * 表情键盘的点击事件监听者
 */
final class EmojiGridClickListener implements AdapterView.OnItemClickListener {

	private EmojiKeyboardPanel panel;

	EmojiGridClickListener(EmojiKeyboardPanel panel) {
		this.panel = panel;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		GridView view1 = (GridView) parent;
		EmojiEntity item = (EmojiEntity) view1.getAdapter().getItem(position);

		int emojiId = item.id;
		float size = panel.editText.getTextSize();
		Bitmap bitmap = LiveRoomCallbackList.getEmojiBitmap(panel.context, emojiId, (int) size,
				(int) size);
		ImageSpan imageSpan = new ImageSpan(panel.context, bitmap);
		// The characters stored in the field stay the plain code, for example "[/smile]" for an
		// item named smile. The image span only covers them for display, so reading the text back
		// returns the code.
		String emojiText = "[/" + item.name + "]";
		SpannableString spInputContent = new SpannableString(emojiText);
		spInputContent.setSpan(imageSpan, 0, emojiText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int selectionIndex = panel.editText.getSelectionStart();
		Editable editable = panel.editText.getEditableText();
		// This inserts rather than replaces, so any selected text is kept and the emoji lands
		// before it.
		editable.insert(selectionIndex, spInputContent);
	}

}
