/*
 * Holds the logic shared by the reader-specific payment selection presenters. initComponents fills
 * the model from the active invoice and merchant, and processViewEvent sends each view event
 * either to tracking or to a payment path. Each payment option handler first requires a location
 * fix, then a name on every invoice item, then any limit the method has. It then calls the
 * prepareToClosePaymentSelection hook and a controller navigation method. Services and merchant
 * settings are captured in the constructor, while the active invoice is fetched again for each
 * check, so edits made to it between checks are seen.
 */
package com.paypal.here.activities.selectpaymentmethod;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.CurrencyUtil;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.internal.service.LocationService;

import java.math.BigDecimal;
import java.util.List;

public abstract class PaymentSelectionPresenter extends AbstractPresenter<PaymentSelection.View, PaymentSelectionModel, PaymentSelection.Controller>
                                       implements PaymentSelection.Presenter, FPTIInstrumentation {

    protected final InvoiceManagementService _invoiceManagementService;
    protected final TrackingServiceDispatcher _trackingDispatcher;
    protected final IMerchant _activeMerchant;
    protected final IMerchantService _merchantService;
    private final LocationService _locationService;
    /**
     * Not final, unlike most other services here; the active invoice is fetched through it for
     * every check.
     */
    protected PaymentService _paymentService;
    private MerchantSettings _merchantSettings;

    protected PaymentSelectionPresenter(PaymentSelectionModel model, PaymentSelection.View view,
                                        PaymentSelection.Controller controller, DomainServices domainServices,
                                        ApplicationServices applicationServices) {
        super(model, view, controller);
        _locationService = applicationServices.locationService;
        _merchantService = domainServices.merchantService;
        _trackingDispatcher = domainServices.trackingDispatcher;
        _invoiceManagementService = domainServices.invoiceManagementService;
        _paymentService = domainServices.paymentService;
        // The active merchant and its settings are read once here and reused for the check-in and
        // check-scan limits.
        _activeMerchant = _merchantService.getActiveUser();
        _merchantSettings = _activeMerchant.getMerchantSettings();
    }

    @Override
    public void initComponents() {
        // Fills the model only while it is empty. The delegate calls this on two presenters that
        // share one model, so the later call finds the model already filled.
        if (_model.isEmpty()) {
            PPHInvoice currentInvoice = _paymentService.getActiveInvoice();
            List<PaymentMethod> availablePaymentTypes = currentInvoice.getAcceptedPaymentMethodList();
            // The invoice option is removed from the list the invoice returned, before that list
            // is stored in the model.
            hideInvoiceOptionForSentInvoice(availablePaymentTypes);
            _model.acceptedPaymentMethods.set(availablePaymentTypes);

            _model.currencySymbol.set(CurrencyUtil.getCurrencySymbol(_activeMerchant.getCurrencyCode()));

            _model.avaliableFeatures.set(_activeMerchant.getAvailableFeatures());            
        }
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // Each event type has one branch and unmatched types are ignored. Only the install-now
        // action navigates; the card reader message and update link events are just tracked.
        EventType type = event.type;

        if (type.equals(CardReader.View.CardReaderScreenActions.ON_INSTALL_SW_UPDATES_NOW)) {
            _controller.goToSoftwareUpdates();
        } else if (type.equals(PaymentSelection.View.Event.UPDATE_CARD_READER_MESSAGE_CLICKED)) {
            // Update card reader link clicked through the card reader message.
            reportLinkClick(Links.UpdateCardReaderPaymentOptions);
        } else if (type.equals(CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_LATER_LINK)) {
            reportLinkClick(Links.FPTIEMVInstallUpdateDelayed);
        } else if (type.equals(CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_NOW_LINK)) {
            reportLinkClick(Links.FPTIEMVInstallNow);
        } else if (type.equals(PaymentSelection.View.Event.SHOW_PAY_WITH_CASH)) {
            onCashPressed();
        } else if (type.equals(PaymentSelection.View.Event.SHOW_PAY_WITH_CREDITCARD)) {
            onCardPressed();
        } else if (type.equals(PaymentSelection.View.Event.SHOW_PAY_WITH_INVOICE)) {
            onInvoicePressed();
        } else if (type.equals(PaymentSelection.View.Event.SHOW_PAYPAL_CHECKIN)) {
            onPayPalPressed();
        } else if (type.equals(PaymentSelection.View.Event.SHOW_PAY_WITH_CHECK)) {
            onCheckPressed();
        } else if (type.equals(PaymentSelection.View.Event.PROCEED_WITH_INVOICE)) {
            clearTipProceedToInvoice();
        }
    }

    public void onPayPalPressed() {
        // Nothing is tracked or shown without a location fix; isLocationOn has already asked the
        // controller to check location.
        if (isLocationOn()) {
            reportLinkClick(Links.PaypalPaymentOptions);
            reportPageView(Pages.PaymentCheckin);
            showPayPalCheckin();
        }
    }

    /**
     * Has a side effect: with no location fix it returns false and also triggers the controller's
     * location check.
     */
    public boolean isLocationOn() {
        boolean ret = true;
        if (!_locationService.isLocationFound()) {
            ret = false;
            _controller.checkPaymentLocation();
        }
        return ret;
    }

    /**
     * Check-in is allowed up to and including the merchant maximum. For example, with a maximum of
     * 500, a total of 500 proceeds, while 500.01 makes the view show the maximum instead.
     */
    private void showPayPalCheckin() {
        if (allInvoiceItemsHaveName()) {
            PPHInvoice currentInvoice = _paymentService.getActiveInvoice();
            BigDecimal grandTotal = currentInvoice.getGrandTotal();
            BigDecimal maxAmount = _merchantSettings.getMaxCheckinAmount();

            // we will allow checkin amount below max and equal to max.
            if (maxAmount.doubleValue() >= grandTotal.doubleValue()) {
                prepareToClosePaymentSelection();
                _controller.goToPayPalCheckinPayment();
            } else {
                _view.onAmountTooHighForCheckin(maxAmount);
            }
        }
    }

    /**
     * @return true when all the items have name.
     */
    private boolean allInvoiceItemsHaveName() {
        boolean result = true;
        PPHInvoice currentInvoice = _paymentService.getActiveInvoice();
        for (InvoiceItem item : currentInvoice.getItems()) {
            if (!PPHInvoice.Tools.hasValidName(item)) {
                showNameCantBeBlankDialog();
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Invoked when an invoice item without a valid name is found
     */
    private void showNameCantBeBlankDialog() {
        _view.onBlankItemNameFound();
    }

    public void onCardPressed() {
        if (isLocationOn()) {
            // Logs straight through the dispatcher, which is what reportLinkClick does for the
            // other options.
            _trackingDispatcher.logLink(Links.CreditPaymentOptions);
            showPayWithCard();
        }
    }

    private void showPayWithCard() {
        if (allInvoiceItemsHaveName()) {
            prepareToClosePaymentSelection();
            _controller.goToCreditCardPayment();
        }
    }

    public void onCashPressed() {
        if (isLocationOn()) {
            reportLinkClick(Links.CashPaymentOptions);
            showPayWithCash();
        }
    }

    private void showPayWithCash() {
        if (allInvoiceItemsHaveName()) {
            prepareToClosePaymentSelection();
            _controller.goToCashPayment();
        }
    }

    public void onCheckPressed() {
        if (isLocationOn()) {
            reportLinkClick(Links.CheckPaymentOptions);
            showPayWithCheck();
        }
    }

    /**
     * If any item has no name, the amount is never checked. Within the limit, the flow goes to the
     * optional notes screen; above it, the view is shown the merchant maximum.
     */
    private void showPayWithCheck() {
        if (allInvoiceItemsHaveName()) {
            PPHInvoice invoice = _paymentService.getActiveInvoice();
            BigDecimal grandTotal = invoice.getGrandTotal();

            if (amountNotAboveCheckMax(grandTotal)) {
                startCheckTransaction();
            } else {
                _view.onAmountAboveCheckMax(_merchantSettings.getMaxCheckScanAmount());
            }
        }
    }

    /**
     * Check if amount is <= checkScannerMax as per merchant settings.
     * A negative max means there is no limit.
     */
    private boolean amountNotAboveCheckMax(BigDecimal grandTotal) {
        boolean result = false;
        BigDecimal checkScanMax = _merchantSettings.getMaxCheckScanAmount();

        if (checkScanMax.compareTo(BigDecimal.ZERO) < 0 || grandTotal.compareTo(checkScanMax) <= 0) {
            result = true;
        }
        return result;
    }

    /**
     * Start the check payment flow, beginning with the optional notes.
     */
    private void startCheckTransaction() {
        // The hook runs before navigation, as on every other exit path of this class.
        prepareToClosePaymentSelection();
        _controller.goToCheckOptionalNotes();
    }

    @Override
    public void onCancelPressed() {
        // Tracked the same way as the back key, then the view resets itself, the hook runs and the
        // controller finishes the screen.
        reportLinkClick(Links.BackPaymentOptions);
        reportPageView(Pages.Cart);

        _view.cancelButtonPressed();
        prepareToClosePaymentSelection();
        _controller.finish();
    }

    /**
     * Override if anything needs to happen before we finish the payment selection activity.
     * By the default it does nothing.
     */
    protected void prepareToClosePaymentSelection() {

    }

    @Override
    public void onCardReaderHelpPressed() {
        // Skips the location and item-name checks that the payment options go through.
        reportLinkClick(Links.CardReaderStatusPaymentOptions);
        prepareToClosePaymentSelection();
        _controller.goToSwiperUnsupportedScreen();
    }

    /**
     * Invoked when the user selects the invoice payment option.
     */
    public void onInvoicePressed() {
        // A non-zero tip stops the invoice path and makes the view show the tip-not-supported
        // message. The PROCEED_WITH_INVOICE event instead leads to clearTipProceedToInvoice, which
        // drops the tip and continues.
        if (isLocationOn()) {
            if (canProceedToInvoice()) {
                goToInvoice();
            } else {
                _view.showTipNotSupportedForInvoice();
            }
        }
    }

    private boolean canProceedToInvoice() {
        BigDecimal tipAmount = _paymentService.getActiveInvoice().getTipAmount();
        // A null tip or one equal to zero in value, such as 0.00, allows invoicing; a tip of 1.50
        // blocks it.
        boolean canProceed = (tipAmount == null) || (BigDecimal.ZERO.compareTo(tipAmount) == 0);
        // flag is false only when a non-zero tip has been added.
        return canProceed;
    }

    /**
     * Remove the tip, then goToInvoice
     */
    private void clearTipProceedToInvoice() {
        // set tip to null
        PPHInvoice active = _paymentService.getActiveInvoice();
        // The tip is cleared on the active invoice before the name check, so it stays cleared even
        // if an unnamed item then stops navigation.
        active.setTip(null);
        goToInvoice();
    }

    private void goToInvoice() {
        // Tracked before the item-name check, so the click is logged even when navigation is then
        // blocked.
        reportLinkClick(Links.InvoicePaymentOptions);
        showPayWithInvoice();
    }

    /**
     * Can be overridden by subclasses to change the checks done before
     * going to the invoice payment.
     */
    protected void showPayWithInvoice() {
        if (allInvoiceItemsHaveName()) {
            prepareToClosePaymentSelection();
            _controller.goToInvoicePayment();
        }
    }

    /**
     * Ask the current invoice which payment method was selected.
     * Once we have the paymentMethod (if available) remove invoice from the payment method list.
     */
    private void hideInvoiceOptionForSentInvoice(List<PaymentMethod> availablePaymentTypes) {
        // Removes INVOICE only when the active invoice's own payment method is INVOICE. A null
        // method leaves the list unchanged.
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        PaymentMethod paymentMethod = activeInvoice.getPaymentMethod();
        if ((paymentMethod != null) && paymentMethod.equals(PaymentMethod.INVOICE)) {
            availablePaymentTypes.remove(PaymentMethod.INVOICE);
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {

    }

    /**
     * Does nothing here; it is called on every resume so subclasses can refresh the card reader
     * message.
     */
    protected void updateCardReaderMessage() {
    }

    @Override
    public void onResume() {
        // Each resume logs the page view again and refreshes the card reader message.
        reportPageView(Pages.PaymentOptions);
        updateCardReaderMessage();
    }

    @Override
    public void onBackKeyPressed() {
        // Only tracks the back press; the activity itself handles closing.
        reportLinkClick(Links.BackPaymentOptions);
        reportPageView(Pages.Cart);
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);

    }

    @Override
    public void reportPageView(Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors errorPage) {
        _trackingDispatcher.logErrorPageView(errorPage);
    }
}
