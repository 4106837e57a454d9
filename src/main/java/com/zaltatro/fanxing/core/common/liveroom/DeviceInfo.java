/*
 * Static helpers that each return one device or app fact as a string, for an error report. Ids and
 * the version name come through CommonUtils, the IMSI from the telephony service, and the time and
 * OS release from the platform. No state is kept, so they can be called in any order.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device facts an error report carries.
 */
public final class DeviceInfo {

    public static String getDeviceId(Context context) {
        return CommonUtils.getDeviceId(context);
    }

    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId can return null, for example with no SIM, so null and empty both become
        // "0".
        String imsi = tm.getSubscriberId();
        return TextUtils.isEmpty(imsi) ? "0" : imsi;
    }

    public static String getTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII, and the device's default time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getVersion(Context context) {
        return CommonUtils.getVersionName(context);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getActivityName(Context context) {
        // Returns the activity's full class name, or "" for any other context, such as the
        // application context.
        return context instanceof Activity ? context.getClass().getName() : "";
    }
}
