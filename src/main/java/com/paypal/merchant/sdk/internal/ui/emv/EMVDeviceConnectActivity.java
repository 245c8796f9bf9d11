/*
 * Connects the chip-and-pin card reader to the Bluetooth device passed in the launching intent,
 * then reports the outcome to a static listener. onCreate reads the device, shows a progress
 * dialog and asks the card reader manager to connect. ReaderConnectHandler updates the dialog text
 * while the connection proceeds. On completion it either starts a software update or sends success
 * or an error, and each of these finishes the activity. The listener and device are static, so
 * setResponseListener must be called before launch for the caller to receive the result.
 */
package com.paypal.merchant.sdk.internal.ui.emv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinConnectionStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinSoftwareUpdateStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinStatusResponse;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Dummy layout activity used to connect to a bluetooth device in chip and pin
 * 
 */
public class EMVDeviceConnectActivity extends Activity {
	private static final String LOG_TAG = EMVDeviceConnectActivity.class.getSimpleName();

	/**
	 * Static so the caller can set it before this activity exists. When it is null, sendSuccess
	 * and sendError skip the callback but still finish the activity.
	 */
	private static DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> mResponseListener;
	/**
	 * Static and overwritten by each onCreate that finds the extra. sendSuccess passes it to the
	 * listener, so the device reported is the last one received.
	 */
	private static BluetoothDevice mSelectedBluetoothDevice = null;

	private ContextThemeWrapper mAlertDialogTheme = null;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mCurrentDisplayDialog = null;

