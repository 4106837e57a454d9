/*
 * Stand-in for OpenUDID's org.openudid.OpenUDID_manager: sync() makes sure this install has one
 * generated id, kept in SharedPreferences; it never changes afterwards.
 */
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getString(PREF_KEY, null) == null) {
			prefs.edit().putString(PREF_KEY, Long.toHexString(new SecureRandom().nextLong())).commit();
		}
	}
}
