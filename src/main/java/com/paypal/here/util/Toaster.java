package com.paypal.here.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Shows toasts whose view swallows taps through a no-op click listener, so taps don't reach the
 * views underneath.
 */
public final class Toaster {

	private Toaster() {}

	/**
	 * Makes a long toast that stays for LENGTH_LONG.
	 */
	public static void longToast(String message, Context activity) {
		toast(message, Toast.LENGTH_LONG,  activity);
	}

	/**
	 * Makes a short toast that stays for LENGTH_SHORT.
	 */
	public static void shortToast(String message, Context activity) {
		toast(message, Toast.LENGTH_SHORT, activity);
	}

	/**
	 * Make and show a toast of length and message as provided.
	 */
	private static void toast(String message, int length, Context activity) {
		Toast toast = Toast.makeText(activity, message, length);

		// consume clicks on the toast view; text toasts of apps targeting API 30 and later have none
		if (toast.getView() != null) {
			toast.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { }
			});
		}

		toast.show();
	}
}
