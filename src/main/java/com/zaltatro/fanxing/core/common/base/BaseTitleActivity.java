/*
 * Activity base that wires the shared title bar: applyTitleEntity finds the title views by id in
 * the content view, routes their clicks to this activity through the two listeners, and shows the
 * left and right parts according to a CommonTitleEntity. It must run after a content view holding
 * those ids is set, and before setTitleText, which writes to the view it finds.
 */
package com.zaltatro.fanxing.core.common.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;

public abstract class BaseTitleActivity extends BaseActivity {
	
	private TextView titleText = null;
	
	private ImageView leftImage = null;
	
	private Button backButton = null;
	
	private Button rightButton = null;
	
	private TextView rightText = null;
	
	protected ImageView rightImage = null;
	
	/**
	 * Replaced by a non-null entity passed to applyTitleEntity; setTitleText updates its title.
	 */
	private CommonTitleEntity titleEntity = new CommonTitleEntity();
	
	private View.OnClickListener leftClickListener = new ActivityLeftClickListener(this);
	
	private View.OnClickListener rightClickListener = new ActivityRightClickListener(this);
	
	public final void setTitleText(final String text) {
		titleEntity.title = text;
		titleText.setText(text);
	}
	
	protected void onTitleReady() {
		
	}
	
	/** A screen's hook to load its data again. */
	protected void onReload() {
		
	}
	
	protected final void applyTitleEntity(CommonTitleEntity entity) {
		titleText = (TextView) findViewById(R.id.common_title_text);
		leftImage = (ImageView) findViewById(R.id.common_title_left_image);
		backButton = (Button) findViewById(R.id.common_title_back_button);
		rightButton = (Button) findViewById(R.id.common_title_right_button);
		rightText = (TextView) findViewById(R.id.common_title_right_text);
		rightImage = (ImageView) findViewById(R.id.common_title_right_image);
		
		leftImage.setOnClickListener(leftClickListener);
		backButton.setOnClickListener(leftClickListener);
		rightButton.setOnClickListener(rightClickListener);
		rightText.setOnClickListener(rightClickListener);
		rightImage.setOnClickListener(rightClickListener);
		
		// A null entity binds the click listeners but leaves the views and the stored entity as
		// they are.
		if(entity != null) {
			titleEntity = entity;
			titleText.setText(entity.title);
			
			leftImage.setVisibility(View.VISIBLE);
			// The left image is always shown and the back button hidden; leftType 1 only swaps in
			// the selector drawable.
			backButton.setVisibility(View.GONE);
			if(entity.leftType == 1) {
				leftImage.setImageResource(R.drawable.fanxing_common_title_left_selector);
			}
			
			rightButton.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			// rightType picks one right-side view: 3 a button, 4 text with an optional drawable on
			// its right, 5 an image; any other value leaves all three hidden.
			if(entity.rightType == 3) {
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(entity.rightTxt);
			} else if(entity.rightType == 4) {
				rightText.setVisibility(View.VISIBLE);
				rightText.setText(entity.rightTxt);
				// A resource id of 0 means no drawable, so the call is skipped.
				if(entity.rightTextDrawableRid != 0) {
					rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(entity.rightTextDrawableRid), null);
				}
			} else if(entity.rightType == 5) {
				rightImage.setVisibility(View.VISIBLE);
				if(entity.rightImageRid != 0) {
					rightImage.setImageResource(entity.rightImageRid);
				}
			}
		}
	}
}
