/*
 * Two empty Robolectric shadows; since neither declares an @Implementation method, every TabHost
 * and TabSpec call goes on to the framework's own code.
 */
package com.minodex.lektz;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost shadow answers getTabWidget() only for a TabHost whose context is an
 * Activity, so in the readers' TOC dialogs it gives null, and its TabSpec shadow drops the tab
 * labels. These two (named in robolectric.properties) leave the real TabHost and TabSpec to run,
 * as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}
}
