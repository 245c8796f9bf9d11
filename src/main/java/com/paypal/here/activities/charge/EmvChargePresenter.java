/*
 * Runs the charge screen while a chip-and-PIN reader is in use, adding reader handling on top of
 * BaseChargePresenter. One listener object is registered with the transaction controller and the
 * card reader service in onResume, and onPause removes that same object; payment on the chip
 * reader is resumed and paused along with it. Reader state flows from the service's connected EMV
 * device data into the model's swiper status through updateDeviceStatus.
 * updateCardReaderStatusMessage then turns that status into a view call. Auto-connect, software
 * update prompts, back key handling and invoice validation go to the card reader presenter.
 */
package com.paypal.here.activities.charge;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerCharge;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderTxStatusListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.EMVDeviceData;

public class EmvChargePresenter extends BaseChargePresenter implements Charge.Presenter {

    /**
     * The log tag is the fully qualified class name.
     */
    private static final String LOG_TAG = EmvChargePresenter.class.getName(); protected final PaymentService _paymentService;

    private final ICardReaderService _cardReaderService;
    private final PPHTransactionControllerService _pphTransactionController;
    private final Charge.EmvFlowController _controller;
    private final CardReader.Presenter _cardReaderPresenter;

    /**
     * Kept as a field so that onPause removes exactly the object that onResume registered; a new
     * instance on each call could never be unregistered.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final CardReaderTxStatusListenerAdapter _chargeCardReaderListener;

    /**
     * The controller also goes to the superclass, but it is kept here with its EMV type so this
     * class can navigate to software updates, reader lists and reader status.
     */
    public EmvChargePresenter(ChargeModel model, Charge.View view, ActiveCustomerCharge.View activeView, Charge.EmvFlowController controller, CardReader.Presenter cardReaderPresenter, DomainServices domainServices, ApplicationServices applicationServices, GenericRequestResponseHandler.Presenter requestResponseHandlerPresenter) {
        super(model, view, activeView, controller, domainServices, applicationServices, requestResponseHandlerPresenter);
        _controller = controller;
        _cardReaderPresenter = cardReaderPresenter;
        _cardReaderService = domainServices.cardReaderService;
        _pphTransactionController = domainServices.pphTransactionService;
        _chargeCardReaderListener = new ChargeCardReaderListener();
        _paymentService = domainServices.paymentService;
    }

    @Override
    public void onDestroy() {
        // The card reader presenter is torn down before the base presenter.
        _cardReaderPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logging.d(LOG_TAG, "onResume");
        super.onResume();
        _view.setOrderEntryListener(this);
        // Registration repeats on each resume and is undone in onPause, so transaction,
        // connection, update and battery events reach the listener only while the screen is in the
        // foreground.
        _pphTransactionController.registerForTxControllerEvents(_chargeCardReaderListener);
        _cardReaderService.registerCardReaderConnectionListener(_chargeCardReaderListener);
        _cardReaderService.registerCardReaderUpdateListener(_chargeCardReaderListener);
        _cardReaderService.registerCardReaderBatteryListener(_chargeCardReaderListener);
        _cardReaderPresenter.resumePaymentOnReader(CardReaderListener.ReaderTypes.ChipAndPinReader);

        // The status is refreshed before any checks, so a reader that connected or disconnected
        // while the screen was paused is reflected in the model.
        updateDeviceStatus();

        // checkMerchantLogo reports whether a logo check was shown. If it was, the reader checks
        // run from this callback after the user answers; otherwise they run right away below.
        // Either way, auto-connect does not start under the logo dialog.
        boolean checkLogoShown = checkMerchantLogo(new Action<Void, Boolean>() {
            @Override
            public Void invoke(final Boolean requiresCheckIn) {
                checkReaderStatuses();
                return null;
            }
        });

        if (!checkLogoShown) {
            Logging.d(LOG_TAG, "No merchant logo check shown");
            checkReaderStatuses();
        } else {
            Logging.d(LOG_TAG, "Merchant Logo Check is Shown. Will wait for User input before doing auto connect");
        }
    }

    @Override
    protected void ensureInvoiceStateValid(PPHInvoice invoice) {
        _cardReaderPresenter.ensureInvoiceStateValid(invoice);
    }

