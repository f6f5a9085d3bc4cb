/*
 * Drives FacebookPost from a plain activity. With no saved session it signs in, stores the user's
 * name through SessionStore, and shows a post dialog prefilled with the reading progress. Empty
 * text posts nothing and keeps the dialog open, while real text is posted, shows a toast and
 * closes the dialog. With a saved session it first asks whether to disconnect: No keeps the
 * earlier user, and Yes replaces the stored token. Dialogs and toasts arrive asynchronously, so
 * the helpers poll.
 */
package com.minodex.lektz.net.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.minodex.lektz.util.AELUtil;

import java.util.Arrays;

import minodex.lektz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest
{
	private Activity reader;

	@Before
	public void setUp()
	{
		reader = Robolectric.buildActivity(Activity.class).setup().get();
		// The library stores the opened book's title before a reader starts.
		AELUtil.getSharedPrefrenceInstance(reader).edit().putString("booktitle", "Sea Tales.epub").commit();
		// Facebook.posts is static and holds what was posted. Clearing it keeps one test's posts
		// out of another's asserts.
		Facebook.posts.clear();
	}

	/** Runs the main looper until FacebookPostDialog's dialog is the one showing, and returns it. */
	private static Dialog postDialog() throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.revieew) != null)
			{
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the post dialog never showed");
	}

	/**
	 * Polls the latest toast in the same way. The final assert reports the toast actually seen if
	 * the wait ran out.
	 */
	private static void waitForToast(String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInThenPostTheReadingProgress() throws Exception
	{
		new FacebookPost(reader, 45f, "");
		Dialog dialog = postDialog();
		EditText text = (EditText) dialog.findViewById(R.id.revieew);
		// The stored title "Sea Tales.epub" appears without its extension, and 45f is written as
		// 45.0%.
		assertTrue(text.getText().toString().startsWith("I just finished reading 45.0% of Sea Tales with "));
		assertEquals("  Facebook  (" + Facebook.USER_NAME + ")", ((CheckBox) dialog.findViewById(R.id.cb_facebook)).getText().toString());
		assertEquals(Facebook.USER_NAME, SessionStore.getName(reader));
		assertTrue(SessionStore.restore(new Facebook("app"), reader));

		text.setText("");
		dialog.findViewById(R.id.button1).performClick();
		// No toast is expected here, so a fixed wait stands in for polling before checking that
		// nothing was posted.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Facebook.posts.isEmpty());
		assertTrue(dialog.isShowing());

		text.setText("A fine book");
		dialog.findViewById(R.id.button1).performClick();
		waitForToast("Posted to Facebook");
		assertEquals(Arrays.asList("A fine book"), Facebook.posts);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void validSessionFirstAsksWhetherToDisconnect() throws Exception
	{
		Facebook session = new Facebook("app");
		session.setAccessToken("earlier");
		SessionStore.save(session, reader);
		SessionStore.saveName("Earlier User", reader);

		new FacebookPost(reader, 10f, "");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.deleteCurrentFacebookUser), shadowOf(ask).getMessage().toString());
		// The negative answer keeps the saved session, so the dialog names the earlier user.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Dialog dialog = postDialog();
		assertEquals("  Facebook  (Earlier User)", ((CheckBox) dialog.findViewById(R.id.cb_facebook)).getText().toString());
		dialog.dismiss();

		new FacebookPost(reader, 10f, "");
		// The positive answer disconnects. The post dialog then shows a fresh sign-in whose
		// restored token is no longer "earlier".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Disconnected from Facebook");
		dialog = postDialog();
		assertEquals("  Facebook  (" + Facebook.USER_NAME + ")", ((CheckBox) dialog.findViewById(R.id.cb_facebook)).getText().toString());
		session = new Facebook("app");
		assertTrue(SessionStore.restore(session, reader));
		assertNotEquals("earlier", session.getAccessToken());
	}
}
