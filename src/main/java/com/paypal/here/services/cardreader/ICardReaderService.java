/*
 * Declares the app-level card reader service that sits over the SDK's reader manager. The
 * interface itself extends the battery, connection and card-reader listener contracts and the
 * chip-and-pin status handler, plus the app lifecycle listener, so one implementation can receive
 * SDK reader events and app lifecycle events directly. Its methods fall into reader and device
 * queries, multi-reader selection and auto-connect control, swiper detection errors, and
 * registration of the app's own listeners. Listener methods come in register and remove pairs,
 * with registerCardReaderEvents and unregisterCardReaderEvents for card-reader events.
 */
package com.paypal.here.services.cardreader;

import android.bluetooth.BluetoothDevice;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.here.commons.ConnectedDeviceFamily;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;

import java.util.List;

/**
 * The status-handler type arguments match those EmulatorCardReaderManager.connectToDevice passes
 * to its handler.
 */
public interface ICardReaderService extends AppStatusService.AppLifecycleListener,
                                            CardReaderBatteryListener,
                                            CardReaderConnectionListener,
                                            CardReaderListener,
                                            ChipAndPinStatusUpdateHandler<CardReaderManager.ChipAndPinStatusResponse, PPError<CardReaderManager.ChipAndPinConnectionStatus>>
{
    boolean isCardPresent();

    void getCardReaderInfo(DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> handler);

    List<BluetoothDevice> getPPHPairedBluetoothReaders();

    BluetoothDevice getConnectedBluetoothDevice();

    EMVDeviceData getConnectedEmvDeviceData();

    ConnectedDeviceFamily getConnectedEmvDeviceType();

    void getEmvBatteryStatus();

    BluetoothDevice getBluetoothDevice(String deviceAddress);

    /**
     * Returns the SDK's CardReaderManager.CardReader type, the same one the reader manager's
     * getAvailableReaders produces.
     */
    List<CardReaderManager.CardReader> getConnectedCardReaders();

    /**
     * Multi-Reader APIs Start
     */

    void connectToDevice(BluetoothDevice device);

    boolean isRoamPluggedIn();

    boolean isEMVTransactionInProgress();

    /**
     * Together with disableSessionAutoConnect and enableSessionAutoConnect, this exposes a
     * per-session switch for automatic reader connection.
     */
    boolean isSessionAutoConnectDisabled();

    void disableSessionAutoConnect();

    void enableSessionAutoConnect();

    boolean isBluetoothEnabled();

    boolean isBluetoothReaderAvailable();

    boolean isAudioReaderAvailable();

    boolean isReaderTypeAvailable(CardReaderListener.ReaderTypes readerType);

    /**
     * Declared to throw EmvReaderNotFoundException, which is nested in PPHCardReaderService, when
     * the serial number gives no reader to connect to.
     */
    void connectToPairedDevice(String paypalSerialNumber) throws PPHCardReaderService.EmvReaderNotFoundException;

    String getReaderSerialNumber(SecureCreditCard creditCard);

    boolean tryConnectingToPairedDevice();

    /**
     * Pairs with resetMultiCardReaderEventRequestListener, which takes the listener to reset, and
     * with onRequestToShowSwitchReaders, which fires the switch-readers request.
     */
    void setMultiCardReaderEventRequestListener(MultiCardReaderEventRequestsListener multiCardReaderEventRequestsListener);

    void resetMultiCardReaderEventRequestListener(MultiCardReaderEventRequestsListener multiCardReaderEventRequestsListener);

    void onRequestToShowSwitchReaders();

    /**
     * ReaderTypes is used unqualified here because it is inherited from CardReaderListener.
     */
    void setActiveReader(ReaderTypes suggestedReader);

    boolean isActiveReader(ReaderTypes readerType);

    void disconnectBluetoothReader();

    /**
     * Registration uses register and remove names rather than the SDK manager's register and
     * unregister names.
     */
    void registerCardReaderConnectionListener(CardReaderConnectionListener cardConnectionListener);

    void removeCardReaderConnectionListener(CardReaderConnectionListener cardReaderConnectionListener);

    void registerCardReaderBatteryListener(CardReaderBatteryListener cardReaderBatteryListener);

    void removeCardReaderBatteryListener(CardReaderBatteryListener cardReaderBatteryListener);

    void registerCardReaderEvents(CardReaderListener cardReaderListener);

    void unregisterCardReaderEvents(CardReaderListener cardReaderListener);

    ReaderTypes getActiveReader();

    boolean isAudioReaderActive();

    /**
     * Uses the app's CardReaderSoftwareUpdateStatus from com.paypal.here.commons, as imported,
     * kept separately for Bluetooth and audio readers.
     */
    CardReaderSoftwareUpdateStatus getLastKnownBluetoothConnectionStatus();

    CardReaderSoftwareUpdateStatus getLastKnownAudioConnectionStatus();

    CardReaderBatteryListener.CardReaderBatteryEvents getLastBatteryStatus();

    /**
     * Multi-Reader APIs End
     *
     * Swiper Error APIs Start
     */

    boolean isBluetoothReaderActive();

    void startAudioJackMonitoring();

    void stopAudioJackMonitoring();

    void waitForAuthorization();

    void cancelWaitForAuthorization();

    void onLowVolumePromptAcknowledged();

    /**
     * Registers the listener for swiper volume, reinitialise-limit, reconnect and wrong-swiper
     * events.
     */
    void registerSwiperDetectionErrorsListener(SwiperDetectionErrorsListener swiperDetectionErrorsListener);

    void removeSwiperDetectionErrorsListener(SwiperDetectionErrorsListener swiperDetectionErrorsListener);

    /**
     * Swiper Error APIs End
     */

    void registerCardReaderUpdateListener(CardReaderUpdateListener listener);

    void removeCardReaderUpdateListener(CardReaderUpdateListener listener);

    /**
     * Returns an int estimate for software update completion; the unit is left to implementations.
     */
    int getEstimatedTimeOfSoftwareUpdateCompletion();

    boolean doesCardReaderSupportContactless();

    boolean doesCardReaderHaveDisplay();

    void registerCardDataListener(CardDataListener cardDataListener);

    void removeCardDataListener(CardDataListener cardDataListener);

}