    /**
     * Auto-connect comes first, then the software update notice check with false;
     * onReaderUpgradeRequired passes true to the same check.
     */
    private void checkReaderStatuses() {
        _cardReaderPresenter.checkAutoConnect();
        _cardReaderPresenter.checkIsSoftwareUpdatesNotificationRequired(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logging.d(LOG_TAG, "onPause");
        // Undoes onResume: payment on the chip reader is paused, then each listener added there is
        // removed from the same services.
        _cardReaderPresenter.pausePaymentOnReader(CardReaderListener.ReaderTypes.ChipAndPinReader);
        _pphTransactionController.unregisterForTxControllerEvents(_chargeCardReaderListener);
        _cardReaderService.removeCardReaderConnectionListener(_chargeCardReaderListener);
        _cardReaderService.removeCardReaderUpdateListener(_chargeCardReaderListener);
        _cardReaderService.removeCardReaderBatteryListener(_chargeCardReaderListener);
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        _cardReaderPresenter.onBackKeyPressed();
    }

    @Override
    public void processViewEvent(ViewEvent e) {
        // The base presenter handles every event first. Only these two card reader dialog actions
        // get extra navigation here, and any other type ends after the base call.
        super.processViewEvent(e);
        EventType eventType = e.type;
        if (eventType.equals(CardReader.View.CardReaderScreenActions.ON_INSTALL_SW_UPDATES_NOW)) {
            _controller.goToSoftwareUpdates();
        } else if (eventType.equals(CardReader.View.CardReaderScreenActions.ON_FAILED_AUTO_CONNECT_DIALOG_YES)) {
            _controller.goToEMVCardReaderList();
        }
    }

    @Override
    public void updateDeviceStatus() {
        // Maps the reader data to a model status. No device, or a Disconnected status, gives
        // EMV_READER_DISCONNECTED; MandatoryUpdate gives SOFTWARE_UPDATE; any other connection
        // status counts as EMV_READER_READY.
        EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();
        // The low battery flag is cleared on each refresh, and nothing in this method sets it back
        // to true.
        _model.setIsSwiperLowBattery(false);
        if (deviceData == null) {
            _model.setSwiperStatus(BasePaymentDeviceService.CardReaderStatus.EMV_READER_DISCONNECTED);
        } else {
            CardReaderListener.EMVConnectionStatus emvDeviceStatus = deviceData.getConnectionStatus();

            if (CardReaderListener.EMVConnectionStatus.MandatoryUpdate.equals(emvDeviceStatus)) {
                _model.setSwiperStatus(BasePaymentDeviceService.CardReaderStatus.SOFTWARE_UPDATE);
            } else if (CardReaderListener.EMVConnectionStatus.Disconnected.equals(emvDeviceStatus)) {
                _model.setSwiperStatus(BasePaymentDeviceService.CardReaderStatus.EMV_READER_DISCONNECTED);
            } else {
                _model.setSwiperStatus(BasePaymentDeviceService.CardReaderStatus.EMV_READER_READY);
            }
        }
    }

    @Override
    protected void updateCardReaderStatusMessage() {
        // Each of the four statuses below goes to its own view method; any other status leaves the
        // view unchanged.
        BasePaymentDeviceService.CardReaderStatus cardReaderStatus = _model.getSwiperStatus();
        if (BasePaymentDeviceService.CardReaderStatus.SOFTWARE_UPDATE.equals(cardReaderStatus)) {
            _view.updateEMVCardReaderStatusUpdateRequired(cardReaderStatus);
        } else if (BasePaymentDeviceService.CardReaderStatus.EMV_READER_DISCONNECTED.equals(cardReaderStatus)) {
            _view.updateEMVCardReaderStatusDisconnected(cardReaderStatus);
        } else if (BasePaymentDeviceService.CardReaderStatus.EMV_READER_READY.equals(cardReaderStatus)) {
            // The cast is needed because the base keeps the model under a wider type. A positive
            // cart total passes EMV_READER_READY, while zero or less passes EMV_READER_CONNECTED:
            // a 0.00 cart shows connected and a 12.50 cart shows ready.
            boolean showTotalAmount = ((ChargeModel)_model).totalAmountForShoppingCart.value().doubleValue() > 0;
            _view.updateEMVCardReaderStatusConnected(showTotalAmount ? cardReaderStatus : BasePaymentDeviceService.CardReaderStatus.EMV_READER_CONNECTED);
        } else if (BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY.equals(cardReaderStatus)) {
            _view.updateEMVCardReaderStatusToLowBattery(cardReaderStatus);
        }
    }

    @Override
    public void onCardReaderStatusClicked() {
        // Navigation happens before reporting. The two if chains are separate, but status holds a
        // single value, so at most one link is reported, and a status outside these four reports
        // none.
        _controller.goToCardReaderStatus();
        BasePaymentDeviceService.CardReaderStatus status = _model.getSwiperStatus();
        if (status.equals(BasePaymentDeviceService.CardReaderStatus.EMV_READER_READY)) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupEMVConnected.getName());
        } else if (status.equals(BasePaymentDeviceService.CardReaderStatus.EMV_READER_DISCONNECTED)) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupEMVDisconnected.getName());
        }
        if (status.equals(BasePaymentDeviceService.CardReaderStatus.SOFTWARE_UPDATE)) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupEMVSoftwareUpdate.getName());
        } else if (status.equals(BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY)) {
            reportOrderEntryInputAreaLink(Links.CartSwiperPopupEMVBatteryLow.getName());
        }
    }

    @Override
    public void onCardReaderStatusLongClicked() {
        // A long click skips the status screen and opens the EMV reader list directly.
        _controller.goToEMVCardReaderList();

    }

    @Override
    protected void onReaderUpgradeRequired(boolean isUpgradeRequired) {
        super.onReaderUpgradeRequired(isUpgradeRequired);
        // Passes true here, whereas connection events and the resume checks pass false.
        _cardReaderPresenter.checkIsSoftwareUpdatesNotificationRequired(true);
    }

    @Override
    protected void onReaderConnected(CardReaderListener.ReaderTypes cardReaderType) {
        // Events from other reader types are ignored; a chip-and-PIN connection refreshes the
        // status and then checks whether an update notice is due.
        if (cardReaderType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
            updateDeviceStatus();
            _cardReaderPresenter.checkIsSoftwareUpdatesNotificationRequired(false);
        }
    }

    @Override
    protected void onReaderDisconnected(CardReaderListener.ReaderTypes cardReaderType) {
        // Only a chip-and-PIN disconnect refreshes the status; other reader types leave it as it
        // is.
        if (cardReaderType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
            updateDeviceStatus();
        }
    }
}
