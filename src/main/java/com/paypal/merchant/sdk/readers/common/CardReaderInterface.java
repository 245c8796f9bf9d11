package com.paypal.merchant.sdk.readers.common;

import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;

/**
 * A card reader module that {@link CreditCardReaders} can register, make active and drive. Each
 * module reports its card events to the one observer set on it.
 */
public interface CardReaderInterface extends CardReaderManager.CardReader {

    /**
     * The reader hardware, as told apart for logging and for the connection port.
     */
    enum DeviceTypes {
        RoamPayReader,
        SyviviaReader,
        MiuraEMVReader
    }

    /**
     * What kind of payments the reader takes.
     */
    enum DeviceFamily {
        MagneticCardReader,
        ChipAndPinReader
    }

    /**
     * @return this reader as an audio-jack reader, or null when it is not one
     */
    AudioJackCardReaderInterface getAudioJackReaderInterface();

    /**
     * @return this reader as a Bluetooth reader, or null when it is not one
     */
    BluetoothCardReaderInterface getBluetoothReaderInterface();

    void listenForCardEvents();

    void stopTransaction();

    boolean isConnected();

    DeviceTypes getDeviceType();

    DeviceFamily getDeviceFamily();

    void getDeviceInfo(DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> responseHandler);

    void setObserver(CardReaderObserver observer);

    void removeObserver();

    /**
     * Reports the reader as detected without asking the hardware, for automated runs.
     */
    void emitFakeConnectedEventForAutomation();
}
