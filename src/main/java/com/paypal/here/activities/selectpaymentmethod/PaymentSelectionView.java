/*
 * Builds the payment-method picker dialog and shows card-reader status inside it. The options
 * layout is inflated into a dialog template, laid out as a grid or a list, and buttons for methods
 * the model does not accept are hidden. Each button press goes to the view listener as an Event,
 * and the controller decides what happens next. Reader states share one notification text and one
 * image, and only some states leave that text clickable. initLayout must run first, with _model
 * already set, because it assigns the button fields that the other methods use.
 */
package com.paypal.here.activities.selectpaymentmethod;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.math.BigDecimal;

/**
 * View for payment selection.
 * 
 */
public class PaymentSelectionView extends BindingView<PaymentSelectionModel> implements PaymentSelection.View {

    /**
     * These annotated fields are never assigned in this class, unlike the five buttons below,
     * which initLayout looks up by hand after inflating their layout.
     */
    @ViewWithId(R.id.btn_cancel)
    private ImageButton _buttonCancel;
    @ViewWithId(R.id.card_reader_notification)
    private TextView _cardReaderNotifierText;
    @ViewWithId(R.id.card_reader_image)
    private ImageView _cardReaderImage;
    @ViewWithId(R.id.tip_message)
    private TextView _tipMessage;

    /**
     * Null until initLayout inflates the grid or list layout and looks up each button by id.
     */
    private Button _buttonCash;
    private Button _buttonCheck;
    private Button _buttonPayPal;
    private Button _buttonInvoice;
    private Button _buttonCard;

    /**
     * Compared with "GB", ignoring case, to pick the PayPal button label; a null value would throw
     * in initLayout.
     */
    private String _merchantCountryString;

    /**
     * Constructor for PaymentSelectionView
     * 
     * @param merchantCountryString
     *            Country code of the merchant
     */
    public PaymentSelectionView(final String merchantCountryString) {
        // The dialog template holds the content stub that initLayout fills with the payment
        // options layout.
        super(R.layout.screen_template_dialog);
        _merchantCountryString = merchantCountryString;
    }

