/*
 * Offers a share dialog with Facebook, Twitter and Cancel buttons. The dialog is built once in the
 * constructor, and show stores the reading progress before displaying it. A Facebook or Twitter
 * click checks connectivity first. It then starts FacebookPost or Twitter with the current
 * bookpercentage and authorname, or shows an unable-to-connect alert when the check fails.
 */
package com.minodex.lektz.net.facebook;

import minodex.lektz.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.minodex.lektz.external.NetworkStatus;
import net.londatiga.android.Twitter;

/**
 * present social networks in an alert box 
 */
public class SocialMediaConnector {

	public int bookpercentage;
	Context cont;
	FacebookPost facebookPost;
	public String authorname;

	AlertDialog dialog;
	Twitter twitter;
	NetworkStatus net;
	SharedPreferences prefs_Common;
	SharedPreferences.Editor edit_Common;


	/**
	 * initialize alert dialog and its properties
	 */
	public SocialMediaConnector(Context con)
	{
		cont=con;

		dialog = new AlertDialog.Builder(con).create(); 
		dialog.setTitle(con.getResources().getString(R.string.share));

		// setButton, setButton2 and setButton3 fill the positive, negative and neutral slots, so
		// Facebook, Cancel and Twitter land in those positions.
		dialog.setButton("Facebook", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss(); 
				net = new NetworkStatus(cont);
				if (net.getstatus() == true) 
				{
					// The fields are read at click time, so authorname must be set before the user
					// picks a network; the int percentage widens to the float that FacebookPost
					// takes.
					facebookPost = new FacebookPost(cont,bookpercentage, authorname);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(cont);
					builder.setMessage(R.string.unabletoconnect)
					.setNeutralButton("ok", null).show();
				}

			}
		});
		dialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		dialog.setButton3("Twitter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();	

				net = new NetworkStatus(cont);
				if (net.getstatus() == true) 
				{
					twitter = new Twitter(cont,bookpercentage, authorname);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(cont);
					builder.setMessage(R.string.unabletoconnect)
					.setNeutralButton("ok", null).show();
				}

			}
		});


	}

	/**
	 * show dialog method
	 * @param progressvalue
	 */
	public void show(int progressvalue)
	{
		bookpercentage = progressvalue;
		dialog.show();

	}

}
