package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;

/**
 * Class responsible for the creation and display of all the alert dialogs.
 * The dialogs are created by using SDKDialogBuilderWithTwoButtons, SDKDialogBuilderWithNoButtonsAndProgressBar
 * or AlertDialog.Builder.
 * User click actions for each view are handled by the listeners set to the buttons.
 */
public class SDKUIAlertDialogPresenter {
    /**
     * Tag for the debug logs this presenter writes.
     */
    private static final String LOG_TAG = SDKUIAlertDialogPresenter.class.getSimpleName();

    /**
     * Created lazily on first access and shared afterwards. All callers therefore share the single
     * current-dialog slot below.
     */
    private static SDKUIAlertDialogPresenter mInstance = null;

    /**
     * The only dialog this presenter tracks. Every show method calls closeDialog() before it
     * replaces this field, so at most one tracked dialog is open at a time.
     */
    private AlertDialog mCurrentDisplayingDialog = null;

    private SDKUIAlertDialogPresenter() { }

    /**
     * retrieve the instance of this class
     * @return SDKUIAlertDialogPresenter instance.
     */
    public static SDKUIAlertDialogPresenter getDialogPresenter() {
        // Lazy creation. The first call builds the instance and later calls return the same one.
        if (mInstance == null) {
            mInstance = new SDKUIAlertDialogPresenter();
        }
        return mInstance;
    }

    /**
     * Method to close the displaying alert dialogs
     */
    public void closeDialog() {
        // Dismisses and forgets the dialog while it is showing. Otherwise a dismiss is posted to the
        // main thread, so a dialog whose show is still pending goes away after it appears. The
        // field keeps its reference until the next show overwrites it.
        if (mCurrentDisplayingDialog != null && mCurrentDisplayingDialog.isShowing()) {
            mCurrentDisplayingDialog.dismiss();
            mCurrentDisplayingDialog = null;
        } else if (mCurrentDisplayingDialog != null) {
            final AlertDialog pendingDialog = mCurrentDisplayingDialog;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pendingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Displays a two choice alert dialog based on the params provided. If titleResourceId/messageResourceId <=0,
     * then we hide it from the view.
     * @param activity activity
     * @param titleStringId string resource id of the dialog title ( should be > 0)
     * @param messageStringId string resource id of the dialog message
     * @param positiveButtonStringId string resource id of the positive button
     * @param negativeButtonStringId string resource id of the negative button
     * @param dialogCallback callback listener to the buttons actions
     */
    public void showAlertDialog(Activity activity, int titleStringId, int messageStringId, int positiveButtonStringId, int negativeButtonStringId, final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogCallback) {
        // A resource id of 0 or below leaves the text null, and null makes the next overload hide
        // the title or message.
        String title = null, message = null;
        if (titleStringId > 0) {
            title = activity.getString(titleStringId);
        }
        if (messageStringId > 0) {
            message = activity.getString(messageStringId);
        }

        showAlertDialog(activity, title, message, positiveButtonStringId, negativeButtonStringId, dialogCallback);
    }

    /**
     * Displays a two choice alert dialog based on the params provided. If titleResourceId/messageResourceId <=0,
     * then we hide it from the view.
     * @param activity activity
     * @param titleStringId string resource id of the dialog title ( should be > 0)
     * @param messageStringId string resource id of the dialog message
     * @param positiveButtonStringId string resource id of the positive button
     * @param negativeButtonStringId string resource id of the negative button
     * @param imageId image resource id to be displayed in dialog
     * @param dialogCallback callback listener to the buttons actions
     */
    public void showAlertDialogWithImage(Activity activity, int titleStringId, int messageStringId, int positiveButtonStringId, int negativeButtonStringId, int imageId, final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogCallback) {
        String title = null, message = null;
        Drawable image = null;

        if (titleStringId > 0) {
            title = activity.getString(titleStringId);
        }
        if (messageStringId > 0) {
            message = activity.getString(messageStringId);
        }
        // An image id of 0 or below leaves the image null, which hides the image view.
        if (imageId > 0){
            image = activity.getResources().getDrawable(imageId);
        }

        showAlertDialogWithImage(activity, title, message, positiveButtonStringId, negativeButtonStringId, image, dialogCallback);
    }

    /**
     * Displays a two choice alert dialog based on the params provided. If title/message is null,
     * then we hide it from the view.
     * @param activity activity
     * @param title title of the dialog
     * @param message message text of dialog
     * @param positiveButtonStringId string resource id of the positive button
     * @param negativeButtonStringId string resource id of the negative button
     * @param dialogCallback callback listener to the buttons actions
     */
    public void showAlertDialog(Activity activity, String title, String message, int positiveButtonStringId, int negativeButtonStringId, final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogCallback) {
        // A button id of 0 or below leaves its text null, and a null text hides that button.
        String posButton = null, negButton = null;
        if (positiveButtonStringId > 0) {
            posButton = activity.getString(positiveButtonStringId);
        }
        if (negativeButtonStringId > 0) {
            negButton = activity.getString(negativeButtonStringId);
        }
        showAlertDialog(activity, title, message, posButton, negButton, null, dialogCallback);
    }

    /**
     * Displays a two choice alert dialog based on the params provided. If title/message/button text/image
     * is null, then we hide it from the view.
     * @param activity activity
     * @param title title of the dialog
     * @param message message text of dialog
     * @param positiveButtonText string text of the positive button
     * @param negativeButtonText string text of the negative button
     * @param image image to be displayed in dialog
     * @param dialogCallback callback listener to the buttons actions
     */
    public void showAlertDialog(Activity activity, String title, String message, String positiveButtonText, String negativeButtonText, Drawable image, final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogCallback) {
        Logging.d(LOG_TAG, "showAlertDialog IN");

        // if a dialog is currently in display, close it
        closeDialog();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.SDKTheme_AlertDialog);
        final SDKDialogBuilderWithTwoButtons sdkDialogBuilderWithTwoButtons = new SDKDialogBuilderWithTwoButtons(contextThemeWrapper);
        sdkDialogBuilderWithTwoButtons.setView(activity);

        if (title != null) {
            sdkDialogBuilderWithTwoButtons.setTitle(title);
        }
        else {
            sdkDialogBuilderWithTwoButtons.hideTitle();
        }

        if (message != null) {
            sdkDialogBuilderWithTwoButtons.setMessage(message);
        }
        else {
            sdkDialogBuilderWithTwoButtons.hideMessage();
        }

        // Cancelable only when a callback exists and opts in. The default adapter returns false,
        // so dialogs cannot be cancelled unless isCancelable() is overridden.
        boolean isCancelable = dialogCallback != null && dialogCallback.isCancelable();
        sdkDialogBuilderWithTwoButtons.setCancelable(isCancelable);

        if(positiveButtonText != null) {
            sdkDialogBuilderWithTwoButtons.setPositiveButtonClickListener(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the callback runs, so a callback that opens
                    // the next dialog does not find this one still showing.
                    mCurrentDisplayingDialog.dismiss();
                    mCurrentDisplayingDialog = null;
                    if (dialogCallback != null) {
                        dialogCallback.onPositiveButtonClick();
                    }
                }
            });
        }
        else {
            sdkDialogBuilderWithTwoButtons.hidePositiveButton();
        }

