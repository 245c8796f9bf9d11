/*
 * Presenter for the payment-selection screen when a magnetic (audio) card reader is in use: it
 * keeps the reader status message on the view in step with reader events and reports swipe
 * outcomes. One inner listener instance serves as transaction-controller, connection and card-data
 * listener. It is created in initComponents, registered in onResume and removed in onPause, so
 * initComponents must run before the first onResume. Connection events for the magnetic reader
 * call updateCardReaderMessage, which picks one of three messages. Read results go to reporting as
 * a link click on success or an error page view on failure.
 */
package com.paypal.here.activities.selectpaymentmethod;

import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderTxStatusListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

public class AudioPaymentPresenter extends PaymentSelectionPresenter {

    /**
     * Drives reader start/stop for this screen; it is resumed and paused with the magnetic reader
     * type and destroyed along with this presenter.
     */
    private final CardReader.Presenter _cardReaderPresenter;
    private ICardReaderService _cardReaderService;
    protected PPHTransactionControllerService _pphTransactionController;
    private PaymentOptionsCardReaderListener _paymentOptionsCardReaderListener;

    private final SwiperCompatibilityService _swiperCompatibilityService;

    /**
     * Takes the card reader, transaction controller and compatibility services from
     * domainServices; everything else is handled by the superclass constructor.
     */
    public AudioPaymentPresenter(PaymentSelectionModel model, PaymentSelection.View view, PaymentSelection.Controller controller, CardReader.Presenter cardReaderPresenter,
                                 DomainServices domainServices, ApplicationServices applicationServices) {

        super(model, view, controller, domainServices, applicationServices);

        _cardReaderPresenter = cardReaderPresenter;
        _cardReaderService = domainServices.cardReaderService;
        _pphTransactionController = domainServices.pphTransactionService;
        _swiperCompatibilityService = domainServices.swiperCompatibilityService;
    }

    @Override
    public void onDestroy() {
        // The reader presenter is torn down before the superclass runs its own cleanup.
        _cardReaderPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // The listener is created here rather than in the constructor, and onResume and onPause
        // both depend on this field being set.
        _paymentOptionsCardReaderListener = new PaymentOptionsCardReaderListener();
    }

    @Override
    public void onResume() {
        // The reader is resumed before the listeners are registered, and onPause undoes these
        // steps in reverse order.
        _cardReaderPresenter.resumePaymentOnReader(CardReaderListener.ReaderTypes.MagneticCardReader);
        _pphTransactionController.registerForTxControllerEvents(_paymentOptionsCardReaderListener);
        _cardReaderService.registerCardReaderConnectionListener(_paymentOptionsCardReaderListener);
        _cardReaderService.registerCardDataListener(_paymentOptionsCardReaderListener);
        super.onResume();

    }

    @Override
    public void onPause() {
        _pphTransactionController.unregisterForTxControllerEvents(_paymentOptionsCardReaderListener);
        _cardReaderService.removeCardReaderConnectionListener(_paymentOptionsCardReaderListener);
        _cardReaderService.removeCardDataListener(_paymentOptionsCardReaderListener);
        // The reader is paused only after all listeners are removed, so no reader callbacks reach
        // this presenter while the screen is paused.
        _cardReaderPresenter.pausePaymentOnReader(CardReaderListener.ReaderTypes.MagneticCardReader);
        super.onPause();
    }

    /**
     * Chooses the status message by priority: an active audio reader always shows the connected
     * message, even on an unsupported model. Otherwise an unsupported model shows the
     * not-supported message, and any other case shows the connect prompt.
     */
    protected void updateCardReaderMessage()
    {
        _view.hideWaitingForTip();

        // The model counts as supported until the compatibility check has finished, so a model
        // that has not yet been checked gets the connect prompt instead of the not-supported
        // message.
        boolean isReaderSupported = true;
        if (SwiperCompatibilityService.hasCompatibilityCheckFinished() &&
                !_swiperCompatibilityService.isModelSupported()) {
            isReaderSupported = false;
        }

        if (_cardReaderService.isAudioReaderActive()) {
            // For audio readers the second argument, isTipLinkVisible, is always true.
            _view.showReaderConnectedMessage(_activeMerchant.getCountry(), true);
        } else if (!isReaderSupported) {
            _view.showReaderNotSupported();
        } else {
            _view.showConnectCardReaderMessage();
        }
    }

    private void reportFailedAudioSwipe(){
        // Any failed swipe without a Roam reader plugged in is reported as a Syvivia error.
        if(_cardReaderService.isRoamPluggedIn()) {
            reportErrorPageView(Errors.PaymentOptionsErrorSwipeRoam);
        } else {
            reportErrorPageView(Errors.PaymentOptionsErrorSwipeSyvivia);
        }
    }

    private void reportSuccessAudioSwipe(){
        reportLinkClick(Links.AudioSwipePaymentOptions);
    }

    /**
     * Adapter-based listener in which only connection, active-reader and card-read callbacks are
     * overridden; every callback runs on this presenter's view and reporting.
     */
    class PaymentOptionsCardReaderListener extends CardReaderTxStatusListenerAdapter {
        /**
         * Events for reader types other than MagneticCardReader are ignored, so chip readers never
         * change this screen's message.
         */
        private void onReaderAvailable(CardReaderListener.ReaderTypes cardReaderType) {
            if(cardReaderType.equals(CardReaderListener.ReaderTypes.MagneticCardReader)) {
                updateCardReaderMessage();
            }
        }

        @Override
        public void onPaymentReaderConnected(CardReaderListener.ReaderTypes cardReaderType,
                CardReaderListener.ReaderConnectionTypes connectionType) {
            onReaderAvailable(cardReaderType);
        }

        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes cardReaderType) {
            if(cardReaderType.equals(CardReaderListener.ReaderTypes.MagneticCardReader)) {
                updateCardReaderMessage();
            }
        }

        @Override
        public void onActiveReaderChanged(CardReaderListener.ReaderTypes activeCardReaderType) {
            // The adapter's own handling runs first, then the message is refreshed when the newly
            // active reader is magnetic.
            super.onActiveReaderChanged(activeCardReaderType);
            onReaderAvailable(activeCardReaderType);
        }

        @Override
        public void onPaymentCardReadSuccess(SecureCreditCard card) {
            reportSuccessAudioSwipe();
        }

        @Override
        public void onPaymentCardReadFailed() {
            reportFailedAudioSwipe();
        }
    }
}
