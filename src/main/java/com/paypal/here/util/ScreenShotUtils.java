/*
 * Captures the activity's root view as a bitmap through the view drawing cache and writes it to
 * external storage. grabScreenShot measures and lays out the view, then posts a delayed task on a
 * Handler. That task builds the cache, copies the bitmap and passes it to the app's
 * File.saveScreenShot, named by the number of files already in the screenshot directory.
 * takeScreenShot works synchronously: it crops off the status bar, writes a PNG to a fixed path
 * and returns that path, or "" on failure. Both methods log exceptions instead of throwing them.
 */
package com.paypal.here.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.paypal.android.base.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ScreenShotUtils {
	/**
	 * Delay in milliseconds before the drawing cache is built.
	 */
	private static final int SCREENSHOT_DELAY = 500;

	public static final String SCREENSHOT_DIRECTORY_PATH =  Environment.getExternalStorageDirectory().getPath()
					+ "/paypalHere/screenshots/";
	
	public static void grabScreenShot(Class screenName, Activity activity, Map <String, String> extraData) {
		try {
			final Activity fActivity = activity;

			final View view = activity.findViewById(android.R.id.content).getRootView();
			if (view != null) {
				view.setDrawingCacheEnabled(true);
				// Measuring with an UNSPECIFIED spec of size 0 lets the view report its desired
				// size, which the layout call then applies from the origin.
				int measuredSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				view.measure(measuredSpec, measuredSpec);
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one; the delayed task then runs on that thread.
				Handler screenshotHandler = new Handler();
				screenshotHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						view.buildDrawingCache(true);

						Bitmap bitmap = view.getDrawingCache();
						if (bitmap != null) {

							// The copy is taken before the cache is disabled, since disabling the
							// cache discards the cached bitmap.
							bitmap = Bitmap.createBitmap(bitmap);
							view.setDrawingCacheEnabled(false);

							String screenShotDir = Environment
									.getExternalStorageDirectory().getPath()
									+ "/paypalHere/screenshots";

							File dir = new File(screenShotDir);

							// listFiles returns null when the directory is missing or is not a
							// directory, and the count then stays 0. With 3 existing files, the
							// new screenshot is named "3".
							File[] files = dir.listFiles();
							int count;
							if (dir.exists() && files != null)
								count = files.length;
							else
								count = 0;

							com.paypal.here.File.saveScreenShot(bitmap, Integer
									.toString(count), fActivity);
						}
					}
				}, SCREENSHOT_DELAY);

			} else {
					Logging.e("Error", "No view to grab a screenshot");
			}
		} catch (Exception e) {
			Logging.e(Logging.LOG_PREFIX, e.getMessage());
		}
	}
	
	public static String takeScreenShot(Class screenName, Activity activity) {
		try {
			final Activity fActivity = activity;

			final View view = activity.findViewById(android.R.id.content).getRootView();
			//hide the keyboard if it is visible and focus is on an edit text.
	        DeviceUtils.hideKeyboardFor(view, fActivity);
			if (view != null) {
				view.setDrawingCacheEnabled(true);

				Bitmap bitmap = view.getDrawingCache();
				if (bitmap != null) {

					// For example, a 1080x1920 capture with a 48-pixel status bar becomes a
					// 1080x1872 bitmap starting at y=48. A height of 0 means no crop.
					int statusHeight = getStatusBarHeight(activity);
					bitmap = Bitmap.createBitmap(bitmap, 0, statusHeight,
							bitmap.getWidth(), bitmap.getHeight() - statusHeight,
							null, true);

					view.setDrawingCacheEnabled(false);

					String screenShotDir = Environment
							.getExternalStorageDirectory().getPath()
							+ "/paypalHere/screenshot";

					FileOutputStream out = null;
					try {
						// The path names a single file, so each call truncates and replaces the
						// previous screenshot there.
						out = new FileOutputStream(screenShotDir);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						return screenShotDir;
					} catch (Exception e) {
							Logging.e("Error", "Could not save screenshot");
							if (out != null) {
								try {
									out.close();
								} catch (Exception ignored) {
								}
							}
					}
				}
			} else {
					Logging.e("Error", "No view to grab a screenshot");
			}
		} catch (Exception e) {
			Logging.e(Logging.LOG_PREFIX, e.getMessage());
		}
		// Reached when the view or bitmap is null, or when writing or any earlier step fails.
		return "";
	}
	
	private static int getStatusBarHeight(Activity activity) {
		int result = 0;
		// getIdentifier returns 0 when the platform has no such dimension, which leaves the height
		// at 0.
		int resourceId = activity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
