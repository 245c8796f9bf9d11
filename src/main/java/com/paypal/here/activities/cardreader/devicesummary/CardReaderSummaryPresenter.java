/*
 * Base presenter for the card reader summary, shared by the EMV and audio variants. It keeps the
 * card reader, merchant and tracking services, forwards tracking calls to the dispatcher, and owns
 * a listener that turns SDK reader callbacks into protected hook methods, split by reader type
 * into Bluetooth (chip and PIN) and audio (magnetic) cases. Every hook is empty here, so a
 * subclass reacts only to the events it overrides; initComponents and modelChanged do nothing
 * either.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.cardreader.CardReaderListenerAdapter;
import com.paypal.here.services.cardreader.CardReaderUpdateListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.domain.PPError;

public abstract class CardReaderSummaryPresenter extends
        AbstractPresenter<CardReaderSummary.View, CardReaderSummaryModel, CardReaderSummary.Controller>
        implements FPTIInstrumentation {

    protected final ICardReaderService _cardReaderService;
    protected final IMerchantService _merchantService;
    protected final TrackingServiceDispatcher _trackingService;
    /**
     * One listener per presenter, built in the constructor; its callbacks run the hooks of this
     * presenter instance.
     */
    protected final CardReaderListener _cardReaderListener;

    public CardReaderSummaryPresenter(CardReaderSummaryModel model, CardReaderSummary.View view,
                                      CardReaderSummary.Controller controller,
                                      ICardReaderService cardReaderService,
                                      IMerchantService merchantService,
                                      TrackingServiceDispatcher trackingDispatcher) {
        super(model, view, controller);

        _cardReaderService = cardReaderService;
        _merchantService = merchantService;
        _trackingService = trackingDispatcher;
        // The nested class is inner, so the listener is bound to this presenter and its callbacks
        // reach the overriding hooks of the concrete subclass.
        _cardReaderListener = new CardReaderListener();
    }

    @Override
    public void initComponents() {
    };

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {}

    @Override
    public void reportPageView(Pages pageName) {
        _trackingService.logPageView(pageName);
    }

    @Override
    public void reportErrorPageView(Errors pageName) {
        _trackingService.logErrorPageView(pageName);
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingService.logLink(link);
    }

    /**
     * Lets the controller tell the EMV variant apart before casting it for the debug menu.
     */
    abstract boolean isEMVSummary();

    public void onContactCustomerServiceTapped() {
        // Fetches the active merchant at tap time and passes it to the controller, which logs the
        // link and opens the customer service dialog.
        _controller.showContactCustomerService(_merchantService.getActiveUser());
    }

    protected void onBluetoothReaderConnected() {}

    protected void onBluetoothReaderDisconnected() {}

    protected void onAudioReaderConnected() {}

    protected void oAudioReaderDisconnected() {}

    protected void onBluetoothReaderBecomingActive() {}

    protected void onAudioReaderBecomingActive() {}

    /**
     * Receives the optional flag and the update type unchanged from the SDK callback.
     */
    protected void handleUpgradeRequired(boolean optional, CardReaderUpdateListener.CardReaderUpdateTypes upgradeType) {}

    protected void handleCardReaderEvent(PPError<com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents> error) {}

    protected void handleOnBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error) {}

    /**
     * This nested class shadows the SDK CardReaderListener name within this file, which is why the
     * SDK types below are written fully qualified.
     */
    class CardReaderListener extends CardReaderListenerAdapter {

        /**
         * Private constructor, so only code in the enclosing presenter creates the listener.
         */
        private CardReaderListener() {}

        @Override
        public void onPaymentReaderConnected(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes readerType, com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes type) {
            // Chip and PIN readers map to the Bluetooth hooks and magnetic readers to the audio
            // hooks; any other reader type is ignored.
            if (readerType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                onBluetoothReaderConnected();
            } else if (readerType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.MagneticCardReader)) {
                onAudioReaderConnected();
            }
        }

        @Override
        public void onPaymentReaderDisconnected(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes readerType) {
            if (readerType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                onBluetoothReaderDisconnected();
            } else if (readerType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.MagneticCardReader)) {
                oAudioReaderDisconnected();
            }
        }

        @Override
        public void onActiveReaderChanged(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes readerType) {
            if (readerType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.ChipAndPinReader)) {
                onBluetoothReaderBecomingActive();
            } else if (readerType.equals(com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.MagneticCardReader)) {
                onAudioReaderBecomingActive();
            }
        }

        @Override
        public void upgradeRequired(boolean optional, CardReaderUpdateListener.CardReaderUpdateTypes cardReaderType) {
            // Upgrade, card reader and battery events are passed straight through, whatever the
            // reader type.
            handleUpgradeRequired(optional, cardReaderType);
        }

        @Override
        public void onCardReaderEvent(PPError<com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents> error) {
            handleCardReaderEvent(error);
        }

        @Override
        public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error) {
            handleOnBatteryEvent(error);
        }
    }
}
