/*
 * Holds a static reference to the running download service. When the service is destroyed, it
 * stops every download in MoboDownloadManager, saves their data and releases the manager. Each
 * start intent is read for an action, download data and a download id.
 */
package com.talrolio.moboplayer.android.nil.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talrolio.moboplayer.android.nil.data.MoboDownloadData;
import com.talrolio.moboplayer.android.nil.utils.net.MoboDownloadManager;

public class MoboDownloadService extends Service{
	public static final String key_action = "key_action";
	public static final String key_download_data = "key_download_data";
	public static final String key_download_id = "key_download_id";
	private static MoboDownloadService mMoboDownloadService = null;
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mMoboDownloadService = this;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			int action = intent.getIntExtra(key_action, -1);
			MoboDownloadData data = (MoboDownloadData)intent.getSerializableExtra(key_download_data);
			int downloadId = intent.getIntExtra(key_download_id, -1);
			switch (action) {
			default:
				break;
			}
		}
         // START_REDELIVER_INTENT asks the system to restart the service with its last intent if
         // the process is killed.
         return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
          MoboDownloadManager.getInstance(this).stopAll();
		  MoboDownloadManager.getInstance(this).saveDownloadData(this);
		  MoboDownloadManager.getInstance(this).release();
		  // getInstance returns null from here on, until the next onCreate.
		  mMoboDownloadService=null;
	}
	public static MoboDownloadService getInstance(){
		return mMoboDownloadService;
	}
	}
