/*
 * A ProgressDialog that can call a timeout listener a fixed time after it starts. onStart posts a
 * delayed runnable only when a listener is already set. Dismissing clears the listener, so a
 * runnable that fires after dismissal finds null and does nothing.
 */
package com.paypal.here.handlers.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class PPHProgressDialog extends ProgressDialog {
	/**
	 * 20000 ms, so the listener runs 20 seconds after onStart.
	 */
	private static final int LOADING_DIALOG_TIMEOUT_IN_MILISEC = 20000;
	private Handler _timeoutTriggerHandler = new Handler();
	private Runnable _timeoutTrigger = new Runnable() {
		@Override
		public void run() {
			if (_onTimeoutListener != null) {
				_onTimeoutListener.onTimeout();
			}
		}
	};
	private OnTimeoutListener _onTimeoutListener;

	public PPHProgressDialog(Context context) {
		super(context);

		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (_onTimeoutListener != null) {
					_onTimeoutListener = null;
				}
			}
		});
	}

	@Override
	public void onStart() {
		if (_onTimeoutListener != null) {
			_timeoutTriggerHandler.postDelayed(_timeoutTrigger,
											   LOADING_DIALOG_TIMEOUT_IN_MILISEC);
		}

		super.onStart();
	}

	/**
	 * Call this before show; setting the listener later posts no timer for the current start.
	 */
	public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
		_onTimeoutListener = onTimeoutListener;
	}

	public interface OnTimeoutListener {
		public void onTimeout();
	}
}
