/*
 * Runs a card reader software update as a full-screen activity, mirroring progress on the phone
 * and, when the reader has a display, on the reader. onCreate stores the target Bluetooth device
 * and registers for battery events, then startSoftwareUpdateProcess checks the connection and asks
 * for the battery level. onBatteryEvent starts the update only after that request, and only when
 * the reader is charging or has enough charge. ReaderUpdateHandler turns each status callback into
 * title, step text, progress bar, reader message and tracking page views. Every final outcome goes
 * through sendSuccess or sendError, which notify the static listener and finish the activity.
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
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinSoftwareUpdateStatus;
import com.paypal.merchant.sdk.CardReaderManager.ChipAndPinStatusResponse;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.tracking.TrackingPages;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogBuilderWithTwoButtons;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogManager;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKReaderDialogView;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Activity which displays Software update dialogs.
 */
public class EMVDeviceUpdateActivity extends Activity implements CardReaderBatteryListener{
    private static final String LOG_TAG = EMVDeviceUpdateActivity.class.getSimpleName();

	/**
	 * Static, so a device stored by one instance stays visible to later instances and to any other
	 * code; it is passed to initiateSoftwareUpdate each time a battery reply allows an update.
	 */
	public static BluetoothDevice mSelectedBluetoothDevice = null;
	/**
	 * Static and set before launch through setResponseListener; when it is null, outcomes still
	 * finish the activity but nobody is told the result.
	 */
	private static DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> mResponseListener;

    /**
     * Stays null unless the connected reader has its own display, and showProgressMessageOnReader
     * relies on that null check to skip reader messages.
     */
    private SDKDialogManager mReaderDialogManager;

    private ContextThemeWrapper mAlertDialogTheme = null;
    private ProgressDialog mProgressDialog = null;
    private AlertDialog mCurrentDisplayDialog = null;

    private ProgressBar mCustomProgressbar;
    private ProgressBar mDefaultProgressbar;
    private TextView mTitleTextView;
    private TextView mStepTextView;
    /**
     * The step counters persist across status callbacks: InstallOfNewModuleBegin and
     * SoftwareUpdateBegin update them, and RestartingTerminal reuses the last values for its step
     * text.
     */
    private int mCurrentStep;
    private int mTotalSteps;

    /**
     * Set just before asking for the battery level and cleared by the first battery event that
     * answers it, so later battery events do not start a second update.
     */
    private boolean mBatteryLevelRequested = false;

    /**
     * Module markers matched case-insensitively as substrings of the module names the reader
     * reports; RKI is also passed directly as the failing module for key-injection failures.
     */
    private static final String RKI = "RKI";
    private static final String CONFIG = "CONFIG";
    private static final String MPI = "MPI";

    // Listener notified when the update process succeeds or fails.
    public static void setResponseListener(DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> responseListener) {
        Logging.d(LOG_TAG, "setResponseListener IN");
        // Stored in a static field, so it must be set before the activity starts to receive the
        // result of this run.
        mResponseListener = responseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.d(LOG_TAG, "onCreate IN");

        // The layout must supply the title, step text and both progress bars looked up below,
        // since every status handler uses these views without null checks.
        setContentView(R.layout.sdk_software_update);

        mTitleTextView = (TextView)findViewById(R.id.id_title);
        mStepTextView = (TextView)findViewById(R.id.id_steps);
        mCustomProgressbar = (ProgressBar)findViewById(R.id.progress_bar_custom);
        mDefaultProgressbar = (ProgressBar)findViewById(R.id.progress_bar_default);

        Intent intent = getIntent();
        // Bluetooth device is sent as an extra in the intent object..
        if (intent.hasExtra("INTENT_STRING_BLUETOOTH_DEVICE")) {
            // The device object comes from the launching intent as a Parcelable extra, and the
            // static field is overwritten on each launch that carries it.
            mSelectedBluetoothDevice = intent.getParcelableExtra("INTENT_STRING_BLUETOOTH_DEVICE");
        } else {
            Logging.e(LOG_TAG, "Error! Intent doesn't contain the bluetooth device..");
            // The failure dialog lets the user retry or leave; the setup steps below still run
            // after it is shown.
            showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
        }
        // Registration here is paired with unregistration in onDestroy, and it must come before
        // startSoftwareUpdateProcess so the battery reply reaches onBatteryEvent.
        PayPalHereSDK.getCardReaderManager().registerCardReaderBatteryListener(this);

        setupDialogManager();
        startSoftwareUpdateProcess();
    }

