/*
 * Bridges the card reader SDK's manager to the app: onLogin registers this service with the
 * CardReaderManager as reader, connection and battery listener, and the SDK callbacks it receives
 * are forwarded to listener lists the service keeps, with card data, connection and battery
 * dispatches iterating over copies. Callbacks share session state held here: whether a card is
 * present, the last battery status, the software update estimate and an audio swiper
 * reinitialization cycle that raises media volume, restarts jack monitoring and counts retries.
 * Bluetooth helpers find paired devices by exact name to connect or disconnect chip-and-PIN
 * readers. onLogout unregisters from the manager, disconnects and clears the data, connection and
 * battery lists.
 */
package com.paypal.here.services.cardreader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;

import com.paypal.android.base.Logging;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.here.commons.ConnectedDeviceFamily;
import com.paypal.here.commons.Constants;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.BluetoothService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.pxp.experiments.OrderReaderExperiment;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraM010DisplayFormatter;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderDisplayFormatter;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.services.pxp.PXPService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of <code>ICardReaderService</code> used to cascade <code>ICardReaderListener</code> events
 * to any {@link CardReaderConnectionListener} and report general card reader related events for analysis.
 */
public class PPHCardReaderService implements ICardReaderService, CardReaderBatteryListener {

    /**
     * Card data listener that counts failed reads. While the audio reader is active, every fifth
     * failure is logged as a SwiperFailed link, and the fifth failure also refreshes the reader
     * ordering experiment. onLogin adds one instance to the card data list, and onLogout's clear
     * removes it.
     */
    class BadSwipeCounterListener implements CardDataListener {
        /**
         * Divisor for reporting: counts 5, 10 and 15 log a link and 7 does not. The experiment
         * refresh fires only when the count equals this value exactly.
         */
        public static final int SWIPE_REPORTING_MODULUS = 5;
        /**
         * Grows on every failure, whichever reader is active. Only a successful read while the
         * audio reader is active sets it back to zero.
         */
        private int _badSwipeCount = 0;


        private BadSwipeCounterListener() {
        }

        private void resetBadSwipeCount(){
            _badSwipeCount = 0;
        }

        /**
         * The link is named with the current count as text, so the tenth failure logs a
         * SwiperFailed link named "10".
         */
        private Link getLinkForBadSwipeCount() {
            LinkBuilder builder = new LinkBuilder();
            builder.setPage(Pages.SwiperFailed);
            builder.setName(String.valueOf(_badSwipeCount));
            return builder.create();
        }

        @Override
        public void onPaymentCardReadSuccess(final SecureCreditCard creditCard) {
            // A success while the chip reader is active leaves the count untouched, so audio
            // failures before and after it add up.
            if (isAudioReaderActive()) {
                resetBadSwipeCount();
            }
        }

        @Override
        public void onPaymentCardReadFailed() {
            // The count is incremented before the reader check, so failures on another reader
            // still move it toward the next report.
            _badSwipeCount += 1;
            if (isAudioReaderActive()) {
                // This is an equality test, not a modulus test. The refresh happens once, at the
                // fifth failure, and not again at the tenth unless a success has reset the count
                // in between.
                if (_badSwipeCount == SWIPE_REPORTING_MODULUS) {
                    Logging.d(LOG_TAG, "Bad swipe count exceeded threshold. Calling getAndRefreshExperimentData");
                    // Get and refresh the flag for the reader ordering experiment
                    OrderReaderExperiment orderReaderExperiment = new OrderReaderExperiment();
                    // Needs an active user on the merchant service that has user details and a
                    // country, because payer id and country code are read through both without
                    // null checks.
                    _pxpService.getAndRefreshExperimentData(orderReaderExperiment,
                            _merchantService.getActiveUser().getUserDetails().getPayerId(),
                            _merchantService.getActiveUser().getCountry().getCode());
                }

                // Independent of the refresh check above, so at a count of 5 both the refresh and
                // the link logging run.
                if (_badSwipeCount % SWIPE_REPORTING_MODULUS == 0) {
                    _trackingServiceDispatcher.logLink(getLinkForBadSwipeCount());
                }

            }
        }
    }

    /**
     * Audio swiper problems that notifySwiperErrorEvent turns into listener callbacks. Every kind
     * except SWIPER_RECONNECTED also logs a tracking page view.
     */
    enum SwiperErrorEvent {
        NO_MAX_VOLUME,
        SWIPER_RECONNECTED,
        MAX_REINITIALIZE_HIT,
        INCORRECT_SWIPER_INITIALIZED
    }

    /**
     * Thrown by connectToPairedDevice when the name is null or no paired device has that exact
     * name. tryConnectingToPairedDevice catches it and returns false. It is an inner class, so
     * each instance belongs to a service instance.
     */
    public class EmvReaderNotFoundException extends Exception {
        public EmvReaderNotFoundException(String exceptionMsg) {
            super(exceptionMsg);
        }
    }

    private static final String LOG_TAG = PPHCardReaderService.class.getSimpleName();
    /**
     * Limit on swiper reinitializations. onLowVolumePromptAcknowledged retries only while the
     * counter is below 3, and onActiveReaderChanged raises MAX_REINITIALIZE_HIT once the counter
     * reaches 3.
     */
    private static final int MAX_INCREASE_VOLUME_RETRIES = 3;

    /**
     * Set on CardInserted. Cleared on CardRemoved, BadSwipe, a RequestToCancel for a web order,
     * and a dispatched disconnect. isEMVTransactionInProgress combines it with an active Bluetooth
     * reader.
     */
    private boolean _isCardPresent = false;
    /**
     * Only stored and returned by this service. onLogin sets it back to false.
     */
    private boolean _isSessionAutoConnectDisabled = false;

    /**
     * Error code of the most recent onBatteryEvent. It is null until the first event and again
     * after a dispatched disconnect.
     */
    private CardReaderBatteryListener.CardReaderBatteryEvents _lastBatteryStatus;
    /**
     * Parsed from the detailed message of an update-recommended or update-required completion in
     * onCompleted. It stays 0 until one of those arrives.
     */
    private int _estimatedTimeOfSoftwareUpdateCompletion = 0;

    /**
     * True from reinitializeSwiper until the next magnetic onActiveReaderChanged. While it is
     * true, onPaymentReaderDisconnected does nothing, so disconnects that arrive during the
     * monitoring restart are neither recorded nor dispatched.
     */
    private boolean _reinitializingSwiper = false;
    /**
     * Number of reinitializations in the current cycle. It is reset by a dispatched disconnect, by
     * dispatchActiveReaderChanged and by resetReinitializeState.
     */
    private int _reinitializeCounter = 0;

    /**
     * Used only to reach the AudioManager for the volume checks.
     */
    private final Context _context;