	/**
	 * Provides the default response listener. The SDK uses it to report back the result
	 * of the connection back to the merchant application.
	 * @param listener
	 */
	public static void setResponseListener(DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> listener) {
		Logging.d(LOG_TAG, "setResponseListener IN");
		mResponseListener = listener;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.d(LOG_TAG, "onCreate IN");

		Intent i = getIntent();
		// Without the extra, the activity reports Disconnected and returns before setContentView.
		// In that case no dialog theme is built and no connection is attempted.
		if (i.hasExtra("INTENT_STRING_BLUETOOTH_DEVICE")) {
			mSelectedBluetoothDevice = i.getParcelableExtra("INTENT_STRING_BLUETOOTH_DEVICE");
		} else {
			Logging.e(LOG_TAG, "Error! Intent doesn't contain the bluetooth device..");
			sendError(ChipAndPinConnectionStatus.Disconnected);
			return;
		}
		setContentView(R.layout.sdk_empy_layout);

		// This must be created before connectToBluetoothDevice, because showProgressDialog builds
		// its dialog from this themed context.
		mAlertDialogTheme = new ContextThemeWrapper(this, R.style.SDKTheme_AlertDialog);

		connectToBluetoothDevice();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Logging.d(LOG_TAG, "onStart IN");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logging.d(LOG_TAG, "onPause IN");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logging.d(LOG_TAG, "onResume IN");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logging.d(LOG_TAG, "onConfigurationChanged IN");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logging.d(LOG_TAG, "onStop IN");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logging.d(LOG_TAG, "onDestroy IN");

		// Dialogs still showing when the activity is destroyed are dismissed here, so their
		// windows do not outlive it.
		if (mCurrentDisplayDialog != null) {
			mCurrentDisplayDialog.dismiss();
			mCurrentDisplayDialog = null;
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Notify the listener of success.
	 */
	private void sendSuccess() {
		if (mResponseListener != null) {
			mResponseListener.onSuccess(mSelectedBluetoothDevice);
		}

		finish();
	}

	/**
	 * Notify the listener of failure.
	 */
	private void sendError(ChipAndPinConnectionStatus errorCode) {
		if (mResponseListener != null) {
			mResponseListener.onError(new PPError<ChipAndPinConnectionStatus>(errorCode));
		}

		finish();
	}

	/**
	 * Shows a progress dialog with the provided title and message
	 * @param title Title to be displayed 
	 * @param message Message to be displayed
	 */
	private void showProgressDialog(String title, String message) {
		Logging.d(LOG_TAG, "showProgressDialog IN");
		
		// The dialog is neither cancelable nor closed by touches outside it. Only
		// cancelProgressDialog or onDestroy removes it, so the user cannot interrupt a connection
		// from this screen.
		mProgressDialog = new ProgressDialog(mAlertDialogTheme);

		if (title != null) {
			mProgressDialog.setTitle(title);
		}
		if (message != null) {
			mProgressDialog.setMessage(message);
		}

		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);

		// Showing is posted to the UI thread so this method can run from a thread other than the
		// main one.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.show();
			}
		});
	}

	/**
	 * Updates the progress dialog with the provided title and message
	 * @param title Title to be displayed in the dialog 
	 * @param message Message to be displayed in the dialog
	 */
	private void updateProgressDialog(String title, String message) {		
		// Updates that arrive after cancelProgressDialog has cleared the dialog are ignored
		// instead of failing.
		if (mProgressDialog != null) {
			if (title != null) {
				mProgressDialog.setTitle(title);
			}
			if (message != null) {
				mProgressDialog.setMessage(message);
			}
		}
	}	

	/**
	 * Dismisses the progress dialog that was shown
	 */
	private void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Starts the software update in the Card Reader
	 */
	private void startSoftwareUpdate() {
		// The update result replaces the connection result. A successful update reports the device
		// as connected, and any update error is reported as ErrorSoftwareUpdateTriedAndFailed,
		// whatever its own code was.
		PayPalHereSDK.getCardReaderManager().initiateSoftwareUpdate(this, mSelectedBluetoothDevice,	new DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>>() {
			@Override
			public void onSuccess(Boolean updated) {
				Logging.d(LOG_TAG, "startSoftwareUpdate onSuccess");
				sendSuccess();
			}

			@Override
			public void onError(PPError<ChipAndPinSoftwareUpdateStatus> error) {
				//ErrorSoftwareUpdateTriedAndFailed last error code for the activity
				Logging.d(LOG_TAG, "startSoftwareUpdate onFailure");
				sendError(ChipAndPinConnectionStatus.ErrorSoftwareUpdateTriedAndFailed);
			}
		});
	}

	/**
	 * Start the bluetooth device connection checks
	 */
	private void connectToBluetoothDevice() {
		// This is reached when the intent had the extra but its value was null. That case is
		// reported as Disconnected and the activity finishes.
		if (mSelectedBluetoothDevice == null) {
			Logging.e(LOG_TAG, "connectToBluetoothDevice Error!. Incoming device is null");
			sendError(ChipAndPinConnectionStatus.Disconnected);
		} else {
			Logging.d(LOG_TAG, "connectToBluetoothDevice IN. Device: " + mSelectedBluetoothDevice.getName());
			showProgressDialog(getString(R.string.sdk_dlg_title_connecting_device) + " " + mSelectedBluetoothDevice.getName(), getString(R.string.sdk_dlg_msg_detecting_device));
			// From here, ReaderConnectHandler callbacks drive the rest of the flow, and the
			// activity stays open until onCompleted reaches a case that finishes it.
			PayPalHereSDK.getCardReaderManager().connectToDevice(mSelectedBluetoothDevice, new ReaderConnectHandler());
		}
	}

	/**
	 * Listener implementation for the initiation and results of the Card reader connection attempt
	 */
	class ReaderConnectHandler implements ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> {

		private ReaderConnectHandler() {}

		@Override
		public void onInitiated(ChipAndPinStatusResponse status, PPError<ChipAndPinConnectionStatus> error) {
			Logging.d(LOG_TAG, "ReaderConnectHandler onInitiated the Card reader connection");
		}

		@Override
		public void onStatusUpdated(ChipAndPinStatusResponse status, PPError<ChipAndPinConnectionStatus> error) {
			// The connection state always arrives as the error code of error, even for normal
			// progress, so error must be non-null. States other than the two below leave the
			// dialog text unchanged.
			ChipAndPinConnectionStatus connectState = error.getErrorCode();
			Logging.d(LOG_TAG, "ReaderConnectHandler:onStatusUpdated: " + connectState.name());

			switch (connectState) {
			case ConnectionInProgress: {
				updateProgressDialog(null, getString(R.string.sdk_dlg_msg_connecting_device));
			}
			break;
			case ConnectedAndConfiguring: {
				updateProgressDialog(null, getString(R.string.sdk_dlg_msg_configuring_device));
			}
			break;
			}
		}

		@Override
		public void onCompleted(ChipAndPinStatusResponse status, PPError<ChipAndPinConnectionStatus> error) {
			ChipAndPinConnectionStatus connectState = error.getErrorCode();
			Logging.d(LOG_TAG, "ReaderConnectHandler:onCompleted: " + connectState.name());

			// The dialog is dismissed before any branch runs. A completion state not listed below
			// closes the dialog but sends no result and does not finish the activity.
			cancelProgressDialog();
			
			switch (connectState) {
			// Both the required and the recommended update states start the update; neither
			// reports the connection result directly.
			case ErrorSoftwareUpdateRequired: {
					startSoftwareUpdate();
				}
				break;
			case ErrorSoftwareUpdateRecommended:
				startSoftwareUpdate();
				break;
			case ConnectedAndReady:
				sendSuccess();
				break;
			case Disconnected:
				sendError(ChipAndPinConnectionStatus.Disconnected);
				break;
			case ErrorBluetoothNotActiveListeningPort:
				sendError(ChipAndPinConnectionStatus.ErrorBluetoothNotActiveListeningPort);
				break;
			}
		}
	}
}
