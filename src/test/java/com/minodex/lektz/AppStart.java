/*
 * A single Robolectric test drives the real start-up. It runs a local StoreServer, points the app
 * at it through the lektz.service.url property, launches SplashActivity, then builds the activity
 * the splash starts. After letting the looper run, it lays the window out at 480x800, prints the
 * view tree and saves a PNG of the screen under target. The server is stopped in finally, whatever
 * happens.
 */
package com.minodex.lektz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minodex.lektz.activity.SplashActivity;
import com.minodex.lektz.store.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as its host does and prints the screen it reaches.
 * Run as `mvn -q test -Dtest=AppStart`, optionally with -Dfile=/path/book.pdf (or .epub) to open a
 * file the way another app would. Its name keeps it out of the plain `mvn test` run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		StoreServer server = new StoreServer(new File("target/store"), 0);
		server.start();
		// Set before the splash is built, so any read of this property during start-up sees the
		// local server.
		System.setProperty("lektz.service.url", server.getUrl());
		try
		{
			// A device has a screen brightness setting; the screens read it.
			Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
			String file = System.getProperty("file");
			// With a file given, the intent looks like a view request from another app. The type
			// is chosen by extension alone: anything not ending in ".pdf", in any case, is sent as
			// EPUB.
			if (file != null && !file.isEmpty())
			{
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()),
						file.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/epub+zip");
			}
			Robolectric.buildActivity(SplashActivity.class, intent).setup();
			Intent next = null;
			// Polls up to 300 times at 100 ms each, about 30 seconds, running the due main-looper
			// work each round, until the splash has started another activity.
			for (int i = 0; i < 300 && next == null; i++)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null)
			{
				throw new AssertionError("the splash screen opened nothing");
			}
			// The started intent names its target class. That class is loaded and built with the
			// same intent, so its data and extras reach the activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			// Twenty rounds of 100 ms of real sleep plus 100 ms of looper time give both
			// background and delayed work about two seconds to settle.
			for (int i = 0; i < 20; i++)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			View root = activity.getWindow().getDecorView();
			// The decor view is measured and laid out explicitly, so every view has its size
			// before printing and drawing.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			System.out.println("Screen: " + type.getSimpleName());
			print(root, "  ");
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/" + type.getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + png.getAbsolutePath());
		}
		finally
		{
			server.stop();
		}
	}

	/**
	 * Prints one line for each view that has an app resource id or text, indenting children two
	 * more spaces. Gone views are skipped, except expandable lists, whose adapter groups are
	 * printed in place of their children.
	 */
	private static void print(View view, String indent)
	{
		if (view.getVisibility() == View.GONE && !(view instanceof ExpandableListView))
		{
			return;
		}
		// Only ids whose top byte is 0x7f, the app package, are looked up by entry name. Framework
		// and generated ids print no id.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		// A WebView shows the last URL it was asked to load, in place of any text.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null)
		{
			text = "loaded " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		// An empty text view falls back to its hint in parentheses; for example, an empty field
		// with the hint "Search" prints "(Search)".
		if (text.isEmpty() && view instanceof TextView && ((TextView) view).getHint() != null)
		{
			text = "(" + ((TextView) view).getHint() + ")";
		}
		if (!id.isEmpty() || !text.isEmpty())
		{
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text.isEmpty() ? "" : ": " + text));
		}
		// Group views are made from the adapter with a null convertView, so each one is new. The
		// list's own child views are then not visited.
		if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null)
		{
			ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
			for (int g = 0; g < adapter.getGroupCount(); g++)
			{
				System.out.println(indent + "  menu group " + g + ":");
				print(adapter.getGroupView(g, false, null, (ViewGroup) view), indent + "    ");
			}
			return;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
