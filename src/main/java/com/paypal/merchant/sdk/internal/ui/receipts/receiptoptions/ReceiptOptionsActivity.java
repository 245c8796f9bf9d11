/*
 * Shows the end-of-transaction screen with the outcome, the amount, email and text receipt
 * buttons, any merchant-defined buttons and a final no-receipt button. The activity builds views
 * and exposes setters, while ReceiptOptionsPresenter, created in initComponents, decides what to
 * show and handles the clicks passed on by the listener classes. When a receipt address is needed,
 * the activity opens SendReceiptActivity for a result and hands the returned result code back to
 * the presenter, which ends the flow. The back key is ignored here.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.internal.ui.SDKUIFactory;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptActivity;
import com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt.SendReceiptActivity;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * This is the base activity for the Order/Payment Complete receipt screens
 * that shows both a Email and Text receipt option along with any custom buttons defined by the merchant
 */
public class ReceiptOptionsActivity extends BaseReceiptActivity {

    protected static final String LOG_TAG = ReceiptOptionsActivity.class.getSimpleName();

    /**
     * These are looked up in initLayout, and every setter below assumes initLayout has already
     * run; before that they are still null.
     */
    private TextView mActionBarTitle;
    private ImageView mIcon;
    private TextView mStatus;
    private TextView mMessage;
    private TextView mTextButton;
    private TextView mEmailButton;
    private ImageView mEditEmailButton;
    private ImageView mEditTextButton;

    /**
     * Created in initComponents and used by all click listeners, the no-receipt callback and
     * onActivityResult.
     */
    private ReceiptOptionsPresenter mPresenter;

    @Override
    public void initComponents() {
        // Runs the base setup first, then builds the presenter from the inherited transaction
        // controller and links the two through the factory.
        super.initComponents();

        mPresenter = new ReceiptOptionsPresenter(this, mSDKUITransactionController);
        SDKUIFactory.hookupActivityAndPresenter(this, mPresenter);

    }

