/*
 * Presenter for the payment-selection screen when a chip-and-PIN (EMV) reader is in use. In
 * onResume it registers two listeners created in initComponents, resumes and activates the reader,
 * and refreshes the status message; onPause removes them and pauses the reader.
 * updateCardReaderMessage checks conditions in a fixed order: tip flow, no connected device, low
 * battery, then connection status, which yields the update prompt or the connected message with a
 * contactless flag. The charging flag, set from battery events, suppresses the low-battery
 * message. A separate event listener handles broken-chip and cancel events from the reader.
 */
package com.paypal.here.activities.selectpaymentmethod;

import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderListenerAdapter;
import com.paypal.here.services.cardreader.CardReaderTxStatusListenerAdapter;
import com.paypal.here.services.cardreader.CardReaderUpdateListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.cardreader.PPHCardReaderService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderEventListener;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;

import java.math.BigDecimal;
import java.util.List;

public class EmvPaymentPresenter extends PaymentSelectionPresenter {

    private final CardReader.Presenter _cardReaderPresenter;
    private final ICardReaderService _cardReaderService;
    private final PPHTransactionControllerService _pphTransactionController;
    /**
     * Starts false and is set true by a ChargingBattery event; while it is true,
     * updateCardReaderMessage skips the low-battery message whatever the reported level.
     */
    private boolean _isEMVReaderCharging;

    /**
     * Handles transaction, update, connection and battery callbacks. It is a
     * PaymentOptionsCardReaderListener, assigned in initComponents.
     */
    private CardReaderTxStatusListenerAdapter _listener;
    /**
     * Receives raw reader events such as broken chip and cancel requests, and is registered
     * separately through registerCardReaderEvents.
     */
    private CardReaderListener _cardEventListener;
    protected EmvPaymentPresenter(PaymentSelectionModel model, PaymentSelection.View view, PaymentSelection.Controller controller,
                                  CardReader.Presenter cardReaderPresenter, DomainServices domainServices, ApplicationServices applicationServices) {

        super(model, view, controller, domainServices, applicationServices);

        _cardReaderPresenter = cardReaderPresenter;
        _cardReaderService = domainServices.cardReaderService;
        _pphTransactionController = domainServices.pphTransactionService;
        _isEMVReaderCharging = false;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        _listener = new PaymentOptionsCardReaderListener();
        _cardEventListener = new PaymentOptionsCardReaderEventListener();
    }

    @Override
    public void onPause() {
        // The superclass pause runs first, then the reader is paused and all five registrations
        // made in onResume are removed.
        super.onPause();
        _cardReaderPresenter.pausePaymentOnReader(CardReaderListener.ReaderTypes.ChipAndPinReader);
        _pphTransactionController.unregisterForTxControllerEvents(_listener);
        _cardReaderService.removeCardReaderUpdateListener(_listener);
        _cardReaderService.removeCardReaderConnectionListener(_listener);
        _cardReaderService.unregisterCardReaderEvents(_cardEventListener);
        _cardReaderService.removeCardReaderBatteryListener(_listener);
    }

    @Override
    public void onDestroy() {
        // On destroy, the reader is deactivated through prepareToClosePaymentSelection.
        prepareToClosePaymentSelection();
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        // After the superclass handles the back key, the reader is deactivated as well.
        prepareToClosePaymentSelection();
    }

    @Override
    public void onResume() {
        super.onResume();
        _pphTransactionController.registerForTxControllerEvents(_listener);
        _cardReaderService.registerCardReaderUpdateListener(_listener);
        _cardReaderService.registerCardReaderConnectionListener(_listener);
        _cardReaderService.registerCardReaderBatteryListener(_listener);
        _cardReaderService.registerCardReaderEvents(_cardEventListener);
        // The reader is resumed and activated only after every listener is registered, so events
        // raised by activation are not missed. The message is then refreshed directly so the view
        // shows the current state without waiting for an event.
        _cardReaderPresenter.resumePaymentOnReader(CardReaderListener.ReaderTypes.ChipAndPinReader);
        _cardReaderPresenter.activateReader();
        updateCardReaderMessage();
    }

    @Override
    protected void prepareToClosePaymentSelection() {
        _cardReaderPresenter.deactivateReader();
    }

