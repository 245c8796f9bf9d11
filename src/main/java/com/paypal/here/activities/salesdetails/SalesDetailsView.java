/*
 * Shows the details of one sale. As each model property changes, the matching widget is updated.
 * Payment-info and action-button subviews are built through a factory, and the class shows the
 * confirmation, progress and error dialogs. Button presses and dialog positive buttons are sent
 * back through notifyViewListener as SalesDetailsActions values, so the registered view listener
 * decides what happens next. initLayout must run before modelChanged or any render method, because
 * it assigns every widget field. The progress dialogs have no buttons and stay open until
 * dismissDialog calls the static PPHDialog.dismiss.
 */
package com.paypal.here.activities.salesdetails;

import android.content.res.Resources;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.commons.dto.DTOFactory;
import com.paypal.here.commons.dto.InvoiceDTO;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PopupActionBar;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.math.BigDecimal;
import java.util.Locale;

public class SalesDetailsView extends BindingView<SalesDetailsModel>
        implements SalesDetails.View, SalesDetails.View.ActionButtonsListener {

    private TextView _orderNumber;

    private TextView _date;

    private TextView _paymentDate;

    private TextView _status;

    private LinearLayout _itemList;

    private TextView _subtotal;

    private TextView _discount;

    private TextView _tax;

    private TextView _taxLabel;

    private TextView _tip;

    private LinearLayout _refundContainer;

    private TextView _refund;

    private TextView _total;

    private LinearLayout _paymentInfoContainer;

    private Button _customerInfoButton;

    private LinearLayout _actionButtonsContainer;

    private FrameLayout _customerInfoLayout;

    /**
     * Created on the first itemList change and reused for every later change.
     */
    private SalesDetailsItemListAdapter _adapter;
    /**
     * Stays null until createPaymentInfo runs, and stays null if the factory returns none. While
     * it is null, modelChanged drops map, payment type, payment details and transaction ID
     * updates, so those values are not drawn through that path.
     */
    private SalesDetails.View.PaymentInfoView _paymentInfoView;
    /**
     * Stays null until createActionButtons runs. Until then, enableRefunds and enablePrintReceipt
     * do nothing.
     */
    private SalesDetails.View.ActionButtonsView _actionButtonsView;
    /**
     * May arrive null from the constructor, in which case setupActionBar replaces it with a
     * PopupActionBar.
     */
    private ActionBar _supportActionBar;

    /**
     * Also assigned explicitly in initLayout after the content stub has been inflated.
     */
    @ViewWithId(R.id.receipt_webview)
    private WebView _webView;

    /**
     * Uses the shared page template; its content stub is filled with the sales-details layout in
     * initLayout.
     */
    public SalesDetailsView(ActionBar supportActionBar) {
        super(R.layout.layout_destination_page_template);
        _supportActionBar = supportActionBar;
    }

    @Override
    public void modelChanged(final ModelChangeEvent evt) {
        // The superclass handler runs first. Each event then updates only the widgets tied to its
        // key, which is matched by identity against the model's own property objects.
        super.modelChanged(evt);

        PropertyKeys prop = evt.propertyKey;
        if (prop == _model.orderNumber) {
            // The order number is placed into a localized format string taken from resources.
            _orderNumber.setText(String.format(_parent.getString(R.string.SalesDetails_Order_Number), _model.orderNumber.value()));

        } else if (prop == _model.date) {
            _date.setText(DateTimeUtils.formatMediumDateTime(_model.date.value()));

        } else if (prop == _model.paymentDate) {
            _paymentDate.setText(DateTimeUtils.formatMediumDate(_model.paymentDate.value()));

        } else if (prop == _model.status) {
            _status.setText(getStatusName(_model.status.value()));
            // Customer info visibility depends on status, so it is re-evaluated whenever the
            // status changes.
            renderCustomerInfo();

        } else if (prop == _model.itemList) {
            updateItemList();

        } else if (prop == _model.subtotal) {
            _subtotal.setText(formatCurrency(_model.subtotal.value()));

        } else if (prop == _model.discount) {
            _discount.setText(formatCurrency(_model.discount.value()));

        } else if (prop == _model.tax) {
            _tax.setText(formatCurrency(_model.tax.value()));

        } else if (prop == _model.tip) {
            _tip.setText(formatCurrency(_model.tip.value()));

        } else if (prop == _model.total) {
            // The total is shown net of any refund. For example, a total of 50.00 with a
            // refundTotal of 20.00 displays 30.00.
            _total.setText(formatCurrency(calculateTotalWithRefunds()));

        } else if(prop == _model.mapImageURL) {
            if (_paymentInfoView != null) {
                _paymentInfoView.renderMapView(_model.mapImageURL.value());
            }

        } else if (prop == _model.paymentType) {
            if (_paymentInfoView != null) {
                _paymentInfoView.renderPaymentType(_model.paymentType.value());
            }

        } else if (prop == _model.paymentDetails) {
            if (_paymentInfoView != null) {
                _paymentInfoView.renderPaymentDetails(_model.paymentDetails.value());
            }
        } else if (prop == _model.transactionID) {
            if (_paymentInfoView != null) {
                _paymentInfoView.renderTransactionID(_model.transactionID.value());
            }
        } else if (prop == _model.customerName) {
            _customerInfoButton.setText(_model.customerName.value());

        } else if (prop == _model.refundTotal) {
            // A refund change both toggles the refund row and rewrites the total text.
            renderRefundsTotal();

        } else if (prop == _model.isInclusiveTax){
            // Only a true value rewrites the label, appending the bracketed "included" text after
            // the tax caption.
            if(_model.isInclusiveTax.value()) {
                _taxLabel.setText(_parent.getString(R.string.SalesDetails_Tax) + " " +
                        _parent.getString(R.string.receipts_included_brackets));
            }
        }

    }

    /**
     * Converts the amount to double and formats it for the model's locale, so every amount on the
     * page uses the same currency style.
     */
    private String formatCurrency(final BigDecimal value) {
        final Locale locale = _model.locale.value();
        return Money.toFormattedCurrency(value.doubleValue(), locale);
    }

    /**
     * Subtracts the refund whenever it is non-null, whatever its sign. When refundTotal is null,
     * the plain total is returned.
     */
    private BigDecimal calculateTotalWithRefunds() {
        return _model.refundTotal.value() != null ?
                _model.total.value().subtract(_model.refundTotal.value()) : _model.total.value();
    }

    @Override
    public WebView getPrinterWebView()
    {
        return _webView;
    }

    @Override
    public void onButtonPressed(final SalesDetails.View.SalesDetailsActions actions) {
        // Action-button presses are forwarded unchanged to the view listener.
        notifyViewListener(this, actions);
    }

    @Override
    public void showFullRefundConfirmation() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        // The title is built from the currency symbol followed by the total as formatted by
        // BigDecimalUtils. It uses the gross total, not the net-of-refund value shown on screen.
        builder.setTitle(String.format(
                _parent.getString(R.string.FullRefundConfirmationTitle),
                _model.currency.value().getSymbol() +
                        BigDecimalUtils.formatAsString(_model.total.value())
        ));

        // The dialog cannot be dismissed by back or outside touch, so it closes only through
        // Cancel or Refund. Cancel has no listener and sends no action.
        builder.setCancelable(false);

        builder.setNegativeButton(
                _parent.getString(R.string.Cancel),
                null
        );

        builder.setPositiveButton(
                _parent.getString(R.string.RefundButton),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before notifying, so any dialog the listener
                        // opens in response is not closed by this call.
                        PPHDialog.dismiss();
                        notifyViewListener(SalesDetailsView.this, SalesDetails.View.SalesDetailsActions.FULL_REFUND_PRESSED);
                    }
                });

        builder.show();
    }

    @Override
    public void launchConfirmCheckRefundDialog() {
        // Shows a note before a check refund. Its only button, OK, sends the same
        // FULL_REFUND_PRESSED action as the full-refund confirmation, so acknowledging the note
        // proceeds with the refund.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);

        builder.setMessage(_parent.getString(R.string.scanned_check_refund_note));
        builder.setTitle(_parent.getString(R.string.Refund_Button));

        builder.setCancelable(false);
        builder.setPositiveButton(_parent.getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(SalesDetailsView.this, SalesDetails.View.SalesDetailsActions.FULL_REFUND_PRESSED);
            }
        });
        builder.show();
    }

    @Override
    public void launchRefundErrorDialog() {
        // Informational only. It keeps the builder's default cancelability, and OK just closes it.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Error));
        builder.setMessage(_parent.getString(R.string.RefundUnsuccessful_message));
        builder.setPositiveButton(_parent.getString(R.string.OK), null);
        builder.show();
    }

    @Override
    public void launchCancelErrorDialog(String message) {

        int errorMessageStringId;

        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Error));

        // message is a string resource name; unknown names fall back to the generic error
        try {
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException. That exception is what routes unknown names to the
            // generic text.
            errorMessageStringId = _parent.getResources().getIdentifier(message, "string", _parent.getPackageName());
            message = _parent.getString(errorMessageStringId);

        } catch (Resources.NotFoundException ex) {
            message = _parent.getString(R.string.generic_cancel_invoice_error);
        }
        builder.setMessage(message);
        builder.setPositiveButton(_parent.getString(R.string.OK), null);
        builder.show();
    }

    @Override
    public void launchDeleteErrorDialog(String message) {

        int errorMessageStringId;

        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Error));

        // Same resource-name lookup as the cancel error, but the fallback is the generic delete
        // error.
        try {
            errorMessageStringId = _parent.getResources().getIdentifier(message, "string", _parent.getPackageName());
            message = _parent.getString(errorMessageStringId);

        } catch (Resources.NotFoundException ex) {
            message = _parent.getString(R.string.generic_delete_invoice_error);
        }

        builder.setMessage(message);
        builder.setPositiveButton(_parent.getString(R.string.OK), null);
        builder.show();
    }


    @Override
    public void enableRefunds(boolean enabled) {
        // Has no effect until createActionButtons has produced a view.
        if (_actionButtonsView != null) {
            _actionButtonsView.enableRefund(enabled);
        }
    }

    @Override
    public void createPaymentInfo(final PaymentMethod paymentMethod, final InvoiceDetails.PaymentDetails paymentDetails) {
        // The factory chooses the subview from the payment method and details. When it returns
        // null, nothing is added to the container.
        _paymentInfoView = SalesDetailsFactory.ViewFactory.createPaymentInfoView(_parent, this, _inflater, paymentMethod, paymentDetails);

        if (_paymentInfoView != null) {
            // The subview fills the container's width and wraps its own height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _paymentInfoContainer.addView(_paymentInfoView.getView(), params);
        }
    }

    @Override
    public void createActionButtons(final PPHInvoice invoice) {
        // The factory builds the buttons for this invoice and passes this object in as their press
        // listener.
        _actionButtonsView = SalesDetailsFactory.ViewFactory.createActionButtonsView(_parent, this, _inflater, invoice);

        if (_actionButtonsView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            _actionButtonsContainer.addView(_actionButtonsView.getView(), params);
        }
    }

    @Override
    public void launchConfirmCancelInvoiceDialog() {
        // The positive button confirms the cancellation. The negative button has no listener, so
        // declining sends no action.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setMessage(_parent.getString(R.string.InvoiceCancelConfirm));
        builder.setPositiveButton(
                _parent.getString(R.string.cancel_invoice_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PPHDialog.dismiss();
                        notifyViewListener(SalesDetailsView.this, SalesDetails.View.SalesDetailsActions.CONFIRM_CANCEL_INVOICE_PRESSED);
                    }
                }
        );

        builder.setNegativeButton(_parent.getString(R.string.NoDoNotCancel), null);

        builder.show();
    }

    @Override
    public void launchConfirmDeleteInvoiceDialog() {
        // Mirrors the cancel confirmation, but notifies CONFIRM_DELETE_INVOICE_PRESSED instead.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setMessage(_parent.getString(R.string.invoice_confirm_delete));
        builder.setPositiveButton(
                _parent.getString(R.string.delete_invoice_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PPHDialog.dismiss();
                        notifyViewListener(SalesDetailsView.this, SalesDetails.View.SalesDetailsActions.CONFIRM_DELETE_INVOICE_PRESSED);
                    }
                }
        );

        builder.setNegativeButton(_parent.getString(R.string.do_not_delete_invoice), null);
        builder.show();
    }

    @Override
    public void launchCancelInvoiceSuccessfulDialog() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setMessage(_parent.getString(R.string.InvoiceCancelConfirmed));
        builder.setTitle(_parent.getString(R.string.Done));
        // Because the dialog is non-cancelable, the user can close it only with OK, which always
        // reports INVOICE_CANCELLED_ACKNOWLEDGED.
        builder.setCancelable(false);

        builder.setPositiveButton(_parent.getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(SalesDetailsView.this, SalesDetails.View.SalesDetailsActions.INVOICE_CANCELLED_ACKNOWLEDGED);
            }
        });

        builder.show();
    }

    @Override
    public void launchDeleteInvoiceSuccessfulDialog() {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setMessage(_parent.getString(R.string.InvoiceDeleteConfirmed));
        builder.setTitle(_parent.getString(R.string.Done));
        // Non-cancelable like the cancel success dialog. Its OK button reports
        // INVOICE_DELETE_ACKNOWLEDGED.
        builder.setCancelable(false);

        builder.setPositiveButton(_parent.getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(SalesDetailsView.this, SalesDetails.View.SalesDetailsActions.INVOICE_DELETE_ACKNOWLEDGED);
            }
        });

        builder.show();
    }

    @Override
    public void enablePrintReceipt(final boolean enable) {
        // Skipped while the action buttons have not been created.
        if (_actionButtonsView != null) {
            _actionButtonsView.enablePrintReceipt(enable);
        }
    }

    @Override
    public void enableButtons() {
        // Only the customer info button's clickability changes; the action buttons are left as
        // they are.
        _customerInfoButton.setClickable(true);
    }

    @Override
    public void disableButtons() {
        _customerInfoButton.setClickable(false);
    }

    @Override
    protected void initLayout() {
        ((ViewStub) findViewById(R.id.content_stub, ViewStub.class)).
                inflate(_inflater, R.layout.layout_sales_details);

        super.initLayout();

        _orderNumber = findViewById(R.id.order_number, TextView.class);
        _date = findViewById(R.id.date, TextView.class);
        _paymentDate = findViewById(R.id.payment_date, TextView.class);
        _status = findViewById(R.id.status, TextView.class);

        _itemList = findViewById(R.id.items_list, LinearLayout.class);

        _subtotal = findViewById(R.id.subtotal, TextView.class);
        _discount = findViewById(R.id.discount, TextView.class);

        _tax = findViewById(R.id.tax, TextView.class);
        _taxLabel = findViewById(R.id.tax_label, TextView.class);
        _tip = findViewById(R.id.tip, TextView.class);
        _refundContainer = findViewById(R.id.container_refund, LinearLayout.class);
        _refund = findViewById(R.id.refund, TextView.class);
        _total = findViewById(R.id.total, TextView.class);

        _paymentInfoContainer = findViewById(R.id.sales_details_payment_info_container, LinearLayout.class);
        _customerInfoButton = findViewById(R.id.customer_info_button, Button.class);
        _actionButtonsContainer = findViewById(R.id.sales_details_action_container, LinearLayout.class);
        _customerInfoLayout = findViewById(R.id.customer_info_header, FrameLayout.class);
        _webView = findViewById(R.id.receipt_webview, WebView.class);

        setupActionBar();
    }

    private void setupActionBar() {

        // A null bar from the constructor is replaced with a popup bar drawn through the layout
        // delegate.
        if (_supportActionBar == null) {
            _supportActionBar = new PopupActionBar(_layoutDelegate);
        }

        // Gives the bar a back affordance and the sales-details title.
        ActionBarFactory.createBackTitle(
                getContext(),
                getContext().getString(R.string.SalesDetailsTitle),
                _supportActionBar);
    }

    private void renderCustomerInfo() {
        // Both the customer button and its header are hidden only when the status is exactly
        // REFUNDED and the customer name is null or empty. Any other status, including
        // MARKED_AS_REFUNDED, shows them.
        if (_model.status.value().equals(Invoice.Status.REFUNDED) &&
                (_model.customerName.value() == null || _model.customerName.value().isEmpty())) {
            _customerInfoButton.setVisibility(View.GONE);
            _customerInfoLayout.setVisibility(View.GONE);
        } else {
            _customerInfoButton.setVisibility(View.VISIBLE);
            _customerInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void renderRefundsTotal() {
        // The refund row is shown only for a strictly positive refund. For example, a refund of 0
        // or a null refund hides it. When the row is hidden, the total text is left as the total
        // event set it.
        if (_model.refundTotal.value() != null && !(_model.refundTotal.value().doubleValue() <= 0)) {
            _refundContainer.setVisibility(View.VISIBLE);
            _refund.setText(formatCurrency(_model.refundTotal.value()));
            // The total is rewritten here because a refund can arrive after the total event, which
            // would otherwise leave a gross figure on screen.
            _total.setText(formatCurrency(calculateTotalWithRefunds()));
        } else {
            _refundContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshAfterCashOrCheckRefund() {
        _refundContainer.setVisibility(View.VISIBLE);
        _refund.setText(formatCurrency(_model.total.value()));
        enableRefunds(false);
        _status.setText(R.string.InvoiceStatus_Refunded);
    }

    /**
     * Maps statuses to labels. PAID and MARKED_AS_PAID both show Paid, and REFUNDED and
     * MARKED_AS_REFUNDED both show Refunded. Any status not listed falls through to Pending.
     */
    private String getStatusName(Invoice.Status status) {
        Resources resources = _parent.getResources();

        if (status.equals(Invoice.Status.PAID) || status.equals(Invoice.Status.MARKED_AS_PAID)) {
            return resources.getString(R.string.InvoiceStatus_Paid);
        } else if (status.equals(Invoice.Status.DRAFT)) {
            return resources.getString(R.string.InvoiceStatus_Draft);
        } else if (status.equals(Invoice.Status.REFUNDED)) {
            return resources.getString(R.string.InvoiceStatus_Refunded);
        } else if (status.equals(Invoice.Status.MARKED_AS_REFUNDED)) {
            return resources.getString(R.string.InvoiceStatus_Refunded);
        } else if (status.equals(Invoice.Status.PARTIAL_REFUNDED)) {
            return resources.getString(R.string.InvoiceStatus_PartiallyRefunded);
        } else if (status.equals(Invoice.Status.CANCELED)) {
            return resources.getString(R.string.CanceledStatus);
        } else {
            return resources.getString(R.string.InvoiceStatus_Pending);
        }
    }


    private void updateItemList() {
        // A fresh DTO is built from the model's invoice on every item-list change.
        final InvoiceDTO dto = DTOFactory.createInvoice(_model.invoice.value());

        if (_adapter == null) {
            // The locale is captured only when the adapter is created. Later calls pass only the
            // new items, so a locale changed afterwards is not applied to the list.
            _adapter = new SalesDetailsItemListAdapter(_parent, _model.locale.value(), dto, _itemList);
            _adapter.initialize();

        } else {
            _adapter.setItemList(dto.getItems());
            // Replaces the items and then asks the adapter to redraw them into the item list
            // layout.
            _adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismissDialog() {
        // Closes the current dialog, including the button-less progress dialogs shown below.
        PPHDialog.dismiss();
    }

    @Override
    public void showRefundProcessingDialog() {
        // A non-cancelable progress dialog with no buttons, so it stays until dismissDialog is
        // called.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.InvoiceProcessingRefundTitle));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void showCancelInvoiceDialog() {
        // Shown while a cancellation is in progress; like the refund progress dialog, it closes
        // only through dismissDialog.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.InvoiceCancelProgress));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void showDeleteInvoiceDialog() {
        // Same non-cancelable progress pattern, used while a delete is in progress.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.InvoiceDeleteProgress));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void showFetchHistoryDialog() {
        // Unlike the other progress dialogs, this one keeps the builder's default cancelability.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Loading));
        builder.setShowProgressBar(true);
        builder.show();
    }

}
