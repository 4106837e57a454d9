/*
 * A dialog that lists four feedback categories as tappable text rows. It uses the Chinese labels
 * when the default locale's language contains "zh", and the English ones otherwise. Tapping a row
 * hands that row's label to the About fragment through setTypeString and closes the dialog.
 */
package com.talrolio.moboplayer.android.nil.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.fragment.About;

import java.util.Locale;

public class FeedbackSelectTypeDialog extends Dialog {

	LinearLayout contentLayout;
	String[] contentCns = { "播放不流畅", "软件异常关闭", "加载缓慢", "其它"};
	String[] contentEn = { "playing problem", "FC", "loading problem",
			"other" };
	String[] contentStrArray;
	Context c;
	About aboutFragment;

	public FeedbackSelectTypeDialog(Context context, int theme,
			About aboutFragment) {
		super(context, theme);
		this.aboutFragment = aboutFragment;
		c = context;
		// The locale is checked once, here, so a later change of locale does not affect this
		// instance.
		if (Locale.getDefault().getLanguage().contains("zh")) {
			contentStrArray = contentCns;
		} else {
			contentStrArray = contentEn;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_selecttype_dialog);
		contentLayout = (LinearLayout) findViewById(R.id.feedback_selecttype_dialog_content);
		for (int i = 0; i < contentStrArray.length; i++) {
			TextView tv = new TextView(c);
			tv.setTextColor(Color.BLACK);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// setPadding takes raw pixels, so these insets do not scale with screen density.
			tv.setPadding(4, 12, 4, 12);
			tv.setText(contentStrArray[i]);
			// The tag holds the same label as the text, so the shared click handler reads the
			// choice from the tapped view.
			tv.setTag(contentStrArray[i]);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					aboutFragment.setTypeString((String) v.getTag());
					dismiss();
				}
			});
			contentLayout.addView(tv);
		}
	}

}