    /**
     * Reports the help click, then opens the reader connection screen if no EMV device is
     * connected. If the device reports MandatoryUpdate, it shows the update prompt; any other
     * status does nothing more.
     */
    @Override
    public void onCardReaderHelpPressed() {
        reportLinkClick(Links.CardReaderStatusPaymentOptions);

        final EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();

        if(deviceData == null) {
            _controller.goToCardReaderConnection();
        }
        else {
            CardReaderListener.EMVConnectionStatus status = deviceData.getConnectionStatus();
            if (CardReaderListener.EMVConnectionStatus.MandatoryUpdate.equals(status)) {
                _view.showUpdateCardReaderMessage();
            }
        }
    }

    @Override
    protected void updateCardReaderMessage()
    {
        // When the tip flow is active, only the waiting-for-tip state is shown and reader state is
        // not checked.
        if(_cardReaderPresenter.shouldPerformTipFlow())
        {
            _view.showWaitingForTip();
        }
        else {
            _view.hideWaitingForTip();

            EMVDeviceData deviceData = _cardReaderService.getConnectedEmvDeviceData();

            if(deviceData == null) {
                _view.showConnectEmvCardReaderMessage();
            }
            else {

                CardReaderListener.EMVConnectionStatus status = deviceData.getConnectionStatus();
                final int batteryLevel = deviceData.getLastKnownBatteryLevel();

                // PPHCardReaderService.batteryOK judges the last known battery status and level;
                // its result is ignored while the charging flag is set.
                if(!_isEMVReaderCharging && !PPHCardReaderService.batteryOK(deviceData.getLastKnownBatteryStatus(), batteryLevel))
                {
                    _view.showLowCardReaderBatteryMessage();
                }
                else {
                    final BigDecimal grandTotal = _paymentService.getActiveInvoice().getGrandTotal();
                    // Contactless is offered only if three things hold: the merchant has the
                    // contactless feature, the invoice grand total is at or below the SDK
                    // contactless limit, and the reader supports contactless. For example, a total
                    // of 50 against a limit of 30 gives false even when merchant and reader both
                    // support contactless.
                    final boolean isContactlessAvailable = _merchantService.getActiveUser().getAvailableFeatures().canAcceptContactless() &&
                            grandTotal.compareTo(SDKFeatureMap.getInstance().getContactlessLimit()) <= 0 &&
                            _cardReaderService.doesCardReaderSupportContactless();

                    // Connected and every status other than MandatoryUpdate lead to the same
                    // connected message; only MandatoryUpdate shows the update prompt.
                    if (CardReaderListener.EMVConnectionStatus.Connected.equals(status)) {
                        _view.showEMVReaderConnectedMessage(_activeMerchant.getCountry(), isContactlessAvailable);
                    } else if (CardReaderListener.EMVConnectionStatus.MandatoryUpdate.equals(status)) {
                        _view.showUpdateCardReaderMessage();
                    } else {
                        _view.showEMVReaderConnectedMessage(_activeMerchant.getCountry(), isContactlessAvailable);
                    }
                }
            }
        }
    }

    /**
     * Callbacks not overridden with a body here do nothing. Battery, tip, upgrade, card-inserted,
     * disconnect and card-read callbacks refresh the message or report to analytics.
     */
    class PaymentOptionsCardReaderListener extends CardReaderTxStatusListenerAdapter implements CardReaderEventListener {

        /**
         * Only ChipAndPinReader events count; for them the message is refreshed and the reader is
         * activated again.
         */
        private void onReaderAvailable(CardReaderListener.ReaderTypes cardReaderType) {
            if(cardReaderType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                updateCardReaderMessage();

                if(CardReaderListener.ReaderTypes.ChipAndPinReader == cardReaderType) {
                    _cardReaderPresenter.activateReader();
                }
            }
        }

        @Override
        public void onActiveReaderChanged(CardReaderListener.ReaderTypes activeCardReaderType) {
            super.onActiveReaderChanged(activeCardReaderType);
            onReaderAvailable(activeCardReaderType);
        }

        /**
         * A disconnect only refreshes the message, which then falls back to the connect prompt
         * when no EMV device data is present.
         */
        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes cardReaderType) {
            if(cardReaderType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                updateCardReaderMessage();
            }
        }

        @Override
        public void onCardInserted() {
            reportEMVCardInserted();
        }

