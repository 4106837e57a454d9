/*
 * Hosts the recharge screen: onCreate builds a RechargeEnterFragment, passes along a positive
 * STAR_COIN amount from the launching intent, places the fragment in the layout container and sets
 * the screen title. Each RechargeEvent delivered on the main thread asks UserCoinSync to refresh
 * for this activity.
 */
package com.zaltatro.fanxing.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.CommonUtils;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;
import com.zaltatro.fanxing.core.common.user.UserCoinSync;
import com.zaltatro.fanxing.core.recharge.activity.RechargeEnterFragment;
import com.zaltatro.fanxing.core.recharge.activity.entity.RechargeEvent;

public class RechargeActivity extends BaseTitleActivity {
	
	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanxing_recharge_activity);
		
		if (fragment == null) {
			fragment = new RechargeEnterFragment();
			
			Intent intent = getIntent();
			if (intent != null) {
				// A missing extra reads as 0. Only a positive amount becomes a fragment argument:
				// a launch with STAR_COIN 50 gives the fragment a Bundle holding 50, while 0 or a
				// negative value leaves it with no arguments.
				int coin = intent.getIntExtra("STAR_COIN", 0);
				if (coin > 0 ) {
					Bundle args = new Bundle();
					args.putInt("STAR_COIN", coin);
					fragment.setArguments(args);
				}
			}
				
		}
		CommonUtils.addFragment(fragmentManager, fragment, R.id.fanxing_recharge_container);
		
		CommonTitleEntity titleEntity = new CommonTitleEntity();
		titleEntity.title = getString(R.string.fanxing_recharge_title);
		applyTitleEntity(titleEntity);
		
	}
	
	
	public void onEventMainThread(RechargeEvent event) {
		UserCoinSync.getInstance().refresh(activity);
	}
	
	
	public void onEventBackgroundThread(RechargeEvent event) {
	}
	

}
