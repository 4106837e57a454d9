/*
 * Reacts to a tap on an emoji in the input panel's grid by inserting the emoji's code text at the
 * cursor of the panel's edit field. The bitmap, fetched at the field's current text size, is
 * attached as an image span over that code. The edit field and context come from the owning panel
 * and must be set before taps arrive.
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
 * 表情面板的点击事件监听者
 */
final class EmojiPanelClickListener implements AdapterView.OnItemClickListener {

	private EmojiInputPanel panel;

	EmojiPanelClickListener(EmojiInputPanel panel) {
		this.panel = panel;
	}

	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		GridView view1 = (GridView) parent;
		EmojiEntity item = (EmojiEntity) view1.getAdapter().getItem(position);
		int emojiId = item.id;
		float textSize = panel.editText.getTextSize();
		// 由于输入框是富文本输入框，因此插入表情图片时应构造SpannableString
		Bitmap bitmap = LiveRoomCallbackList.getEmojiBitmap(panel.context, emojiId, (int) textSize,
				(int) textSize);
		ImageSpan imageSpan = new ImageSpan(panel.context, bitmap);
		// 输入框插入的表情文字
		String emojiText = "[/" + item.name + "]";
		SpannableString spInputContent = new SpannableString(emojiText);
		// EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the code out of the image
		// span, so later input is not swallowed by the emoji.
		spInputContent.setSpan(imageSpan, 0, emojiText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 插入表情文字
		int selectionIndex = panel.editText.getSelectionStart();
		Editable editable = panel.editText.getEditableText();
		// Because insert does not replace, any highlighted text stays and the emoji goes in front
		// of it.
		editable.insert(selectionIndex, spInputContent);
	}

}
