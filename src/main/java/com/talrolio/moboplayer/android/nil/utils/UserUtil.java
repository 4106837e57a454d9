package com.talrolio.moboplayer.android.nil.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user: the token the server gave at login, kept in the app's preferences and sent
 * as "token" with the user's requests. No token means nobody is signed in.
 */
public class UserUtil {
	private static final String SP_NAME = "mobo_user";
	private static final String KEY_TOKEN = "token";
	private static UserUtil instance = null;
	private final SharedPreferences sp;

	private UserUtil(Context con) {
		sp = con.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized UserUtil getInstance(Context con) {
		if (instance == null) {
			instance = new UserUtil(con);
		}
		return instance;
	}

	public String getUserKey() {
		return sp.getString(KEY_TOKEN, "");
	}

	public boolean isLoggedIn() {
		return getUserKey().length() > 0;
	}

	public void logIn(String token) {
		sp.edit().putString(KEY_TOKEN, token).commit();
	}

	public void logOut() {
		sp.edit().remove(KEY_TOKEN).commit();
	}
}
