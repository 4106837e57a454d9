/*
 * Mounts and unmounts an ISO image at /mnt/iso through the system mount service, reached by
 * reflection, and reports completion to a Handler. A single shared instance serializes both
 * operations on its own lock, and mount first unmounts any earlier image. The mounted image path
 * is kept in shared preferences, so a later unmount knows what to release. After each service call
 * the code polls the mount point until it gains or loses entries, or for about 2.2 seconds at
 * most, then posts msg_mount_finished or msg_unmount_finished.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class ISOMountLib {
	private static ISOMountLib mISOMountLib = null;
	
	public final static int msg_mount_finished = 211,msg_unmount_finished = 212;
	public final static String mountPath = "/mnt/iso",mountPathName = "iso";
	private boolean hasMounted = false;
	private String isoPath = null;
	
	/**
	 * Static, and checked on every pass of both polling loops; setting it false ends a wait early.
	 * getInstance and ISOMountAsynchronous set it back to true.
	 */
	public static boolean stateFlag = true;
	
	public Handler mHandler = null;
	
	public static ISOMountLib getInstance(){
		if(mISOMountLib != null){
			return mISOMountLib;
		}
		mISOMountLib = new ISOMountLib();
		stateFlag = true;
		return mISOMountLib;
	}
	
	public void setHandler(Handler handle){
		mHandler = handle;
	}
	
	Object mountService = null;
	/**
	 * Fetches the "mount" binder from the hidden ServiceManager and wraps it with
	 * IMountService.Stub.asInterface. The result is cached; after a reflection failure null is
	 * returned and the lookup is tried again on the next call.
	 */
	private Object getMountService(){
		if(mountService == null){
			try {
				Class<?> clsServiceManager = Class.forName("android.os.ServiceManager");
				Method getSrv = clsServiceManager.getMethod("getService", new Class[] { String.class });
				Object mountservice = getSrv.invoke(new Object(), new Object[] { "mount" });
				Class<?> clsMountStub = Class.forName("android.os.storage.IMountService$Stub");
				Method asInterface = clsMountStub.getMethod("asInterface", new Class[] {IBinder.class});
				mountService = asInterface.invoke(new Object(), mountservice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mountService;
	}
	
	protected int mount(Context con,String path) {
		synchronized(this){
			Log.e("mobo2", "mount_start");
			// unmount takes the same monitor; Java locks are reentrant, so this nested call
			// proceeds instead of deadlocking. A non-empty mount point triggers an unmount even
			// when hasMounted is false.
			if(hasMounted || needUnmount()){
				unmount(con);
			}
			try {
				isoPath = path;
				int i = -1;
				Object mountservice = getMountService();
				
				if(mountservice != null){
					Object obj = null;
					// mountiso is called by reflection. A null return skips the wait and the
					// message, and control falls through to return 1.
					obj = mountservice.getClass().getMethod("mountiso", new Class[] {String.class}).invoke(mountservice,new Object[] {path});
					if(obj != null){
						i = Global.parseInt(obj, 1);
						Log.e("mobo2", "mount---result=" + i);
						
						try {
							Thread.sleep(200);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						// wait until the mount point has content
						int k = 10;
						while(stateFlag){
							File file = new File(mountPath);
							if(file.exists() && file.list() != null && file.list().length > 0){
								break;
							}
							// The post-decrement ends the loop on the 11th check, with k tested
							// from 10 down to 0. Counting the 200 ms sleep before the loop, the
							// wait lasts at most about 2.2 seconds.
							if((k --) == 0){
								break;
							}
							try {
								Thread.sleep(200);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
						
						Log.e("mobo2", "mount_finished");
						
						// Only a result of 0 counts as success, and only then is the image path
						// saved. The finished message goes out either way, with the result in
						// arg1.
						if(i == 0){
							hasMounted = true;
							SharedPreverenceLib.saveSetting(con, "iso_path", isoPath);
						}else{
							Log.e("mobo2", "mount_failed");
						}
						
						sendMessage(msg_mount_finished, i, -1, null);
						return i;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure before a mount result, such as no service or a reflection error, returns
			// 1 and sends no message.
			return 1;
		}
	}
	
	protected void unmount(Context con) {
		synchronized(this){
			// The saved "iso_path" preference decides what to unmount, not the isoPath field. With
			// nothing saved, the method returns without calling the service or sending a message.
			String unmountPath = SharedPreverenceLib.getByKey("iso_path", "").toString();
			if(unmountPath == null || "".equals(unmountPath))
				return;
			try {
				Log.e("mobo2", "ummount_start");
				
				Object mountservice = getMountService();
				Object obj = null;
				if(mountservice != null){
					obj = mountservice.getClass().getMethod("unmountiso", new Class[] {String.class,boolean.class}).invoke(mountservice,new Object[] {unmountPath,true});
					Log.e("mobo2", "unmount---result=" + obj.toString());
					try {
						Thread.sleep(200);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					
					// wait until the mount point is empty
					int k = 10;
					while(stateFlag){
						File file = new File(mountPath);
						if(!file.exists() || file.list() == null || file.list().length == 0){
							break;
						}
						if((k --) == 0){
							break;
						}
						try {
							Thread.sleep(200);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					
					Log.e("mobo2", "ummount_finished");
					// Only a "0" result clears the saved path and hasMounted. The finished message
					// is sent regardless, with arg1 set to 0.
					if(obj.toString() != null && "0".equals(obj.toString())){
						SharedPreverenceLib.saveSetting(con, "iso_path", null);
						hasMounted = false;
					}
					sendMessage(msg_unmount_finished, 0, 0, null);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected boolean needUnmount(){

		File file = new File(mountPath);
		// Any entry under /mnt/iso counts as an image still mounted.
		if(file.exists() && file.list() != null && file.list().length > 0){
			return true;
		}
		return false;
	}
	
	public boolean hasMounted(){
		return hasMounted;
	}
	
	
	protected void sendMessage(int what,int arg1,int arg2,Object obj){
		// Without a handler the event is dropped; otherwise a new Message is built for each call.
		if(mHandler != null){
			Message tmpMessage = new Message();
			tmpMessage.what = what;
			tmpMessage.arg1 = arg1;
			tmpMessage.obj = obj;
			mHandler.sendMessage(tmpMessage);
		}
	}
	
}
