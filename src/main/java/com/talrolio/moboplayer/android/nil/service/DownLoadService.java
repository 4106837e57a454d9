/*
 * Downloads an upgrade package in the background and reports its progress in a notification.
 * onStartCommand reads the UpgradeInfo extra and starts an HttpBinaryProxy that saves the file
 * into the public Downloads folder and posts its messages to mainHandler, then builds the
 * notification. Progress messages refresh the notification at most once per second. The finish
 * message removes it, broadcasts "upgrade_received" and stops the service.
 */
package com.talrolio.moboplayer.android.nil.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.UpgradeInfo;
import com.talrolio.moboplayer.android.nil.utils.net.HttpBinaryProxy;

public class DownLoadService extends Service{
	public final static int NOTIFICATION_ID = 98234760;
	private NotificationManager notificationMrg;
	private Notification  notification;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Created on the main thread, so its messages run there only after onStartCommand has returned
	 * and notificationBuilder exists. A what of 0 carries a percentage in arg1; a what of -22 ends
	 * the download.
	 */
	private Handler mainHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// download progress
				updateNotification(msg.arg1);
				break;
			case -22:
				// download finished
				installApkFile();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		notificationMrg = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		super.onCreate();
	}

@Override
  public int onStartCommand(Intent intent, int flags, int startId) {
	
	// A restarted sticky service receives a null intent; with no upgrade info there is nothing to
	// fetch, so this start is dropped.
	if (intent == null) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
	UpgradeInfo upinfo = (UpgradeInfo)intent.getSerializableExtra("upgrade_info");
	HttpBinaryProxy httpProxy = HttpBinaryProxy.getProxyBuilder().setUrl(upinfo.defaultURL).setMainHandler(mainHandler)
	.setDirPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath())
	.setFileName("mobo_new.apk");
	httpProxy.execute();
   createNotificationDisplaView();
   
return super.onStartCommand(intent, flags, startId);
  }
private void createNotificationDisplaView()
{
	// Only prepares the builder; nothing is posted until the first progress update arrives.
	notificationBuilder = new NotificationCompat.Builder(DownLoadService.this)
			                 .setSmallIcon(R.drawable.ic_launcher)  
			                 .setContentTitle(getApplicationContext().
			                		 getString(R.string.mobo_auto_update_bigtitle))
			                 .setContentText(getApplicationContext().
			                		 getString(R.string.mobo_auto_update_smalltitle));
	notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
	notificationBuilder.setAutoCancel(false);
			 
}
private long lastUpdateTime = 0;
public final static int REFRESH_MIN_INTERVAL = 1000;
private void updateNotification(int process)
{
	
	// Throttles repaints: with lastUpdateTime at 5000 ms, a call at 5600 ms is ignored and one at
	// 6100 ms posts.
	if((System.currentTimeMillis()-lastUpdateTime>REFRESH_MIN_INTERVAL))
	{
		lastUpdateTime = System.currentTimeMillis();;
	  notificationBuilder.setProgress(100,process, false)
	  .setContentText(getApplicationContext().
      		 getString(R.string.mobo_auto_update_smalltitle)+process+"%");
	  notificationMrg.notify(NOTIFICATION_ID, notificationBuilder.build());
	}
	
}

private void installApkFile()
{
	// Clears the progress notification before announcing completion; stopSelf then ends the
	// service because its one download is done.
	notificationMrg.cancel(NOTIFICATION_ID);
	
	Bundle b = new Bundle();
	b.putInt("action_type", 2);
	sendBraodcast("upgrade_received",b);
	stopSelf();
}
private void sendBraodcast(String action,Bundle bundle)
{
  Intent intent = new Intent(action);
  intent.putExtras(bundle);
  sendBroadcast(intent);
}


}
