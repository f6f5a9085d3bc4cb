/*
 * Each getstatus call asks ConnectivityManager again. With no active network, getActiveNetworkInfo
 * returns null and the answer is false.
 */
package com.minodex.lektz.external;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device's active network is connected.
 */
public class NetworkStatus {
	Context mContext;

	public NetworkStatus(Context context) {
		mContext = context;
	}

	public boolean getstatus() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
