/*
 * Static helpers over the app's shared preferences from AELUtil. save and restore move the token
 * and expiry between a Facebook session and the keys fb_access_token and fb_expires_in. saveName
 * and getName keep the display name under its own key, and clear removes all three. These keys are
 * separate from the access_token and access_expires keys that FacebookPostDialog writes to the
 * default preferences.
 */
package com.minodex.lektz.net.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.minodex.lektz.util.AELUtil;

/**
 * Keeps the Facebook session (token, expiry) and the user's name in the app's preferences.
 */
public class SessionStore {
	private static final String TOKEN = "fb_access_token";
	private static final String EXPIRES = "fb_expires_in";
	private static final String NAME = "fb_name";

	public static void save(Facebook session, Context context) {
		AELUtil.getSharedPrefrenceInstance(context).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires()).commit();
	}

	/**
	 * Missing values restore as a null token and an expiry of 0. The result is the session's own
	 * validity check, made after both are set.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(context);
		session.setAccessToken(preferences.getString(TOKEN, null));
		session.setAccessExpires(preferences.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		AELUtil.getSharedPrefrenceInstance(context).edit().remove(TOKEN)
				.remove(EXPIRES).remove(NAME).commit();
	}

	public static void saveName(String name, Context context) {
		AELUtil.getSharedPrefrenceInstance(context).edit()
				.putString(NAME, name).commit();
	}

	public static String getName(Context context) {
		return AELUtil.getSharedPrefrenceInstance(context).getString(NAME, "");
	}
}
