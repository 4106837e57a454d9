/*
 * Process-wide setup that runs once, when the application is created. It applies the chosen
 * language, installs the crash handler, configures the image loader, prepares the HTTP and
 * device-id helpers, upgrades stored data and asks the server for the address to use. The language
 * is applied again on every configuration change.
 */
package com.talrolio.moboplayer.android.nil;

import android.app.Application;
import android.content.res.Configuration;

import com.talrolio.moboplayer.android.nil.data.ServerIPAddress;
import com.talrolio.moboplayer.android.nil.fragment.SettingLanguageMode;
import com.talrolio.moboplayer.android.nil.lib.DataSaveLib;
import com.talrolio.moboplayer.android.nil.utils.DataSource;
import com.talrolio.moboplayer.android.nil.utils.net.HttpProxy;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.GetServerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.openudid.OpenUDID_manager;

public class MoboApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so that resources read by later steps already use the chosen language.
		SettingLanguageMode.changeLanguageConfig(this);
		// Installed before the rest of the setup, so an uncaught failure in any later step goes to
		// MoboException.
		Thread.setDefaultUncaughtExceptionHandler(MoboException.getAppExceptionHandler(this));

		// Limits the image disc cache to 30 * 1024 * 1024 = 31,457,280 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).discCacheSize(30 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);

		HttpProxy.initApplicationContext(this);
		
		OpenUDID_manager.sync(getApplicationContext());
		DataSaveLib.upgradeData(getApplicationContext());
		
		initServerIp();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A change such as the player's turn to landscape gives the resources the system's locale: the chosen language goes back.
		SettingLanguageMode.changeLanguageConfig(this);
	}

	public void initServerIp() {
		OnJsonSuccessReturnListener mOnJsonSuccessReturnListener = new OnJsonSuccessReturnListener() {
			@Override
			public void onSuccess(Object objDeserialized) {
				// The cast requires the deserialized object to be a ServerIPAddress.
				ServerIPAddress sia = (ServerIPAddress) objDeserialized;
				DataSource.SERVER_URL_IP = "https://" + sia.ip;
				// Called only after the field is set, so it sees the new address.
				DataSource.changeServerIp();
			}
		};
		GetServerInterface.getServerInterface(mOnJsonSuccessReturnListener);
	}

	public MainInterface mi;
}