    /**
     * Initialize or layout and of our components.
     */
    @Override
    public void initLayout() {
        ((ViewStub) (findViewById(R.id.content_stub, ViewStub.class))).inflate(_inflater,
                R.layout.payment_options_layout);

        // Runs only after the stub is inflated, so the options layout is already in the view
        // hierarchy when the base setup runs.
        super.initLayout();

        LayoutInflater inflator =
                (LayoutInflater) _parent.getSystemService(_parent.LAYOUT_INFLATER_SERVICE);

        // The grid or list chosen below is added to this container instead of replacing it.
        LinearLayout container = findViewById(R.id.options_btn_container, LinearLayout.class);

        // A grid is used only when all five methods are accepted. For example, if checks are not
        // accepted, the list is inflated and the check button is then hidden by
        // handlePaymentButtonVisibility.
        if (areAllPaymentTypesAccepted()) {
            inflator.inflate(R.layout.payment_options_grid, container);
        } else {
            inflator.inflate(R.layout.payment_options_list, container);
        }

        // Both layouts must define all five ids, or a lookup returns nothing and setting its
        // listener below fails.
        _buttonCard = findViewById(R.id.btn_credit_card, Button.class);
        _buttonCash = findViewById(R.id.btn_cash, Button.class);
        _buttonCheck = findViewById(R.id.btn_check, Button.class);
        _buttonInvoice = findViewById(R.id.btn_invoice, Button.class);
        _buttonPayPal = findViewById(R.id.btn_paypal_pay, Button.class);

        // Each button only forwards its Event; none of these listeners changes the view itself.
        _buttonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyViewListener(PaymentSelectionView.this, Event.SHOW_PAY_WITH_CREDITCARD);
            }
        });

        _buttonCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyViewListener(PaymentSelectionView.this, Event.SHOW_PAY_WITH_CASH);
            }
        });

        _buttonPayPal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyViewListener(PaymentSelectionView.this, Event.SHOW_PAYPAL_CHECKIN);
            }
        });

        _buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyViewListener(PaymentSelectionView.this, Event.SHOW_PAY_WITH_CHECK);
            }
        });

        _buttonInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyViewListener(PaymentSelectionView.this, Event.SHOW_PAY_WITH_INVOICE);
            }
        });

        // Must come after the button lookups above, because it hides those buttons.
        handlePaymentButtonVisibility();

        // A "gb" value also matches, so either case gets the UK label; any other code gets the
        // default label.
        if (_merchantCountryString.equalsIgnoreCase("GB")) {
            _buttonPayPal.setText(R.string.PayPalHereButton_UK);
        } else {
            _buttonPayPal.setText(R.string.PayPalHereButton);
        }

    }

    /**
     * The dialog is cancelable, and the OK button has no listener, so it just closes the dialog.
     */
    @Override
    public void launchErrorDialog(String errorMessage) {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.app_name));
        builder.setMessage(errorMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(_parent.getString(R.string.OK), null);
        builder.show();
    }

    @Override
    public void onAmountAboveCheckMax(BigDecimal checkMax) {
        // The model's currency symbol is put before the formatted limit. For example, "$" and a
        // limit of 500 give "$" followed by the BigDecimalUtils text for 500.
        String amountMax =
                _model.currencySymbol.value() + BigDecimalUtils.formatAsString(checkMax);
        // The toast text comes from the AmountTooHigh_Detail format string, with the amount put
        // into its one placeholder.
        Toaster.shortToast(
                String.format(_parent.getResources().getString(R.string.AmountTooHigh_Detail),
                        amountMax), _parent);
    }

    @Override
    public void onAmountTooHighForCheckin(BigDecimal checkinMax) {
        String checkinAmountMax =
                _model.currencySymbol.value() + BigDecimalUtils.formatAsString(checkinMax);
        String errorCheckinMessage =
                String.format(_parent.getResources().getString(
                        R.string.exceeded_check_in_transaction_limit_desc), checkinAmountMax);
        // This dialog cannot be cancelled, so the user has to press OK, which is the negative
        // button here, to close it.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setMessage(errorCheckinMessage);
        builder.setTitle(R.string.exceeded_check_in_transaction_limit_title);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void showTipNotSupportedForInvoice() {
        // The dialog offers two choices and no negative button, so the user has to pick one of the
        // two.
        PPHDialog.MultipleOptionDialogBuilder dialogBuilder = new PPHDialog.MultipleOptionDialogBuilder(_parent);
        dialogBuilder.setTitle(R.string.tip_not_supported_for_invoice);
        dialogBuilder.addOptionButton(R.string.continue_without_tip,
                new ProceedWithInvoiceListener());
        // Changing the payment type only closes the dialog and sends no event, so the user stays
        // on the selection screen.
        dialogBuilder.addOptionButton(R.string.change_payment_type, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButtonHidden(true);
        dialogBuilder.show();
    }

    /**
     * Used when the user chooses to continue with an invoice that has no tip. It closes the dialog
     * before sending PROCEED_WITH_INVOICE to the listener.
     */
    class ProceedWithInvoiceListener implements View.OnClickListener {

        private ProceedWithInvoiceListener() {}

        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
            notifyViewListener(PaymentSelectionView.this, Event.PROCEED_WITH_INVOICE);
        }
    }

    @Override
    public void onBlankItemNameFound() {
        // This dialog cannot be cancelled; its only way out is the OK button.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setMessage(R.string.InvoiceCantHaveBlankName);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.OK, null);
        builder.show();

    }

    /**
     * A general form of onAmountAboveCheckMax that takes the message from the caller. The string
     * resource must take one format argument, which gets the currency symbol plus the formatted
     * maximum.
     */
    void showInvalidAmountToast(int messageResource, BigDecimal max) {
        String maxAmount = _model.currencySymbol.value() + BigDecimalUtils.formatAsString(max);
        Toaster.shortToast(String.format(_parent.getResources().getString(messageResource),
                maxAmount), _parent);
    }

    /**
     * This method only hides buttons and never makes one visible, so any accepted method keeps the
     * visibility set by the inflated layout.
     */
    private void handlePaymentButtonVisibility() {
        if (!_model.isPaymentTypeAccepted(PaymentMethod.CASH)) {
            _buttonCash.setVisibility(View.GONE);
        }

        if (!_model.isPaymentTypeAccepted(PaymentMethod.INVOICE)) {
            _buttonInvoice.setVisibility(View.GONE);
        }

        if (!_model.isPaymentTypeAccepted(PaymentMethod.CHECK)) {
            _buttonCheck.setVisibility(View.GONE);
        }

        if (!_model.isPaymentTypeAccepted(PaymentMethod.CREDITCARD)) {
            _buttonCard.setVisibility(View.GONE);
        }

        if (!_model.isPaymentTypeAccepted(PaymentMethod.PAYPAL)) {
            _buttonPayPal.setVisibility(View.GONE);
        }
    }

    /**
     * The tip message takes the place of the reader text and image; hideWaitingForTip shows the
     * reader views again.
     */
    @Override
    public void showWaitingForTip() {
        _cardReaderNotifierText.setVisibility(View.GONE);
        _cardReaderImage.setVisibility(View.GONE);
        _tipMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaitingForTip() {
        _tipMessage.setVisibility(View.GONE);
        _cardReaderImage.setVisibility(View.VISIBLE);
        _cardReaderNotifierText.setVisibility(View.VISIBLE);
    }

    /**
     * Checks to see if all payment types are accepted
     * 
     * @return true if every payment type is accepted
     */
    private boolean areAllPaymentTypesAccepted() {
        // Stops at the first method that is not accepted, so the remaining checks are skipped.
        return (_model.isPaymentTypeAccepted(PaymentMethod.CASH)
                && _model.isPaymentTypeAccepted(PaymentMethod.CHECK)
                && _model.isPaymentTypeAccepted(PaymentMethod.PAYPAL)
                && _model.isPaymentTypeAccepted(PaymentMethod.INVOICE) && _model
                .isPaymentTypeAccepted(PaymentMethod.CREDITCARD));
    }

    /**
     * Only changes the cancel icon; it sends no event and closes nothing.
     */
    @Override
    public void cancelButtonPressed() {
        _buttonCancel.setImageResource(R.drawable.ic_x_12_darkgrey2);

    }

    @Override
    public void showReaderNotSupported() {
        // Clears the clickable state first, so a tap listener left from an earlier update message
        // no longer fires.
        disableCardReaderMessage();
        _cardReaderNotifierText.setText(_parent.getResources().getString(
                R.string.card_notification_swipe_not_supported));
        _cardReaderImage.setImageResource(R.drawable.img_reader_status_disconnected_160);
    }

    @Override
    public void showSwipeImage() {
        // Leaves the text's enabled and clickable state as the previous status call set it.
        _cardReaderImage.setImageResource(R.drawable.img_emv_swipe);
        _cardReaderNotifierText.setText(_parent.getResources().getString(
                R.string.card_reader_swipe_when_ready));
    }

    @Override
    public void showUpdateCardReaderMessage() {
        // This is one of only two states that make the reader text clickable. Tapping it opens the
        // update dialog set up below.
        enableCardReaderMessage();
        final String msg =
                BasePaymentDeviceService.getSwiperDisplayMessage(getContext(),
                        BasePaymentDeviceService.CardReaderStatus.SOFTWARE_UPDATE);
        // An empty message leaves the old text and image in place, but the tap handler is still
        // installed below.
        if (StringUtils.isNotEmpty(msg)) {
            _cardReaderNotifierText.setText(msg, TextView.BufferType.SPANNABLE);
            _cardReaderImage.setImageResource(R.drawable.img_reader_status_update_160);
        }
        _cardReaderNotifierText.setClickable(true);

        // This is reported every time the update message is shown, before the user taps anything.
        notifyViewListener(this, CardReader.View.CardReaderScreenActions.REPORT_UPDATE_CARD_READER_ALERT);

        _cardReaderNotifierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notifyViewListener(PaymentSelectionView.this,
                        Event.UPDATE_CARD_READER_MESSAGE_CLICKED);

                // The first button of this dialog runs OnInstallUpdatesListener and the second
                // runs OnDelayUpdateDialogListener.
                PPHDialog.showVerticalOptionsDialog(false, R.string.update_required,
                        R.string.BondSwiper_you_must_update, false,
                        new OnInstallUpdatesListener(), new OnDelayUpdateDialogListener(),
                        R.string.update_button_title, R.string.button_label_rate_later);
            }
        });
    }

    /**
     * Closes the update dialog, then sends the install action and then its report, in that order.
     */
    class OnInstallUpdatesListener implements View.OnClickListener {

        private OnInstallUpdatesListener() {}

        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
            notifyViewListener(PaymentSelectionView.this,
                    CardReader.View.CardReaderScreenActions.ON_INSTALL_SW_UPDATES_NOW);
            notifyViewListener(PaymentSelectionView.this,
                    CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_NOW_LINK);
        }
    }

    /**
     * Closes the update dialog and only reports the choice; no install action is sent.
     */
    class OnDelayUpdateDialogListener implements View.OnClickListener {

        private OnDelayUpdateDialogListener() {}

        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
            notifyViewListener(PaymentSelectionView.this,
                    CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_LATER_LINK);
        }
    }

    @Override
    public void showConnectCardReaderMessage() {
        // Shows the same message and image as showConnectEmvCardReaderMessage, but here the text
        // is made non-clickable.
        disableCardReaderMessage();
        final String msg =
                BasePaymentDeviceService.getSwiperDisplayMessage(getContext(),
                        BasePaymentDeviceService.CardReaderStatus.AUDIO_READER_DISCONNECTED);
        if (StringUtils.isNotEmpty(msg)) {
            _cardReaderNotifierText.setText(msg, TextView.BufferType.SPANNABLE);
            _cardReaderImage.setImageResource(R.drawable.img_reader_status_disconnected_160);
        }
    }

    @Override
    public void showConnectEmvCardReaderMessage() {
        // Unlike showConnectCardReaderMessage, this keeps the text enabled and clickable. It sets
        // no click listener of its own, so any listener set earlier stays attached.
        enableCardReaderMessage();
        final String msg =
                BasePaymentDeviceService.getSwiperDisplayMessage(getContext(),
                        BasePaymentDeviceService.CardReaderStatus.AUDIO_READER_DISCONNECTED);
        if (StringUtils.isNotEmpty(msg)) {
            _cardReaderNotifierText.setText(msg, TextView.BufferType.SPANNABLE);
            _cardReaderImage.setImageResource(R.drawable.img_reader_status_disconnected_160);
        }
    }

    @Override
    public void showReaderConnectedMessage(final Country merchantCountry, boolean isGroupB) {
        disableCardReaderMessage();
        // The connected message depends on isGroupB; the merchantCountry parameter is not read
        // here.
        final String msg = BasePaymentDeviceService.getReaderConnectedMessage(getContext(), isGroupB);
        if (StringUtils.isNotEmpty(msg)) {
            _cardReaderNotifierText.setText(msg, TextView.BufferType.SPANNABLE);
            _cardReaderImage.setImageResource(R.drawable.img_reader_status_connected_160);
        }
    }

    @Override
    public void showEMVReaderConnectedMessage(final Country merchantCountry,
            boolean isGroupB) {
        disableCardReaderMessage();
        final String msg = BasePaymentDeviceService.getEmvReaderConnectedMessage(getContext(), isGroupB);
        // The icon comes from the service as well, and is applied only when the message is not
        // empty.
        final int imgRes = BasePaymentDeviceService.getEmvReaderConnectedIcon(getContext(), isGroupB);

        if (StringUtils.isNotEmpty(msg)) {
            _cardReaderNotifierText.setText(msg, TextView.BufferType.SPANNABLE);
            _cardReaderImage.setImageResource(imgRes);
        }
    }

    @Override
    public void showLowCardReaderBatteryMessage() {
        disableCardReaderMessage();
        final String msg =
                BasePaymentDeviceService.getSwiperDisplayMessage(getContext(),
                        BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY);
        // When the low-battery message is empty, the old text and image stay as they were.
        if (StringUtils.isNotEmpty(msg)) {
            _cardReaderNotifierText.setText(msg, TextView.BufferType.SPANNABLE);
            _cardReaderImage.setImageResource(R.drawable.img_reader_status_recharge_160);
        }
    }

    /**
     * Turns on enabled, click and long-click together; this method does not change the compound
     * drawables.
     */
    private void enableCardReaderMessage() {
        _cardReaderNotifierText.setEnabled(true);
        _cardReaderNotifierText.setClickable(true);
        _cardReaderNotifierText.setLongClickable(true);
    }

    private void disableCardReaderMessage() {
        // Clears all four compound drawables as well as the click states, which
        // enableCardReaderMessage never sets back.
        _cardReaderNotifierText.setCompoundDrawables(null, null, null, null);
        _cardReaderNotifierText.setEnabled(false);
        _cardReaderNotifierText.setClickable(false);
        _cardReaderNotifierText.setLongClickable(false);
    }
}
