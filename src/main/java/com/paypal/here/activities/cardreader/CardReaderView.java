/*
 * Renders the card reader screen's feedback without a layout of its own. It uses toasts for
 * disconnection and generic errors, and PPHDialog dialogs for Bluetooth being off, failed
 * auto-connect, reader choice, required updates, contactless timeout and the EMV tip wait. Button
 * listeners are inner classes that report a CardReaderScreenActions event through
 * notifyViewListener, so the listening presenter decides what happens next; some listeners dismiss
 * the dialog first, while others leave that to the presenter. Toasts and most dialogs use the
 * inherited _parent context, but the troubleshoot dialog uses the active screen and the
 * contactless dialog uses the activity passed in. A nested subclass turns the interrupting prompts
 * into no-ops for silent auto-connect.
 */
package com.paypal.here.activities.cardreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.util.Toaster;

public class CardReaderView extends BindingView<CardReaderModel> implements CardReader.View {

    public CardReaderView() {
        super(-1);
    }

    @Override
    protected View createViewUsingInflater(int resId, Context c) {
        return null;
    }

    @Override
	public void showEmvCardReaderDisconnected() {
		// Uses the disconnected toast layout as inflated, with no image chosen, unlike
		// CardReaderDetectionView, which sets one per reader kind.
		Toast disconnectedToast = new Toast(_parent);

        LayoutInflater inflater = (LayoutInflater) _parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_device_disconnected, null);

        disconnectedToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        disconnectedToast.setDuration(Toast.LENGTH_SHORT);
        disconnectedToast.setView(layout);
        disconnectedToast.show();
	}

	@Override
	public void showGenericErrorToast() {
        Toaster.shortToast(_parent.getString(R.string.check_capture_generic_error), _parent);
	}

	@Override
	public void showLoadingDialog() {
	}

	@Override
	public void dismissDialog() {
		PPHDialog.dismiss();
	}

	@Override
	public void showBluetoothDisabledDialog() {
		// Both buttons dismiss first: the settings button then reports GO_TO_BLUETOOTH, and "not
		// now" reports BLUETOOTH_DISABLED_DIALOG_CANCEL.
		PPHDialog.showVerticalOptionsDialog(false,
                R.string.bluetooth_off,
                R.string.bluetooth_required_message,
				false,
				new GoToBluetoothSettingsListener(),
				new OnOKBondDialogListener(),
				R.string.bluetooth_settings,
				R.string.not_now);
	}

	/**
	 * Shared by the Bluetooth-off, multiple-reader and no-paired-device dialogs, so all three
	 * report GO_TO_BLUETOOTH after dismissing.
	 */
	class GoToBluetoothSettingsListener implements OnClickListener {
		private GoToBluetoothSettingsListener() {
		}

		@Override
		public void onClick(View v) {
			PPHDialog.dismiss();
			notifyViewListener(CardReaderView.this, CardReaderScreenActions.GO_TO_BLUETOOTH);
		}
	}

	class OnOKBondDialogListener implements OnClickListener {
		private OnOKBondDialogListener() {
		}

		@Override
		public void onClick(View v) {
			PPHDialog.dismiss();
			notifyViewListener(CardReaderView.this, CardReaderScreenActions.BLUETOOTH_DISABLED_DIALOG_CANCEL);
		}
	}

	@Override
	public void hideLoadingDialog() {
	    PPHDialog.dismiss();
	}

	@Override
	public void showAutoConnectFailedTroubleshootDialog() {
		// Built on whatever screen the app status service reports as active rather than on
		// _parent, so it can appear over a screen other than the one this view was hooked to.
		PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(MyApp.getApplicationServices().appStatusService.getActiveScreen());
		builder.setTitle(R.string.failed_auto_connect_rety_title);
		builder.setPositiveButton(R.string.troubleshoot, new OnTryAgainConnectFailedYesListener());
		builder.setNegativeButton(R.string.sdk_OK, new OnTryAgainConnectFailedNoListener());
		builder.show();
	}

	/**
	 * Neither troubleshoot button dismisses the dialog here; the presenter receives
	 * ON_FAILED_TRY_AGAIN_YES or ON_FAILED_TRY_AGAIN_NO and handles the rest.
	 */
	class OnTryAgainConnectFailedYesListener implements OnClickListener {
		private OnTryAgainConnectFailedYesListener() {
		}

		@Override
		public void onClick(View v) {
			notifyViewListener(CardReaderView.this,	CardReaderScreenActions.ON_FAILED_TRY_AGAIN_YES);
		}

	}

	class OnTryAgainConnectFailedNoListener implements OnClickListener {
		private OnTryAgainConnectFailedNoListener() {
		}

		@Override
		public void onClick(View v) {
			notifyViewListener(CardReaderView.this,	CardReaderScreenActions.ON_FAILED_TRY_AGAIN_NO);
		}
	}

	@Override
	public void showAutoConnectFailedTryAgainDialog() {
		PPHDialog.showVerticalOptionsDialog(false,
				R.string.failed_auto_connect_title,
				R.string.failed_auto_connect_message,
				true,
				new OnYesAutoConnectFailedListener(),
				new OnNoAutoConnectBondDialogListener(),
				R.string.Connect,
				R.string.not_now);
	}

	@Override
	public void showMultipleCardReaderDialog() {
		// Reuses the settings listener and the not-now listener, so the presenter gets the same
		// events as it does from the other Bluetooth prompts.
		PPHDialog.showVerticalOptionsDialog(false,
				R.string.choose_a_reader,
                R.string.only_one_card_reader,
				true,
				new GoToBluetoothSettingsListener(),
				new OnNotNowListener(),
				R.string.bluetooth_settings,
				R.string.not_now);

	}

	@Override
	public void showNoPairedDevicesDialog() {
		PPHDialog.showVerticalOptionsDialog(false,
                R.string.no_paired_card_reader_title,
				R.string.no_paired_card_reader_message,
				false,
				new GoToBluetoothSettingsListener(),
				new OnNotNowListener(),
				R.string.bluetooth_settings,
				R.string.not_now);
	}

	/**
	 * Reports REPORT_EMV_CONNECTION_ATTEMPT, formats the device name into the connecting message,
	 * and returns the shown dialog so the caller can close it. If the dialog is cancelled,
	 * AUTO_CONNECT_CANCELLED is reported.
	 */
	@Override
	public Dialog launchConnectionProgressDialog(String deviceName) {
		notifyViewListener(this, CardReaderScreenActions.REPORT_EMV_CONNECTION_ATTEMPT);
		String connectionMessage = String.format(_parent.getString(R.string.Connection_connecting_to), deviceName);
		PPHDialog.ProgressDialogBuilder builder = new PPHDialog.ProgressDialogBuilder(_parent);
		builder.setMessage(connectionMessage);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyViewListener(CardReaderView.this,
						CardReaderScreenActions.AUTO_CONNECT_CANCELLED);
			}
		});
		return builder.show();
	}

	class OnNotNowListener implements OnClickListener {
		private OnNotNowListener() {
		}

		@Override
		public void onClick(View v) {
			notifyViewListener(CardReaderView.this,	CardReaderScreenActions.ON_FAILED_AUTO_CONNECT_DIALOG_NO);
		}
	}

	class OnYesAutoConnectFailedListener implements OnClickListener {
		private OnYesAutoConnectFailedListener() {
		}

		@Override
		public void onClick(View v) {
			notifyViewListener(CardReaderView.this,	CardReaderScreenActions.ON_FAILED_AUTO_CONNECT_DIALOG_YES);
		}
	}

	/**
	 * "Not now" on the failed auto-connect prompt opens a follow-up dialog of connection tips
	 * whose single OK button reports ON_FAILED_AUTO_CONNECT_DIALOG_NO; the first dialog is not
	 * dismissed here.
	 */
	public class OnNoAutoConnectBondDialogListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			PPHDialog.showVerticalOptionsDialog(false,
					R.string.connection_tips,
					R.string.failed_auto_connect_connect_later_message,
					true,
					new OnNotNowListener(),
					null,
					R.string.OK,
					-1);
		}
	}


	/**
	 * Dismisses first, then sends the action event followed by a separate reporting event;
	 * OnDelayUpdateDialogListener does the same for installing later.
	 */
	class OnInstallUpdatesListener implements OnClickListener {
		private OnInstallUpdatesListener() {
		}

		@Override
		public void onClick(View v) {
            PPHDialog.dismiss();
			notifyViewListener(CardReaderView.this,
					CardReaderScreenActions.ON_INSTALL_SW_UPDATES_NOW);
	  		notifyViewListener(CardReaderView.this,
	          CardReaderScreenActions.REPORT_UPDATE_INSTALL_NOW_LINK);
		}
	}

	class OnDelayUpdateDialogListener implements OnClickListener {
	private OnDelayUpdateDialogListener() {
	}

	@Override
	public void onClick(View v) {
		PPHDialog.dismiss();
		notifyViewListener(CardReaderView.this,
				CardReaderScreenActions.ON_INSTALL_SW_UPDATES_LATER);
	    notifyViewListener(CardReaderView.this,
          CardReaderScreenActions.REPORT_UPDATE_INSTALL_LATER_LINK);
	  }
	}


	/**
	 * Reports which alert is shown, device update or reader update, before building the dialog. A
	 * positive batteryLevelRequired is formatted into the estimate string; for example, 50 fills
	 * its placeholder with 50. Zero or below uses the plain update message.
	 */
	@Override
	public void showCardReaderUpgradeRequired(boolean isDeviceUpdate, int batteryLevelRequired) {
        String message = null;
		if (isDeviceUpdate) {
			notifyViewListener(this,
					CardReaderScreenActions.REPORT_DEVICE_UPDATE_CARD_READER_ALERT);
		} else {
			notifyViewListener(this,
					CardReaderScreenActions.REPORT_UPDATE_CARD_READER_ALERT);
		}


		String updateTitle = _parent.getString(R.string.update_required);
		String defaultMessage = _parent.getString(R.string.BondSwiper_you_must_update);

		if(batteryLevelRequired > 0){
			message = String.format(_parent.getString(R.string.BondSwiper_you_must_update_with_estimate), batteryLevelRequired);
		} else {
			message = defaultMessage;
		}

		PPHDialog.showVerticalOptionsDialog(false, updateTitle, message, false, new OnInstallUpdatesListener(), new OnDelayUpdateDialogListener(), R.string.update_button_title, R.string.button_label_rate_later);

	}

	@Override
	public void showContactlessTimeoutDialog(Activity parent,
			View.OnClickListener mTryAgainListener, View.OnClickListener mCancelTransactionListener) {
        // Shown on the caller's activity with the caller's listeners, so retry and cancel handling
        // live outside this view.
        PPHDialog.showVerticalOptionsDialog(parent,
                false,
                R.string.contactless_timed_out_title,
				R.string.contactless_timed_out_message,
				false,
				mTryAgainListener,
				mCancelTransactionListener,
				R.string.contactless_timed_out_button1,
				R.string.cancel_transaction);
	}

    @Override
    public void showEMVTipDialog(View.OnClickListener listener) {
        // A single cancel-tip button wired to the caller's listener; the second button has no
        // listener.
        PPHDialog.showModalDialog(false, R.string.waiting_for_tip_input,
                -1, false, listener, null, R.string.cancel_tip, -1);
    }

	/**
	 * Used while auto-connecting: dismissing, the Bluetooth-off, no-paired, multi-reader and retry
	 * prompts, and the progress dialog all do nothing. The toasts and the troubleshoot, update,
	 * contactless and tip dialogs still show.
	 */
	public static class SilentCardReaderViewForAutoConnect extends CardReaderView {
		protected SilentCardReaderViewForAutoConnect() {
			super();

		}

		@Override
		public void dismissDialog() {
			// Silent during auto connect.
		}

		@Override
		public void showBluetoothDisabledDialog() {
			// Silent during auto connect.
		}

		@Override
		public void showNoPairedDevicesDialog() {
			// do nothing
		}
		@Override
		public void showMultipleCardReaderDialog() {
			// Silent during auto connect.
		}
		/**
		 * Skips the superclass call entirely, so no REPORT_EMV_CONNECTION_ATTEMPT event is sent
		 * and callers receive null, which they must handle.
		 */
		@Override
		public Dialog launchConnectionProgressDialog(String deviceName) {
			// No progress dialog during auto connect.
			return null;
		}
		@Override
		public void showAutoConnectFailedTryAgainDialog() {
			// don't pop up this retry
		}
	}
}
