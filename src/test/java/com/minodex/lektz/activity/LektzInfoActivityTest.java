/*
 * Opens the info screen from the library's info bar and checks the bundled page it shows in
 * English and Arabic, the confirm-then-open behaviour of its site link and its back button. The
 * helpers match the help screen's tests; only the entry point and the page names differ.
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
public class LektzInfoActivityTest
{
	@Before
	public void setUp()
	{
		// A brightness value for the system setting before any screen starts.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/** Taps the library's info bar and opens the screen it starts. */
	private static LektzInfoActivity openFromLibrary()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tap must start this screen and no other; the class check below fails otherwise.
		main.findViewById(R.id.llMInfo).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LektzInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LektzInfoActivity.class, next).setup().get();
	}

	private static String page(LektzInfoActivity info) throws Exception
	{
		String url = shadowOf((WebView) info.findViewById(R.id.info_webview)).getLastLoadedUrl();
		// Strips the asset prefix and opens the file, which throws if the page is not bundled.
		info.getAssets().open(url.substring("file:///android_asset/".length())).close();
		return url;
	}

	@Test
	public void showsTheInfoPageInTheChosenLanguage() throws Exception
	{
		// English uses info.html and Arabic uses info_ar.html, both at the asset root.
		assertEquals("file:///android_asset/info.html", page(openFromLibrary()));
		AELUtil.getSharedPrefrenceInstance(RuntimeEnvironment.getApplication()).edit().putString("lang", "ar").commit();
		assertEquals("file:///android_asset/info_ar.html", page(openFromLibrary()));
	}

	@Test
	public void siteLinkAsksThenOpensTheSiteAndBackCloses()
	{
		LektzInfoActivity info = openFromLibrary();
		info.findViewById(R.id.tvLektzURL).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.openLektz), shadowOf(ask).getMessage().toString());
		// Declining starts nothing and leaves the screen open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertFalse(info.isFinishing());

		info.findViewById(R.id.tvLektzURL).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting sends a view intent with an http or https address and closes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent site = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertTrue(site.getData().getScheme().startsWith("http"));
		assertTrue(info.isFinishing());

		LektzInfoActivity again = openFromLibrary();
		// A fresh screen closes on its back button.
		again.findViewById(R.id.bLIBack).performClick();
		assertTrue(again.isFinishing());
	}
}
