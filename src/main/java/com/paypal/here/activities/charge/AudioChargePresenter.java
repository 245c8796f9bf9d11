/*
 * Drives the charge screen when payments come through the magnetic (audio) card reader. It maps
 * the reader's last known connection state and the model's swipe support onto a swiper status in
 * the model, then onto the view's status messages. onResume registers one shared listener object
 * for transaction-controller, reader-connection and card-data events, resumes the magnetic reader
 * and recomputes the status. onPause removes those same registrations and pauses the reader, so
 * the two calls must stay paired. Connection callbacks react only to the magnetic reader type, and
 * status taps and swipe attempts are reported as analytics links.
 */
package com.paypal.here.activities.charge;

import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerCharge;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService.CardReaderStatus;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;

public class AudioChargePresenter extends BaseChargePresenter implements Charge.Presenter {

    private final PPHTransactionControllerService _pphTransactionController;
    private final CardReader.Presenter _cardReaderPresenter;

    /**
     * Created once in the constructor so that the same instance added in onResume is the one
     * removed in onPause.
     */
    private ChargeCardReaderListener _chargeCardReaderListener;
    private final ICardReaderService _cardReaderService;

    protected AudioChargePresenter(ChargeModel model, Charge.View view, ActiveCustomerCharge.View activeCustomerView, Charge.Controller controller,
                                   CardReader.Presenter cardReaderPresenter, GenericRequestResponseHandler.Presenter requestResponseHandlerPresenter, DomainServices domainServices,
                                   ApplicationServices applicationServices, boolean isCalculatorON) {
        super(model, view, activeCustomerView, controller, domainServices, applicationServices, requestResponseHandlerPresenter, isCalculatorON);
        _cardReaderPresenter = cardReaderPresenter;
        _cardReaderService = domainServices.cardReaderService;
        _pphTransactionController = domainServices.pphTransactionService;
        _chargeCardReaderListener = new ChargeCardReaderListener();
    }

    @Override
    public void updateDeviceStatus() {
        // Three outcomes: NOT_CONNECTED without swipe support gives UNSUPPORTED, NOT_CONNECTED
        // with swipe support gives DISCONNECTED, and any other status gives READY. A null status
        // also gives READY, because NOT_CONNECTED.equals(null) is false.
        CardReaderSoftwareUpdateStatus audioReaderStatus = _cardReaderService.getLastKnownAudioConnectionStatus();

        // The cardReader is not connected and swipe is not supported, then we should use the Audio Unsupported screen.
        if (CardReaderSoftwareUpdateStatus.NOT_CONNECTED.equals(audioReaderStatus) && !_model.isSwipeSupported()) {
            _model.setSwiperStatus(CardReaderStatus.AUDIO_READER_UNSUPPORTED);
        } else { //If swipe is supported or cardReader is connected we go to the Connected or Disconnected screen
            if (CardReaderSoftwareUpdateStatus.NOT_CONNECTED.equals(audioReaderStatus)) {
                _model.setSwiperStatus(CardReaderStatus.AUDIO_READER_DISCONNECTED);
            } else {
                _model.setSwiperStatus(CardReaderStatus.AUDIO_READER_READY);
            }
        }
    }

