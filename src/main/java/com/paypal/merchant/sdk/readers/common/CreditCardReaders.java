/*
 * Keeps one process-wide registry of card reader modules, picks one of them as the active reader
 * and relays that reader's device callbacks to a single CreditCardReaderObserver dispatcher.
 * Readers come in through registerReaderModule or initializeMiuraReader and leave through
 * onReaderRemoved, which unregisters them. When no reader is active, the first registered reader
 * is made active. Most notifications dereference the dispatcher directly, so
 * setCardReaderEventDispatcher has to be called before readers register or device events arrive.
 * Reader info sent to the server is recorded in shared preferences, so each merchant email and
 * reader serial pair is sent only once.
 */
package com.paypal.merchant.sdk.readers.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderListener.CardErrors;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.CardReaderManager.CardReader;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.CreditCardReaderObserver;
import com.paypal.merchant.sdk.internal.PPCreditCard;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.CardReaderServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReader;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceFamily;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Readers: Allowed to set the Active reader type, and do the respective transactions.
 * Audiojack monitoring is started here.
 */
@SuppressLint("NewApi")
public class CreditCardReaders implements CardReaderObserver {
    /**
     * Name of the shared preferences file that records which merchant and reader pairs have
     * already been sent to the server.
     */
    private static final String MERCHANT_SET_READER_PREF = "MerchantSetReader";
    private static final String MERCHANT_EMAIL_AND_DEVICE_INFO = "MerchantEmailAndDeviceInfo";
    /**
     * Splits the recorded entries. StringTokenizer treats each '&' as a delimiter on its own and
     * drops empty tokens, so "&&" acts as one split.
     */
    private static final String MERCHANT_INFO_SEPARATOR = "&&";
    /**
     * Joins a merchant email to a reader serial inside one entry. It is not a tokenizer delimiter,
     * so each entry stays one token.
     */
    private static final String MERCHANT_EMAIL_DEVICEINFO_SEPARATOR = "||";

    private static final String LOG_TAG = CreditCardReaders.class.getSimpleName();
    /**
     * Lazily created by getInstance; the same instance is returned on every later call.
     */
    private static CreditCardReaders sCreditCardReader = null;
    /**
     * Registered readers in registration order. Index 0 is the one picked as the default active
     * reader.
     */
    private List<CardReaderInterface> mAvailableReaders;
    private AudioJackManager mAudioJackManager;
    /**
     * Null means no reader is active, which getActiveReaderType reports as NoReader.
     */
    private CardReaderInterface mActiveReader;
    /**
     * Receives every forwarded event. Stays null until setCardReaderEventDispatcher is given a
     * non-null dispatcher.
     */
    private CreditCardReaderObserver mCardReaderObserver;


    enum ConnectedReaderState {START_LISTENING_FOR_CARD_EVENTS, STOP_LISTENING_FOR_CARD_EVENTS }
    enum CardReaderState {DISCOVER_DEVICES_STATE, DEVICE_IDENTIFICATION_STATE, DEVICE_CONNECTED_STATE, DEVICE_STATE_UNKNOWN}

    /**
     * Private constructor
     */
    private CreditCardReaders() {
        mAvailableReaders = new ArrayList<CardReaderInterface>();
    }

    /**
     * a singleton instance getter
     *
     * @return CreditCardReader The credit card reader instance
     */
    public static CreditCardReaders getInstance() {
        // Created on the first call only; the constructor does nothing beyond making an empty
        // reader list.
        if (sCreditCardReader == null) {
            Logging.d(LOG_TAG + "CreditCardReaders", "Instantiating CreditCardReaders, CreditCardReadersContext");
            sCreditCardReader = new CreditCardReaders();
        }
        return sCreditCardReader;
    }

    /**
     * Does nothing without an active merchant. It creates the audio jack manager only when the
     * merchant may take audio jack payments and no manager exists yet, so repeated calls keep the
     * same manager.
     */
    public void initializeReaders() {
        Merchant activeMerchant = PayPalHereSDK.getMerchantManager().getActiveMerchant();
        if (activeMerchant == null) {
            Logging.e(LOG_TAG,"initializeReaders activeMerchant is null. Something wrong.");
            return;
        }

        if ((activeMerchant.isAllowedToTakePaymentThroughAudioJackDevice()) && (mAudioJackManager == null)) {
            mAudioJackManager = new AudioJackManager();
        }


    }

