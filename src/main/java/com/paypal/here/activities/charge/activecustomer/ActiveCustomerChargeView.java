/*
 * Shows a confirmation dialog for charging a checked-in customer, filled from the shared charge
 * model with the customer name, an optional tip line, the grand total with its currency symbol,
 * and the customer photo. initLayout wraps the bound layout in a dialog builder, and show
 * refreshes the content and displays it on each call. When the total is too high,
 * onAmountTooHighForCheckin dismisses the dialog and opens a separate non-cancelable alert. Page
 * views and errors go to the tracking dispatcher passed to the constructor.
 */
package com.paypal.here.activities.charge.activecustomer;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeModel;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.invoice.TipUtil;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;

public class ActiveCustomerChargeView extends BindingView<ChargeModel> implements ActiveCustomerCharge.View, FPTIInstrumentation {

    /**
     * Built in initLayout around the inflated view and reused by every show call.
     */
    private PPHDialog.AlertDialogBuilder _dialog;
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    @ViewWithId(R.id.customer_icon)
    private ImageView _activeCustomerIcon;
    @ViewWithId(R.id.tip_message)
    private TextView _tipMessage;
    @ViewWithId(R.id.customer_name)
    private TextView _name;
    @ViewWithId(R.id.grand_total)
    private TextView _grandTotal;

    public ActiveCustomerChargeView(TrackingServiceDispatcher trackingServiceDispatcher) {
        super(R.layout.check_in_confirm_charge_dialog);
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    /**
     * Must run after super.initLayout so that getView returns the inflated layout the builder
     * wraps.
     */
    protected void initLayout() {
        super.initLayout();
        this._dialog = new PPHDialog.AlertDialogBuilder(getContext());
        this._dialog.setView(getView());
    }

    @Override
    public void show() {
        reportPageView(Pages.CheckinEnabledCharge);
        // The same view is reused on every show. Detaching it from its previous parent lets the
        // builder attach it again, because Android rejects adding a view that already has a
        // parent.
        if (getView().getParent() != null) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }

        // Expects the model to hold an active customer, plus an invoice when a tip exists; a null
        // value here would throw.
        CheckedInClient activeClient = _model.activeCustomer.value();
        Tip tip = activeClient.getTip();

        // GONE rather than INVISIBLE, so a missing tip line takes no space in the dialog.
        if (tip == null) {
            _tipMessage.setVisibility(android.view.View.GONE);
        } else {
            PPHInvoice invoice = _model.invoice.value();
            // The subtotal is passed so the formatter can express the tip against it.
            String formattedTip = TipUtil.Formatter.formatAsString(
                    tip,
                    _model.currencySymbol.value(),
                    invoice.getSubTotal(),
                    getContext().getString(R.string.percent_sign));
            String tipMessage = getContext().getString(R.string.checkin_tip_message, formattedTip);
            _tipMessage.setText(tipMessage);
            _tipMessage.setVisibility(android.view.View.VISIBLE);
        }

        _name.setText(activeClient.getClientsName());

        String currencySymbol = _model.currencySymbol.value();
        String grandTotal = BigDecimalUtils.formatAsString(_model.totalAmountForShoppingCart.value());
        // The symbol is prepended directly, so "$" and a formatted total of "12.50" show as
        // "$12.50".
        _grandTotal.setText(currencySymbol + grandTotal);
        getUserImage(activeClient, _activeCustomerIcon);

        _dialog.show();
    }

    @Override
    public void dismiss() {
        if (_dialog != null && PPHDialog.isShowing()) {
            PPHDialog.dismiss();
        }
    }

    @Override
    public void onAmountTooHighForCheckin(BigDecimal totalAmount) {
        // Closes the confirmation first so the limit alert is not stacked over it.
        dismiss();

        reportErrorPageView(Errors.CheckinEnabledChargeAmountTooHigh);

        // The limit message takes the attempted amount as its only format argument, built the same
        // way as the grand total.
        String message = String.format(
                this._parent.getResources().getString(R.string.exceeded_check_in_transaction_limit_desc),
                _model.currencySymbol.value() + BigDecimalUtils.formatAsString(totalAmount));
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parent);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle(R.string.exceeded_check_in_transaction_limit_title);
        // Not cancelable, so only the OK button, which has no listener, closes it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.OK, null);
        alertDialogBuilder.show();
    }

    /**
     * Uses the default avatar when the URL is null or empty, when a response carries no bitmap,
     * and on a download error.
     */
    private void getUserImage(final CheckedInClient activeClient, final ImageView view) {
        String photoUrl = activeClient.getPhotoUrl();
        if (photoUrl == null || "".equals(photoUrl)) {
            view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_avatar));
        } else {
            ImageDownloadingService imageDownloadingService = ImageDownloadingService.getInstance();
            imageDownloadingService.get(photoUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                @Override
                public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap == null) {
                        view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_avatar));
                    } else {
                        view.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(final VolleyError e) {
                    view.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_avatar));
                }
            });
        }
    }

    /**
     * All three tracking methods forward straight to the dispatcher.
     */
    @Override
    public void reportLinkClick(Links links) {
        _trackingServiceDispatcher.logLink(links);
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingServiceDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        _trackingServiceDispatcher.logErrorPageView(errors);
    }
}
