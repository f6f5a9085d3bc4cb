package com.minodex.lektz.util;

import minodex.lektz.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.minodex.lektz.activity.EpubReaderActivity;

import java.io.File;
import java.util.List;

public class AELUtil {

	private static boolean confirm;

	/**
	 * This is common method to start any other activity
	 * 
	 * @param con
	 *            - Application context
	 * @param cls
	 *            - Activity class to be started
	 */

	public static void startIntent(Context con, Class cls) {
		try {
			Intent intent = new Intent(con, cls);
			con.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is common method to show confirm dialog
	 * 
	 * @param context
	 *            - Application context
	 * @param title
	 *            - title of the dialog
	 * @param msg
	 *            - message of the dialog
	 * @param onYes
	 *            - called when the user answers yes; the dialog does not wait for the answer
	 * @return false, since the user has not answered yet when this returns
	 */
	public static boolean showConfirmDialog(Context context, String title,
			String msg, final DialogInterface.OnClickListener onYes) {
		confirm = false;
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								confirm = true;
								onYes.onClick(dialog, which);
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.no), null)
				.show();
		return confirm;
	}

	public static void showAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(
						context.getResources().getString(R.string.yes), null)
				.show();
	}

	public static void showAlert(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(
				context.getResources().getString(R.string.yes), null).show();
	}

	public static SharedPreferences getSharedPrefrenceInstance(Context mContext) {
		return mContext.getSharedPreferences("lektz", Context.MODE_PRIVATE);
	}

	/**
	 * Scale factor from the display metrics, for example 2.0 on a 320 dpi screen.
	 */
	public static float getDensity(Context context)
	{
	    return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts dp to pixels as densityDpi / 160 * value. At 320 dpi, 10 becomes 20.
	 */
	public static float getDensityDependentValue(float dp, Context context)
	{
	    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    return metrics.densityDpi / 160.0F * dp;
	  }

	/**
	 * The string must parse as a float, or parseFloat throws. The scaled result is multiplied by
	 * factor and truncated toward zero. For "10" at 240 dpi with factor 1, the result is 15.
	 */
	public static int getDensityDependentValue(String dp, Context context, float factor)
	{
	    return (int)(getDensityDependentValue(Float.parseFloat(dp), context) * factor);
	  }
	 
	/**
	 * Inverse of getDensityDependentValue. At 480 dpi, 30 pixels give 10.
	 */
	public static float getDensityIndependentValue(float px, Context context)
	{
	    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);

	    return px / (metrics.densityDpi / 160.0F);
	  }
	
	/**
	 * This is common method to get sdcard path of android device
	 * 
	 * @return sdcard path
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * This is common method to delete whole directory recursively
	 * 
	 * @param directory
	 *            the file or directory to delete
	 */
	public static boolean deleteDirectory(File directory) {
		// Children go first because File.delete fails on a directory that is not empty.
		if (directory.isDirectory()) {
			for (File child : directory.listFiles())
				deleteDirectory(child);
		}

		directory.delete();

		return !directory.exists();

	}

	/**
	 * Per-app cache folder under external storage, always ending with "/".
	 */
	public static String getStoragePathWithinApp(Context context) {
		return Environment.getExternalStorageDirectory().toString()
				+ "/Android/data/" + context.getPackageName() + "/cache/";
	}

	/**
	 * This is common method to remove special character
	 * 
	 * @param filename
	 * @return file name
	 */
	public static String removeSpecialCharacter(String filename) {
		return filename.replaceAll("[^\\dA-Za-z ]", "").replaceAll("\\s+", "");

	}

	public static String GetCurrentActivity(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Activity.ACTIVITY_SERVICE);
		// Asks for at most one task, the one in front. get(0) throws if the list comes back empty.
		List<ActivityManager.RunningTaskInfo> taskInfo = am
				.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		return componentInfo.getClassName();
	}

	public static String getMacAddress(Context context) {
		WifiManager wimanager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wimanager.getConnectionInfo().getMacAddress();
		return macAddress;
	}

	/**
	 * bookname must contain a dot. Without one, lastIndexOf gives -1 and substring throws.
	 * Everything from the last dot on is dropped.
	 */
	public static void deleteBooks(Context mContext, String bookname) {
		File file = new File(getExternalStoragePath() + Common.standardPath
				+ bookname.substring(0, bookname.lastIndexOf(".")));

		// The folder is renamed to a timestamp-suffixed name before deleting, so the original name
		// no longer points at a partly deleted tree.
		File to = new File(getExternalStoragePath()
				+ Common.standardPath
				+ bookname.substring(0, bookname.lastIndexOf("."))
				+ System.currentTimeMillis());

		file.renameTo(to);

		deleteFilesRecursive(to);
	}

	private static void deleteFilesRecursive(File fileOrDirectory) {

		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				deleteFilesRecursive(child);
		}

		fileOrDirectory.delete();

	}

	/**
	 * Imp params: aFile: file or directory to delete
	 */

	public static void deleteAll(File aFile) {

		if (aFile.isFile()) {

			aFile.delete();

		} else if (aFile.isDirectory()) {

			// Deleting the directory directly succeeds only when it is empty. Otherwise its
			// contents are removed and the delete is retried.
			if (!aFile.delete()) {

				File[] listOfFiles = aFile.listFiles();

				// listFiles returns null when the directory cannot be listed, and then nothing is
				// deleted.
				if (listOfFiles != null) {

					for (int i = 0; i < listOfFiles.length; i++) {

						deleteAll(listOfFiles[i]);

					}
					aFile.delete();

				}

			}

		}

	}

	/**
	 * This method is used to hide the soft keyboard of the focused view.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		// With no focused view there is no keyboard to hide, and nothing is done.
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
	}

	/*
	 * Based on shared preference, activate & deactivate sleep mode
	 */
	public static void doSleep(Context context) {
		SharedPreferences preferences = AELUtil
				.getSharedPrefrenceInstance(context);
		SharedPreferences.Editor edit = preferences.edit();

		if (preferences.getBoolean("sleep", false) == true) {
			edit.putBoolean("sleep", false).commit();
			((Activity) context).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			edit.putBoolean("sleep", true).commit();
			((Activity) context).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Target orientation comes from Common.orientation_E, not from the stored preference. Nothing
	 * happens if the screen already matches. context must be an EpubReaderActivity; any exception
	 * is swallowed.
	 */
	public static void setOrientation(Context context) {
		try {
			SharedPreferences sharedPreferences = AELUtil
					.getSharedPrefrenceInstance(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (Common.orientation_E.equals("Portrait")) {
				if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					editor.putString("orientation", "Portrait").commit();
					((Activity) context)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					((EpubReaderActivity) context).initializeRenderWebView();
				}
			} else {
				if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					editor.putString("orientation", "Landscape").commit();
					((Activity) context)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

					((EpubReaderActivity) context).initializeRenderWebView();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Set RTL settings
	 * 
	 */
	public static void setRTL(Context context) {
		SharedPreferences preferences = AELUtil
				.getSharedPrefrenceInstance(context);
		SharedPreferences.Editor edit = preferences.edit();
		if (preferences.getBoolean("rtl_settings", false) == true) {
			edit.putBoolean("rtl_settings", false).commit();
			
		} else {
			edit.putBoolean("rtl_settings", true).commit();			
		}
	}
}