    private final CardReaderManager _cardReaderManager;
    private final BluetoothService _bluetoothService;
    private final IMerchantService _merchantService;
    private final PPHStatusService _appStatusService;
    private final SwiperCompatibilityService _swiperCompatibilityService;
    private final AppConfigurationContext _appConfigurationContext;

    /**
     * Guarded by the synchronized register, remove and dispatch methods for update events. The
     * other lists below are not synchronized.
     */
    private final List<CardReaderUpdateListener> _cardReaderUpdateListeners;
    private final List<CardDataListener> _cardDataListeners;
    private final List<CardReaderConnectionListener> _cardReaderConnectionListeners;
    private final List<CardReaderBatteryListener> _cardReaderBatteryListeners;
    private final List<SwiperDetectionErrorsListener> _swiperDetectionErrorsListeners;
    /**
     * The single recipient of switch-readers requests, or null when none is set.
     */
    private MultiCardReaderEventRequestsListener _multiCardReaderEventRequestsListener;
    /**
     * Receives the bad swipe links and the swiper and disconnect page views.
     */
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    private PXPService _pxpService;

    /**
     * Dispatching over a copy lets a listener register or remove listeners during its callback
     * without disturbing the loop.
     */
    private List<CardDataListener> getCardDataListenersCopy() {
        return new ArrayList<CardDataListener>(this._cardDataListeners);
    }

    private List<CardReaderConnectionListener> getCardReaderConnectionListenersCopy() {
        return new ArrayList<CardReaderConnectionListener>(this._cardReaderConnectionListeners);
    }

    private List<CardReaderBatteryListener> getCardReaderBatteryListenersCopy() {
        return new ArrayList<CardReaderBatteryListener>(this._cardReaderBatteryListeners);
    }

    /**
     * Stores collaborators and starts every listener list empty. Nothing is registered with the
     * card reader manager until onLogin.
     */
    public PPHCardReaderService(final Context context,
                                final IMerchantService merchantService,
                                final BluetoothService bluetoothService,
                                final CardReaderManager cardReaderManager,
                                final PPHStatusService appStatusService,
                                final SwiperCompatibilityService swiperCompatibilityService,
                                final TrackingServiceDispatcher trackingServiceDispatcher,
                                final AppConfigurationContext appConfigurationContext,
                                final PXPService pxpService) {
        this._context = context;
        this._merchantService = merchantService;
        this._cardReaderManager = cardReaderManager;
        this._bluetoothService = bluetoothService;
        this._appStatusService = appStatusService;
        this._swiperCompatibilityService = swiperCompatibilityService;
        this._appConfigurationContext = appConfigurationContext;
		this._pxpService = pxpService;
        this._cardReaderUpdateListeners = new ArrayList<CardReaderUpdateListener>();
        this._cardDataListeners = new ArrayList<CardDataListener>();
        this._cardReaderConnectionListeners = new ArrayList<CardReaderConnectionListener>();
        this._cardReaderBatteryListeners = new ArrayList<CardReaderBatteryListener>();
        this._swiperDetectionErrorsListeners = new ArrayList<SwiperDetectionErrorsListener>();
        this._multiCardReaderEventRequestsListener = null;
        this._trackingServiceDispatcher = trackingServiceDispatcher;
    }

    /**
     * Registers a <code>ICardReaderUpdateListener</code> for listening to card reader updates.
     *
     * @param listener
     */
    @Override
    public synchronized void registerCardReaderUpdateListener(final CardReaderUpdateListener listener) {
        // Duplicate check by equals, so registering the same listener twice leaves a single entry.
        for (final CardReaderUpdateListener currentListener : this._cardReaderUpdateListeners) {
            if (currentListener.equals(listener)) {
                return;
            }
        }
        this._cardReaderUpdateListeners.add(listener);
    }

    /**
     * remove a <code>ICardReaderUpdateListener</code> to card reader updates
     *
     * @param listener
     */
    @Override
    public synchronized void removeCardReaderUpdateListener(final CardReaderUpdateListener listener) {
        // Removing inside the for-each loop is followed at once by break, so the iterator is never
        // advanced after the list changes.
        for (final CardReaderUpdateListener currentListener : this._cardReaderUpdateListeners) {
            if (currentListener.equals(listener)) {
                this._cardReaderUpdateListeners.remove(listener);
                break;
            }
        }
    }

    /**
     * Add a card data listener.
     *
     * @param listener
     */
    @Override
    public void registerCardDataListener(final CardDataListener listener) {
        // A null listener is not filtered here, unlike the battery and connection lists.
        if (!this._cardDataListeners.contains(listener)) {
            this._cardDataListeners.add(listener);
        }
    }

    /**
     * Removes a card data listener.
     *
     * @param listener
     */
    @Override
    public void removeCardDataListener(final CardDataListener listener) {
        if (this._cardDataListeners.contains(listener)) {
            this._cardDataListeners.remove(listener);
        }
    }

    /**
     * Registers a <code>CardReaderBatteryListener</code> for listening to card reader updates.
     *
     * @param listener
     */
    @Override
    public void registerCardReaderBatteryListener(final CardReaderBatteryListener listener) {
        // Null and already-present listeners are ignored.
        if (listener != null && !this._cardReaderBatteryListeners.contains(listener)) {
            this._cardReaderBatteryListeners.add(listener);
        }
    }

    /**
     * Removes a registered <code>CardReaderBatteryListener</code> to card reader updates.
     *
     * @param listener
     */
    @Override
    public void removeCardReaderBatteryListener(final CardReaderBatteryListener listener) {
        // Removing an unregistered or null listener does nothing.
        if (listener != null && this._cardReaderBatteryListeners.contains(listener)) {
            this._cardReaderBatteryListeners.remove(listener);
        }
    }

    /**
     * Adds a <code>CardReaderConnectionListener</code> to listen to connection events.
     *
     * @param listener
     */
    @Override
    public void registerCardReaderConnectionListener(final CardReaderConnectionListener listener) {
        // Null and already-present listeners are ignored, so each listener gets each connection
        // event once.
        if (listener != null && !this._cardReaderConnectionListeners.contains(listener)) {
            this._cardReaderConnectionListeners.add(listener);
        }
    }

    /**
     * Remove the registered <code>CardReaderConnectionListener</code>.
     *
     * @param listener
     */
    @Override
    public void removeCardReaderConnectionListener(final CardReaderConnectionListener listener) {
        // Removing an unregistered or null listener does nothing.
        if (listener != null && this._cardReaderConnectionListeners.contains(listener)) {
            this._cardReaderConnectionListeners.remove(listener);
        }
    }

    /**
     * Sets the listener used for requests for events with multiple card readers
     *
     * @param listener
     */
    @Override
    public void setMultiCardReaderEventRequestListener(MultiCardReaderEventRequestsListener listener){
        // Replaces any previous listener. Only one party receives switch-readers requests at a
        // time.
        this._multiCardReaderEventRequestsListener = listener;
    }

