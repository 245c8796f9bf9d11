/*
 * Drives the tip-entry screen for the active invoice. initComponents fills the model from the
 * active merchant and invoice, starting in flat mode with the previous tip, and installs the
 * matching formatter. The two inner formatters parse what the user types and store the number in
 * _model.amount. updateTotal then sets grandTotal to the total without tip plus the tip, turning a
 * percent into currency first. Done checks the amount and sends a Tip to the controller in an
 * Intent, while back cancels. Tracking calls fire only when the active card's data source is
 * SYVIVIA or ROAM.
 */
package com.paypal.here.activities.tipordiscount;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.commons.ui.util.PercentFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.tipordiscount.ITipOrDiscount.AmountType;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.merchant.sdk.domain.SecureCreditCard.DataSourceType;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;

/**
 * Presenter for entering a tip
 *
 */
public class EnterTipPresenter extends AbstractPresenter<ITipOrDiscount.View, TipOrDiscountModel, ITipOrDiscount.Controller>
        implements ITipOrDiscount.Presenter, FPTIInstrumentation {

    // The number of digits that can be used after the decimal point for the amount
    private int _digitsAfterDecimal = 2;

    /**
     * Serves as the upper bound for a percent tip in isAmountValid and as the divisor that turns a
     * percent into a fraction in calculatePercentDollarAmount.
     */
    private static final int PERCENT_MULTIPLIER = 100;

    private PercentTipFormatter _percentTipFormatter;
    private FlatTipFormatter _flatTipFormatter;
    private final IMerchantService _merchantService;
    private final ITaxService _taxService;
    private IMerchant _merchant;
    private PaymentService _paymentService;
    private TrackingServiceDispatcher _trackingDispatcher;
    private BigDecimal _startPrice;

    /**
     * Class that will store the presenter's amount after it has been entered.
     */
    class PercentTipFormatter extends PercentFormatter {

        private PercentTipFormatter() {
            // Reads the outer field, which already holds 2 here because this formatter is only
            // built in initComponents, after the presenter's constructor has run.
            super(_digitsAfterDecimal);
        }

        @Override
        public void onFormatComplete(final String formattedString) {
            super.onFormatComplete(formattedString);

            // The formatted text is parsed and passed through formatAsPercentage before it is
            // stored, so the model holds the value that isAmountValid checks against 100.
            final BigDecimal percentage = BigDecimalUtils.formatAsPercentage(BigDecimalUtils.formatAsBigDecimal(formattedString));

            _model.amount.set(percentage);
        }
    }

    /**
     * Class that will store the presenter's amount after it has been entered.
     */
    class FlatTipFormatter extends CurrencyFormatter {

        private FlatTipFormatter(final String countryCode, final int maxDigits) {
            super(countryCode, maxDigits);
        }

        @Override
        public void onFormatComplete(final String formattedString) {
            super.onFormatComplete(formattedString);

            // Builds a regex character class holding the dollar sign, the comma and each character
            // of the merchant's symbol. With symbol "€", "€1,234.50" is stripped to "1234.50"
            // before parsing.
            final String currencyCharacters = String.format("[$,%s]", _model.currencySymbol.value());

            // remove all currency non-numbers from the formatted string
            final BigDecimal amount = BigDecimalUtils.formatAsBigDecimal(formattedString.replaceAll(currencyCharacters, ""));

            _model.amount.set(amount);
        }
    }

    protected EnterTipPresenter(final TipOrDiscountModel model, final ITipOrDiscount.View view, final
            ITipOrDiscount.Controller controller, final PaymentService paymentService,
                                final IMerchantService merchantService, final ITaxService taxService,
                                final TrackingServiceDispatcher trackingDispatcher) {
        super(model, view, controller);
        _merchantService = merchantService;
        _taxService = taxService;
        // Cached once for the country lookup in initComponents; the other methods fetch the active
        // user again on each call.
        _merchant = _merchantService.getActiveUser();
        _trackingDispatcher = trackingDispatcher;
        _paymentService = paymentService;
        _startPrice = BigDecimal.ZERO;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check guards the second getCreditCard call, so screens without a card record no
        // page view.
        if (_paymentService.getCreditCard() != null) {
            final DataSourceType dataSourceType = _paymentService.getCreditCard().getDataSourceType();
            if ( dataSourceType.equals(DataSourceType.SYVIVIA)
                    || dataSourceType.equals(DataSourceType.ROAM) ) {
                if (_model.amountType.value().equals(AmountType.PERCENT)) {
                    reportPageView(Pages.FPTITipOtherPercentage);
                } else if (_model.amountType.value().equals(AmountType.FLAT)) {
                    reportPageView(Pages.FPTITipOtherAmount);
                }
            }
        }
    }

    @Override
    public void reportPageView(final Pages pageViewId) {
        _trackingDispatcher.logPageView(pageViewId);
    }

    @Override
    public void reportErrorPageView(final Errors errorViewId) {
        _trackingDispatcher.logErrorPageView(errorViewId);
    }

    @Override
    public void reportLinkClick(final Links linkId) {
        _trackingDispatcher.logLink(linkId);
    }

    @Override
    public void initComponents() {
        _percentTipFormatter = new PercentTipFormatter();
        final IMerchant merchant = _merchantService.getActiveUser();
        _flatTipFormatter = new FlatTipFormatter(merchant.getCurrencyCode(),
                merchant.getMerchantSettings().getMaxTransactionAmountDigits());

        // Must run before the check below, which reads amountType. initModel has just set it to
        // FLAT, so the flat formatter is the one installed at start.
        initModel();

        if (_model.amountType.value().equals(AmountType.FLAT)) {
            _view.setAmountFormatter(_flatTipFormatter);
        } else {
            _view.setAmountFormatter(_percentTipFormatter);
        }

        PPHInvoice invoice = _paymentService.getActiveInvoice();
        _model.country.set(_merchant.getCountry());
        // _startPrice is the pre-discount, pre-tax base. With subtotal 100, an enabled discount of
        // 10 and tax of 8 added on top, grandTotal is 98, then 98 + 10 − 8 = 100.
        _startPrice = _startPrice.add(_model.grandTotal.value());
        _startPrice = _startPrice.add(_model.previousDiscountAmount.value());
        if(_taxService.isTaxEnabled() && !_taxService.isTaxIncludedInPrice() ){
            _startPrice = _startPrice.subtract(invoice.getTaxAmount());
        }
    }

    /**
     * Initialize the presenter's Model state from the active merchant and invoice
     */
    private void initModel() {
        _model.type.set(ITipOrDiscount.TipDiscount.TIP);
        final IMerchant merchant = _merchantService.getActiveUser();
        _model.currencySymbol.set(merchant.getCurrencySymbol());
        _model.currencyCode.set(merchant.getCurrencyCode());

        // grandTotal is set from the invoice without any tip, before the previous tip is read, so
        // the existing tip is not counted twice.
        _model.grandTotal.set(getTotalWithoutTip());
        _model.previousTip.set(_paymentService.getActiveInvoice().getTipAmount());
        // Starts editing from the invoice's current tip instead of zero.
        _model.amount.set(_model.previousTip.value());
        // Taken from the invoice whether or not discounts are enabled;
        // calculatePercentDollarAmount adds it back to get the percent base.
        _model.previousDiscountAmount.set(_paymentService.getActiveInvoice().getDiscountTotal());

        _model.amountType.set(AmountType.FLAT);
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        // Applies the previous tip again once the view is initialized, on top of the same
        // assignment made in initModel.
        _model.amount.set(_model.previousTip.value());
    }

    /**
     * Calculate what the total should be without any tip: the subtotal, less the discount when
     * discounts are enabled, plus the tax when it is not included in the price.
     */
    private BigDecimal getTotalWithoutTip(){
        PPHInvoice invoice = _paymentService.getActiveInvoice();
        BigDecimal grandTotal = invoice.getSubTotal();
        IMerchant merchant = _merchantService.getActiveUser();
        // Example: subtotal 50, an enabled discount of 5 and tax of 4 added on top give 50 − 5 + 4
        // = 49. When the tax is included in the price, nothing is added.
        if (merchant.getMerchantSettings().isDiscountEnabled()) {
            grandTotal = grandTotal.subtract(invoice.getDiscountTotal());
        }
        if(_taxService.isTaxEnabled() && !_taxService.isTaxIncludedInPrice() ){
            grandTotal = grandTotal.add(invoice.getTaxAmount());
        }
        return grandTotal;
    }

    /**
     * Model changes trigger nothing here. Totals are recomputed only through UPDATE_TOTAL events
     * and the tap handlers.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {
        // do nothing
    }

    @Override
    public void processViewEvent(final ViewEvent viewEvent) {
        // PERCENT_PRESSED and FLAT_PRESSED are not matched here. Mode switches arrive through
        // onPercentTapped and onFlatTapped.
        if (viewEvent.type.equals(ITipOrDiscount.View.TipOrDiscountActions.UPDATE_TOTAL)) {
            updateTotal();
        } else if (viewEvent.type.equals(ITipOrDiscount.View.TipOrDiscountActions.DONE_PRESSED)) {
            onDoneTapped();
        }
    }

    @Override
    public void onPercentTapped() {
        if (_paymentService.getCreditCard() != null) {
            final DataSourceType dataSourceType = _paymentService.getCreditCard().getDataSourceType();
            // Checked before amountType changes below, so the link is logged only when switching
            // from flat to percent.
            if ((dataSourceType.equals(DataSourceType.SYVIVIA)
                    || dataSourceType.equals(DataSourceType.ROAM))
                            && _model.amountType.value().equals(AmountType.FLAT) ) {
                reportLinkClick(Links.FPTITipOtherChangeFromPercentageToAmount);
            }
        }

        _view.setAmountFormatter(_percentTipFormatter);
        // amount is zeroed and amountType set before updateTotal, which branches on the type. The
        // recomputed total therefore carries no tip until new input arrives.
        _model.amount.set(BigDecimal.ZERO);
        _model.amountType.set(AmountType.PERCENT);
        updateTotal();
        _view.resetAmountTextView();
    }

    @Override
    public void onFlatTapped() {
        _view.setAmountFormatter(_flatTipFormatter);
        _model.amount.set(BigDecimal.ZERO);
        _model.amountType.set(AmountType.FLAT);
        updateTotal();
        _view.resetAmountTextView();
    }

    @Override
    public void onDoneTapped() {
        // Validation compares against the grandTotal last set by updateTotal or initModel, so it
        // runs before this call to updateTotal. An invalid amount shows the warning and applies
        // nothing.
        if (isAmountValid(_model.amount.value())) {
            updateTotal();
            reportDoneTapped();
            applyTip();
        } else {
            _view.displayInvalidTipWarning();
        }
    }

    /**
     * Is the amount a valid tip amount
     * @param tipAmount The amount in currency or percent depending on AmountType
     * @return Whether the amount is valid.  A flat tip may not exceed the grand total, a
     * percent tip may not exceed 100 percent.
     */
    private boolean isAmountValid(final BigDecimal tipAmount) {
        final BigDecimal grandTotal = _model.grandTotal.value();
        // Example in percent mode: 15 passes and 150 fails. In flat mode, 20 passes against a
        // grandTotal of 110.
        return _model.amountType.value().equals(AmountType.FLAT) ?
                BigDecimalUtils.formatAsAmount(tipAmount).doubleValue() <= grandTotal.doubleValue() :
                BigDecimalUtils.formatAsAmount(tipAmount).doubleValue() <= PERCENT_MULTIPLIER;
    }

    private void reportDoneTapped() {
        if (_paymentService.getCreditCard() != null) {
            final DataSourceType dataSourceType = _paymentService.getCreditCard().getDataSourceType();
            if ( dataSourceType.equals(DataSourceType.SYVIVIA)
                    || dataSourceType.equals(DataSourceType.ROAM) ) {
                if (_model.amountType.value().equals(AmountType.FLAT)) {
                    reportLinkClick(Links.FPTITipOtherAmountNext);
                } else if (_model.amountType.value().equals(AmountType.PERCENT)) {
                    reportLinkClick(Links.FPTITipOtherPercentageNext);
                }
            }
        }
    }

    @Override
    public void onControllerResumed() {
    }

    @Override
    public void onBackPressed() {
        if (_paymentService.getCreditCard() != null) {
            final DataSourceType dataSourceType = _paymentService.getCreditCard().getDataSourceType();
            if (dataSourceType.equals(DataSourceType.SYVIVIA)
                    || dataSourceType.equals(DataSourceType.ROAM)) {
                if (_model.amountType.value().equals(AmountType.FLAT)) {
                    reportLinkClick(Links.FPTITipOtherAmountBack);
                } else if (_model.amountType.value().equals(AmountType.PERCENT)) {
                    reportLinkClick(Links.FPTITipOtherPercentageBack);
                }
            }
        }

        // The tracking above only fires for SYVIVIA or ROAM card sources; cancelling always
        // happens.
        _controller.onCancelTapped();
    }

    private void applyTip() {
        final Tip.Type type = getType();
        // The raw amount goes in as is: a currency amount for AMOUNT and a percent for PERCENT,
        // matching the type chosen by getType.
        final Tip tip = new Tip(type, _model.amount.value());
        final Bundle bundle = Tip.Converter.toBundle(tip);
        final Intent intent = new Intent();
        // The receiving side must read the bundle back under the same "tip" key.
        intent.putExtra("tip", bundle);
        _controller.apply(intent);
    }

    private Tip.Type getType() {
        return _model.amountType.value().equals(AmountType.FLAT) ? Tip.Type.AMOUNT : Tip.Type.PERCENT;
    }

    private void updateTotal() {
        final BigDecimal tip = (_model.amountType.value() == AmountType.FLAT) ?
                _model.amount.value() : calculatePercentDollarAmount();
        // Example: with 100 before tip, a flat tip of 15 gives 115. An 18 percent tip adds the 18
        // from calculatePercentDollarAmount.
        final BigDecimal newTotal = getTotalWithoutTip().add(tip);
        _model.grandTotal.set(newTotal);
    }

    /**
     * Converts the percent amount into the currency amount it represents, based on the total
     * before discount and without added tax.
     * @return The currency amount the percent represents (i.e. 18 percent of 100 = 18)
     */
    private BigDecimal calculatePercentDollarAmount() {
        BigDecimal amount = getTotalWithoutTip();
        // Adding back the discount and removing any tax added on top gives the same base as
        // _startPrice. With subtotal 100, discount 10 and tax 8, the base is 98 + 10 − 8 = 100,
        // and 18 percent gives 100 × 18 / 100 = 18.
        amount = amount.add(_model.previousDiscountAmount.value());
        PPHInvoice invoice = _paymentService.getActiveInvoice();

        if(_taxService.isTaxEnabled() && !_taxService.isTaxIncludedInPrice() ){
            amount = amount.subtract(invoice.getTaxAmount());
        }
        amount = amount.multiply(_model.amount.value());
        // Dividing by 100 always terminates, so this exact BigDecimal division cannot throw
        // ArithmeticException.
        amount = amount.divide(BigDecimal.valueOf(PERCENT_MULTIPLIER));
        return amount;
    }
}
