package com.paypal.merchant.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

/**
 * Provides methods to set and obtain the active reader and perform card reader related operations.
 * Instances of this class should be obtained via
 * {@link com.paypal.merchant.sdk.PayPalHereSDK#getCardReaderManager()}
 *
 */
public interface CardReaderManager {

    /**
     * The value is the same as the constant's name. Code that reads the key and code that writes
     * it must agree on this literal.
     */
    public static final String INTENT_STRING_BLUETOOTH_DEVICE =
            "INTENT_STRING_BLUETOOTH_DEVICE";

    /**
     * Return the list of card readers available to the sdk.
     * 
     * @return A list containing the card readers available
     */
    public List<CardReader> getAvailableReaders();

    /**
     * Specify which active card reader to use for PayPal here transactions 
     * @param readerType the reader type to make active
     */
    public void setActiveReader(CardReaderListener.ReaderTypes readerType);
    
    /** Returns the type of the active card reader.
     * @return CardReaderListener.ReaderTypes of the active reader
     */
    public CardReaderListener.ReaderTypes getActiveReaderType();

    /**
     * This api provides data (type EMVDeviceData) identifying the card reader that would be used
     * in the current PPH sdk environment.
     *
     * @return EMVDeviceData
     */
    public EMVDeviceData getEMVDeviceData();

    /**
     * This api provides compliance and compatibility data governing the use of card reader devices which
     * can be used in the current PPH sdk environment.
     *
     * @return DeviceCompatibilityModel - This describes the compatibility information captured at the
     * time of API invocation.
     */
    public DeviceCompatibility getDeviceCompatibilityModel();

    /*
    * Status returned by startAudioJackMonitoring.
    * */
    public static enum BeginMonitoringStatus {
        /**
         * Every value except Success gives a reason why monitoring did not start. The spelling of
         * UnKnownError is part of the public enum.
         */
        Success,
        NotSupportedForYourCountry,
        NoActiveMerchant,
        UnKnownError,
    }

    /**
     * Interface to define a card reader device
     */
    public static interface CardReader {

        /**
         * Obtain the name of the reader. This is usually the value associated with the manufacturer and
         * specific model of the reader.
         * @return String
         */
        public abstract String getName();

        /** Obtain the card reader type
         * @return CardReaderListener enum type ReaderTypes
         */
        public abstract CardReaderListener.ReaderTypes getReaderType();

    }

    /**
     * Calling this method registers a listener for card reader events.
     * @param listener Registers a listener to receive CardReaderListener events
     */
    void registerCardReaderListener(CardReaderListener listener);

    /**
     * Calling this method following registerCardReaderListener will cause the listener
     * to not get notified of card reader events.
     * @param listener - Specifies the listener which should stop receiving CardListener events
     */
    void unregisterCardReaderListener(CardReaderListener listener);

    /**
     * Calling this method initiates a request to get the battery level of the
     * card reader device.
     */
    void getBatteryLevel();

    /**
     * Request to be notified through the registered CardReaderListener
     * when card data is available.
     */
    void waitForAuthorization();
    void providePaymentDecision(ChipAndPinDecisionEvent chipAndPinDecisionEvent);
    void cancelSoftwareUpdate();
    void cancelWaitForAuthorization();

    /**
     * Callers that use ordinal() or compareTo depend on this declaration order, so add new values
     * at the end.
     */
    public enum CardReaderSoftwareUpdateStatus {
        /* The Payment Reader needs to upgrade to the latest Version in order
        to be able to work with the current Merchant App functionality.*/
        MandatoryUpdateRequired,

        /* The Payment Reader can work with the current Merchant App functionality
        without upgrading to the latest Version.*/
        OptionalUpdateRequired,

        /* The Payment Reader is already on the latest version.*/
        NoUpdateRequired,

        /* The Software Update Status is not available currently. */
        UpdateStatusNotAvailable
    }

