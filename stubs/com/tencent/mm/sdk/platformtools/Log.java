/*
 * Stand-in for the messaging SDK's logger com.tencent.mm.sdk.platformtools.Log: forwards to
 * android.util.Log.
 */
package com.tencent.mm.sdk.platformtools;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