    private void setupDialogManager() {
        // Reader-side messages are only possible when the reader reports a display, so the dialog
        // manager and its reader view are created only in that case.
        if (((CardReaderManagerImpl)PayPalHereSDK.getCardReaderManager()).doesTheReaderHaveADisplay()) {
            mReaderDialogManager = new SDKDialogManager();
            mReaderDialogManager.addReaderDialogView(new SDKReaderDialogView());
        }
    }

    private void startSoftwareUpdateProcess() {
        // A disconnected reader ends the run immediately: any pending update is cancelled and
        // sendError finishes the activity with the disconnected status.
        if (!isReaderConnected()) {
            PayPalHereSDK.getCardReaderManager().cancelSoftwareUpdate();
            sendError(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedReaderDisconnected);
            Logging.logSWUpdateErrorMessage("The terminal is disconnected with the app. Hence, quitting the update process.");
        } else {
            //Get the current pp reader battery level
            mBatteryLevelRequested = true;
            // The update itself is not started here; it starts asynchronously in onBatteryEvent
            // once this battery request is answered.
            PayPalHereSDK.getCardReaderManager().getBatteryLevel();
        }
    }

    private boolean isReaderConnected() {
        // The cast assumes the SDK's card reader manager is the internal implementation, which
        // exposes the connection check.
        return ((CardReaderManagerImpl)PayPalHereSDK.getCardReaderManager()).isMiuraReaderConnected();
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
    protected void onDestroy() {
        // Unregistering undoes the registration made in onCreate, so battery events stop reaching
        // a destroyed activity.
        super.onDestroy();

        // Unregistering the battery listener
        PayPalHereSDK.getCardReaderManager().unregisterCardReaderBatteryListener(this);
        Logging.d(LOG_TAG, "onDestroy IN");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the activity directly; only the
        // Stop choice in the confirmation dialog ends the run.
        Logging.d(LOG_TAG, "onBackPressed");

        // Confirm with the merchant about whether they want to stop the update process..
        showSoftwareUpdateCancelDialog();
    }

    /* UI Logic */
    private void showSoftwareUpdateSuccessDialog() {
        // Filling the determinate bar to 100 also switches to it if the spinner was showing.
        updateProgress(100);

        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(EMVDeviceUpdateActivity.this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_successful));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_successful));
        builder.hideNegativeButton();
        mCurrentDisplayDialog = builder.create();
        // The OK handler reads mCurrentDisplayDialog when it is clicked, then reports success,
        // which notifies the listener and finishes the activity.
        builder.setPositiveButtonClickListener(getString(R.string.sdk_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "SoftwareUpdateSuccessDialog positive button click");
                mCurrentDisplayDialog.dismiss();
                sendSuccess();
            }
        });
        // runOnUiThread posts the show to the UI thread, or runs it at once when already there, so
        // this method can be called from reader status callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    private void showSoftwareUpdateFailureDialog(final ChipAndPinSoftwareUpdateStatus statusCode) {
        // Resetting to 0 clears any partial progress from the failed attempt before a retry.
        updateProgress(0);

        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(EMVDeviceUpdateActivity.this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_failure));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_failure));
        // The previous and new dialogs are captured in final locals, so the buttons and the UI
        // runnable act on these exact dialogs even if mCurrentDisplayDialog changes later.
        final AlertDialog previousDialog = mCurrentDisplayDialog;
        final AlertDialog failureDialog = builder.create();
        mCurrentDisplayDialog = failureDialog;
        // Try again logs a retry page view and restarts from the connection and battery checks,
        // not from the point of failure.
        builder.setPositiveButtonClickListener(getString(R.string.sdk_try_again), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "SoftwareUpdateFailureDialog positive button click");
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRetried);
                failureDialog.dismiss();
                startSoftwareUpdateProcess();
            }
        });
        // Not now reports the status code that produced this dialog, so the listener learns why
        // the update stopped.
        builder.setNegativeButtonClickListener(getString(R.string.sdk_not_now), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "SoftwareUpdateFailureDialog negative button click");
                failureDialog.dismiss();
                sendError(statusCode);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any dialog still open, such as the cancel confirmation, is closed first so the
                // failure dialog is not stacked on top of it.
                if (previousDialog != null) {
                    previousDialog.dismiss();
                }
                failureDialog.show();
            }
        });
    }

    private void showSoftwareUpdateCancelDialog() {
        // The confirmation does not pause anything; the update keeps running while the dialog is
        // open.
        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(EMVDeviceUpdateActivity.this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_update));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_cancel));
        mCurrentDisplayDialog = builder.create();

        // Stop cancels the update in the card reader manager before reporting
        // SoftwareUpdateCancelled, which finishes the activity.
        builder.setPositiveButtonClickListener(getString(R.string.sdk_actvy_sw_upd_title_stop), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "showSoftwareUpdateCancelDialog stop button click");
                mCurrentDisplayDialog.dismiss();
                // Abort the software update process..
                PayPalHereSDK.getCardReaderManager().cancelSoftwareUpdate();
                sendError(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateCancelled);
            }
        });
        // Cancel only closes the confirmation, so the update continues and its status callbacks
        // keep updating the screen.
        builder.setNegativeButtonClickListener(getString(R.string.sdk_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "showSoftwareUpdateCancelDialog cancel button click");
                mCurrentDisplayDialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    private void showSoftwareUpdateLowbatteryDialog() {
        // Shown when the battery reply is below the threshold in onBatteryEvent; the update is
        // never started in that case.
        SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(EMVDeviceUpdateActivity.this);
        builder.setView(this);
        builder.setTitle(getString(R.string.sdk_actvy_sw_upd_title_failure));
        builder.setMessage(getString(R.string.sdk_actvy_sw_upd_msg_low_battery));
        builder.hideNegativeButton();
        mCurrentDisplayDialog = builder.create();
        // With the negative button hidden, OK is the only way out: it reports
        // SoftwareUpdateFailedLowBattery and finishes.
        builder.setPositiveButtonClickListener(getString(R.string.sdk_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logging.d(LOG_TAG, "SoftwareUpdateSuccessDialog positive button click");
                mCurrentDisplayDialog.dismiss();
                // Cancel and exit the actvity..
                sendError(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedLowBattery);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayDialog.show();
            }
        });
    }

    private void sendSuccess() {
        Logging.logSWUpdateInfoMessage("Software update was successful.");
        // The listener receives true, and finish runs whether or not a listener is set.
        if (mResponseListener != null) {
            mResponseListener.onSuccess(true);
        }
        finish();
    }

    private void sendError(ChipAndPinSoftwareUpdateStatus statusCode) {
        Logging.logSWUpdateErrorMessage("Software update failed with status : "+statusCode);
        // The status code is wrapped in a PPError for the listener, and finish always follows, so
        // every error path closes the activity.
        if (mResponseListener != null) {
            mResponseListener.onError(new PPError<ChipAndPinSoftwareUpdateStatus>(statusCode));
        }
        finish();
    }

    /**
     * INDETERMINATE selects the custom spinner bar and DEFAULT selects the determinate bar that
     * updateProgress fills.
     */
    private enum PROGRESS_BAR_TYPE {
        INDETERMINATE,
        DEFAULT
    }

    private void showTitleTextMessage(int resourceId) {
        // A resource id of zero or less leaves the current title unchanged.
        if (resourceId > 0) {
            mTitleTextView.setText(resourceId);
        }
    }

    private void showStepTextMessage(int currentStep, int totalSteps) {
        // Any non-positive step hides the text, which SoftwareUpdateBegin uses by passing -1
        // before any module count is known.
        if (currentStep <= 0) {
            mStepTextView.setVisibility(View.INVISIBLE);
        } else {
            String stepsFormat = getString(R.string.sdk_actvy_sw_upd_msg_step_in_progress);
            // The placeholders are replaced literally instead of with String.format; for step 2 of
            // 5, "$1d" becomes "2" and "$2d" becomes "5".
            String stepsMessage = stepsFormat.replace("$1d", String.valueOf(currentStep));
            stepsMessage = stepsMessage.replace("$2d", String.valueOf(totalSteps));
            mStepTextView.setVisibility(View.VISIBLE);
            mStepTextView.setText(stepsMessage);
        }
    }

    private void showDownloadStepTextMessage(int currentFile, int totalFile) {
        // Uses the same literal placeholder replacement as showStepTextMessage but with the
        // downloading string, and is always shown, even for zero counts.
        String stepsFormat = getString(R.string.sdk_actvy_sw_upd_msg_downloading);
        String stepsMessage = stepsFormat.replace("$1d", String.valueOf(currentFile));
        stepsMessage = stepsMessage.replace("$2d", String.valueOf(totalFile));
        mStepTextView.setVisibility(View.VISIBLE);
        mStepTextView.setText(stepsMessage);
    }

    private void showProgressbar(PROGRESS_BAR_TYPE progresBarType) {
        // Visibility is swapped only when the requested bar is currently INVISIBLE, so repeated
        // calls for the bar already shown do nothing.
        if (progresBarType == PROGRESS_BAR_TYPE.INDETERMINATE) {
            if (mCustomProgressbar.getVisibility() == View.INVISIBLE) {
                // Switch between progress bars...
                mDefaultProgressbar.setVisibility(View.INVISIBLE);
                mCustomProgressbar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDefaultProgressbar.getVisibility() == View.INVISIBLE) {
                mCustomProgressbar.setVisibility(View.INVISIBLE);
                mDefaultProgressbar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateProgress(int progress) {
        // Setting a percentage always brings the determinate bar forward; a 512 of 2048 byte
        // download gives 0.25 and shows 25.
        if (mDefaultProgressbar.getVisibility() != View.VISIBLE) {
            showProgressbar(PROGRESS_BAR_TYPE.DEFAULT);
        }
        mDefaultProgressbar.setProgress(progress);
    }

    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryEvents> statusCode) {
        // The event type is carried as the error code, and the battery level, when sent, arrives
        // as text in the detailed message.
        CardReaderBatteryEvents status = statusCode.getErrorCode();
        Logging.d(LOG_TAG, "onCardReaderEvent Event: " + status);
        int battLevel;

        switch (status){
            case ChargingBattery:
                // While charging, no level is parsed and the update starts at once.
                if (mBatteryLevelRequested) {
                    mBatteryLevelRequested = false;
                    PayPalHereSDK.getCardReaderManager().initiateSoftwareUpdate(mSelectedBluetoothDevice, new EMVDeviceUpdateActivity.ReaderUpdateHandler());
                }
                break;
            case OnBattery:
            case ChargedBattery :
            case LowBattery:
                if (mBatteryLevelRequested) {
                    mBatteryLevelRequested = false;
                    // The detailed message must be a decimal integer here, because
                    // Integer.parseInt throws on anything else.
                    battLevel = Integer.parseInt(statusCode.getDetailedMessage());
                    // A level of 20 or more starts the update; 19 or less shows the low battery
                    // dialog instead.
                    if (20 <= battLevel) {
                        PayPalHereSDK.getCardReaderManager().initiateSoftwareUpdate(mSelectedBluetoothDevice, new EMVDeviceUpdateActivity.ReaderUpdateHandler());
                    } else {
                        // Not enough battery in the terminal. Show warning..
                        showSoftwareUpdateLowbatteryDialog();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the update's callbacks in three stages: onInitiated once at the start,
     * onStatusUpdated for each intermediate status, and onCompleted for the final result. Each
     * stage drives both the screen and the reader display.
     */
    private class ReaderUpdateHandler implements ChipAndPinStatusUpdateHandler<CardReaderManager.ChipAndPinStatusResponse, PPError<ChipAndPinSoftwareUpdateStatus>> {

        @Override
        public void onInitiated(ChipAndPinStatusResponse response,
                PPError<ChipAndPinSoftwareUpdateStatus> error) {
            Logging.d(LOG_TAG, "ReaderUpdateHandler:onInitiated IN");
            // Only the reader display changes here; the phone screen keeps its layout until the
            // first status update.
            showProgressMessageOnReader(R.string.sdk_reader_sw_update_preparing);
        }

        @Override
        public void onStatusUpdated(ChipAndPinStatusResponse response,
                PPError<ChipAndPinSoftwareUpdateStatus> error) {
            // The status travels as the PPError's error code, and the two detail fields carry
            // numbers or module names that depend on the status.
            ChipAndPinSoftwareUpdateStatus status = error.getErrorCode();
            String message = "";
            Logging.d(LOG_TAG, "ReaderUpdateHandler:onStatusUpdated: status: " + status.name());

            switch (status) {
                case SoftwareUpdateBegin:
                    // Show progress indefinitely..
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_preparing);
                    showStepTextMessage(-1, -1 );
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);
                    message = error.getDetailedMessage();
                    if ((message!= null) && (message.length() > 0)) {
                        mTotalSteps = Integer.valueOf(message);
                    }
                    reportPreInstall(error.getDetailErrorCode());
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_preparing);
                    break;
                case ProgressOfCurrentFileDownload:
                    // For this status the detail error code holds the bytes received and the
                    // detailed message holds the file's total bytes; both must parse as integers.
                    int currentBytes = Integer.parseInt(error.getDetailErrorCode());
                    int totalBytes = Integer.parseInt(error.getDetailedMessage());
                    double updateProgress = ((double) currentBytes / totalBytes);
                    updateProgress((int) (updateProgress*100));
                    break;
                case InstallOfCurrentStepComplete:
                    // Individual step is complete...
                    reportCompletedInstall(error.getDetailErrorCode());
                    break;
                case InstallOfNewModuleBegin:
                    message = error.getDetailErrorCode();
                    // Empty or null fields keep the previous step counts, so only values that are
                    // actually sent overwrite mCurrentStep and mTotalSteps.
                    if (message!= null && message.length() > 0) {
                        mCurrentStep = Integer.valueOf(message);
                    }

                    // Update the total steps if they are provided..
                    message = error.getDetailedMessage();
                    if (message!= null && message.length() > 0) {
                        mTotalSteps = Integer.valueOf(message);
                    }
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_installing);
                    showStepTextMessage(mCurrentStep, mTotalSteps);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_installing);
                    break;
                case InstallInProgress:
                    message = error.getDetailErrorCode();
                    // Missing fields default to 0; for example current 3 and total 4 give 0.75,
                    // shown as 75.
                    int current = 0;
                    if (message!= null && message.length() > 0) {
                        current = Integer.valueOf(message);
                    }

                    message = error.getDetailedMessage();
                    int total = 0;
                    if (message!= null && message.length() > 0) {
                        total = Integer.valueOf(message);
                    }

                    double progress = ((double)(current))/((double)(total));
                    updateProgress((int) (progress*100));
                    break;
                case EndDownloadingFile:
                    // Progress is complete
                    updateProgress(100);
                    break;
                // Key injection has no numeric progress, so the spinner replaces the determinate
                // bar.
                case KeyInjectionInProgress:
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_initializing);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesRKI);
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_initializing);
                    break;
                case RestartingTerminal:
                    showTitleTextMessage(R.string.sdk_actvy_sw_upd_title_rebooting);
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesReboot);
                    // The step text reuses the counts from the last module that began installing.
                    showStepTextMessage(mCurrentStep, mTotalSteps);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_restarting);
                    break;
                case SoftwareUpdateFailedWithCause:
                    // The detail error code names the failing module, so tracking can tell which
                    // part failed.
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
                    reportFailedInstall(error.getDetailErrorCode());
                    break;
                case SoftwareUpdateFailedUnknownError:
                    // TODO: Do we need to send the interim error as a track event..?
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedUnknownError);
                    break;
                case KeyInjectionFailedWithCause:
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedWithCause);
                    // Passing the RKI marker makes reportFailedInstall log the key-injection
                    // failure page.
                    reportFailedInstall(RKI); // This is the module that is failing..
                    break;
                case KeyInjectionFailedUnknownError:
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedUnknownError);
                    reportFailedInstall(RKI); // This is the module that is failing..
                    break;
                case DownloadInProgress:
                    // Here the two fields are file counts, not byte counts; for example 1 and 3
                    // produce the downloading text for file 1 of 3.
                    message = error.getDetailErrorCode();
                    int currentDownloading = 0;
                    if (message!= null && message.length() > 0) {
                        currentDownloading = Integer.valueOf(message);
                    }

                    message = error.getDetailedMessage();
                    int totalFileToDownload = 0;
                    if (message!= null && message.length() > 0) {
                        totalFileToDownload = Integer.valueOf(message);
                    }

                    showDownloadStepTextMessage(currentDownloading, totalFileToDownload);
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesDownloading);
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_downloading);
                    break;
                // Only the spinner and the reader message change; the title and step text keep
                // their last values.
                case FetchingTerminalKeys:
                    showProgressbar(PROGRESS_BAR_TYPE.INDETERMINATE);
                    showProgressMessageOnReader(R.string.sdk_reader_sw_update_initializing);
                    break;
                case UpdatedAndReady:
                    // An intermediate UpdatedAndReady also opens the success dialog, in the same
                    // way as the final callback.
                    showSoftwareUpdateSuccessDialog();
                    break;
            }
        }

        @Override
        public void onCompleted(ChipAndPinStatusResponse response,
                PPError<ChipAndPinSoftwareUpdateStatus> result) {
            // Only these five statuses get handled; any other final status leaves the current
            // screen as it is.
            ChipAndPinSoftwareUpdateStatus status = result.getErrorCode();
            Logging.d(LOG_TAG, "ReaderUpdateHandler:onCompleted: status: " + status.name());

            switch (status) {
                // Besides the phone dialog, the reader display is set back to its idle message.
                case UpdatedAndReady:
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesComplete);
                    showSoftwareUpdateSuccessDialog();
                    showSoftwareUpdateCompletedMessageOnReader();
                    break;
                case SoftwareUpdateFailedWithCause:
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
                    showSoftwareUpdateFailureMessageOnReader();
                    break;
                case SoftwareUpdateFailedUnknownError:
                    // TODO: Do we need to send the interim error as a track event..?
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedUnknownError);
                    showSoftwareUpdateFailureMessageOnReader();
                    break;
                case KeyInjectionFailedWithCause:
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedWithCause);
                    showSoftwareUpdateFailureMessageOnReader();
                    break;
                case KeyInjectionFailedUnknownError:
                    reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
                    showSoftwareUpdateFailureDialog(ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedUnknownError);
                    showSoftwareUpdateFailureMessageOnReader();
                    break;
            }
        }
    }

    private void showProgressMessageOnReader(int textResourceId) {
        // Both a reader dialog manager (which exists only for readers with a display) and a
        // positive resource id are needed, otherwise nothing is sent to the reader.
        if ((mReaderDialogManager != null) && (textResourceId > 0)) {
            mReaderDialogManager.showSoftwareUpdateDialogOnReader(EMVDeviceUpdateActivity.this, textResourceId);
        }
    }

    private void showSoftwareUpdateFailureMessageOnReader() {
        // Shows the failure text on the reader; the phone's failure dialog is opened separately by
        // the caller.
        showProgressMessageOnReader(R.string.sdk_reader_sw_update_failed);
    }

    private void showSoftwareUpdateCompletedMessageOnReader() {
        // Completion sets the reader to its idle message, not to a success message.
        showProgressMessageOnReader(R.string.sdk_reader_idle);
    }

    private void reportPreInstall(String pendingInstalls) {
        // A null list logs nothing. The flags are combined into exactly one "requires" page, plus
        // a separate uninitialized page when keys are pending.
        if (pendingInstalls != null) {
            boolean hasKeysToInstall = false;
            boolean hasMPIToInstall = false;
            boolean hasConfigToInstall = false;
            boolean hasOSToInstall = false;

            // Each comma-separated entry is checked on its own; for "MPI,CONFIG" the MPI and
            // config flags are set and UpdatesRequireMPIConfig is logged.
            String[] requiredInstalls = pendingInstalls.split(",");
            for (int i = 0; i < requiredInstalls.length; ++i) {
                // The RKI test is separate from the MPI/CONFIG/other chain below, so an "RKI"
                // entry also sets the OS flag; an input of "RKI" alone logs the uninitialized page
                // and UpdatesRequireOnlyOS.
                if (requiredInstalls[i].toUpperCase().contains(RKI)) {
                    hasKeysToInstall = true;
                }
                if (requiredInstalls[i].toUpperCase().contains(MPI)) {
                    hasMPIToInstall = true;
                }else if (requiredInstalls[i].toUpperCase().contains(CONFIG)) {
                    hasConfigToInstall = true;
                }else {
                    // Anything that isn't MPI or CONFIG is counted as an OS install.
                    hasOSToInstall = true;
                }
            }

            if (hasKeysToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesCardReaderUninitialized);
            }
            // Combinations are tested from largest to smallest, so only the most specific matching
            // page is logged.
            if (hasConfigToInstall && hasMPIToInstall && hasOSToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOSMPIConfig);
            } else if (hasConfigToInstall && hasMPIToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireMPIConfig);
            } else if (hasConfigToInstall && hasOSToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOSConfig);
            } else if (hasOSToInstall && hasMPIToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOSMPI);
            } else if (hasConfigToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOnlyConfig);
            } else if (hasMPIToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOnlyMPI);
            } else if (hasOSToInstall) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRequireOnlyOS);
            }
        }
    }

    private void reportCompletedInstall(String completedInstall) {
        // A null name logs nothing. Any name that does not contain MPI or CONFIG is counted as an
        // OS install.
        if (completedInstall != null) {
            if (completedInstall.toUpperCase().contains(MPI)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesMPI);
            }
            else if (completedInstall.toUpperCase().contains(CONFIG)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesConfig);
            }
            else {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesOS);
            }
        }
    }

    private void reportFailedInstall(String failedInstall) {
        // Without a module name only the generic failed page is logged.
        if (failedInstall == null) {
            reportPageView(TrackingPages.SoftwareUpdate.UpdatesFailed);
        } else {
            // Matching is in the order MPI, CONFIG, then RKI, so a name containing both MPI and
            // RKI is logged as an MPI failure.
            if (failedInstall.toUpperCase().contains(MPI)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesMPIFailed);
            } else if (failedInstall.toUpperCase().contains(CONFIG)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesConfigFailed);
            } else if (failedInstall.toUpperCase().contains(RKI)) {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesRKIFailed);
            } else {
                reportPageView(TrackingPages.SoftwareUpdate.UpdatesOSFailed);
            }
        }
    }

    private void reportPageView(PageImpl page) {
        // Every page view in this activity passes through here to the SDK's tracking service.
        SDKCore.getTrackingService().logPageView(page);
    }
}