        @Override
        public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error) {

            // LowBattery and OnBattery only refresh the message. ChargingBattery sets the charging
            // flag before refreshing, so that refresh skips the low-battery message. Other battery
            // codes are ignored.
            if(CardReaderBatteryListener.CardReaderBatteryEvents.LowBattery.equals(error.getErrorCode())) {
                updateCardReaderMessage();
            }
            else if (CardReaderBatteryListener.CardReaderBatteryEvents.OnBattery.equals(error.getErrorCode())) {
                updateCardReaderMessage();
            }
            else if(CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery.equals(error.getErrorCode())) {
                _isEMVReaderCharging = true;
                updateCardReaderMessage();
            }
        }

        @Override
        public void onCardRemoved() {

        }

        @Override
        public void onPaymentCardReadSuccess(SecureCreditCard card) {
            // Successful and failed reads are both reported as the same EMV swipe link.
            reportEMVSwipeEvent();
        }

        @Override
        public void onPaymentCardReadFailed() {
            reportEMVSwipeEvent();
        }

        @Override
        public void onBeginTip() {
            // Refreshing here and on tip completion lets shouldPerformTipFlow decide whether the
            // waiting-for-tip state is shown or hidden.
            updateCardReaderMessage();
        }

        @Override
        public void onCompleteTip(BigDecimal tipAmount) {
            updateCardReaderMessage();
        }

        @Override
        public void upgradeRequired(boolean required, CardReaderUpdateListener.CardReaderUpdateTypes readerUpdateType) {
            // The message is refreshed whatever the required flag or update type; a
            // MandatoryUpdate status then shows the update prompt.
            updateCardReaderMessage();
        }

        /**
         * The PIN, card-status, decision and request callbacks from here down have empty bodies,
         * so those events cause no change on this screen.
         */
        @Override
        public void onPinRequired() {

        }

        @Override
        public void onPinEntered() {

        }

        @Override
        public void onPinVerified() {

        }

        @Override
        public void onIncorrectPin() {

        }

        @Override
        public void onPinLastAttempt() {

        }

        @Override
        public void onPinBlocked() {

        }

        @Override
        public void onCardBlocked() {

        }

        @Override
        public void onInvalidCard() {

        }

        @Override
        public void onBrokenChipCard(boolean showSwipe) {

        }

        @Override
        public void onNotAllowedSwipe() {

        }

        @Override
        public void onSelectPaymentOption(List<ChipAndPinDecisionEvent> decisionEvent) {

        }

        @Override
        public void onApproveRequest(String message) {

        }

        @Override
        public void onDeclineRequest(String message) {

        }

        @Override
        public void onCancelRequest(boolean userRequested) {

        }

        @Override
        public void onSuccessfulCardRead(SecureCreditCard card) {

        }

        @Override
        public void onUnSuccessfulCardRead(PPError<CardReaderListener.CardErrors> error) {

        }

        @Override
        public void onWrongListeningPort() {

        }

        @Override
        public void onBatteryLevelReceived(int batteryLevel) {

        }

        @Override
        public void onBatteryCharging() {

        }

        @Override
        public void onCardInsertOrSwipeRequested()
        {

        }

        @Override
        public void onCardInsertRequested(){
            //no-op
        }

        @Override
        public void onContactlessListenerTimeout() {
            //no-op
        }

        @Override
        public void onTerminalHardwareError() {
            // no-op
        }
    }

    /**
     * Handles only CardChipBroken and RequestToCancel; every other reader event code is ignored.
     */
    class PaymentOptionsCardReaderEventListener extends CardReaderListenerAdapter {

        @Override
        public void onCardReaderEvent(PPError<CardReaderListener.CardReaderEvents> error) {

            final CardReaderListener.CardReaderEvents code = error.getErrorCode();
            // The swipe fallback counts as allowed only when the detailed message equals exactly
            // "true"; a null or any other message gives false.
            final boolean showSwipe = error.getDetailedMessage() != null &&
                    error.getDetailedMessage().equals("true");

            if(CardReaderListener.CardReaderEvents.CardChipBroken.equals(code) && showSwipe) {

                // A broken chip with the swipe fallback allowed shows the swipe image; a broken
                // chip without that fallback does nothing here.
                _view.showSwipeImage();
            }
            else if(CardReaderListener.CardReaderEvents.RequestToCancel.equals(code) && _cardReaderService.doesCardReaderSupportContactless()) {

                // A cancel request closes the screen only when the reader supports contactless;
                // otherwise it is ignored.
                _controller.finish();
            }
        }
    }

    private void reportEMVSwipeEvent(){
        reportLinkClick(Links.EMVSwipePaymentOptions);
    }

    private void reportEMVCardInserted(){
        reportLinkClick(Links.EMVInsertPaymentOptions);
    }

}
