/*
 * Builds and shows the dialog as soon as it is constructed, prefilled with a message built from
 * the reading percentage and the stored book title. Pressing the post button loads the token and
 * expiry from the default preferences. If the session is still not valid, it authorizes through
 * the Facebook dialog, then posts the text to me/feed asynchronously. WallPostListener then hides
 * the progress and closes the dialog on the handler's thread. The context must be an Activity,
 * because authorization casts it to one.
 */
package com.minodex.lektz.net.facebook;

import minodex.lektz.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.minodex.lektz.util.AELUtil;

public class FacebookPostDialog {
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	Context conFBPost;
	private Facebook mFacebook;
	private ProgressDialog mProgress;
	private CheckBox mFacebookCb;
	float bookpercentage;
	String authorname;

	/**
	 * Bound to the looper of the thread that constructs the dialog. The request's completion is
	 * posted back through it before any views are touched.
	 */
	private Handler mRunOnUi = new Handler();
	Button cancelBtn;
	Dialog alert;

	SharedPreferences prefs_Common;


	public FacebookPostDialog(Context con,float bookpercent,String author) {
		conFBPost = con;	
		bookpercentage=bookpercent;
		authorname=author;
		showPostDialog();
	}
	
	@SuppressWarnings("deprecation")
	private void postToFacebook(String review) {

		// mProgress is created in showPostDialog, which the constructor always runs first. Only
		// WallPostListener's onComplete cancels this progress.
		mProgress.setMessage(conFBPost.getResources().getString(R.string.posting));
		mProgress.show();	
		AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(mFacebook);
		Bundle params = new Bundle();
		params.putString("message", review);

		mAsyncFbRunner.request("me/feed", params, "POST", new WallPostListener());
	}


	public  void showPostDialog() {
		alert  = new Dialog(conFBPost);
		alert.setTitle("Facebook Post");

		View postView = LayoutInflater.from(conFBPost).inflate(R.layout.dialog_facebook_post, null);
		final EditText reviewEdit = (EditText) postView.findViewById(R.id.revieew);

		String contextText = "I just finished reading "+bookpercentage+"% of "+AELUtil.getSharedPrefrenceInstance(conFBPost).getString("booktitle", "").replace(".epub","").replace(".pdf","") +" with Example Reader for Android http://www.bookreader.example/";
		reviewEdit.setText(contextText);
		mFacebookCb = (CheckBox) postView.findViewById(R.id.cb_facebook);
		cancelBtn = (Button) postView.findViewById(R.id.cancel);
		alert.setContentView(postView);



		mProgress = new ProgressDialog(conFBPost);
		mFacebook = new Facebook(APP_ID);
		// restore fills the token and expiry from SessionStore's own preference keys. The click
		// handler may then replace them with the values from the default preferences.
		SessionStore.restore(mFacebook, conFBPost);

		mFacebookCb.setChecked(true);
		String name = SessionStore.getName(conFBPost);

		if (name.equals(""))
			name = "Unknown";

		mFacebookCb.setText("  Facebook  ("+name+")");

		Button button = (Button) postView.findViewById(R.id.button1);
		View.OnClickListener listener = new View.OnClickListener() {

			
			public void onClick(View v) {
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(conFBPost);
				String access_token = mPrefs.getString("access_token", null);
				// Defaults to -1 when absent. Only 0 is skipped below, so a missing expiry still
				// reaches setAccessExpires as -1.
				Long expires = mPrefs.getLong("access_expires", -1);
				final String review=reviewEdit.getText().toString();

				// An empty message does nothing: nothing is posted and the dialog stays open.
				if(!review.equals("")){
					if(access_token != null) {
						mFacebook.setAccessToken(access_token);
					}
					if(expires != 0) {
						mFacebook.setAccessExpires(expires);
					}

					if(!mFacebook.isSessionValid()) {
						// All permissions go as one comma-joined string in a single array element.
						// On success, the new token and expiry are saved to the default
						// preferences before posting, so later clicks can skip authorization while
						// the session stays valid.
						mFacebook.authorize((Activity) conFBPost,new String[] { "user_photos,publish_checkins,publish_actions,publish_stream"}, -1, new Facebook.DialogListener() {


							// Cancel and both error callbacks leave the dialog open with nothing
							// posted.
							public void onCancel() {
							}

							
							public void onComplete(Bundle values) {
								SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(conFBPost);
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString("access_token",mFacebook.getAccessToken());
								editor.putLong("access_expires", mFacebook.getAccessExpires());
								editor.commit();
								postToFacebook(review);


							}

							
							public void onError(DialogError e) {
							}

							
							public void onFacebookError(FacebookError e) {

							}

						});
					} else {
						postToFacebook(review);
					}
				}


			}

		};
		button.setOnClickListener(listener);

		View.OnClickListener cancelListener = new View.OnClickListener() {

			
			public void onClick(View v) {

				alert.dismiss();


			}

		};
		cancelBtn.setOnClickListener(cancelListener);

		alert.show();
	}
	
	private final class WallPostListener extends BaseRequestListener {

		
		public void onComplete(final String response) {
			// View and toast calls are routed through mRunOnUi rather than made directly in this
			// callback.
			mRunOnUi.post(new Runnable() {
				
				public void run() {
					mProgress.cancel();
					
					Toast.makeText(conFBPost, "Posted to Facebook", Toast.LENGTH_SHORT).show();

					alert.cancel();
				}
			});
		}
	}
}