    @Override
    public void initLayout() {

        // portrait_only is a boolean resource, so the orientation can differ by device
        // configuration; the sensor variants still allow the 180-degree flip.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // first inflate the layout into the screen's content view.
        setContentView(R.layout.sdk_receipt_options_screen_template);

        // The template holds the action bar and an empty ScrollView; the receipt options body is
        // inflated separately and placed inside it.
        ScrollView scroller = (ScrollView) this.findViewById(R.id.content);

        View inflatedView = getLayoutInflater().inflate(R.layout.sdk_activity_receipt_options, null);
        scroller.addView(inflatedView);

        // These lookups run after addView so that they search both the template and the inflated
        // body.
        mActionBarTitle = (TextView) this.findViewById(R.id.ab_title);
        mIcon = (ImageView) this.findViewById(R.id.ab_status);
        mStatus = (TextView) this.findViewById(R.id.payment_complete_title);
        mMessage = (TextView) this.findViewById(R.id.payment_complete_msg);

        mEmailButton = (TextView) this.findViewById(R.id.id_email_button);
        mEmailButton.setOnClickListener(new EmailButtonClickListener());

        mTextButton = (TextView) this.findViewById(R.id.id_text_button);
        mTextButton.setOnClickListener(new TextButtonClickListener());

        mEditEmailButton = (ImageView) this.findViewById(R.id.id_change_receipt_email);
        mEditEmailButton.setOnClickListener(new ChangeEmailButtonClickListener());

        mEditTextButton = (ImageView) this.findViewById(R.id.id_change_receipt_text);
        mEditTextButton.setOnClickListener(new ChangeTextButtonClickListener());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.d(LOG_TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // The presenter acts on resultCode only.
        mPresenter.handleActivityResult(requestCode, resultCode);
    }

    public void setActionBarTitle(String title) {
        mActionBarTitle.setText(title);
    }

    public void setPaymentCompleteTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_payment_complete));
    }

    /**
     * Failure-style outcomes also swap the status icon to the declined drawable; the complete and
     * refund-success setters leave the layout's icon as it is.
     */
    public void setPaymentFailedTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_payment_failed));
        setFailedStatus();
    }

    public void setPaymentDeclineTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_payment_declined));
        setFailedStatus();
    }

    /**
     * Cancellation is the only outcome that also replaces the message text.
     */
    public void setPaymentCancelledTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_transaction_cancelled));
        setMessage(getString(R.string.sdk_actvy_receipt_trxn_cancelled_msg_ask_customer));
        setFailedStatus();
    }

    public void setRefundSuccessTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_refund_success));
    }

    public void setRefundFailureTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_refund_failure));
        setFailedStatus();
    }

    /**
     * This private overload takes a String, so calls with a String pick it over
     * Activity.setTitle(CharSequence); it writes the in-layout status line, not the window title.
     */
    private void setTitle(String title) {
        mStatus.setText(title);
    }

    private void setFailedStatus() {
        mIcon.setBackgroundResource(R.drawable.ic_x_declined);
    }

    private void setMessage(String msg) {
        mMessage.setText(msg);
    }

    /**
     * Inflates one option row per call and appends it, so buttons appear in call order; the
     * presenter adds merchant buttons first and the no-receipt button last. If the options layout
     * is missing nothing is added, and a null callback gives a button whose click does nothing.
     * The callback receives this activity.
     */
    public void addButton(String buttonName, final SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback callback) {

        LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.id_options_layout);

        if (optionsLayout != null) {

            View btnView = LayoutInflater.from(this).inflate(R.layout.sdk_layout_receipt_options_item, null);

            TextView btn = (TextView) btnView.findViewById(R.id.id_receipt_options_button);
            btn.setText(buttonName);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onOptionSelected(ReceiptOptionsActivity.this);
                    }
                }
            });

            optionsLayout.addView(btnView);
        }
    }

    /**
     * Replaces the text button's label with the given masked number and reveals the edit icon,
     * which opens the send screen so a different number can be entered.
     */
    public void showMaskedPhone(final String phone) {
        mTextButton.setText(phone);
        mEditTextButton.setVisibility(View.VISIBLE);
    }

    public void showMaskedEmail(final String email) {
        mEmailButton.setText(email);
        mEditEmailButton.setVisibility(View.VISIBLE);
    }

    /**
     * The listeners are inner classes so they can reach mPresenter; email and text clicks send
     * straight to known buyer details when they exist, while the edit icons always open the send
     * screen.
     */
    class EmailButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Logging.d(LOG_TAG, "Email Button onClick");
            mPresenter.handleSendReceiptViaEmailClicked();
        }
    }

    class TextButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Logging.d(LOG_TAG, "Text Button onClick");
            mPresenter.handleSendReceiptViaTextClicked();
        }
    }

    class ChangeEmailButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            mPresenter.goToEmailReceipt();

        }
    }

    class ChangeTextButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            mPresenter.goToTextReceipt();

        }
    }

    /**
     * Not calling super means the back key has no effect on this screen.
     */
    @Override
    public void onBackPressed() {
        // Disable Back Button on the Payment Complete screens
    }

    /**
     * An ordinary option row whose callback ends the flow without a receipt, through the
     * presenter.
     */
    public void addNoReceiptButton() {

        addButton(getString(R.string.sdk_actvy_receipt_option_no_receipt), new SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback() {

            @Override
            public void onOptionSelected(Activity activity) {
                mPresenter.handleNoReceiptClicked();
            }
        });
    }

    /**
     * The request codes come back in onActivityResult, where only the result code is acted on. An
     * empty email string is passed when no buyer email is known.
     */
    public void goToEmailReceiptScreen(String email) {
        Intent intent = buildSendReceiptIntent(email,SendReceiptActivity.SendMethod.EMAIL);
        startActivityForResult(intent, 5003);
    }

    public void goToTextReceiptScreen(String phone) {
        Intent intent = buildSendReceiptIntent(phone,SendReceiptActivity.SendMethod.PHONE);
        startActivityForResult(intent, 5004);
    }
    /**
     * Carries the send method as given by getMethod() and the prefill value under the inherited
     * BUYER_INFO_EXTRA key.
     */
    private Intent buildSendReceiptIntent(String buyerInfo,SendReceiptActivity.SendMethod method) {
        Intent intent = new Intent(this,SendReceiptActivity.class);
        intent.putExtra(SendReceiptActivity.RECEIPT_SEND_METHOD, method.getMethod());
        intent.putExtra(BUYER_INFO_EXTRA, buyerInfo);
        return intent;
    }
}
