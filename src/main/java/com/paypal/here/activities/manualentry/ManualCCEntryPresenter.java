/*
 * Presenter for manual card entry. initComponents reports the page view, creates the card reader
 * listener and fills the model with zip visibility, text scale rate, swipe support and the
 * formatted invoice total. onResume registers that listener and resumes the payment on the active
 * reader; onPause pauses the payment and removes the listener. A Next event passes location, zip
 * and issuer-acceptance checks, then stores the card on the payment service and either routes to
 * tips or hands the payment to the card reader presenter. Every click, page view and error is
 * logged through the tracking dispatcher.
 */
package com.paypal.here.activities.manualentry;

import android.os.Build;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.commons.CardIssuer;
import com.paypal.here.domain.ExpirationDate;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderTxStatusListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class ManualCCEntryPresenter
        extends AbstractPresenter<ManualCCEntry.View, ManualCCEntryModel, ManualCCEntry.Controller>
        implements ManualCCEntry.Presenter, FPTIInstrumentation {

    /**
     * API level at or above which initComponents sets the model's scaleRate.
     */
    private static final int ANDROID_SDK_15 = 15;

    /**
     * Below the API threshold scaleRate stays unset, so the model's getScaleRate returns absent.
     */
    private static final Float ANDROID_SCALE_RATE = 0.95F;

    /**
     * Created in initComponents rather than the constructor, so initComponents must run before
     * onResume registers it.
     */
    private ManualEntryCardReaderListener _manualEntryCardReaderListener;

    private final CardReader.Presenter _cardPresenter;

    private final ICardReaderService _cardReaderService;

    private final IMerchantService _merchantService;

    private final SwiperCompatibilityService _swiperCompatibilityService;

    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    private final LocationService _locationService;

    private final AppStatusService _appStatusService;

    private final PaymentService _paymentService;

    protected final IMerchant _merchant;

    protected ManualCCEntryPresenter(ManualCCEntryModel model,
                                     ManualCCEntry.View view,
                                     ManualCCEntry.Controller controller,
                                     CardReader.Presenter cardPresenter,
                                     DomainServices domainServices,
                                     ApplicationServices applicationServices) {
        super(model, view, controller);

        _cardPresenter = cardPresenter;
        _cardReaderService = domainServices.cardReaderService;

        _merchantService = domainServices.merchantService;
        // The active merchant is captured once here, and every later settings and feature check
        // reads this same object.
        _merchant = _merchantService.getActiveUser();
        _swiperCompatibilityService = domainServices.swiperCompatibilityService;
        _trackingServiceDispatcher = domainServices.trackingDispatcher;
        _locationService = applicationServices.locationService;
        _appStatusService = applicationServices.appStatusService;
        _paymentService = domainServices.paymentService;
    }

    @Override
    public void onDestroy() {
        _cardPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the listener, then resumes the reader payment; onPause undoes these steps in
        // reverse order.
        _cardReaderService.registerCardDataListener(_manualEntryCardReaderListener);
        _cardPresenter.resumePaymentOnReader(_cardReaderService.getActiveReader());
        final MerchantContext merchantContext = _merchantService.getMerchantContext();
        // The risk notice is shown once; setting the flag on the merchant context makes later
        // resumes skip it.
        if (!merchantContext.isManaulEntryRiskMessageShown()) {
            _view.showRiskEducationNotification();
            merchantContext.setManaulEntryRiskMessageShown();
        }
    }

    @Override
    public void onPause() {
        // Pauses the reader payment before removing the listener, and calls super last.
        _cardPresenter.pausePaymentOnReader(_cardReaderService.getActiveReader());
        _cardReaderService.removeCardDataListener(_manualEntryCardReaderListener);
        super.onPause();
    }

    @Override
    public void initComponents() {
        reportPageView(Pages.ManualCCEntryCard);
        _manualEntryCardReaderListener = new ManualEntryCardReaderListener();

        // Zip visibility follows the merchant's key-in postal code setting; resetModel restores it
        // from the same source.
        _model.showZip.set(_merchant.getMerchantSettings().shouldDisplayPostalCodeForKeyIn());

        // set rate value for change of scale in text
        if (Integer.valueOf(Build.VERSION.SDK) >= ANDROID_SDK_15) {
            // Build.VERSION.SDK is a string parsed to an int; on API 19, 19 >= 15, so scaleRate
            // becomes 0.95.
            _model.scaleRate.set(ANDROID_SCALE_RATE);
        }
        // Until the compatibility check finishes, swipe counts as supported; only a finished check
        // can mark it unsupported.
        final boolean isSupported = SwiperCompatibilityService.hasCompatibilityCheckFinished() ?
                _swiperCompatibilityService.isModelSupported() : true;
        _model.setSwipeSupported(isSupported);

        //sets the total price we get from Invoice
        _model.totalPrice.set(getTotalString());
    }

    private String getTotalString() {
        // The grand total is formatted with the locale of the model's country, so that property
        // must already hold a value when initComponents runs.
        return Money.toFormattedCurrency(_paymentService.getActiveInvoice().getGrandTotal().doubleValue(),
                _model.country.value().getLocale());
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {
    }

    @Override
    public void onBackKeyPressed(){
        reportLinkClick(Links.ManualCCBack);
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        EventType eventType = viewEvent.type;
        // Events other than these two fall through with no effect.
        if (eventType.equals(ManualCCEntry.View.Events.CLEAR_PRESSED)) {
            resetModel();
        } else if (eventType.equals(ManualCCEntry.View.Events.NEXT_BUTTON_CLICKED)) {
            // The Next click is logged before any check, so rejected presses are counted too.
            reportNextLinkClick();
            // Check if we have a good location before we proceed.
            boolean gotLocation = _locationService.isLocationFound();
            if (gotLocation) {
                // Entry counts as invalid only when the merchant requires a postal code and none
                // is entered; with the setting off, an empty zip passes.
                boolean isMetaDataValid =
                        (_merchant.getMerchantSettings().shouldDisplayPostalCodeForKeyIn()
                                && !isZipValid()) ? false : true;
                // An AMEX card is refused unless the merchant can accept AMEX, and a Discover card
                // unless Discover is enabled; each refusal logs an error and shows a toast.
                if (isMetaDataValid) {
                    // If user is disabled for this feature, show a toast.
                    // Else proceed to payment processing
                    if (_model.cardIssuer.value().equals(CardIssuer.AMEX) && !_merchant
                            .getAvailableFeatures().canAcceptAMEX()) {
                        reportErrorPageView(Errors.ManualCCEntryError);
                        _view.launchToast(R.string.AmExNotAccepted);
                    } else if (_model.cardIssuer.value().equals(CardIssuer.DISCOVER) &&
                            !_merchant.getAvailableFeatures().canAcceptDiscover()) {
                        reportErrorPageView(Errors.ManualCCEntryError);
                        _view.launchToast(R.string.err_600020);
                    } else {
                        processCardPayment();
                    }
                } else {
                    // A missing zip logs an error here but shows no toast.
                    reportErrorPageView(Errors.ManualCCEntryError);
                }
            } else {
                // Without a location the payment does not start; the controller re-checks location
                // and the user must press Next again.
                reportErrorPageView(Errors.ManualCCEntryError);
                // no location yet, let the controller check for it again
                _controller.checkForLocation();
            }
        }
    }

    private void resetModel() {
        _model.modelReset();
        // restore the showZip setting from the merchant settings after the reset
        _model.showZip.set(_merchant.getMerchantSettings().shouldDisplayPostalCodeForKeyIn());
    }

    private boolean isZipValid() {
        String zip =_model.zipcode.value();
        // Only null or zero length fails, so a zip of a single space counts as valid.
        return zip == null || zip.length() == 0 ? false : true;
    }

    private void processCardPayment() {
        // The card and the payment method are set on the payment service before branching, so they
        // are in place whichever path follows.
        SecureCreditCard secureCreditCard = createCreditCard();
        _paymentService.setCreditCard(secureCreditCard);
        _paymentService.getActiveInvoice()
                .setPaymentMethod(PaymentMethod.CREDITCARD);

        // The tip screen comes first only when tips are enabled and the invoice has no valid tip
        // amount; otherwise the card presenter processes an UnencryptedCreditCard payment at once.
        if (_merchant.getMerchantSettings().isTipEnabled() && !_paymentService.getActiveInvoice().hasValidTipAmount()) {
            _controller.goToAddTips();
        } else {
            _cardPresenter.processPayment(TransactionManager.PaymentType.UnencryptedCreditCard, false);
        }

    }

    private SecureCreditCard createCreditCard() {
        final ExpirationDate expDate = _model.experationDate.value();
        // Month and year are joined without padding: month 3 and year 25 give "325", while month
        // 11 and year 25 give "1125".
        final String month = String.valueOf(expDate.getMonth());

        final String year = String.valueOf(expDate.getYear());
        // zip can be null
        return DomainFactory.newManualEntryCardData(_model.cardNumber.value(), month + year,
                _model.cscNumber.value(), _model.zipcode.value());
    }

    /**
     * Gives subclasses the merchant captured at construction.
     */
    protected IMerchant getMerchant(){
        return _merchant;
    }

    /**
     * Gives subclasses the app status service from ApplicationServices.
     */
    protected AppStatusService getAppStatusService() {
        return _appStatusService;
    }

        private void reportNextLinkClick() {
        reportLinkClick(Links.ManualCCNext);
    }

    @Override
    public void reportLinkClick(Links links) {
        // Link clicks, page views and error views all go to the tracking dispatcher.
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

    /**
     * Only logs card reader events and changes no model state; it is active between onResume and
     * onPause.
     */
    class ManualEntryCardReaderListener extends CardReaderTxStatusListenerAdapter {

        private ManualEntryCardReaderListener() {
        }

        /**
         * Runs when a card is read at the reader while this screen is active, and reports only how
         * the card was read.
         */
        @Override
        public void onPaymentCardReadSuccess(SecureCreditCard secureCreditCard) {
            // SYVIVIA and ROAM sources count as swipes. Every other source is reported as EMV.
            if(secureCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.SYVIVIA)
            || secureCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.ROAM)) {
                reportLinkClick(Links.ManualCCEntrySwipePayment);
            } else {
                reportLinkClick(Links.ManualCCEntryEMVPayment);
            }
        }

        @Override
        public void onPaymentCardReadFailed() {
            // Read failures are reported only for the audio reader. A plugged-in Roam is logged as
            // Roam, and anything else as Syvivia.
            if (_cardReaderService.isAudioReaderActive()) {
                // Tells the two audio reader types apart so their failures are logged separately.
                if (_cardReaderService.isRoamPluggedIn()) {
                    reportErrorPageView(Errors.ManualCCEntryErrorSwipeRoam);
                } else {
                    reportErrorPageView(Errors.ManualCCEntryErrorSwipeSyvivia);
                }
            }
        }
    }
}
