/*
 * Runs ISO mount and unmount requests on one shared worker thread so that callers don't block.
 * Callers store a request in state and notify waitLock; run() sleeps on the lock while idle,
 * performs the request, and exits after an unmount. unmount() also drops the shared instance and
 * joins the thread, so the next getInstance() builds a new, unstarted thread.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.Context;
import android.os.Handler;

public class ISOMountAsynchronous extends Thread {
	private int result = -1;
	private int state = -1;
	Context mCon;
	
	String path;
	private Object waitLock = new Object();
	
	private static ISOMountAsynchronous mISOMountAsynchronous = null;
	
	private void scanMountPath(){
	}
	
	public static ISOMountAsynchronous getInstance(){
		if(mISOMountAsynchronous != null){
			return mISOMountAsynchronous;
		}
		mISOMountAsynchronous = new ISOMountAsynchronous();
		return mISOMountAsynchronous;
	}
	
	public void setState(int state){
		this.state = state;
	}
	
	// state: 1 = mount requested, 2 = unmount requested, <= 0 = idle
	public void run(){
		while(true){
			if(state <= 0){
				try {
					synchronized(waitLock){
						// Checking state again while holding the lock skips the wait when a
						// request arrived between the outer check and taking the lock.
						if(state <= 0)
							waitLock.wait();	
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else if(state == 1){
				result = ISOMountLib.getInstance().mount(mCon, path);
				// The state goes back to idle only if no newer request replaced it during the
				// mount, so an unmount queued meanwhile still runs.
				if(state == 1)
					state = 0;
			}else if(state == 2){
				ISOMountLib.getInstance().unmount(mCon);
				if(state == 2){
					state = 0;
					break;
				}
			}
		}
	}
	
	public int mount(Context con,String path,Handler handler){
		ISOMountLib.getInstance().setHandler(handler);
		ISOMountLib.stateFlag = true;
		mCon = con;
		this.path = path;
		setState(1);
		synchronized(waitLock){
			waitLock.notify();
		}
		// Returns result as it stands before the worker handles this request: -1 or the previous
		// mount's outcome. This mount's outcome arrives through the handler.
		return result;
	}
	
	public void unmount(Context con,Handler handler){
		ISOMountLib.getInstance().setHandler(handler);
		mCon = con;
		ISOMountLib.stateFlag = true;
		setState(2);
		synchronized(waitLock){
			waitLock.notify();
		}
		mISOMountAsynchronous = null;
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
