package com.minodex.lektz.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrmbookValidateAndDeleteTest
{
	@Test
	public void downloadedIdsAreValidatedAndDeleted()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(new DrmbookValidateAndDelete(context, "42").getStatus());
		// The download records each finished book's id in info.dat.
		new StoreDownloadInfo().StoreInfo(context, "42");
		new StoreDownloadInfo().StoreInfo(context, "43");
		assertTrue(new DrmbookValidateAndDelete(context, "42").getStatus());
		assertFalse(new DrmbookValidateAndDelete(context, "7").getStatus());

		new DrmbookValidateAndDelete(context, "42").DeleteDRMbook("42");
		assertFalse(new DrmbookValidateAndDelete(context, "42").getStatus());
		assertFalse(new StoreDownloadInfo().checkBookDownloaded(context, "42"));
		assertTrue(new StoreDownloadInfo().checkBookDownloaded(context, "43"));
	}
}