    /**
     * Returns the Software Update Status of the card reader device.
     */
    CardReaderSoftwareUpdateStatus  getCardReaderSoftwareUpdateStatus();
    /**
     * This overload passes ChipAndPinStatusResponse updates to the handler as the update runs.
     * Errors carry a ChipAndPinSoftwareUpdateStatus.
     */
    void initiateSoftwareUpdate(BluetoothDevice bluetoothDevice, ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinSoftwareUpdateStatus>> statusUpdateHandler);
    /**
     * This overload takes an Activity and reports one Boolean result through a
     * DefaultResponseHandler. Errors have the same type as above.
     */
    void initiateSoftwareUpdate(Activity context, BluetoothDevice bluetoothDevice, DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updateHandler);

    void registerCardReaderConnectionListener(CardReaderConnectionListener connectionListener);
    void unregisterCardReaderConnectionListener(CardReaderConnectionListener connectionListener);
    /**
     * Progress arrives as ChipAndPinStatusResponse updates. A failure carries a
     * ChipAndPinConnectionStatus.
     */
    void connectToDevice(BluetoothDevice miuraDevice, ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>> connectionHandler);
    /**
     * On success the handler receives a BluetoothDevice. On failure it receives a
     * ChipAndPinConnectionStatus error.
     */
    void connectToDevice(Activity context, BluetoothDevice miuraDevice, DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> connectionHandler);
    void disconnectFromDevice(BluetoothDevice miuraDevice);

    void registerCardReaderBatteryListener(CardReaderBatteryListener cardReaderBatteryListener);
    void unregisterCardReaderBatteryListener(CardReaderBatteryListener cardReaderBatteryListener);
    /**
     * The connection types come from CardReaderListener.ReaderConnectionTypes, not from this
     * interface.
     */
    CardReaderListener.ReaderConnectionTypes getActiveConnectedPort();



    /**
     * Monitor the Audio Jack for a Miura Audio Jack Card Reader being plugged in.
     * Returns the status for the api call.
     */
    BeginMonitoringStatus startAudioJackMonitoring();

    /**
     * Stop Monitoring the Audio Jack.
     */
    public void endAudioJackMonitoring();

    public void emitCardReaderConnectedEvent();

    /**
     * This is the success type given to the ChipAndPinStatusUpdateHandler overloads above.
     * getDisplayMessage gives the text for the current step.
     */
    abstract public static interface ChipAndPinStatusResponse {
        public String getDisplayMessage();
    }

    /**
     * Both progress states and failure causes live here, because this enum is the PPError type for
     * initiateSoftwareUpdate. A value is not a failure just because it appears in an error.
     */
    public enum ChipAndPinSoftwareUpdateStatus {
        UpdatedAndReady,
        KeyInjectionInProgress,
        FetchingTerminalKeys,
        SoftwareUpdateInProgress,
        DownloadInProgress,
        ProgressOfCurrentFileDownload,
        EndDownloadingFile,
        SoftwareUpdateBegin,
        InstallOfCurrentStepComplete,
        InstallOfNewModuleBegin,
        InstallInProgress,
        KeyInjectionFailedWithCause,
        KeyInjectionFailedUnknownError,
        SoftwareUpdateFailedWithCause,
        SoftwareUpdateFailedUnknownError,
        RestartingTerminal,
        SoftwareUpdateCancelled,
        SoftwareUpdateFailedLowBattery,
        SoftwareUpdateFailedReaderDisconnected,
        InvalidStateError,
        NotYetImplemented,
    }

    /**
     * This is the PPError type for connectToDevice. Values that start with Error are only some of
     * the ones that can come back.
     */
    public enum ChipAndPinConnectionStatus {
        ConnectedAndReady,
        SuccessWithWarning,
        ConnectionInProgress,
        ConnectedAndConfiguring,
        TerminalInfoAvailable,
        Disconnected,
        ErrorNewKeysRequired,
        ErrorSoftwareUpdateRequired,
        ErrorSoftwareUpdateRecommended,
        ErrorUnknownCardReader,
        ErrorBlockedCardReader,
        ErrorBluetoothNotActiveListeningPort,
        ErrorSoftwareUpdateTriedAndFailed,
        InvalidStateError,
        NotYetImplemented,
    }
}
