/*
 * Checks that the package's launch intent names SplashActivity. Once started, the splash must
 * eventually start MainActivity, whose download info reads "Showing 0 - 0 / 0" for an empty
 * library. The hand-off is not immediate, so the test polls the application's started activities.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import minodex.lektz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	@Test
	public void launcherLeadsToTheLibrary() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		Intent next = null;
		// Polls for up to 100 rounds of 100 ms, about 10 seconds. Each round idles the main looper
		// so delayed posts run, and stops as soon as an activity start has been recorded.
		for (int i = 0; i < 100 && next == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("Showing 0 - 0 / 0", ((TextView) main.findViewById(R.id.tvMDownloadInfo)).getText().toString());
	}
}
