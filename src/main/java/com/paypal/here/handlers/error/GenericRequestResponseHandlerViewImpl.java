/*
 * Dialog-only view for the shared request handler. It inflates no layout and instead builds alert,
 * progress and toast UI on _parent, turning each user answer into an Actions event sent through
 * notifyViewListener. Alert buttons close the dialog with PPHDialog.dismiss before notifying, and
 * hideDialog uses the same call. The loading dialog reports cancellation and timeout as two
 * separate events.
 */
package com.paypal.here.handlers.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHProgressDialog;
import com.paypal.here.util.Toaster;

public class GenericRequestResponseHandlerViewImpl extends BindingView<GenericRequestResponseHandlerModel> implements GenericRequestResponseHandler.View {

	public GenericRequestResponseHandlerViewImpl() {
		super(-1);
	}

	@Override
	protected android.view.View createViewUsingInflater(int layoutID, Context c) {
		// Returning null means there is no layout; every method below creates its own dialog
		// instead.
		return null;
	}

	@Override
	public void showLocationDisabledError() {
		Activity foregroundActivity = MyApp.getApplicationServices().appStatusService.getActiveScreen();
		// With no foreground activity the location alert has nothing to attach to. The generic
		// retry dialog is shown instead, and its answers come back as retry events.
		if (foregroundActivity == null) {
			showRetryDialog();
		} else {
			PPHDialog.showLocationDisabledAlert(foregroundActivity);
		}
	}

	@Override
	public void showNoNetworkConnectionDialog() {
		PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
		builder.setMessage(R.string.NetworkNotReachable);
		builder.setPositiveButton(R.string.OK, new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				PPHDialog.dismiss();
				notifyViewListener(GenericRequestResponseHandlerViewImpl.this,
								   Actions.CLICK_NO_NETWORK_OK);
			}
		});

		builder.show();
	}

	@Override
	public void showRetryDialog() {
		PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
		builder.setMessage(R.string.mtp_failure_message);
		// Not cancellable, which leaves the two buttons, each of which sends its own event.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.mtp_try_again, new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				PPHDialog.dismiss();
				notifyViewListener(GenericRequestResponseHandlerViewImpl.this,
								   Actions.CLICK_RETRY_REQUEST);
			}
		});

		builder.setNegativeButton(R.string.Cancel, new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				PPHDialog.dismiss();
				notifyViewListener(GenericRequestResponseHandlerViewImpl.this,
								   Actions.CLICK_RETRY_REQUEST_CANCEL);
			}
		});

		builder.show();
	}

	@Override
	public void showLoadingDialog(String message) {
		PPHDialog.ProgressDialogBuilder progressDialog = new PPHDialog.ProgressDialogBuilder(_parent);
		// Cancelling the loading dialog sends CLICK_CANCEL_REQUEST rather than a retry event.
		progressDialog.setOnCancelListener(new CancelInvoiceRequestListener());
		// The timeout only reports REQUEST_TIMMED_OUT; nothing here closes the dialog.
		progressDialog.setOnTimeoutListener(new PPHProgressDialog.OnTimeoutListener() {
			@Override
			public void onTimeout() {
				notifyViewListener(GenericRequestResponseHandlerViewImpl.this,
								   Actions.REQUEST_TIMMED_OUT);
			}
		});

		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	public void hideDialog() {
		PPHDialog.dismiss();
	}

	@Override
	public void displayToast(String message) {
		Toaster.shortToast(message,
						   _parent);
	}

	class CancelInvoiceRequestListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Dismisses before notifying, the same order the alert buttons use.
			dialog.dismiss();

			notifyViewListener(GenericRequestResponseHandlerViewImpl.this,
							   Actions.CLICK_CANCEL_REQUEST);
		}
	}
}