        if(negativeButtonText != null) {
            sdkDialogBuilderWithTwoButtons.setNegativeButtonClickListener(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentDisplayingDialog.dismiss();
                    mCurrentDisplayingDialog = null;
                    if (dialogCallback != null) {
                        dialogCallback.onNegativeButtonClick();
                    }
                }
            });
        }
        else {
            sdkDialogBuilderWithTwoButtons.hideNegativeButton();
        }

        if (image != null) {
            sdkDialogBuilderWithTwoButtons.setmImageView(image);
        } else {
            sdkDialogBuilderWithTwoButtons.hideImage();
        }

        // Guarded by isCancelable, which is true only for a non-null callback, so dialogCallback
        // cannot be null inside onCancel.
        if (isCancelable) {
            sdkDialogBuilderWithTwoButtons.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogCallback.onCancelled();
                }
            });
        }

        // Built on the calling thread, while only show() is posted to the UI thread below. The
        // field is set before the post, so the Runnable shows this dialog.
        mCurrentDisplayingDialog = sdkDialogBuilderWithTwoButtons.create();

        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so callers
        // may use any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayingDialog.show();
            }
        });
    }

    /**
     * Displays a non-cancelable alert dialog with a progress bar. If titleResourceId/messageResourceId <=0,
     * then it is left out.
     * @param activity activity
     * @param titleStringResId string resource id of the dialog title ( should be > 0)
     * @param messageStringResId string resource id of the dialog message
     * @param showProgressBar show the progress bar
     */
    public void showAlertDialogWithProgressbar(Activity activity, int titleStringResId, int messageStringResId, boolean showProgressBar) {
        Logging.d(LOG_TAG, "showAlertDialogWithProgressbar IN");
        // Starts from "" instead of null, because the String overload skips title or message only
        // when StringUtil.isNotEmpty fails. An id of 0 or below therefore leaves that part out.
        String title = "", message = "";
        if (titleStringResId > 0) {
            title = activity.getString(titleStringResId);
        }
        if (messageStringResId > 0) {
            message = activity.getString(messageStringResId);
        }

        showAlertDialogWithProgressbar(activity, title, message, showProgressBar);
    }

    /**
     * @param activity activity
     * @param title title of the dialog
     * @param message message text of dialog
     * @param positiveButtonStringId string resource id of the positive button
     * @param negativeButtonStringId string resource id of the negative button
     * @param image image to be displayed in dialog
     * @param dialogCallback callback listener to the buttons actions
     */
    public void showAlertDialogWithImage(Activity activity, String title, String message, int positiveButtonStringId, int negativeButtonStringId, Drawable image, final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogCallback) {
        String posButton = null, negButton = null;
        if (positiveButtonStringId > 0) {
            posButton = activity.getString(positiveButtonStringId);
        }
        if (negativeButtonStringId > 0) {
            negButton = activity.getString(negativeButtonStringId);
        }

        showAlertDialog(activity, title, message, posButton, negButton, image, dialogCallback);
    }

    /**
     * Displays a non-cancelable alert dialog with a progress bar. An empty title/message is left out.
     * @param activity activity
     * @param title string text of the dialog title
     * @param message string text of the dialog message
     * @param showProgressBar show the progress bar
     */
    public void showAlertDialogWithProgressbar(Activity activity, String title, String message, boolean showProgressBar) {
        Logging.d(LOG_TAG, "showAlertDialogWithProgressbar IN");

        // if a dialog is currently in display, close it
        closeDialog();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.SDKTheme_AlertDialog);
        SDKDialogBuilderWithNoButtonsAndProgressBar sdkdialogBuilderWithNoButtonsAndProgressBar = new SDKDialogBuilderWithNoButtonsAndProgressBar(contextThemeWrapper);
        sdkdialogBuilderWithNoButtonsAndProgressBar.setView(activity);

        // Empty or missing text is not set on the builder, so that part stays out of the dialog.
        if (StringUtil.isNotEmpty(title)) {
            sdkdialogBuilderWithNoButtonsAndProgressBar.setTitle(title);
        }

        if (StringUtil.isNotEmpty(message)) {
            sdkdialogBuilderWithNoButtonsAndProgressBar.setMessage(message);
        }
        sdkdialogBuilderWithNoButtonsAndProgressBar.setProgressBarVisibility(showProgressBar);
        // Progress dialogs have no buttons and cannot be cancelled. They go away only through
        // closeDialog() or the next show call.
        sdkdialogBuilderWithNoButtonsAndProgressBar.setCancelable(false);

        mCurrentDisplayingDialog = sdkdialogBuilderWithNoButtonsAndProgressBar.create();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayingDialog.show();
            }
        });
    }

    /**
     * Displays a non-cancelable alert dialog with a progress bar and the ability to specify
     * custom text sizes.
     * @param activity activity
     * @param titleStringResId string resource id of the dialog title
     * @param messageStringResId string resource id of the dialog message
     * @param titleTextSize size of the dialog title text
     * @param messageTextSize size of the dialog message text
     * @param showProgressBar show the progress bar
     */
    public void showAlertDialogWithCustomTitleAndMessageTextSize(Activity activity, int titleStringResId, int messageStringResId, int titleTextSize, int messageTextSize, boolean showProgressBar) {
        Logging.d(LOG_TAG, "showAlertDialogWithProgressbar IN");

        // if a dialog is currently in display, close it
        closeDialog();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.SDKTheme_AlertDialog);
        // The custom text sizes go to the builder's constructor. The title and message are still
        // skipped when their id is 0 or below.
        SDKDialogBuilderWithNoButtonsAndProgressBar sdkdialogBuilderWithNoButtonsAndProgressBar = new SDKDialogBuilderWithNoButtonsAndProgressBar(contextThemeWrapper, titleTextSize, messageTextSize);
        sdkdialogBuilderWithNoButtonsAndProgressBar.setView(activity);

        if (titleStringResId > 0) {
            sdkdialogBuilderWithNoButtonsAndProgressBar.setTitle(activity.getString(titleStringResId));
        }
        if (messageStringResId > 0) {
            sdkdialogBuilderWithNoButtonsAndProgressBar.setMessage(activity.getString(messageStringResId));
        }
        sdkdialogBuilderWithNoButtonsAndProgressBar.setProgressBarVisibility(showProgressBar);
        sdkdialogBuilderWithNoButtonsAndProgressBar.setCancelable(false);

        mCurrentDisplayingDialog = sdkdialogBuilderWithNoButtonsAndProgressBar.create();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayingDialog.show();
            }
        });
    }

    /**
     * Displays a list of choices as part of an alert dialog
     * @param activity activity
     * @param titleStringResId string resource id of the dialog title
     * @param listAdapter the array adapter providing the list data
     * @param dialogCallback callback listener to handle the user selection
     */
    public void showAlertDialogWithOptions(Activity activity, int titleStringResId, ArrayAdapter<String> listAdapter, final SDKUIAlertDialogPresenter.SDKDialogListenerAdapter dialogCallback) {
        Logging.d(LOG_TAG, "showAlertDialogWithOptions IN");
        // if a dialog is currently in display, close it
        closeDialog();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.SDKTheme_AlertDialog);
        AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder (contextThemeWrapper);
        if (titleStringResId > 0) {
            alertDialogBuilder.setTitle(activity.getString(titleStringResId));
        }

        alertDialogBuilder.setCancelable(false);

        // The item passed to onOptionSelected is the clicked position in listAdapter. The dialog
        // is dismissed before the callback runs.
        alertDialogBuilder.setAdapter(listAdapter,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int item) {
                    mCurrentDisplayingDialog.dismiss();
                    if (dialogCallback != null) {
                        dialogCallback.onOptionSelected(item);
                    }
                }
            });
        mCurrentDisplayingDialog = alertDialogBuilder.create();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayingDialog.show();
            }
        });
    }

    /**
     * Displays a non-cancelable alert dialog with the amount as title and the progress bar hidden.
     *
     * @param activity activity
     * @param isAmountNegative If true, makes giving amount negative
     * @param amount amount to be charged
     * @param mainMessage message string resource id
     */
    public void showAlertDialogWithAmountTitle(Activity activity, boolean isAmountNegative, BigDecimal amount, int mainMessage) {
        Logging.d(LOG_TAG, "[EMV] Enter Pin");
        closeDialog();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.SDKTheme_AlertDialog);
        SDKDialogBuilderWithNoButtonsAndProgressBar sdkdialogBuilderWithNoButtonsAndProgressBar = new SDKDialogBuilderWithNoButtonsAndProgressBar(contextThemeWrapper);
        sdkdialogBuilderWithNoButtonsAndProgressBar.setView(activity);
        // The active merchant's currency symbol comes first, directly followed by the formatted
        // amount. The merchant manager must already have an active merchant with a currency.
        String price = CurrencyUtil.getCurrencySymbol(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency().getCurrencyCode())
            + BigDecimalUtils.formatAsString(amount);
        // The "- " goes in front of the symbol. For example, symbol "$" and formatted amount
        // "5.00" give "- $5.00".
        price = isAmountNegative ? "- " + price : price;
        sdkdialogBuilderWithNoButtonsAndProgressBar.setTitle(price);
        sdkdialogBuilderWithNoButtonsAndProgressBar.setCancelable(false);
        // mainMessage must be a valid string resource id. Unlike the other methods, there is no
        // check for 0 or below here.
        sdkdialogBuilderWithNoButtonsAndProgressBar.setMessage(activity.getString(mainMessage));
        sdkdialogBuilderWithNoButtonsAndProgressBar.setProgressBarVisibility(false);
        sdkdialogBuilderWithNoButtonsAndProgressBar.setCancelable(false);

        mCurrentDisplayingDialog = sdkdialogBuilderWithNoButtonsAndProgressBar.create();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayingDialog.show();
            }
        });
    }

    /**
     * Callbacks for a presenter dialog. Button clicks, list selection and cancel each map to one
     * method, and isCancelable decides whether back or outside touches can cancel.
     */
    public static interface ISDKDialogListener {
        public void onPositiveButtonClick();
        public void onNegativeButtonClick();
        public void onOptionSelected(int option);
        public boolean isCancelable();
        public void onCancelled();
    }

    /**
     * No-op defaults, so callers override only the events they need. isCancelable returns false,
     * so dialogs are non-cancelable by default.
     */
    public static class SDKDialogListenerAdapter implements ISDKDialogListener {

        public void onPositiveButtonClick() {}

        public void onNegativeButtonClick() {}

        public void onOptionSelected(int option) {}

        public boolean isCancelable() {
            return false;
        }
        public void onCancelled() {}

    }
}
