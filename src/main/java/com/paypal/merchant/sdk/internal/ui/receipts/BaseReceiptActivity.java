/*
 * Provides the shared base for receipt screens. It sets the window and orientation, loads parallel
 * country code and name lists from a resource, and finishes with one of two result codes. The
 * presenter calls showProgressDialog before a send and cancelProgressDialog after it. On failure
 * the presenter shows an error toast and the screen stays open; on success or abort it finishes.
 */
package com.paypal.merchant.sdk.internal.ui.receipts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.ui.dialogs.SDKDialogBuilderWithNoButtonsAndProgressBar;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.ArrayList;

public abstract class BaseReceiptActivity extends SDKTransactionActivity {

    private static final String LOG_TAG = BaseReceiptActivity.class.getSimpleName();

    protected AlertDialog mProgressDialog;

    /**
     * Falls back to true when the controller supplies no receipt screen options.
     */
    protected Boolean mIsFullScreen;

    /**
     * Filled in step with mCountryCodes, so the same index in both lists refers to the same
     * country.
     */
    protected ArrayList<String> mCountryNames;

    public ArrayList<String> mCountryCodes;

    /**
     * Intent extra key for passing buyer info to a receipt screen.
     */
    public static final String BUYER_INFO_EXTRA = "buyerinfo";

    @Override
    public void initComponents() {
        super.initComponents();
        // Android accepts window features only before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SDKReceiptScreenOptions receiptScreenOptions = mTransactionSession.getTransactionController().getReceiptScreenOptions();
        if (receiptScreenOptions != null) {
            mIsFullScreen = receiptScreenOptions.isSubsequentScreensAsFullScreens();
        } else {
            mIsFullScreen = true;
        }

        // The resource flag picks sensor portrait when set and sensor landscape otherwise, so the
        // screen can still flip within the chosen orientation.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        initializeCountryCodes();
    }

    @Override
    public boolean isOnReceiptScreen() {
        // Every receipt activity reports that it is on the receipt screen.
        return true;
    }

    protected void showProgressDialog() {
        Logging.d(LOG_TAG, "showProgressDialog IN");
        int titleId = R.string.sdk_dlg_title_receipt_sending;
        SDKDialogBuilderWithNoButtonsAndProgressBar builder = new SDKDialogBuilderWithNoButtonsAndProgressBar(this);
        builder.setView(this);
        if(titleId > 0) {
            builder.setTitle(getString(titleId));
        }
        builder.setProgressBarVisibility(true);
        builder.setCancelable(false);
        builder.setCancelable(false);
        // The field is assigned before show() is posted through runOnUiThread. This lets the
        // method be called from a callback thread, and lets cancelProgressDialog find the dialog.
        mProgressDialog = builder.create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
    }

    protected void cancelProgressDialog() {
        // Requires that showProgressDialog has run first; otherwise mProgressDialog is null.
        mProgressDialog.dismiss();
    }

    public void finishNoReceiptSent() {
        // The caller tells the outcomes apart by result code: 6003 here when no receipt was sent,
        // and 6006 in finishReceiptSent.
        setResult(6003);
        finish();
    }

    public void finishReceiptSent() {
        setResult(6006);
        finish();
    }

    /**
     * The int is a string resource id, matching the resource overload of Toast.makeText.
     */
    public void showErrorToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showSendErrorToast() {
        this.showErrorToast(R.string.sdk_dlg_msg_receipt_error);
    }

    public void hideKeyboard(EditText edittext) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // A null field does nothing, so callers need not check for one.
        if (edittext != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    edittext.getWindowToken(), 0);
        }
    }

    private void initializeCountryCodes() {
        mCountryCodes = new ArrayList<String>();
        mCountryNames = new ArrayList<String>();
        String[] cList = getResources().getStringArray(R.array.sms_country_list);

        // Each entry is split on commas into code and name. For example, "A,B" adds A to the codes
        // and B to the names. An entry with no comma throws ArrayIndexOutOfBoundsException, and
        // any parts after the second are ignored.
        for(String cCode:cList) {
            String codee[] = cCode.split(",");
            mCountryCodes.add(codee[0]);
            mCountryNames.add(codee[1]);
        }
    }
}
