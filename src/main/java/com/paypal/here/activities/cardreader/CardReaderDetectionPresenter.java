/*
 * Turns card reader service events into tracking page views and reader notices on the app's active
 * screen: connects, disconnects, EMV battery level, swipe results, low volume, swiper
 * reinitialising and multiple readers at once. The same instance is registered for the
 * reader-service listener roles on login and removed on logout, and it applies reader choices from
 * the detection view. An inner activity-lifecycle listener shares the saved-connection list with
 * the resume logic. On a qualifying stop it stops audio monitoring, may disconnect the Bluetooth
 * reader and records what it did; the next activity resume replays those entries and clears the
 * list.
 */
package com.paypal.here.activities.cardreader;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.cardreader.CardReaderDetectionView.CardReaderDetectionActions;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.cardreader.CardDataListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.cardreader.MultiCardReaderEventRequestsListener;
import com.paypal.here.services.cardreader.SwiperDetectionErrorsListener;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.PageBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object fills the connection, card-data, multi-reader and swiper-error listener roles;
 * onLogin registers it for all four and onLogout removes it from all four.
 */
public class CardReaderDetectionPresenter extends CardReaderConnectionListenerAdapter implements
        AppStatusService.AppLifecycleListener,
        CardDataListener,
        MultiCardReaderEventRequestsListener,
        SwiperDetectionErrorsListener {

    private static final String LOG_TAG = CardReaderDetectionPresenter.class.getSimpleName();
    private CardReaderDetectionView _view;
    private PaymentService _paymentService;
    private final ICardReaderService _cardReaderService;
    private final IMerchantService _merchantService;
    private final PPHStatusService _appStatusService;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    /**
     * Reader states recorded on stop for restoring on resume. Each stop adds at most one audio
     * entry and one Bluetooth entry, hence the capacity of two. A non-empty list means a stop was
     * recorded and not yet resumed.
     */
    private List<PreviousCardReaderConnection> _previousCardReaderConnections =
            new ArrayList<PreviousCardReaderConnection>(2);

    private ActivityLifeCycleListener _activityLifeCycleListener;

    public CardReaderDetectionPresenter(CardReaderDetectionView cardReaderDetectionView,
                                        final PaymentService paymentService,
                                        ICardReaderService cardReaderService,
                                        IMerchantService merchantService,
                                        PPHStatusService appStatusService,
                                        TrackingServiceDispatcher trackingServiceDispatcher) {
        _view = cardReaderDetectionView;
        _paymentService = paymentService;
        _cardReaderService = cardReaderService;
        _merchantService = merchantService;
        _appStatusService = appStatusService;
        // App lifecycle registration happens here, for the life of the presenter; the
        // reader-service listeners are attached only later, in onLogin.
        _appStatusService.addAppLifecycleListener(this);
        _trackingServiceDispatcher = trackingServiceDispatcher;
        _activityLifeCycleListener = new ActivityLifeCycleListener();
    }

    /**
     * Only the magnetic and chip-and-PIN types produce a connected notice. Any other type, null
     * included, is ignored, because equals is called on the constant.
     */
    private void onNewReaderConnectedAndActive(final CardReaderListener.ReaderTypes readerType) {
        if (CardReaderListener.ReaderTypes.MagneticCardReader.equals(readerType)) {
            onAudioReaderConnected();
        } else if(CardReaderListener.ReaderTypes.ChipAndPinReader.equals(readerType)){
            onEMVReaderConnected();
        }
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
        onNewReaderConnectedAndActive(readerType);
    }

    private void onAudioReaderConnected(){
        reportPageView(Pages.FPTISwiperReaderIn);
        _view.showAudioCardReaderConnected(_appStatusService.getActiveScreen());
    }

    private void onEMVReaderConnected(){
        reportPageView(getPageForConnectedReader());
        // Query the EMV reader battery status once, then stop listening.
        CardReaderBatteryListener listener = new CardReaderBatteryListener() {
            @Override
            public void onBatteryEvent(PPError<CardReaderBatteryEvents> error) {
                // The battery percentage comes as the error's detailed message in decimal text,
                // e.g. "85" becomes 85. Text that is not a number throws NumberFormatException
                // here.
                int percentageLevel = Integer.parseInt(error.getDetailedMessage());
                _view.showBluetoothCardReaderConnected(_appStatusService.getActiveScreen(), percentageLevel);
                // Removing the listener inside its own callback makes the battery query one-shot;
                // each EMV connect registers a fresh one.
                _cardReaderService.removeCardReaderBatteryListener(this);
            }
        };
        // The listener is registered before the status request so the reply has a receiver when it
        // comes back.
        _cardReaderService.registerCardReaderBatteryListener(listener);
        _cardReaderService.getEmvBatteryStatus();

    }

    /**
     * Firmware and OS versions are read when the evaluator is invoked, not when the page is built.
     * With no connected EMV device the map is empty. Example: firmware "1.2" and OS "3.4" give one
     * entry whose value is "1.2|3.4".
     */
    private Page getPageForConnectedReader() {
        return new PageBuilder().setName(Pages.FPTIEMVConnectedToReaderAlert.getPageName()).setAdditionalInfoEvaluator(new Action<Map<String,String>, Void>() {
            @Override
            public Map<String, String> invoke(Void input) {
                HashMap<String, String> additionalDetails = new HashMap<String, String>();

                EMVDeviceData data = _cardReaderService.getConnectedEmvDeviceData();
                if(data != null) {
                    String emvVersion = data.getFirmwareVersion();
                    String osVersion = data.getOSVersion();
                    additionalDetails.put(TrackingService.TrackingAttributes.EMV_MPI_AND_OS.getAttrName(), emvVersion + "|" + osVersion);
                }
                return additionalDetails;
            }
        }).create();
    }

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        // This dismissal comes before the background check, so the multi-reader dialog closes even
        // when no disconnect notice follows.
        _view.dismissMulticardDialog();

        if (!_appStatusService.isApplicationBroughtToBackground()) {
            if (CardReaderListener.ReaderTypes.MagneticCardReader.equals(readerType)) {
                reportPageView(Pages.FPTISwiperReaderOut);
                _view.showAudioCardReaderDisconnected(_appStatusService.getActiveScreen());
            } else {
                reportPageView(Pages.FPTIEMVDisconnectedFromReaderAlert);
                _view.showBluetoothCardReaderDisconnected(_appStatusService.getActiveScreen());
            }
        }
    }

    @Override
    public void onLogin() {
        _cardReaderService.registerCardReaderConnectionListener(this);
        _cardReaderService.setMultiCardReaderEventRequestListener(this);
        _cardReaderService.registerSwiperDetectionErrorsListener(this);
        _cardReaderService.registerCardDataListener(this);
        // Activity callbacks are attached only while logged in, so the stop and resume handling
        // below runs only within a merchant session.
        _appStatusService.addActivityLifecycleCallbacks(_activityLifeCycleListener);
    }

    @Override
    public void onLogout() {
        _cardReaderService.removeCardReaderConnectionListener(this);
        _cardReaderService.resetMultiCardReaderEventRequestListener(this);
        _cardReaderService.removeSwiperDetectionErrorsListener(this);
        _cardReaderService.removeCardDataListener(this);
        _appStatusService.removeActivityLifecycleCallbacks(_activityLifeCycleListener);
    }

    /**
     * Handles the reader selection made in the card reader detection view
     *
     * @param eventType event type
     */
    public void processViewEvent(CardReaderDetectionActions eventType) {
        // Choosing the audio reader first deactivates the reader held for payment, then logs and
        // switches; choosing EMV skips that deactivation. Other actions do nothing, and a null
        // event throws because equals is called on it.
        if (eventType.equals(CardReaderDetectionActions.AUDIO_READER_SELECTED)) {
            _paymentService.deactivateReaderForPayment();
            _trackingServiceDispatcher.logLink(Links.MCRAudio);
            _cardReaderService.setActiveReader(CardReaderListener.ReaderTypes.MagneticCardReader);
        } else if (eventType.equals(CardReaderDetectionActions.EMV_READER_SELECTED)) {
            _trackingServiceDispatcher.logLink(Links.MCREMV);
            _cardReaderService.setActiveReader(CardReaderListener.ReaderTypes.ChipAndPinReader);
        }
    }

    public void onLowVolumePromptAcknowledged() {
        // Closes the current dialog first and then passes the acknowledgement on to the reader
        // service.
        PPHDialog.dismiss();
        _cardReaderService.onLowVolumePromptAcknowledged();
    }

    private void reportPageView(Page page) {
        TrackingServiceDispatcher trackingServiceDispatcher = _trackingServiceDispatcher;
        trackingServiceDispatcher.logPageView(page);
    }

    @Override
    public void onSwiperConnectedWithVolumeLow() {
        _view.showLowVolumePrompt(_appStatusService.getActiveScreen());
    }

    @Override
    public void onPaymentCardReadSuccess(SecureCreditCard card) {
        SecureCreditCard.DataSourceType type = card.getDataSourceType();
        // Only swipes whose data came from these two sources are reported; reads from any other
        // source log nothing.
        if (type.equals(SecureCreditCard.DataSourceType.SYVIVIA) || type.equals(SecureCreditCard.DataSourceType.ROAM)) {
            PageBuilder pageBuilder = new PageBuilder()
                    .setName(Pages.FPTISwiperSuccess.getPageName())
                    .setAdditionalInfoEvaluator(new OnCardSuccessAction(card));
            reportPageView(pageBuilder.create());
        }
    }

    @Override
    public void onSwiperMaxReinitializeHit() {
        _view.showMaxReinitializeHit(_appStatusService.getActiveScreen());
    }

    @Override
    public void onSwiperReconnected() {
        _view.dismissReinitializingSwiper();
    }

    @Override
    public void onIncorrectSwiperInitialized() {
        //Not implemented.
    }

    @Override
    public void showSwitchReadersDialog() {
        _view.showMultipleCardReaderTypesConnected(_appStatusService.getActiveScreen());
    }

    @Override
    public void onPaymentCardReadFailed() {
        // A failure is reported only while the magnetic reader is active; failures while another
        // reader is active are ignored here.
        CardReaderListener.ReaderTypes type = _cardReaderService.getActiveReader();
        if (CardReaderListener.ReaderTypes.MagneticCardReader == type) {
            reportPageView(Pages.FPTISwiperFailure);
            _view.showReaderSwipeFailed(_appStatusService.getActiveScreen());
        }
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readerTypes) {
        reportPageView(Pages.MultiCardReader);
        _view.showMultipleCardReaderTypesConnected(_appStatusService.getActiveScreen());
    }

    /**
     * Works lazily, like the EMV page info. The reader serial for this card is looked up only when
     * the evaluator is invoked, and it is added only if StringUtils.isNotEmpty accepts it.
     */
    class OnCardSuccessAction implements Action<Map<String, String>, Void> {

        private final SecureCreditCard _card;

        private OnCardSuccessAction(SecureCreditCard card) {
            _card = card;
        }

        @Override
        public Map<String, String> invoke(Void input) {
            String serialNumber = _cardReaderService.getReaderSerialNumber(_card);
            Map<String, String> additionalInfo = new HashMap<String, String>();
            if (StringUtils.isNotEmpty(serialNumber)) {
                additionalInfo.put(TrackingService.TrackingAttributes.CREDIT_CARD_SERIAL.getAttrName(),
                        serialNumber);
            }
            return additionalInfo;
        }
    }

    class ActivityLifeCycleListener extends ActivityLifecycleListenerAdapter {
        private ActivityLifeCycleListener() {}

        @Override
        public void onActivityResumed(Activity activity) {
            // An empty list means no qualifying stop was recorded, or it was already replayed, so
            // there is nothing to restore.
            if (_previousCardReaderConnections.isEmpty()) {
                Logging.d(LOG_TAG, "onAppResume No previous connection to reader detected");
                return;
            }

            for (PreviousCardReaderConnection previousConnection : _previousCardReaderConnections) {

                ReaderConnectionTypes previousConnectionType = previousConnection.getCardStatus();

                // Bluetooth entries reconnect only when the entry decides they should; audio
                // entries always restart jack monitoring.
                if (ReaderConnectionTypes.Bluetooth.equals(previousConnectionType)) {
                    if (previousConnection.attemptBluetoothConnectOnResume()) {
                        Logging.d(LOG_TAG, "onAppResume Trying to Connect EMV Reader, if Paired");
                        attemptBluetoothConnectionOnResume();
                    }
                } else if (ReaderConnectionTypes.AudioJack.equals(previousConnectionType)) {
                    Logging.d(LOG_TAG, "onAppResume Start Monitoring AudioJack Reader");
                    _cardReaderService.startAudioJackMonitoring();
                }
            }

            // Clearing after the loop makes each recorded stop replay once. It also re-arms
            // onActivityStopped, which does nothing while the list holds entries.
            _previousCardReaderConnections.clear();
        }


        @Override
        public void onActivityStopped(Activity activity) {
            // With several activities, stop can come again before a resume. Returning keeps the
            // first snapshot instead of appending duplicate entries.
            if (!_previousCardReaderConnections.isEmpty()) {
                Logging.d(LOG_TAG, "onActivityStopped is called more than once? one per open activity??");
                return;
            }

            // Go on only when the screen is off or a logged-in merchant sent the app to the background
            if (DeviceUtils.isScreenOn(activity) && (!_appStatusService.isApplicationBroughtToBackground() || !_merchantService.isMerchantLoggedIn())) {
                return;
            }

            _view.dismissMulticardDialog();

            if (_cardReaderService.isAudioReaderAvailable()) {
                Logging.d(LOG_TAG, "onAppStopped Stop Audio Reader");
                // The audio entry is recorded alongside stopping the monitor, so the resume pass
                // knows to start it again.
                _previousCardReaderConnections.add(new PreviousCardReaderConnection(ReaderConnectionTypes.AudioJack));
                _cardReaderService.stopAudioJackMonitoring();
            }

            if (_cardReaderService.isBluetoothReaderAvailable()) {
                Logging.d(LOG_TAG, "onAppStopped Bluetooth Reader Connected");
                // Keep the reader connected while a card payment or a software update is in progress
                if (!_paymentService.isCardPaymentInProgress() && !_appStatusService.isSoftwareUpdateInProgress()) {
                    Logging.d(LOG_TAG, "onAppStopped No Card Payment in Progress - No Software update in Progress. Disconnecting Bletooth Reader..");
                    // Session auto-connect is switched off before the disconnect. It is switched
                    // back on by the listener attemptBluetoothConnectionOnResume registers, once
                    // that listener sees a connect or disconnect.
                    _cardReaderService.disableSessionAutoConnect();
                    // The one-argument constructor leaves wasConnected true, so on resume this
                    // entry always asks for a reconnect.
                    PreviousCardReaderConnection cxInfo = new PreviousCardReaderConnection(ReaderConnectionTypes.Bluetooth);
                    _previousCardReaderConnections.add(cxInfo);
                    _cardReaderService.disconnectBluetoothReader();
                }
            } else {
                // With no Bluetooth reader connected, a merchant allowed to take Bluetooth
                // payments gets an entry with wasConnected false. The entry holds the
                // paired-reader list of this moment, which the resume check compares against.
                if (_merchantService.getActiveUser().isAllowedToTakePaymentThroughBluetoothDevice()) {
                    Logging.d(LOG_TAG, "onAppStopped No Bluetooth Reader Connection Detected");
                    PreviousCardReaderConnection cxInfo = new PreviousCardReaderConnection(ReaderConnectionTypes.Bluetooth, _cardReaderService.getPPHPairedBluetoothReaders(), false);
                    _previousCardReaderConnections.add(cxInfo);
                }
            }
        }
    }

    /**
     * The temporary listener switches session auto-connect back on at the first connect or
     * disconnect result and then unregisters itself, so it acts once. It is registered only when
     * tryConnectingToPairedDevice returns true.
     */
    private void attemptBluetoothConnectionOnResume() {
        CardReaderConnectionListenerAdapter cardReaderConnectionListenerForResume = new CardReaderConnectionListenerAdapter() {
            @Override
            public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType, ReaderConnectionTypes connectionType) {
                _cardReaderService.enableSessionAutoConnect();
                _cardReaderService.removeCardReaderConnectionListener(this);
            }

            @Override
            public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
                _cardReaderService.enableSessionAutoConnect();
                _cardReaderService.removeCardReaderConnectionListener(this);
            }
        };

        if (_cardReaderService.tryConnectingToPairedDevice()) {
            _cardReaderService.registerCardReaderConnectionListener(cardReaderConnectionListenerForResume);
        }

    }

    class PreviousCardReaderConnection {
        /**
         * Defaults to true, so an entry built with the one-argument constructor stands for a
         * reader that was connected at stop time.
         */
        private boolean _wasConnected = true;
        private List<BluetoothDevice> _previouslyPairedDevices;
        private CardReaderListener.ReaderConnectionTypes _cardStatus;

        public PreviousCardReaderConnection(ReaderConnectionTypes cardStatus) {
            _cardStatus = cardStatus;
        }

        public PreviousCardReaderConnection(ReaderConnectionTypes cardStatus, List<BluetoothDevice> pairedDevices, boolean wasConnected) {
            _cardStatus = cardStatus;
            _previouslyPairedDevices = pairedDevices;
            _wasConnected = wasConnected;
            Logging.d(LOG_TAG, "Saving previous connected state: wasConnected: " + _wasConnected + ", #paired devices: " + (_previouslyPairedDevices != null ? _previouslyPairedDevices.size() : 0));
        }

        CardReaderListener.ReaderConnectionTypes getCardStatus() {
            return _cardStatus;
        }

        /**
         * Decides in order: a non-Bluetooth entry never reconnects, and a reader connected at stop
         * time always does. Otherwise a non-empty paired list saved at stop blocks the attempt;
         * only when that snapshot was null or empty does a reader paired now trigger one. Example:
         * none paired at stop and one paired now returns true, while one paired at stop returns
         * false whatever is paired now.
         */
        public boolean attemptBluetoothConnectOnResume() {

            if (_cardStatus != ReaderConnectionTypes.Bluetooth) {
                Logging.d(LOG_TAG, "Not Bluetooth");
                return false;
            }

            if (_wasConnected) {
                Logging.d(LOG_TAG, "Previous connection detected.. re-connecting on onResume");
                return true;
            }

            // The current paired list is fetched before the snapshot check, so the service is
            // queried even when the snapshot alone decides the result.
            List<BluetoothDevice> pairedDevices = _cardReaderService.getPPHPairedBluetoothReaders();

            if (_previouslyPairedDevices != null && _previouslyPairedDevices.size() != 0) {
                Logging.d(LOG_TAG, "NO Previous connection detected and no new device paired.. NOT attempting to connect on onResume");
                return false;
            }

            if (pairedDevices != null && pairedDevices.size() > 0) {
                Logging.d(LOG_TAG, "NO Previous connection detected.. re-connecting since new paired device found");
                return true;
            }

            Logging.d(LOG_TAG, "NO Previous connection detected and no new device paired.. NOT attempting to connect on onResume");
            return false;
        }
    }
}