    /**
     * Reset the listener requests for multi card reader events
     *
     * @param listener
     */
    @Override
    public void resetMultiCardReaderEventRequestListener(MultiCardReaderEventRequestsListener listener){
        // Clears only when the caller passes the listener currently set, so an earlier owner
        // cannot clear a newer one's registration.
        if(_multiCardReaderEventRequestsListener != null && this._multiCardReaderEventRequestsListener.equals(listener)){
            this._multiCardReaderEventRequestsListener = null;
        }
    }

    /**
     * {@inheritDoc}
     * @param listener
     */
    @Override
    public void registerSwiperDetectionErrorsListener(final SwiperDetectionErrorsListener listener){
        // Registering the same listener twice has no effect.
        if(!_swiperDetectionErrorsListeners.contains(listener)){
            this._swiperDetectionErrorsListeners.add(listener);
        }
    }

    /**
     * {@inheritDoc}
     * @param listener
     */
    @Override
    public void removeSwiperDetectionErrorsListener(final SwiperDetectionErrorsListener listener) {
        if(this._swiperDetectionErrorsListeners.contains(listener)){
            this._swiperDetectionErrorsListeners.remove(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestToShowSwitchReaders() {
        // With no listener set, the request is dropped.
        if(this._multiCardReaderEventRequestsListener != null){
            this._multiCardReaderEventRequestsListener.showSwitchReadersDialog();
        }
    }

    /**
     * Gets a card reader serial number.
     */
    @Override
    public String getReaderSerialNumber(final SecureCreditCard creditCard) {
        // The result stays empty when the card or its secure data is null, when there is no
        // "serial" key, or when reading the key throws.
        String cardReaderSerialNumber = "";

        if (creditCard != null && creditCard.getSecureData() != null) {
            final JSONObject encryptedCard = creditCard.getSecureData();
            // The JSONException is only logged, and the empty result is returned.
            if (encryptedCard.has("serial")) {
                try {
                    cardReaderSerialNumber = encryptedCard.getString("serial");
                } catch (final JSONException exc) {
                    Logging.d(LOG_TAG, "Error retrieving card reader ksn");
                }
            }
        }
        return cardReaderSerialNumber;
    }

    /**
     * Returns the <code>CardReaderManager</code> associated with this <code>ICardReaderService</code>.
     *
     * @return
     */
    public CardReaderManager getCardReaderManager() {
        // The injected manager. Some methods below use the SDK's singleton implementation instead.
        return this._cardReaderManager;
    }

    /**
     * Used to report a cardReaderUpdateEvent triggered from an AudioJack Swiper Updater.
     *
     * @param message
     */
    synchronized void dispatchCardReaderUpdateEvent(Message message) {
        // Synchronized with register and remove, so the list cannot change during the loop. arg1
        // indexes CardReaderUpdateTypes by ordinal and obj is unboxed as a boolean:
        // onRequiredSoftwareUpdate sends the REQUIRED ordinal with true.
        for (final CardReaderUpdateListener listener : this._cardReaderUpdateListeners) {
            CardReaderUpdateListener.CardReaderUpdateTypes updateType = CardReaderUpdateListener.CardReaderUpdateTypes.values()[message.arg1];
            listener.upgradeRequired((boolean)message.obj, updateType);
        }
    }

    /**
     * Gets a Bluetooth device by name or null otherwise.
     */
    @Override
    public BluetoothDevice getBluetoothDevice(final String deviceName) {
        // Returns the first paired device whose name equals deviceName exactly. Devices with null
        // names are skipped, and a null or empty paired list gives null.
        final List<BluetoothDevice> pairedDevices = _bluetoothService.getPairedDevices();

        if (pairedDevices == null || pairedDevices.size() == 0) {
            return null;
        } else {
            for (final BluetoothDevice device : pairedDevices) {
                if (device.getName() != null && device.getName().equals(deviceName)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Returns connected <code>BluetoothDevice</code> from paired devices.
     */
    @Override
    public BluetoothDevice getConnectedBluetoothDevice() {
        BluetoothDevice bluetoothDevice = null;
        // Only when a chip reader is both available and active. In every other case the result is
        // null.
        if (isBluetoothReaderActive()) {
            EMVDeviceData deviceData = getConnectedEmvDeviceData();

            // The device data's name is looked up among the paired devices, so a reader that is
            // not paired also yields null.
            String bluetoothDeviceName = deviceData.getDeviceName();
            bluetoothDevice = getBluetoothDevice(bluetoothDeviceName);
        }
        return bluetoothDevice;
    }

    /**
     * Disables auto connect for current sesssion.
     */
    @Override
    public void disableSessionAutoConnect() {
        this._isSessionAutoConnectDisabled = true;
    }

    /**
     * Enables auto connect for current sesssion.
     */
    @Override
    public void enableSessionAutoConnect() {
        this._isSessionAutoConnectDisabled = false;
    }

    /**
     * Returns whether or not auto connect for sesssion is disabled.
     */
    @Override
    public boolean isSessionAutoConnectDisabled() {
        return this._isSessionAutoConnectDisabled;
    }

    /**
     * Returns connected card readers by type
     */
    @Override
    public List<CardReaderManager.CardReader> getConnectedCardReaders() {
        // Delegates to the manager's list of available readers.
        return _cardReaderManager.getAvailableReaders();
    }

    /**
     * Returns the currently active card reader type.
     */
    @Override
    public CardReaderListener.ReaderTypes getActiveReader() {
        // Delegates to the manager's current active reader type.
        return _cardReaderManager.getActiveReaderType();
    }

    /**
     * Do the supplied reader types match?
     * @param readerType Provided reader type
     * @return boolean indicating when provided and current types match or not.
     */
    @Override
    public boolean isActiveReader(final CardReaderListener.ReaderTypes readerType) {
        // Compares the manager's active reader type with the argument using equals.
        return getActiveReader().equals(readerType);
    }

    /**
     * is reader type available?
     *
     * @return
     */
    @Override
    public boolean isReaderTypeAvailable(final CardReaderListener.ReaderTypes readerType) {
        // Linear scan that returns true at the first reader of the given type.
        for (final CardReaderManager.CardReader cardReader : getConnectedCardReaders()) {
            if (cardReader.getReaderType() == readerType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is an audio card reader connected?
     */
    @Override
    public boolean isAudioReaderAvailable() {
        // Audio readers are reported as MagneticCardReader.
        return isReaderTypeAvailable(CardReaderListener.ReaderTypes.MagneticCardReader);
    }

    /**
     * Is a bluetooth card reader connected?
     */
    @Override
    public boolean isBluetoothReaderAvailable() {
        // Bluetooth readers are reported as ChipAndPinReader.
        return isReaderTypeAvailable(CardReaderListener.ReaderTypes.ChipAndPinReader);
    }

    /**
     * Is an audio card reader connected and listening for input?
     */
    @Override
    public boolean isAudioReaderActive() {
        // Requires both that a magnetic reader is available and that it is the active type. An
        // available but inactive swiper gives false.
        return isAudioReaderAvailable() && isActiveReader(CardReaderListener.ReaderTypes.MagneticCardReader);
    }

    /**
     * Set a connected card reader as the active one. When the audio reader becomes active, a notice is shown
     * on the EMV terminal.
     */
    @Override
    public void setActiveReader(final CardReaderListener.ReaderTypes readerType) {
        // Switching to the swiper first puts a notice on the EMV terminal and then changes the
        // active reader. Other reader types switch without a notice.
        if (CardReaderListener.ReaderTypes.MagneticCardReader.equals(readerType)) {
            onEMVReaderBecameInactive();
        }
        _cardReaderManager.setActiveReader(readerType);
    }

    /**
     * Shows a notice on the EMV terminal that another reader is in use.
     */
    private void onEMVReaderBecameInactive() {
        // The active screen serves as the Context for the string resource.
        final Context context = _appStatusService.getActiveScreen();
        final String output = context.getString(R.string.another_reader_in_use);
        // Centers the text with the M010 formatter before sending it.
        final MiuraM010DisplayFormatter displayFormatter = MiuraM010DisplayFormatter.getInstance();
        String formattedText = displayFormatter.getFormattedText(output,MiuraReaderDisplayFormatter.TextAlignment.CENTER);
        // The SDK's manager is cast to its implementation because displayTextOnTerminal is called
        // on that type. This is not the injected manager.
        final CardReaderManagerImpl instance = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        instance.displayTextOnTerminal(formattedText, true);
    }

    /**
     * Is a bluetooth card reader connected and listening for input?
     */
    @Override
    public boolean isBluetoothReaderActive() {
        // Requires both availability and active status of a chip-and-PIN reader.
        return isBluetoothReaderAvailable() && isActiveReader(CardReaderListener.ReaderTypes.ChipAndPinReader);
    }

    /**
     * Fires battery status events for handling in any registered listeners
     */
    @Override
    public void getEmvBatteryStatus() {
        // Any return value is discarded, and nothing is returned to the caller.
        _cardReaderManager.getBatteryLevel();
    }


    /**
     * Stateless check: true when percentage is above 15, or when a status is given and equals
     * ChargingBattery. Percentage 15 with a null status gives false, 10 while ChargingBattery
     * gives true, and 16 gives true for any status.
     */
    public static boolean batteryOK(final CardReaderBatteryListener.CardReaderBatteryEvents batteryStatus, final int percentage) {
        final boolean batteryOk;
        if (batteryStatus == null) {
            // Without a battery status only the percentage counts.
            batteryOk = percentage > 15;
        } else {
            batteryOk = percentage > 15
                    || batteryStatus.equals(CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery)
                    || batteryStatus.equals(CardReaderBatteryListener.CardReaderBatteryEvents.ChargingBattery);
        }
        return batteryOk;
    }

    /**
     * Tries to make a connection to a paired bluetooth device. Will do so if there is only one device listed
     * that fits the correct name.
     */
    @Override
    public boolean tryConnectingToPairedDevice() {

        // do not try to connect to a bt device if bluetooth is disabled.
        if (isBluetoothEnabled()) {

            // Only paired devices whose names contain the terminal prefix constant are counted.
            final List<BluetoothDevice> pPHPairedBluetoothReaders = getPPHPairedBluetoothReaders();
            // Exactly one candidate is required. Zero or several candidates make the method return
            // false without connecting.
            final int pairedBluetoothReaderCount = pPHPairedBluetoothReaders.size();

            // do not try to connect to a bt device if <1 paired device that can be connected to
            if (pairedBluetoothReaderCount < 1) {
                // No paired terminal, so there is nothing to connect to.
                Logging.d(LOG_TAG, "pairedBluetoothReaderCount < 1");
                return false;
            }

            // if there is more than one paypal reader that we can connect to, don't automatically try to connect
            if (pairedBluetoothReaderCount > 1) {
                // With two or more paired terminals, choosing one is left to the user.
                Logging.d(LOG_TAG, "pairedBluetoothReaderCount > 1");
                return false;
            }

            // The name is used to look the device up again by exact name in connectToPairedDevice.
            final String bluetoothDeviceLabel = pPHPairedBluetoothReaders.get(0).getName();

            try {
                // True means the connection request was handed to the manager, not that the reader
                // connected.
                connectToPairedDevice(bluetoothDeviceLabel);
                return true;
            } catch (EmvReaderNotFoundException e) {
                // A missing device is only logged, and the method falls through to return false.
                Logging.e(LOG_TAG, "EmvReaderNotFoundException");
            }
        }

        // Also reached when Bluetooth is disabled.
        return false;
    }

    /**
     * Connects to the paired Bluetooth device with the given name.
     *
     * @throws com.paypal.here.services.cardreader.PPHCardReaderService.EmvReaderNotFoundException
     */
    @Override
    public void connectToPairedDevice(final String lastConnectedDeviceName) throws EmvReaderNotFoundException {

        // A null name throws before any lookup.
        if (lastConnectedDeviceName == null) {
            Logging.i(LOG_TAG, "lastConnectedDeviceName is null");
            throw new EmvReaderNotFoundException("");
        }

        // Exact-name lookup among paired devices, which is null when no device matches.
        final BluetoothDevice lastConnectedBluetoothDevice = getBluetoothDevice(lastConnectedDeviceName);
        if (lastConnectedBluetoothDevice == null) {
            Logging.i(LOG_TAG, "lastConnectedDevice (bluetooth device) is null");
            throw new EmvReaderNotFoundException("");
        } else {
            connectToBluetoothDevice(lastConnectedBluetoothDevice);
        }
    }

    @Override
    public void connectToDevice(BluetoothDevice device) {
        // A null device is passed to the manager only when EMV simulation is enabled. Otherwise
        // the null is logged and no connection is attempted.
        if (device == null && !_appConfigurationContext.isEmvSimEnabled()) {
            Logging.i(LOG_TAG, "bluetooth device is null");
        } else {
            connectToBluetoothDevice(device);
        }
    }

    /**
     * Shared by both connect paths. This service is passed to the manager along with the device.
     */
    private void connectToBluetoothDevice(final BluetoothDevice device) {
        // Guards the log line against a null device in simulation.
        final String bluetoothDeviceName = device != null ? device.getName() : "";
        Logging.i(LOG_TAG, ">> Connecting  to emv reader" + bluetoothDeviceName);
        _cardReaderManager.connectToDevice(device, this);
    }

    @Override
    public void disconnectBluetoothReader() {

        // The device data is read from the manager, and its name is resolved to a paired device.
        final EMVDeviceData deviceData = getConnectedEmvDeviceData();
        final BluetoothDevice bluetoothDevice;
        // In simulation, or when there is no device data, the manager is asked to disconnect a
        // null device.
        if(!_appConfigurationContext.isEmvSimEnabled() && deviceData != null) {
            final String bluetoothDeviceName = deviceData.getDeviceName();
            bluetoothDevice = getBluetoothDevice(bluetoothDeviceName);
        } else {
            bluetoothDevice = null;
        }
        _cardReaderManager.disconnectFromDevice(bluetoothDevice);
    }


    /**
     * Same scan as isAudioReaderAvailable, but it calls the manager directly.
     */
    public boolean isMagneticStripeReaderConnected() {
        final List<CardReaderManager.CardReader> readers = _cardReaderManager.getAvailableReaders();
        boolean isMagStripeReaderConnected = false;
        for (final CardReaderManager.CardReader reader : readers) {
            if (reader.getReaderType() == CardReaderListener.ReaderTypes.MagneticCardReader) {
                isMagStripeReaderConnected = true;
                break;
            }
        }
        return isMagStripeReaderConnected;
    }

    /**
     * True when the manager reports no available readers at all.
     */
    private boolean ifNoneConnected() {
        return _cardReaderManager.getAvailableReaders().isEmpty();
    }

    /**
     * Get the status of the Audio connection
     */
    @Override
    public CardReaderSoftwareUpdateStatus getLastKnownAudioConnectionStatus() {
        // Audio readers never report an update here. The answer is NO_UPDATE when a magnetic
        // reader is present and NOT_CONNECTED otherwise, including when only a chip reader is
        // present.
        if (ifNoneConnected())
        {
            return CardReaderSoftwareUpdateStatus.NOT_CONNECTED;
        } else if (isMagneticStripeReaderConnected()) {
            return CardReaderSoftwareUpdateStatus.NO_UPDATE;
        } else {
            return CardReaderSoftwareUpdateStatus.NOT_CONNECTED;
        }
    }

    /**
     * Get the status of the bluetooth connection
     */
    @Override
    public CardReaderSoftwareUpdateStatus getLastKnownBluetoothConnectionStatus() {
        // No readers, or no EMV device data, gives NOT_CONNECTED. Otherwise the EMV connection
        // status maps as MandatoryUpdate to UPGRADE_REQUIRED, OptionalUpdate to OPTIONAL_UPDATE
        // and anything else to NO_UPDATE.
        if (ifNoneConnected())
        {
            return CardReaderSoftwareUpdateStatus.NOT_CONNECTED;
        }

        final EMVDeviceData deviceData = _cardReaderManager.getEMVDeviceData();

        if (deviceData == null) {
            return CardReaderSoftwareUpdateStatus.NOT_CONNECTED;
        }

        final CardReaderListener.EMVConnectionStatus connectionStatus = deviceData.getConnectionStatus();
        if (connectionStatus == CardReaderListener.EMVConnectionStatus.MandatoryUpdate) {
            return CardReaderSoftwareUpdateStatus.UPGRADE_REQUIRED;
        } else if (connectionStatus == CardReaderListener.EMVConnectionStatus.OptionalUpdate) {
            return CardReaderSoftwareUpdateStatus.OPTIONAL_UPDATE;
        } else {
            return CardReaderSoftwareUpdateStatus.NO_UPDATE;
        }
    }

    /**
     * Is bluetooth enabled?
     */
    @Override
    public boolean isBluetoothEnabled() {
        return this._bluetoothService.isEnabled();
    }

    /**
     * Get a list of PayPal paired readers. This is not the active list. This is the list you would get if you just
     * enabled bluetooth and checked for a list of paired readers.
     */
    @Override
    public List<BluetoothDevice> getPPHPairedBluetoothReaders() {
        // Filters the paired device list from the Bluetooth service, keeping names that contain
        // the terminal prefix constant anywhere. Null names are skipped.
        final List<BluetoothDevice> allPairedReaders = _bluetoothService.getPairedDevices();
        final List<BluetoothDevice> pphReaders = new ArrayList<BluetoothDevice>();

        for (final BluetoothDevice pairedReader : allPairedReaders) {
            if (pairedReader.getName() != null && pairedReader.getName().contains(Constants.PAYPAL_TERMINAL_DEVICE_PREFIX)) {
                pphReaders.add(pairedReader);
            }
        }
        return pphReaders;
    }

    /**
     * Ask EMV terminal to listen for card and take payment.
     */
    @Override
    public void waitForAuthorization() {
        // With no available reader, the request is not sent.
        if (!_cardReaderManager.getAvailableReaders().isEmpty()) {
            _cardReaderManager.waitForAuthorization();
        }
    }

    /**
     * Stops the currently listening card reader.
     */
    @Override
    public void cancelWaitForAuthorization() {
        _cardReaderManager.cancelWaitForAuthorization();
    }

    /**
     * Get connected card reader's details.
     */
    @Override
    public EMVDeviceData getConnectedEmvDeviceData() {
        return _cardReaderManager.getEMVDeviceData();
    }

    /**
     * Fetched from the stored Context on every call.
     */
    private AudioManager getAudioManager() {
        return (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Set max volume for media audio on the device.
     */
    private void setMaxVolume() {
        Logging.i(LOG_TAG, "setMaxVolume");
        final AudioManager audio = this.getAudioManager();
        final int maxPossibleVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        com.paypal.merchant.sdk.internal.util.Logging.e(LOG_TAG, "maxPossibleVolume Volume " + maxPossibleVolume);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxPossibleVolume, AudioManager.FLAG_SHOW_UI);
        final int newVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        com.paypal.merchant.sdk.internal.util.Logging.e(LOG_TAG, "After Volume " + newVolume);
    }

    /**
     * Is the volume at the max possible?
     *
     * @return
     */
    private boolean isAudioAtMaxVolume() {
        final AudioManager audio = this.getAudioManager();
        final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxPossibleVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        com.paypal.merchant.sdk.internal.util.Logging.e(LOG_TAG, "Current Volume " + currentVolume + " Max Possible Volume " + maxPossibleVolume);
        // Uses >=, so a current volume reported at or above the maximum counts as full.
        return currentVolume >= maxPossibleVolume;
    }

    /**
     * Restarts audio jack monitoring to reinitialize the swiper.
     */
    private void reinitializeSwiper() {
        // The counter goes up before the restart, and the flag makes disconnect callbacks be
        // ignored until the swiper reports as active again. Monitoring is ended and then started.
        Logging.i(LOG_TAG, "reinitializeSwiper");
        this._reinitializeCounter += 1;
        this._reinitializingSwiper = true;
        _cardReaderManager.endAudioJackMonitoring();
        _cardReaderManager.startAudioJackMonitoring();
    }

    private void notifySwiperErrorEvent(final SwiperErrorEvent errorEvent) {
        // Posts to the active screen's UI thread, so swiper listeners are called on the UI thread.
        // The page view sits inside the loop, so it is logged once per registered listener, and
        // not at all with none registered.
        _appStatusService.getActiveScreen().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (final SwiperDetectionErrorsListener listener : PPHCardReaderService.this._swiperDetectionErrorsListeners) {
                    switch (errorEvent) {
                        case NO_MAX_VOLUME:
                            reportPageView(Pages.FPTISwiperOnLowVolume);
                            listener.onSwiperConnectedWithVolumeLow();
                            break;
                        case INCORRECT_SWIPER_INITIALIZED:
                            reportPageView(Pages.FPTISwiperIncompatible);
                            listener.onIncorrectSwiperInitialized();
                            break;
                        case MAX_REINITIALIZE_HIT:
                            reportPageView(Pages.FPTISwiperMaxReinitializeLimitHit);
                            listener.onSwiperMaxReinitializeHit();
                            break;
                        // A successful reconnect notifies listeners without any page view.
                        case SWIPER_RECONNECTED:
                            listener.onSwiperReconnected();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onLowVolumePromptAcknowledged() {
        // With the counter at 0, 1 or 2, acknowledging the prompt raises the volume and restarts
        // the swiper. At 3 it does nothing.
        if (this._reinitializeCounter < MAX_INCREASE_VOLUME_RETRIES) {
            setMaxVolume();
            reinitializeSwiper();
        }
    }

    @Override
    public void registerCardReaderEvents(final CardReaderListener listener) {
        // Registers directly with the manager and bypasses this service's own lists.
        _cardReaderManager.registerCardReaderListener(listener);
    }

    @Override
    public void unregisterCardReaderEvents(final CardReaderListener listener) {
        // Removes directly from the manager's listeners.
        _cardReaderManager.unregisterCardReaderListener(listener);
    }

    private void onAudioReaderConnectedWithLowVolume() {
        // Prompts listeners about low volume. Their acknowledgement, through
        // onLowVolumePromptAcknowledged, starts the retry.
        Logging.i(LOG_TAG, "onAudioReaderConnectedWithLowVolume");
        notifySwiperErrorEvent(SwiperErrorEvent.NO_MAX_VOLUME);
    }

    /**
     * Dispatch connected event
     *
     * @param readerType
     */
    private void dispatchConnectedEvent(final CardReaderListener.ReaderTypes readerType, final CardReaderListener.ReaderConnectionTypes connectionTypes, final boolean isConnected) {
        // A disconnect resets the reinitialize counter before the listeners hear about it.
        Logging.i(LOG_TAG, "dispatchConnectedEvent isConnected - " + isConnected);
        if (!isConnected) {
            this._reinitializeCounter = 0;
        }

        // Connected events go to onPaymentReaderConnected with the connection type, and
        // disconnects go to onPaymentReaderDisconnected with the reader type only.
        final List<CardReaderConnectionListener> listeners = getCardReaderConnectionListenersCopy();
        for (final CardReaderConnectionListener listener : listeners) {
            if(isConnected) {
                listener.onPaymentReaderConnected(readerType, connectionTypes);
            } else {
                listener.onPaymentReaderDisconnected(readerType);
            }
        }
    }

    /**
     * True only when the model has been tested and Syvivia is not supported. Untested models are
     * treated as compatible.
     */
    private boolean isDeviceNotCompatibleWithSyvivia() {
        return _swiperCompatibilityService.isModelTested() && !_swiperCompatibilityService.isSyviviaSupported();
    }

    /**
     * Fired whenever a payment reader is connected
     *
     * @param readerType
     */
    @Override
    public void onPaymentReaderConnected(final CardReaderListener.ReaderTypes readerType, final CardReaderListener.ReaderConnectionTypes connectionType) {
        Logging.i(LOG_TAG, "onPaymentReaderConnected");
        // Forwarded unchanged to connection listeners.
        dispatchConnectedEvent(readerType, connectionType, true);
    }

    /**
     * Fired whenever a payment reader is disconnected
     *
     * @param readerType
     */
    @Override
    public void onPaymentReaderDisconnected(final CardReaderListener.ReaderTypes readerType) {
        // While the swiper is reinitializing, the whole disconnect is ignored: state is not
        // cleared and listeners are not told.
        if (!_reinitializingSwiper) {
            Logging.i(LOG_TAG , "^ onPaymentReaderDisconnected ^");
            // Clears the battery status and card presence and flags that a software update
            // notification is required on the next connection.
            this._lastBatteryStatus = null;
            this._isCardPresent = false;
            _merchantService.getMerchantContext().setIsSwUpdateNotificationRequired(true);

            if (isEMVTransactionInProgress()) {
                reportPageView(Pages.FPTIEMVDisconnectedFromReaderWhenInTxAlert);
            } else if (_appStatusService.isSoftwareUpdateInProgress()) {
                reportPageView(Pages.FPTIEMVDisconnectedFromReaderDuringSWUpdateAlert);
            }
            // Disconnects carry no connection type.
            dispatchConnectedEvent(readerType, null, false);
        }
    }

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {
    }

    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(final boolean isOptional) {
    }

    /**
     * Ends the reinitialize cycle. It is used at login and when the retry limit is reached.
     */
    private void resetReinitializeState() {
        this._reinitializingSwiper = false;
        this._reinitializeCounter = 0;
    }

    @Override
    public boolean isRoamPluggedIn() {
        // True when a magnetic reader's name contains "Roam". Reader names must be non-null for
        // this check.
        final List<CardReaderManager.CardReader> readers = _cardReaderManager.getAvailableReaders();
        boolean isRoamPlugged = false;
        for (final CardReaderManager.CardReader reader : readers) {
            if (reader.getReaderType() == CardReaderListener.ReaderTypes.MagneticCardReader
                    && reader.getName().contains("Roam")) {
                isRoamPlugged = true;
                break;
            }
        }
        return isRoamPlugged;
    }

    /**
     * Fired whenever the active reader changes.
     */
    @Override
    public void onActiveReaderChanged(final CardReaderListener.ReaderTypes readerType) {
        // Magnetic reader checks run in order: report a reconnect if reinitializing, stop at the
        // retry limit, let Roam readers through, stop on low volume, and warn on Syvivia
        // incompatibility. Other reader types go straight to dispatch.
        if (readerType == CardReaderListener.ReaderTypes.MagneticCardReader) {
            if (this._reinitializingSwiper) {
                notifySwiperErrorEvent(SwiperErrorEvent.SWIPER_RECONNECTED);
                this._reinitializingSwiper = false;
            }

            // Checked after the reconnect notice, so the last allowed retry still reports the
            // reconnection before the limit event.
            if (this._reinitializeCounter >= MAX_INCREASE_VOLUME_RETRIES) {
                notifySwiperErrorEvent(SwiperErrorEvent.MAX_REINITIALIZE_HIT);
                resetReinitializeState();
                // At the limit, listeners get MAX_REINITIALIZE_HIT and the state is reset, but no
                // active reader change is dispatched.
                return;
            }

            // Roam readers skip the volume and compatibility checks
            if (isRoamPluggedIn()) {
                dispatchActiveReaderChanged(readerType);
                return;
            }

            // Low volume returns without dispatching. Listeners learn of the change only after a
            // retry brings the swiper back at full volume.
            if (!isAudioAtMaxVolume()) {
                onAudioReaderConnectedWithLowVolume();
                return;
            }

            // Incompatibility is reported, but the active reader change is still dispatched below.
            if (isDeviceNotCompatibleWithSyvivia()) {
                Logging.d(LOG_TAG, "Syvivia detected but is not supported with this device.");
                notifySwiperErrorEvent(SwiperErrorEvent.INCORRECT_SWIPER_INITIALIZED);
            }

        }
        dispatchActiveReaderChanged(readerType);
    }

    private void dispatchActiveReaderChanged(final CardReaderListener.ReaderTypes readerType) {
        // A dispatched change ends any retry cycle by zeroing the counter.
        _reinitializeCounter = 0;
        final List<CardReaderConnectionListener> listeners = getCardReaderConnectionListenersCopy();
        for (final CardReaderConnectionListener listener : listeners) {
            listener.onActiveReaderChanged(readerType);
        }
    }

    @Override
    public void onIdleResponseReceived() {
    }

    @Override
    public boolean doesCardReaderSupportContactless() {
        final EMVDeviceData emvData = getConnectedEmvDeviceData();
        // False when no EMV device data is available.
        return emvData != null ? emvData.getReaderCapabilities().getPaymentCapabilities().hasContactlessSupport() : false;
    }

    /**
     * Fired whenever a new card is swiped on audio reader
     *
     * @param creditCard
     */
    @Override
    public void onCardReadSuccess(final SecureCreditCard creditCard) {
        // Delivered to every card data listener, including the bad swipe counter.
        final List<CardDataListener> listeners = getCardDataListenersCopy();
        for (final CardDataListener listener : listeners) {
            listener.onPaymentCardReadSuccess(creditCard);
        }
    }

    @Override
    public void onCardReadFailed(final PPError<CardReaderListener.CardErrors> error) {
        final List<CardDataListener> listeners = getCardDataListenersCopy();
        for (final CardDataListener listener : listeners) {
            // The error details are not passed on. Listeners only learn that the read failed.
            listener.onPaymentCardReadFailed();
        }
    }

    /**
     * Returns whether or not the current card reader has a card present.
     */
    @Override
    public boolean isCardPresent() {
        return this._isCardPresent;
    }

    /**
     * Fired whenever a communication or battery events occurs.
     *
     * @param event
     */
    @Override
    public void onBatteryEvent(final PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event) {
        // Listeners are notified before the field is updated, so getLastBatteryStatus called
        // inside a callback still returns the previous status.
        final List<CardReaderBatteryListener> listeners = getCardReaderBatteryListenersCopy();
        for (final CardReaderBatteryListener listener : listeners) {
            listener.onBatteryEvent(event);
        }

        _lastBatteryStatus = event.getErrorCode();

    }



    /**
     * Fired whenever a card reader event occurs.
     *
     * @param event
     */
    @Override
    public void onCardReaderEvent(final PPError<CardReaderListener.CardReaderEvents> event) {
        // Null events are ignored. Only BadSwipe, CardInserted, CardRemoved and a web-order
        // RequestToCancel change card presence, and the other cases call empty hooks.
        if (event != null) {
            switch (event.getErrorCode()) {
                case BadSwipe:
                    onBadSwipe();
                    this._isCardPresent = false;
                    break;
                case CardBlocked:
                    onCardBlocked();
                    break;
                case CardChipBroken:
                    onCardChipBroken();
                    break;
                case CardInserted:
                    this._isCardPresent = true;
                    onCardInserted();
                    break;
                case CardInvalid:
                    onCardInvalid();
                    break;
                case CardRemoved:
                    this._isCardPresent = false;
                    onCardRemoved();
                    break;
                case DecisionRequired:
                    onDecisionRequired();
                    break;
                case NeedPin:
                    onNeedPin();
                    break;
                case PinEntered:
                    onPinEntered();
                    break;
                case PinEnteredLastChance:
                    onPinEnteredLastChance();
                    break;
                case PinIncorrect:
                    onPinIncorrect();
                    break;
                case PinVerified:
                    onPinVerified();
                    break;
                case RequestToCancel:
                    // The detailed message is read as a boolean. A case-insensitive "true" marks a
                    // web order and clears card presence, and a null, empty or any other message
                    // leaves presence unchanged.
                    final String detailedMsg = event.getDetailedMessage();
                    final boolean isWebOrder = StringUtils.isNotEmpty(detailedMsg) ? Boolean.valueOf(detailedMsg) : false;
                    if (isWebOrder) {
                        this._isCardPresent = false;
                    }
                    break;
                default:
                    break;

            }
        }
    }


    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> connectedReaders) {
        Logging.d(LOG_TAG, "onMultipleCardReadersConnected");
        // Forwarded to a copy of the connection listeners.
        for (final CardReaderConnectionListener listener : this.getCardReaderConnectionListenersCopy()) {
            listener.onMultipleCardReadersConnected(connectedReaders);
        }
    }

    // TODO: PIN - implement
    private void onPinVerified() {
    }

    // TODO: PIN - implement
    private void onPinIncorrect() {
    }

    // TODO: PIN - implement
    private void onPinEnteredLastChance() {
    }

    // TODO: PIN - implement
    private void onPinEntered() {
    }

    // TODO: PIN - implement
    private void onNeedPin() {
    }

    // TODO: PIN - implement
    private void onDecisionRequired() {
    }

    // TODO: PIN - implement
    private void onCardRemoved() {
    }

    // TODO: PIN - implement
    private void onCardInvalid() {
    }

    // TODO: PIN - implement
    private void onCardInserted() {
    }

    // TODO: PIN - implement
    private void onCardChipBroken() {
    }

    // TODO: PIN - implement
    private void onCardBlocked() {

    }

    // TODO: PIN - implement
    private void onBadSwipe() {
    }


    @Override
    public void onSelectPaymentDecision(final List<ChipAndPinDecisionEvent> chipAndPinDecisionEvent) {

    }

    @Override
    public void onInvalidListeningPort() {

    }


    // TODO: PIN: implement
    @Override
    public void onInitiated(final CardReaderManager.ChipAndPinStatusResponse response, final PPError<CardReaderManager.ChipAndPinConnectionStatus> error) {}

    /**
     * Fired when start to receive status updates about the pinpad connection.
     *
     * @param response
     */
    @Override
    public void onStatusUpdated(final CardReaderManager.ChipAndPinStatusResponse response, final PPError<CardReaderManager.ChipAndPinConnectionStatus> error) {
        // Requires a non-null error. The status is only logged, and the switch has no specific
        // case.
        final CardReaderManager.ChipAndPinConnectionStatus errorCode = error.getErrorCode();
        Logging.d(LOG_TAG, "connection handler : on status updated : " + errorCode.name());
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public ConnectedDeviceFamily getConnectedEmvDeviceType() {
        // A reader with a display is reported as M010, otherwise as M003.
        return doesCardReaderHaveDisplay() ? ConnectedDeviceFamily.M010 : ConnectedDeviceFamily.M003;
    }

    @Override
    public boolean doesCardReaderHaveDisplay() {
        // PUCK = M010 - with display
        // UGLY = M003 - without display
        final CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) CardReaderManagerImpl.getInstance();
        return cardReaderManager.doesTheReaderHaveADisplay();
    }

    /**
     * Status change after payload completion indicating if the reader requires software update.
     *
     * @param response
     */
    @Override
    public void onCompleted(final CardReaderManager.ChipAndPinStatusResponse response, final PPError<CardReaderManager.ChipAndPinConnectionStatus> e) {
        // Both update cases parse the detailed message as an integer estimate, so a message of
        // "120" stores 120. A non-numeric message throws NumberFormatException. The update
        // listeners are then told REQUIRED or OPTIONAL.
        final CardReaderManager.ChipAndPinConnectionStatus errorCode = e.getErrorCode();

        switch (errorCode) {
            case ErrorSoftwareUpdateRecommended:
                this._estimatedTimeOfSoftwareUpdateCompletion =
                        Integer.valueOf(e.getDetailedMessage());
                onOptionalSoftwareUpdate();
                break;
            case ErrorSoftwareUpdateRequired:
                this._estimatedTimeOfSoftwareUpdateCompletion = Integer.valueOf(e.getDetailedMessage());

                onRequiredSoftwareUpdate();
                break;
            default:
                break;
        }
    }

    private void onRequiredSoftwareUpdate() {
        // Built by hand and dispatched synchronously on the calling thread. arg1 carries the enum
        // ordinal that dispatchCardReaderUpdateEvent indexes back.
        final Message message = new Message();
        message.obj = true;
        message.arg1 = CardReaderUpdateListener.CardReaderUpdateTypes.REQUIRED.ordinal();
        dispatchCardReaderUpdateEvent(message);
    }

    private void onOptionalSoftwareUpdate() {
        // Same form as the required case, but with the OPTIONAL ordinal.
        final Message message = new Message();
        message.obj = true;
        message.arg1 = CardReaderUpdateListener.CardReaderUpdateTypes.OPTIONAL.ordinal();
        dispatchCardReaderUpdateEvent(message);
    }

    @Override
    public void onLogin() {
        // Clears the retry state and re-enables auto connect, then registers this service with the
        // manager as reader, connection and battery listener.
        resetReinitializeState();
        this._isSessionAutoConnectDisabled = false;

        this._cardReaderManager.registerCardReaderListener(this);
        this._cardReaderManager.registerCardReaderConnectionListener(this);
        this._cardReaderManager.registerCardReaderBatteryListener(this);


        // Added directly, without the duplicate check. onLogout clears the list so the instance
        // does not carry over to the next login.
        this._cardDataListeners.add(new BadSwipeCounterListener());
    }


    @Override
    public void onLogout() {
        // Update, swiper error and multi-reader listeners are kept, while the card data,
        // connection and battery lists are cleared.
        disconnectAndUnregisterListeners();
        this._cardDataListeners.clear();
        this._cardReaderConnectionListeners.clear();
        this._cardReaderBatteryListeners.clear();

        // Swiper detection stops after logout.
        stopAudioJackMonitoring();
    }

    @Override
    public void startAudioJackMonitoring(){
        this._cardReaderManager.startAudioJackMonitoring();
    }

    @Override
    public void stopAudioJackMonitoring() {
        this._cardReaderManager.endAudioJackMonitoring();
    }

    private void disconnectAndUnregisterListeners() {
        // Device data is read first. Waiting for authorization is then cancelled and this service
        // is unregistered before the EMV reader is disconnected by name lookup.
        final EMVDeviceData connectedEmvDeviceData = getConnectedEmvDeviceData();
        this._cardReaderManager.cancelWaitForAuthorization();
        this._cardReaderManager.unregisterCardReaderListener(this);
        this._cardReaderManager.unregisterCardReaderConnectionListener(this);
        this._cardReaderManager.unregisterCardReaderBatteryListener(this);
        if (connectedEmvDeviceData != null) {
            final BluetoothDevice connectedBluetoothDevice = getBluetoothDevice(connectedEmvDeviceData.getDeviceName());
            this._cardReaderManager.disconnectFromDevice(connectedBluetoothDevice);
        }
    }

    @Override
    public CardReaderBatteryListener.CardReaderBatteryEvents getLastBatteryStatus() {
        return this._lastBatteryStatus;
    }

    @Override
    public void getCardReaderInfo(final DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> handler) {
        // With EMV simulation enabled, the handler is called synchronously with fixed reader info
        // reporting the swiper as inserted. Otherwise the request goes to the SDK's singleton
        // implementation.
        if (_appConfigurationContext.isEmvSimEnabled()) {
            // Simulated reader info while EMV simulation is enabled.
            final CardReaderInfo confirmedConnected =
                    new CardReaderInfo("402909", "", SecureCreditCard.DataSourceType.ROAM.getName(),
                            CardReaderInfo.Status.SWIPER_IN);
            handler.onSuccess(confirmedConnected);
        } else {
            final CardReaderManagerImpl instance = ((CardReaderManagerImpl) CardReaderManagerImpl.getInstance());
            instance.getCardReaderInfo(handler);
        }
    }

    @Override
    public int getEstimatedTimeOfSoftwareUpdateCompletion() {
        return this._estimatedTimeOfSoftwareUpdateCompletion;
    }

    @Override
    public boolean isEMVTransactionInProgress() {
        // A transaction counts as in progress only while a chip-and-PIN reader is active and a
        // card is present.
        return this.isBluetoothReaderActive() && this.isCardPresent();
    }

    private void reportPageView(final Pages page) {
        // Used for the swiper error and disconnect page views.
        _trackingServiceDispatcher.logPageView(page);
    }
}
