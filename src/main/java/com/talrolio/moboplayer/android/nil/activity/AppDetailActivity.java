/*
 * Shows the details of one app, named by the "appId" string extra. onCreate sizes the title bar
 * and back button from an action bar height read through the application object, then asks
 * AppInterface for the detail. The success listener keeps the deserialized AppDetail in the detail
 * field and calls initView only when result_code is 0; otherwise it shows a long toast. onPause
 * and onResume report the page to MobclickAgent analytics.
 */
package com.talrolio.moboplayer.android.nil.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrolio.moboplayer.android.nil.BaseActivity;
import com.talrolio.moboplayer.android.nil.MoboApplication;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.app.AppDetail;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.AppInterface;
import com.umeng.analytics.MobclickAgent;

public class AppDetailActivity extends BaseActivity {

	Button backButton;
	LinearLayout titleLayout;

	/**
	 * Read once in onCreate and later passed to AppInterface.getDetail.
	 */
	String appId;

	/**
	 * Set by the detail callback before initView runs, so initView can read it.
	 */
	AppDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_detail_activity);

		backButton = (Button) findViewById(R.id.app_detail_backbutton);
		titleLayout = (LinearLayout) findViewById(R.id.app_detail_titlelayout);

		// The launching intent must carry extras holding an "appId" string; getExtras() returns
		// null for an intent without extras, and this line would then throw.
		appId = getIntent().getExtras().getString("appId");

		int height = ((MoboApplication) getApplication()).mi.getSupportActionBar().getHeight();
		// A height that is not positive (for example, before the bar has been measured) falls back
		// to wrap-content sizes.
		if (height > 0) {
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			// The back button becomes a square as tall as the bar, e.g. a 96 px bar gives a 96x96
			// px button.
			backButton.setLayoutParams(new LinearLayout.LayoutParams(height, height));
		} else {
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Runs last so that the views it may update are already found and sized.
		initAppDetail();
	}

	private void initAppDetail() {

		OnJsonSuccessReturnListener getDetailListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {

				detail = (AppDetail) objDeserialized;
				// A null result and a non-zero result_code are both treated as failure, and
				// initView is skipped.
				if (detail == null || detail.result_code != 0) {
					Toast.makeText(AppDetailActivity.this, "数据加载失败", Toast.LENGTH_LONG).show();
					return;
				}

				initView();
			}
		};
		AppInterface.getDetail(appId, this, getDetailListener);
	}

	private void initView() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so analytics can time each visit to this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
