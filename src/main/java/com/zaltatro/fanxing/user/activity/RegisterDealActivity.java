/*
 * Shows the registration agreement in a WebView on a titled screen, loading it from a bundled HTML
 * asset.
 */
package com.zaltatro.fanxing.user.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.base.BaseTitleActivity;
import com.zaltatro.fanxing.core.common.base.entity.CommonTitleEntity;

public class RegisterDealActivity extends BaseTitleActivity {

	private WebView webView;

	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanxing_user_register_deal_detail);
		CommonTitleEntity titleEntity = new CommonTitleEntity();
		titleEntity.title = getString(R.string.fanxing_user_register_deal_title);
		applyTitleEntity(titleEntity);
		webView = (WebView) findViewById(R.id.user_register_deal_detail_webview);
		webSettings = webView.getSettings();
		// Pages that declare no charset of their own are decoded as GBK. The chrome client is set
		// before loadUrl, so it is already in place for this load.
		webSettings.setDefaultTextEncodingName("gbk");
		webView.setWebChromeClient(new RegisterDealWebChromeClient(this, (byte) 0));
		webView.loadUrl("file:///android_asset/user_register_deal.html");
	}
}
