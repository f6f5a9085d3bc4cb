/*
 * Runs a Facebook connect flow that starts as soon as the object is constructed. With a restored
 * valid session the user is asked whether to drop the current account. No opens
 * FacebookPostDialog, while Yes logs out on a worker thread and, on success, builds a new
 * FacebookPost, which restarts the flow without a session. Without a session it authorizes, saves
 * the session and fetches the user's name on a worker thread. Both worker threads report back
 * through the two Handlers, which dismiss mProgress and choose the next step from msg.what, 0 for
 * success and 1 for failure.
 */
package com.minodex.lektz.net.facebook;

import minodex.lektz.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FacebookPost
{

	
	FacebookPostDialog postDialog;
	FacebookPost nextPost;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	Context con_fb;
	private Facebook mFacebook;
	private ProgressDialog mProgress;

	float bookpercent;
	String authorname;

	private static final String[] PERMISSIONS =
	new String[] {"publish_stream","read_stream","offline_access"};

	/**
	 * Both Handlers bind to the Looper of the thread that constructs this object, so the
	 * constructor must run on a Looper thread, and the toasts and dialogs shown here run on that
	 * thread.
	 */
	private Handler mFbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			if (msg.what == 0) 
			{
				String username = (String) msg.obj;
				if (username.equals("")) {
					username = "No Name";
				}
				SessionStore.saveName(username, con_fb);
				postDialog = new FacebookPostDialog(con_fb,bookpercent,authorname);
			} else {
				
				Toast.makeText(con_fb, "Connected to Facebook", Toast.LENGTH_SHORT).show();
			}
			
		}
	};

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			if (msg.what == 1) {
				Toast.makeText(con_fb, "Facebook logout failed", Toast.LENGTH_SHORT).show();
				
			}  else {
				
				Toast.makeText(con_fb, "Disconnected from Facebook", Toast.LENGTH_SHORT).show();
				
				// The new instance restores the session that fbLogout just cleared, so it goes
				// straight to authorize.
				nextPost = new FacebookPost(con_fb,bookpercent,authorname);
			}
		}
	};

	public FacebookPost(Context con_FB,float bookpercentage,String authorname) {
		con_fb = con_FB;
		
		mProgress = new ProgressDialog(con_FB);

		mFacebook = new Facebook(APP_ID);
		bookpercent=bookpercentage;
		this.authorname=authorname;
		SessionStore.restore(mFacebook, con_fb);

		onFacebookClick();  

	}

	/**
	 * TO LOGIN/LOGOUT FACEBOOK 
	 */
	private void onFacebookClick() {
		if (mFacebook.isSessionValid()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(con_fb);
			builder.setMessage(con_fb.getResources().getString(R.string.deleteCurrentFacebookUser)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					fbLogout();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					postDialog = new FacebookPostDialog(con_fb,bookpercent,authorname);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			// con_fb must be an Activity for this cast to succeed.
			mFacebook.authorize((Activity)con_fb, PERMISSIONS,
					-1, new FbLoginDialogListener());
		}
	}

	private final class FbLoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, con_fb);

			getFbName();
		}

		public void onFacebookError(FacebookError error) {

			Toast.makeText(con_fb, "Facebook connection failed", Toast.LENGTH_SHORT).show();

		}

		public void onError(DialogError error) {

			Toast.makeText(con_fb, "Facebook connection failed", Toast.LENGTH_SHORT).show();

		}

		/**
		 * Cancelling the login does nothing: no toast is shown and no post dialog opens.
		 */
		public void onCancel() {

		}
	}

	/*
	 *  Get facebook name
	 */
	private void getFbName() {

		mProgress.setMessage(con_fb.getResources().getString(R.string.finalizing));
		mProgress.show();

		new Thread() {
			@Override
			public void run() {
				String name = "";
				// what stays 1 unless both the request and the name lookup succeed, and name stays
				// empty on failure.
				int what = 1;

				try {
					String me = mFacebook.request("me");

					JSONObject jsonObj = (JSONObject) new JSONTokener(me)
					.nextValue();
					name = jsonObj.getString("name");
					what = 0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				mFbHandler.sendMessage(mFbHandler.obtainMessage(what, name));
			}
		}.start();
	}

	/**
	 * Invalidate the current user session with Facebook.
	 */
	private void fbLogout() {
		mProgress.setMessage(con_fb.getResources().getString(R.string.disconnectingFacebook));
		mProgress.show();
		new Thread() {
			@Override
			public void run() {
				// The stored session is cleared before logout is tried, so it is gone even when
				// logout throws and what stays 1.
				SessionStore.clear(con_fb);

				int what = 1;
				try {
					mFacebook.logout(con_fb);
					what = 0;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();
	}

	
}
