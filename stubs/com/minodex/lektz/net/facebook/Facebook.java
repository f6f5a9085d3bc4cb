// Stand-in for the Facebook SDK's session class (com.facebook.android.Facebook), which the
// screens use unqualified in this package: sign-in succeeds locally and posts stay in memory;
// nothing goes over the network.
package com.minodex.lektz.net.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Facebook
{
	/* The local account's name, answered for "me" */
	public static final String USER_NAME = "Local User";
	/* The messages posted to the local account's feed, oldest first */
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * appId is ignored, even when null, which the SDK's constructor refuses with
	 * IllegalArgumentException.
	 */
	public Facebook(String appId)
	{
	}

	/** Signs in at once with a new token that does not expire. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = 0;
		listener.onComplete(new Bundle());
	}

	public void logout(Context context)
	{
		mAccessToken = null;
		mAccessExpires = 0;
	}

	/** The signed-in account as JSON (the callers ask only for "me"). */
	public String request(String graphPath)
	{
		// Answers the same account for any graphPath, where the SDK fetches graphPath from the
		// Graph API over the network.
		return "{\"id\":\"1\",\"name\":\"" + USER_NAME + "\"}";
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}
}