    /**
     * In emulation mode it returns one fixed chip-and-PIN test entry and ignores the registered
     * readers. Otherwise it returns a new list holding the registered readers, so callers can
     * change it without touching the registry.
     */
    public List<CardReader> getAvaliableCardReaders() {
        Logging.d(LOG_TAG, "getAvaliableCardReaders");

        List<CardReader> availableCardReaders = new ArrayList<CardReader>();
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
            availableCardReaders
                    .add(new CardReader() {

                        @Override
                        public String getName() {
                            return "PayPal Test";
                        }

                        @Override
                        public ReaderTypes getReaderType() {
                            return ReaderTypes.ChipAndPinReader;
                        }
                    });
        } else {
            // List of all detected readers
            availableCardReaders = new ArrayList<CardReader>(mAvailableReaders);
        }
        return availableCardReaders;
    }

    /**
     * Synchronized so that switching cannot interleave with onReaderRemoved or onReaderDetected. A
     * null type, or a type equal to the current active reader's, changes nothing.
     */
    public synchronized void setActiveReader(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "setActiveReader type: " + readerType);

        if (readerType == null) {
            Logging.d(LOG_TAG, "setActiveReader incoming readerType is null");
            return;
        }

        if ((mActiveReader == null)
                || (!mActiveReader.getReaderType().equals(readerType))) {

            // Allow a switch to a new Active Reader.
            for (CardReaderInterface rdr : mAvailableReaders) {
                // The first registered reader of the requested type wins. If none matches, the
                // current active reader is left as it is.
                if (rdr.getReaderType().equals(readerType)) {
                    Logging.d(LOG_TAG, "setting the Active Reader. ReaderType: "
                            + readerType);

                    // Stop the current reader if one currently exists.
                    if (mActiveReader != null) {
                        // The old reader's transaction is stopped and its observer removed before
                        // the switch, so it no longer forwards card events here.
                        mActiveReader.stopTransaction();
                        mActiveReader.removeObserver();
                    }

                    mActiveReader = rdr;

                    if (null != mActiveReader) {
                        // The new reader starts listening before this object becomes its observer,
                        // and the dispatcher is then told which type is now active.
                        mActiveReader.listenForCardEvents();

                        mActiveReader.setObserver(this);
                        notifyActiveReaderChangedEvent(mActiveReader.getReaderType());
                    }
                    break;
                }
            }
        } else {
            Logging.d(LOG_TAG, "Already active reader was set as same one. Type: "
                    + readerType);
        }
    }

    public ReaderTypes getActiveReaderType() {
        Logging.d(LOG_TAG, "getActiveReaderType");

        if (null != mActiveReader) {
            return mActiveReader.getReaderType();
        } else {
            return ReaderTypes.NoReader;
        }
    }

    /**
     * Readers are unique by name: registering a second module with the same name replaces the
     * first. The loop runs over a copy because removing from the list while iterating the list
     * itself would throw ConcurrentModificationException.
     */
    public void registerReaderModule(CardReaderInterface reader) {
        Logging.d(LOG_TAG, "registerReaderModule Name: " + reader.getName());
        List<CardReaderInterface> emulatedReaders = new ArrayList<CardReaderInterface>(
                mAvailableReaders);
        for (CardReaderInterface rdr : emulatedReaders) {
            if (rdr.getName().equals(reader.getName())) {
                mAvailableReaders.remove(rdr);
            }
        }

        // Add the reader module the list of available readers
        mAvailableReaders.add(reader);
        // Sets a default active reader before the multiple-reader check. For the very first
        // registration this fires only didActiveReaderChanged.
        checkAndSetDefaultActiveReader();
        checkAndNotifyMultiCardReadersConnected();
    }

    /**
     * Does nothing for a reader that is not registered. When the removed reader is active, its
     * observer is removed and the active slot is cleared, without calling stopTransaction.
     */
    public void unRegisterReaderModule(CardReaderInterface reader) {
        if (mAvailableReaders.contains(reader)) {
            // Remove the reader module from the list of available readers
            mAvailableReaders.remove(reader);

            // is this the active reader?
            if (mActiveReader.equals(reader)) {
                mActiveReader.removeObserver();

                mActiveReader = null;
            }
        }
    }

    public void startAudioJackMonitoring() {
        initializeReaders();
    }

    /**
     * Clears the field after removal, so the next startAudioJackMonitoring creates a fresh
     * manager.
     */
    public void endAudioJackMonitoring() {
        if (mAudioJackManager != null) {
            mAudioJackManager.removeAudioJackManager();

            mAudioJackManager = null;
        }
    }

    /**
     * Picks the first remaining registered reader whenever none is active. It runs after a
     * registration and after a removal.
     */
    private void checkAndSetDefaultActiveReader() {
        if ((mAvailableReaders.size() > 0)
                && (mActiveReader == null)) {
            // This is the first reader being connected
            setActiveReader(mAvailableReaders.get(0).getReaderType());
        }
    }

    /**
     * Notifies only when more than one reader is registered. For example, with two registered
     * readers the dispatcher gets a list of two reader types taken from getAvaliableCardReaders,
     * which in emulation mode holds only the single test entry.
     */
    private void checkAndNotifyMultiCardReadersConnected() {
        int readersConnected = 1;
        if (readersConnected < mAvailableReaders.size()) {

            List<CardReader> readers = getAvaliableCardReaders();
            List<ReaderTypes> types = new ArrayList<ReaderTypes>();
            for (CardReader rdr : readers) {
                types.add(rdr.getReaderType());
            }

            mCardReaderObserver.didDetectMultipleReaders(types);
        }
    }

    private void notifyActiveReaderChangedEvent(ReaderTypes readerType) {
        mCardReaderObserver.didActiveReaderChanged(readerType);
    }

    public void waitForAuthorization() {
        Logging.d(LOG_TAG, "waitForAuthorization");
        // Both entry points go through waitingForAuthorization, which does nothing when no reader
        // is active.
        waitingForAuthorization(ConnectedReaderState.START_LISTENING_FOR_CARD_EVENTS);
    }

    public void cancelWaitForAuthorization() {
        Logging.d(LOG_TAG, "cancelWaitForAuthorization");
        waitingForAuthorization(ConnectedReaderState.STOP_LISTENING_FOR_CARD_EVENTS);
    }

    public ReaderConnectionTypes getActiveConnectedPort() {
        ReaderConnectionTypes connectionType = ReaderConnectionTypes.UnknownConnectionType;
        if (mActiveReader != null) {
            DeviceTypes deviceType = mActiveReader.getDeviceType();

            // Miura readers map to Bluetooth, and Syvivia and RoamPay readers map to AudioJack. Any
            // other device, or having no active reader, gives UnknownConnectionType.
            if (deviceType.equals(DeviceTypes.MiuraEMVReader)) {
                connectionType = ReaderConnectionTypes.Bluetooth;
            } else if (deviceType.equals(DeviceTypes.SyviviaReader)
                    || deviceType.equals(DeviceTypes.RoamPayReader)) {
                connectionType = ReaderConnectionTypes.AudioJack;
            }

        }
        return connectionType;
    }

    /**
     * Returns nothing itself; it only sends a query. Nothing happens when there is no active
     * reader or the active reader has no Bluetooth interface.
     */
    public void getBatteryLevel() {
        if ((null!=mActiveReader) && (null != mActiveReader.getBluetoothReaderInterface())) {
            mActiveReader.getBluetoothReaderInterface().queryBatteryLevel();
        }
    }
    
    /**
     * Searches all registered readers, not only the active one, and returns the Bluetooth
     * interface of the first reader that implements BluetoothCardReaderInterface, or null if none
     * does.
     */
    private BluetoothCardReaderInterface getBluetoothCardReader() {
        BluetoothCardReaderInterface reader = null;
        for (CardReaderInterface rdr : mAvailableReaders) {
            if (rdr instanceof BluetoothCardReaderInterface) {
                reader = rdr.getBluetoothReaderInterface();
                break;
            }
        }
        return reader;
    }

    public void enableMiuraReaderStatusListener(MiuraMetaData meta) {
        // We should send the activate for hardware event notification
        BluetoothCardReaderInterface reader = getBluetoothCardReader();

        if (null != reader) {
            reader.activateForHardwareEvents(meta);
        }
    }

    public void disableMiuraReaderStatusListener() {
        // We should send the deactivate for hardware event notification
        BluetoothCardReaderInterface reader = getBluetoothCardReader();

        if (null != reader) {
            reader.deActivateForHardwareEvents();
        }
    }

    /**
     * False when no reader is active or the active reader has no Bluetooth interface.
     */
    public boolean isCardInserted() {
        Logging.d(LOG_TAG, "isCardInserted");
        boolean status = false;

        if (null != mActiveReader
                && null != mActiveReader.getBluetoothReaderInterface()) {
            status = mActiveReader.getBluetoothReaderInterface()
                    .isCardInserted();
        }
        return status;
    }

    /**
     * Compares enum constants by identity and returns the first match's name, or "" when no
     * registered reader has that type.
     */
    public String getCardReaderName(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "getCardReaderName");
        String name = "";
        for (CardReaderInterface rdr : mAvailableReaders) {
            if (rdr.getReaderType() == readerType) {
                name = rdr.getName();
                break;
            }
        }

        return name;
    }


    /**
     * Without an active reader the handler gets a SWIPER_OUT error at once and no device query is
     * made.
     */
    public void getCardReaderInfo(DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> responseHandler) {
        Logging.d(LOG_TAG, "getCardReaderInfo");

        if (mActiveReader != null) {
            mActiveReader.getDeviceInfo(responseHandler);
        } else {
            responseHandler.onError(new PPError<CardReaderInfo.Status>(CardReaderInfo.Status.SWIPER_OUT));
        }
    }

    /**
     * With an active reader, that reader emits its own fake connected event. Otherwise the
     * dispatcher is told that a MagneticCardReader was detected, and nothing is registered.
     */
    public void emitCardReaderConnectedEvent() {
        if (null != mActiveReader) {
            mActiveReader.emitFakeConnectedEventForAutomation();
        } else {
            onReaderDetected(ReaderTypes.MagneticCardReader);
        }
    }

    public void stopTransaction() {
        Logging.d(LOG_TAG,"stopTransaction");

        if (mActiveReader != null) {
            mActiveReader.stopTransaction();
        }

    }

    /**
     * Enables hardware events on the shared MiuraReader instance, reports the detection, then
     * registers it. Registering may make it the active reader if none was active.
     */
    public MiuraReader initializeMiuraReader(MiuraMetaData meta) {
        MiuraReader reader = MiuraReader.getInstance();
        reader.activateForHardwareEvents(meta);
        onReaderDetected(reader.getReaderType());

        // Add the MiuraReader to the Available CardReader collection
        registerReaderModule(reader);

        return reader;
    }

    /**
     * A null dispatcher is ignored, so an existing dispatcher cannot be cleared through this
     * method.
     */
    public void setCardReaderEventDispatcher(CreditCardReaderObserver dispatcher) {
        if (dispatcher != null) {
            mCardReaderObserver = dispatcher;
        }
    }

    /**
     * Builds a SWIPER_IN reader info from the metadata serial with an empty encrypted serial. It
     * then goes through the same send-once check as reader info reported by the device.
     */
    public void merchantSetReader(MiuraMetaData meta) {
        String encSN = "";

        CardReaderInfo info = new CardReaderInfo(meta.getSerialNumber(),
                encSN,
                SecureCreditCard.DataSourceType.MIURA_CHIP.getName(),
                CardReaderInfo.Status.SWIPER_IN);

        doMerchantSetCardReader(info);
    }

    private void onDeviceConnected(ReaderTypes readerType) {
        mCardReaderObserver.didDetectReaderDevice(readerType);
    }

    private void onDeviceDisconnected(ReaderTypes readerType) {
        mCardReaderObserver.didDisconnectReaderDevice(readerType);
    }

    /**
     * Scans every registered reader without breaking, so if several match both device type and
     * family, the last one is removed.
     */
    public synchronized void onReaderRemoved(
            CardReaderInterface.DeviceTypes deviceType,
            CardReaderInterface.DeviceFamily deviceFamily) {
        Logging.d(LOG_TAG, "onReaderRemoved deviceType: " + deviceType + " deviceFamily: " + deviceFamily);
        CardReaderInterface reader = null;
        for (CardReaderInterface rdr : mAvailableReaders) {
            if (rdr.getDeviceType().equals(deviceType)
                    && rdr.getDeviceFamily().equals(deviceFamily)) {
                reader = rdr;
            }
        }

        if (null != reader) {
            // The reader is unregistered before the disconnect is reported, so a new default
            // active reader is chosen only from the readers that remain.
            unRegisterReaderModule(reader);

            onDeviceDisconnected(reader.getReaderType());
            checkAndSetDefaultActiveReader();
        }
    }

    public synchronized void onReaderDetected(ReaderTypes readerType) {
        Logging.d(LOG_TAG, "onReaderDetected");
        onDeviceConnected(readerType);
    }

    /**
     * Only MiuraEMVReader is reported to the dispatcher, as ChipAndPinReader. The validity flag is
     * only logged and does not affect the result.
     */
    @Override
    public void onDeviceDetected(boolean isValidReaderType,
                                 DeviceTypes deviceType, DeviceFamily deviceFamily) {
        Logging.d(LOG_TAG, "onDeviceDetected isValidReader: "
                + isValidReaderType + " type: " + deviceType + " Family: " + deviceFamily);

        switch (deviceType) {
            case MiuraEMVReader:
                onReaderDetected(ReaderTypes.ChipAndPinReader);
                break;
            case SyviviaReader:
            default:
                break;
        }
    }

    @Override
    public void onDeviceLostConnection(DeviceTypes deviceType,
                                       DeviceFamily deviceFamily) {
        // The three known device types go through full removal. Any other type only reports an
        // UnknownReader disconnect and leaves the registry unchanged.
        switch (deviceType) {
            case RoamPayReader:
            case SyviviaReader:
            case MiuraEMVReader:
                // Remove the Reader from the List of Available Readers
                onReaderRemoved(deviceType, deviceFamily);

                break;
            default:
                onDeviceDisconnected(ReaderTypes.UnknownReader);
                break;
        }
    }

    @Override
    public void onDeviceError(String errorMessage) {
        Logging.e(LOG_TAG, "Decode error? error = " + errorMessage);
        // Any device error is reported to the dispatcher as a DecodingFailed swipe failure, and
        // the message is only logged.
        PPError<CardReaderListener.CardErrors> error = new PPError<>(
                CardErrors.DecodingFailed);
        mCardReaderObserver.didFailCardSwipe(error);
    }

    @Override
    public void onSwipeFailed() {
        PPError<CardErrors> error = new PPError<>(
                CardErrors.DecodingFailed);
        mCardReaderObserver.didFailCardSwipe(error);
    }

    @Override
    public void onSwipeDetected(SecureCreditCard securedCardData) {
        // Only PPCreditCard instances reach the dispatcher. Other card data is dropped, though the
        // log line still runs.
        if (securedCardData instanceof PPCreditCard) {
            mCardReaderObserver.didCompleteCardSwipe(securedCardData);
        }
        Logging.d(LOG_TAG, "Hey look...we have a card swipe");
    }

    @Override
    public void onChipAndPinEvent(PPError<CardReaderEvents> event) {
        mCardReaderObserver.didReceiveChipAndPinEvent(event);
    }

    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryEvents> event) {
        mCardReaderObserver.didReceiveBatteryEvent(event);
    }

    @Override
    public void onDecisionRequired(PaymentApplication[] paymentApps) {
        mCardReaderObserver.didReceiveDecisionRequest(paymentApps);
    }

    @Override
    public void onConfirmPressed() {
        mCardReaderObserver.onConfirmPressed();
    }

    @Override
    public void onCancelPressed() {
        mCardReaderObserver.onCancelPressed();
    }

    @Override
    public void onNumericDataReceived(String message) {
        mCardReaderObserver.onNumericDataReceived(message);
    }

    @Override
    public void onIdleResponseReceived() {
        mCardReaderObserver.onIdleResponseReceived();
    }

    @Override
    public void onCardReaderInfoReceived(CardReaderInfo cardInfo) {
        // Each reader info reported by the device is sent to the server only if this merchant and
        // serial pair is not already recorded.
        doMerchantSetCardReader(cardInfo);
    }

    protected void waitingForAuthorization(ConnectedReaderState state) {
        if (mActiveReader != null) {
            // STOP_LISTENING_FOR_CARD_EVENTS stops the transaction; any other state makes the
            // reader listen for card events.
            if ((state == ConnectedReaderState.STOP_LISTENING_FOR_CARD_EVENTS)) {
                mActiveReader.stopTransaction();
            } else {
                mActiveReader.listenForCardEvents();
            }
        }
    }

    private void doMerchantSetCardReader(CardReaderInfo cardInfo) {
        // The pair is recorded before the service call is made, and the callback only logs. A pair
        // is therefore never sent twice from the same stored preferences, whatever the call's
        // result.
        if (!isMerchantSetReaderAlreadyInvoked(cardInfo)) {
            CardReaderServiceImpl.getInstance().merchantSetReader(cardInfo, new ServiceCallback<CardReaderInfo>() {
                @Override
                public void invoke(final CardReaderInfo cardReaderInfo) {
                    if (cardReaderInfo != null && isSuccess()) {
                        Logging.d(LOG_TAG, "Merchant Set Reader Status : " + cardReaderInfo.getEligibility());
                    }
                }
            });
        }
    }

    private boolean isMerchantSetReaderAlreadyInvoked(CardReaderInfo cardReaderInfo){
        Logging.d(LOG_TAG, "isMerchantSetReaderAlreadyInvoked IN");

        boolean alreadyInvoked = false;

        SharedPreferences pref = SDKCore.getContext().getSharedPreferences(MERCHANT_SET_READER_PREF, Context.MODE_PRIVATE);
        String merchantInfos = pref.getString(MERCHANT_EMAIL_AND_DEVICE_INFO, null);

        // Depends on SDKCore having an active merchant and a context.
        String currentMerchantInfos = SDKCore.getActiveMerchant().getEmail() + MERCHANT_EMAIL_DEVICEINFO_SEPARATOR + cardReaderInfo.getSerial();
        Logging.d(LOG_TAG, "current merchant info : " + currentMerchantInfos);

        boolean doMerchantInvocationRequired = false;

        if ( StringUtil.isEmpty( merchantInfos ) ){
            doMerchantInvocationRequired = true;
        }else{
            doMerchantInvocationRequired = true;
            StringTokenizer merchantInfoTokens= new StringTokenizer(merchantInfos, MERCHANT_INFO_SEPARATOR);
            while ( merchantInfoTokens.hasMoreTokens() ){
                if ( currentMerchantInfos.equalsIgnoreCase(merchantInfoTokens.nextToken()) ){
                    Logging.d(LOG_TAG,"merchant already exists within the shared pref.");
                    doMerchantInvocationRequired = false;
                    break;
                }
            }
        }

        if ( doMerchantInvocationRequired ){
            SharedPreferences.Editor editor = pref.edit();
            StringBuilder updated = new StringBuilder();
            // The separator is added only when earlier entries exist, so the first stored value
            // has no leading "&&".
            if ( StringUtil.isNotEmpty( merchantInfos )){
                updated.append(merchantInfos).append(MERCHANT_INFO_SEPARATOR);
            }
            updated.append(currentMerchantInfos);
            editor.putString(MERCHANT_EMAIL_AND_DEVICE_INFO, updated.toString());
            // commit writes to storage synchronously, so the new entry is saved before the service
            // call starts.
            editor.commit();

            Logging.d(LOG_TAG, "updated shared pref string : " + updated.toString());
        }else {
            alreadyInvoked = true;
        }

        return alreadyInvoked;

    }

    /**
     * With no active reader the type is NoReader, so this returns false.
     */
    public boolean isMiuraReaderActive() {
        return getActiveReaderType().equals(ReaderTypes.ChipAndPinReader);
    }

}
