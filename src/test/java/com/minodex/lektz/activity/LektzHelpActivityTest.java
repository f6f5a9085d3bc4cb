/*
 * Opens the help screen as a user does, from Help in the library's slide menu, and checks which
 * bundled page its WebView loads in each language, what its site link does and that its back
 * button closes it. Both tests go through openFromLibrary, so a menu that no longer starts this
 * screen fails them at once.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.minodex.lektz.util.AELUtil;

import minodex.lektz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LektzHelpActivityTest
{
	@Before
	public void setUp()
	{
		// Gives the system brightness setting a value before the library screen is built.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/** Opens the library's slide menu, taps Help and opens the screen it starts. */
	private static LektzHelpActivity openFromLibrary()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bMenuToggle).performClick();
		// Idling lets the menu open and lay out, so the Help group has a child view to click.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView menu = main.findViewById(R.id.elvMMenus);
		// The flat position of group 7 differs from 7 when a group above it is expanded, and
		// getChildAt counts from the first visible row.
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(7));
		menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, 7);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails here if the tap started any other screen.
		assertEquals(LektzHelpActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LektzHelpActivity.class, next).setup().get();
	}

	private static String page(LektzHelpActivity help) throws Exception
	{
		String url = shadowOf((WebView) help.findViewById(R.id.info_webview)).getLastLoadedUrl();
		// Opening the asset throws when the URL names no file among the app's assets, so a wrong
		// page path fails here.
		help.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	@Test
	public void showsTheHelpPageInTheChosenLanguage() throws Exception
	{
		assertEquals("file:///android_asset/help_en/index.html", page(openFromLibrary()));
		// The next screen built reads the new language and loads help_ar.
		AELUtil.getSharedPrefrenceInstance(RuntimeEnvironment.getApplication()).edit().putString("lang", "ar").commit();
		assertEquals("file:///android_asset/help_ar/index.html", page(openFromLibrary()));
	}

	@Test
	public void siteLinkAsksThenOpensTheSiteAndBackCloses()
	{
		LektzHelpActivity help = openFromLibrary();
		help.findViewById(R.id.tvLektzURL).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(help.getString(R.string.openLektz), shadowOf(ask).getMessage().toString());
		// Declining starts nothing and keeps the screen open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(help).getNextStartedActivity());
		assertFalse(help.isFinishing());

		help.findViewById(R.id.tvLektzURL).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting starts a view intent for the site and closes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent site = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// startsWith("http") accepts both http and https.
		assertTrue(site.getData().getScheme().startsWith("http"));
		assertTrue(help.isFinishing());

		LektzHelpActivity again = openFromLibrary();
		// A screen opened again closes on its back button.
		again.findViewById(R.id.bLIBack).performClick();
		assertTrue(again.isFinishing());
	}
}
