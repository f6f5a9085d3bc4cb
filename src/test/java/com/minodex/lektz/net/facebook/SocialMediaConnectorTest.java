/*
 * Opens SocialMediaConnector's Share dialog at 45% with the book title in authorname and checks
 * its Facebook, Twitter and Cancel buttons. Twitter dismisses Share, opens an editor prefilled
 * with the progress, posts the text and toasts. With no active network both services show the
 * unabletoconnect alert, nothing is posted and no Facebook name is saved. Cancel closes the dialog
 * without opening another.
 */
package com.minodex.lektz.net.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import minodex.lektz.R;

import net.londatiga.android.Twitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaConnectorTest
{
	private Activity reader;
	private AlertDialog share;

	@Before
	public void setUp()
	{
		reader = Robolectric.buildActivity(Activity.class).setup().get();
		// Twitter.posts is static, so it is cleared to leave only this test's posts.
		Twitter.posts.clear();
		SocialMediaConnector connector = new SocialMediaConnector(reader);
		// authorname is what appears as the book's name in the shared text, as the message assert
		// shows.
		connector.authorname = "Sea Tales";
		connector.show(45);
		share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Share", shadowOf(share).getTitle().toString());
		assertEquals("Facebook", share.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Twitter", share.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Cancel", share.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void twitterPostsTheReadingProgressOfTheBook()
	{
		share.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(share.isShowing());
		AlertDialog tweet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("I just finished reading 45.0% of Sea Tales", ((EditText) shadowOf(tweet).getView()).getText().toString());
		tweet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("I just finished reading 45.0% of Sea Tales"), Twitter.posts);
		assertEquals("Posted to Twitter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineSharingShowsUnableToConnectAndCancelCloses()
	{
		// A null active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.unabletoconnect), shadowOf(alert).getMessage().toString());
		assertEquals("", SessionStore.getName(reader));

		// Clicking a button dismissed Share, so it is shown again before the next button is tried.
		share.show();
		share.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reader.getString(R.string.unabletoconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, Twitter.posts.size());

		share.show();
		share.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(share.isShowing());
		// The latest dialog is still Share itself, which proves that Cancel opened nothing new.
		assertSame(share, ShadowAlertDialog.getLatestAlertDialog());
	}
}