    @Override
    public void onDestroy() {
        _cardReaderPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        _cardReaderPresenter.pausePaymentOnReader(ReaderTypes.MagneticCardReader);

        // Stop us from listening to transaction controller events
        _pphTransactionController.unregisterForTxControllerEvents(_chargeCardReaderListener);

        // Stop us from listening to card reader updates
        _cardReaderService.removeCardReaderConnectionListener(_chargeCardReaderListener);
        _cardReaderService.removeCardDataListener(_chargeCardReaderListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view's order-entry listener is set before events are registered, so callbacks that
        // arrive later reach this presenter.
        _view.setOrderEntryListener(this);

        // Listen to transaction controller events
        _pphTransactionController.registerForTxControllerEvents(_chargeCardReaderListener);

        // Listen to card reader updates
        _cardReaderService.registerCardReaderConnectionListener(_chargeCardReaderListener);
        _cardReaderService.registerCardDataListener(_chargeCardReaderListener);

        _cardReaderPresenter.resumePaymentOnReader(ReaderTypes.MagneticCardReader);
        // Listeners were removed while paused, so connection changes in that time were missed; the
        // status is rebuilt from the service's last known state.
        updateDeviceStatus();
        checkMerchantLogo(null);
    }

    @Override
    protected void ensureInvoiceStateValid(PPHInvoice addInvoice) {
        // do nothing
    }

    @Override
    protected void updateCardReaderStatusMessage() {
        // Statuses that match no branch leave the view unchanged, as does UNSUPPORTED when swipe
        // has since become supported.
        CardReaderStatus cardReaderStatus = _model.getSwiperStatus();

        if (CardReaderStatus.AUDIO_READER_READY.equals(cardReaderStatus)) {
            // A connected reader shows as ready only when the cart holds something to charge. A
            // 0.00 total shows CONNECTED, while 12.50 shows READY.
            boolean readyForPayment = ((ChargeModel) _model).totalAmountForShoppingCart.value().doubleValue() > 0.0d ? true : false;

            _view.updateAudioCardReaderStatusConnected(readyForPayment ? CardReaderStatus.AUDIO_READER_READY : CardReaderStatus.AUDIO_READER_CONNECTED);
        } else if (CardReaderStatus.AUDIO_READER_UNSUPPORTED.equals(cardReaderStatus) && !_model.isSwipeSupported()) {
            _view.updateAudioCardReaderStatusUnsupported(cardReaderStatus);
        } else if (CardReaderStatus.AUDIO_READER_DISCONNECTED.equals(cardReaderStatus))
            _view.updateAudioCardReaderStatusDisconnected(cardReaderStatus);
    }

    @Override
    public void onCardReaderStatusClicked() {
        // Navigation happens first, then the link that matches the current status is reported;
        // other statuses report nothing.
        _controller.goToCardReaderStatus();
        CardReaderStatus cardReaderStatus = _model.getSwiperStatus();

        if (CardReaderStatus.AUDIO_READER_READY.equals(cardReaderStatus)) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupAudioConnected.getName());
        } else if (CardReaderStatus.AUDIO_READER_DISCONNECTED.equals(cardReaderStatus)) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupAudioDisconnected.getName());
        } else if (CardReaderStatus.AUDIO_READER_UNSUPPORTED.equals(cardReaderStatus) && !_model.isSwipeSupported()) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupAudioUnsupported.getName());
        }
    }


    @Override
    protected void onReaderConnected(ReaderTypes type) {
        // Connections from other reader types are ignored.
        if (type.equals(ReaderTypes.MagneticCardReader))
            _model.setSwiperStatus(CardReaderStatus.AUDIO_READER_READY);
    }

    @Override
    protected void onReaderDisconnected(ReaderTypes type) {
        // The inner if/else is the body of the type check, so only a magnetic disconnect changes
        // the status. This matches updateDeviceStatus: DISCONNECTED when swipe is supported,
        // otherwise UNSUPPORTED.
        if (type.equals(ReaderTypes.MagneticCardReader))
            if (_model.isSwipeSupported()) {
                _model.setSwiperStatus(CardReaderStatus.AUDIO_READER_DISCONNECTED);
            } else {
                _model.setSwiperStatus(CardReaderStatus.AUDIO_READER_UNSUPPORTED);
            }
    }

    @Override
    protected void onPaymentAttempt() {
        // The analytics link depends on whether order entry is open when the swipe comes in, and
        // it is reported before the base class handles the payment.
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.PaymentSwipeCart);
        } else {
            reportOrderEntryInputAreaLink("payment_swipe");
        }

        super.onPaymentAttempt();
    }
}
