/*
 * Tracks battery level, scale and charging state from battery-change broadcasts, and uses the
 * first result to decide once whether the device is a TV. That decision is stored in Global and in
 * saved settings. A caller constructs it with a context, calls initBatteryInfo to register the
 * receiver and uninitBatteryInfo to unregister it. The listener is notified after every broadcast
 * the receiver handles. getBatteryInfoText returns the current time as HH:mm.
 */
package com.talrolio.moboplayer.android.nil.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Calendar;

public class BatteryInfo {
    private int currentBatteryLevel = 0;
    private int batteryScale = 0;
    private boolean isCharging = false;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	boolean isTv = false;
            currentBatteryLevel = intent.getIntExtra("level", 0);
            // A missing level reads as 0 and a missing scale as 100.
            batteryScale = intent.getIntExtra("scale", 100);
            String action = intent.getAction();
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    isCharging = true;
                }else if(status == BatteryManager.BATTERY_STATUS_UNKNOWN){
                	isTv = true;
                }else {
                    isCharging = false;
                }
            }
            // Only the first handled broadcast sets the TV flag; later broadcasts leave it
            // unchanged.
            if(!Global.hasCheckedIsTv){
            	Global.hasCheckedIsTv = true;
            	SharedPreverenceLib.saveSetting(mContext, "hasCheckedIsTv", true);
            	Global.isTv = isTv;
            }
            if(mOnBatteryInitedListener != null){
            	mOnBatteryInitedListener.onInited();
            }
        }
    };
    OnBatteryInitedListener mOnBatteryInitedListener = null;
    Context mContext = null;

    public interface OnBatteryInitedListener{
    	public void onInited();
    }
    
    public void setOnBatteryInitedListener(OnBatteryInitedListener listener){
    	this.mOnBatteryInitedListener = listener;
    }
    
    public BatteryInfo(Context c) {
    	mContext = c;
	}
    
    public void initBatteryInfo() {
        // For this sticky broadcast, registerReceiver returns the last battery intent and also
        // delivers it to the receiver, so the TV check normally runs in onReceive.
        Intent batteryIntent = mContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no battery broadcast at all, the device is taken as a TV and not a pad.
        if(batteryIntent == null){
        	if(!Global.hasCheckedIsTv){
        		Global.hasCheckedIsTv = true;
        		SharedPreverenceLib.saveSetting(mContext, "hasCheckedIsTv", true);
        		Global.isTv = true;
        		Global.isPad = false;
        	}
        }
	}
    
    public void uninitBatteryInfo() {
    	// Must follow initBatteryInfo, since unregistering a receiver that is not registered
    	// throws IllegalArgumentException.
    	mContext.unregisterReceiver(batteryReceiver);
	}

    public int getCurrentBattery(){
        return currentBatteryLevel;
    }

    public int getBatteryScale() {
        return batteryScale;
    }

    public boolean getIsCharging() {
        return isCharging;
    }

    public String getBatteryInfoText() {
        String ret = null;
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        // For example, 9:05 in the morning formats as "09:05".
        ret = String.format("%02d:%02d", hour, minutes);
        if (currentBatteryLevel > 0) {
            ret = String.format("%s", ret);
        }
        return ret;
    }
}
