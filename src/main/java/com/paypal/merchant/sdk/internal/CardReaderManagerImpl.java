/*
 * Sits between the app and its card readers: many public calls first check for an active merchant,
 * then forward to CreditCardReaders or to Bond. Reader callbacks reach CardReaderEventDispatcher,
 * MiuraInitController and mUpdaterListener, which wrap each one in a UIThreadCall posted to
 * mHandler so that their listeners run on the main looper. A Bluetooth terminal connects through
 * connectToDevice, connectAndCheckSoftware and MiuraSetupManager, whose metaDataAvailable and
 * setupCompleted callbacks set mDeviceMetaData. initiateSoftwareUpdate then hands the terminal to
 * MiuraReaderUpdater until its listener re-enables the steady-state reader listener.
 * mCurrentListenerForEMVDevice records which of these components currently owns the terminal.
 */
package com.paypal.merchant.sdk.internal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderListener.CardErrors;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.CardReaderListener.EMVConnectionStatus;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.ChipAndPinStatusUpdateHandler;
import com.paypal.merchant.sdk.domain.Constants;
import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.EMVDeviceData;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.ChipAndPinDecisionEventImpl;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceConnectActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceUpdateActivity;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReader;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderUpdater;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderUpdaterStates;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSetupManager;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.common.CreditCardReaders;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CardReaderManagerImpl implements CardReaderManager {
    /**
     * Bound to the main looper of the SDK context, so every UIThreadCall posted through
     * emitPeripheralEventOnUIThread runs on the main thread; SDKCore must already hold a context
     * when the first instance is built.
     */
    final Handler mHandler = new Handler(SDKCore.getContext().getMainLooper());
    /**
     * Name of the SharedPreferences file that holds the last connected device name and the time of
     * the last software version check, both stored as strings.
     */
    private final String                                          CARDREADER_PREFS_NAME            = "CardReaderPrefs";
    private final String                                          LAST_CONNECTED_DEVICE_NAME       = "lastConnectedDeviceName";
    private final String                                          LAST_SOFTWARE_VERSION_CHECKED_TIME =
                                                                                                   "lastTimeOfSoftwareVersionCheck";
    /**
     * connectToDevice refuses a device whose Bluetooth name lacks this text, and a stored
     * last-connected name that lacks it forces a software version check.
     */
    private final String                                          PAYPAL_READER_IDENTIFIER         = "PayPal";
    /**
     * Default returned for missing preference keys; connectToDevice treats it as meaning no device
     * was stored before.
     */
    private final String                                          UNKNOWN_PREFS_VALUE              = "Unknown";
    private static final String                                   LOG_TAG                          = CardReaderManagerImpl.class.getSimpleName();
    /**
     * Format strings that each take two values; for example DOWNLOADING_PROGRESS with 3 and 5
     * gives "Downloading 3 of 5 ".
     */
    private static final String                                   DOWNLOADING_PROGRESS             = "Downloading %s of %s ";
    private static final String                                   INSTALLING_PROGRESS              = "Installing %s of %s ";
    private static final String                                   INSTALL_COMPLETED                = "Install of module %s completed (total #%s modules) ";
    /**
     * Created lazily by getInstance and reused for the life of the process; mUpdaterListener also
     * reaches the manager through it.
     */
    private static CardReaderManagerImpl                          sCardReaderManager;
    private CreditCardReaders                                     mCreditCardsReader;
    /**
     * Read from preferences only in the constructor. setupCompleted writes a new name to
     * preferences but not to this field, so connectToDevice compares against the name that was
     * stored before this instance was built.
     */
    private String                                                mLastKnownConnectionName;
    /**
     * Copy-on-write lists let the main-thread runnables iterate while listeners register or
     * unregister from any thread, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CardReaderListener>              mPeripheralsObserver;
    private CopyOnWriteArrayList<CardReaderConnectionListener>    mConnectionObservers;
    private CopyOnWriteArrayList<CardReaderBatteryListener>       mBatteryObservers;
    private BluetoothDevice                                       mLastConnectedDevice;
    /**
     * Records which component receives terminal status: the setup manager during connection, the
     * updater during a software update, or the reader afterwards. getBatteryLevel routes its
     * request by this value.
     */
    private CurrentListenerForEMVDevice mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.NONE;
    /**
     * Terminal metadata from the last setup or update. It is cleared when the chip-and-PIN reader
     * disconnects, and while it is null no update status is available.
     */
    private MiuraMetaData                                         mDeviceMetaData;
    private Bond                                                  mBond;
    /**
     * Set by connectToDevice and passed to MiuraSetupManager; setupCompleted clears it after it
     * stores the check time and device name.
     */
    private boolean                                               mNeedSoftwareVersionCheck;
    private MiuraInitController                                   mInitController;
    private MiuraSetupManager                                     mSetupManager;
    /**
     * Modules still to install, taken from setupCompleted or from a failed update confirmation and
     * passed to MiuraReaderUpdater.initialize.
     */
    private ArrayList<MiuraSoftwareUpdateModule>                  mModulesToUpdate;
    private MiuraReaderUpdater                                    mReaderUpdater;
    private CardReaderListener.ReaderTypes                        mCurrentReaderType;
    /**
     * Port that was active when autoDisconnectFromDevice ran; autoConnectToDevice reconnects over
     * Bluetooth only when this value is Bluetooth.
     */
    private CardReaderListener.ReaderConnectionTypes              mLastActivePort;
    /**
     * Stays true until a connection finds a stored name containing PAYPAL_READER_IDENTIFIER. While
     * it is true, connectToDevice decides whether a version check is needed; once it is false,
     * connectToDevice never requests one.
     */
    private boolean                                               mFreshAppLaunch;
    /**
     * Device from the last connectToDevice call that passed its checks; software update requests
     * must name the same device, and autoConnectToDevice reconnects to it.
     */
    private BluetoothDevice                                       mDeviceInConnection;
    /**
     * Handler from the last connectToDevice call; ConnectionUpdateMessage reports through it, so
     * it must be set before any such message runs.
     */
    ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>>
                                                                  mConnectionHandler;
    /**
     * The single keyboard listener; a new registration replaces it, and keyboard events are
     * skipped while it is null.
     */
    private CardReaderKeyboardListener                            mCardReaderKeyboardListener;

    /**
     * Chooses which callback of the connection or update handler a message uses: onInitiated,
     * onStatusUpdated or onCompleted.
     */
    enum ConnectionUpdateType {Initiated, Updated, Completed}

    /**
     * NONE until the first connection attempt; while the value is READER_UPDATER or NONE,
     * getBatteryLevel does nothing.
     */
    enum CurrentListenerForEMVDevice {SETUP_MANAGER, READER_UPDATER, READER, NONE}

    /**
     * The first call builds the instance, including its main-looper Handler and its preference
     * reads; every later call returns that same object.
     */
    public static CardReaderManager getInstance() {
        if (sCardReaderManager == null) {
            sCardReaderManager = new CardReaderManagerImpl();
        }
        return sCardReaderManager;
    }

    /**
     * Registers a CardReaderEventDispatcher with CreditCardReaders so that reader callbacks flow
     * back into this manager. Then loads the last connected device name, falling back to
     * UNKNOWN_PREFS_VALUE when none was stored.
     */
    private CardReaderManagerImpl() {
        if (mCreditCardsReader == null) {
            mCreditCardsReader = CreditCardReaders.getInstance();
        }
        mCreditCardsReader.setCardReaderEventDispatcher(new CardReaderEventDispatcher());

        SharedPreferences prefs = SDKCore.getContext().getSharedPreferences(CARDREADER_PREFS_NAME, Context.MODE_PRIVATE);
        mLastKnownConnectionName = prefs.getString(LAST_CONNECTED_DEVICE_NAME, UNKNOWN_PREFS_VALUE);

        mPeripheralsObserver = new CopyOnWriteArrayList<CardReaderListener>();
        mConnectionObservers = new CopyOnWriteArrayList<CardReaderConnectionListener>();
        mBatteryObservers    = new CopyOnWriteArrayList<CardReaderBatteryListener>();
        mBond                = Bond.getInstance(SDKCore.getContext());
        // Marks the first connection of this process, so connectToDevice evaluates whether a
        // software version check is due.
        mFreshAppLaunch      = true;
    }

    public DeviceCompatibility getDeviceCompatibilityModel() {
        return SDKCore.getDeviceCompatibilityModel();
    }

    /**
     * Without an active merchant, a new empty list is returned and CreditCardReaders is not asked.
     */
    public List<CardReader> getAvailableReaders() {
        List<CardReader> readers;
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            readers = new ArrayList<CardReader>();
        } else {
            readers = mCreditCardsReader.getAvaliableCardReaders();
        }
        return readers;
    }

    public void setActiveReader(ReaderTypes readerTypes) {
        Logging.d(LOG_TAG, "setActiveReader type: " + readerTypes);
        if (mCreditCardsReader != null) {
            mCreditCardsReader.setActiveReader(readerTypes);
        }
    }

    public ReaderTypes getActiveReaderType() {
        Logging.d(LOG_TAG, "getActiveReaderType");
        // Falls back to NoReader when there is no reader collection.
        return mCreditCardsReader != null ? mCreditCardsReader.getActiveReaderType() : ReaderTypes.NoReader;
    }

    /**
     * Reports whether the active reader type is ChipAndPinReader; it does not query the Bluetooth
     * link itself.
     */
    public boolean isMiuraReaderConnected() {
        Logging.v(LOG_TAG, "isReaderConnected IN");
        boolean bIsConnected = mCreditCardsReader != null && mCreditCardsReader.getActiveReaderType().equals(
                                                                                                      ReaderTypes.ChipAndPinReader);
        return bIsConnected;
    }

    public boolean isCardInsertedInMiuraReader() {
        Logging.v(LOG_TAG, "isCardInserted IN");
        return mCreditCardsReader != null && mCreditCardsReader.isCardInserted();
    }

    /* Starts waiting for a card on the active reader, unless a mandatory reader update is pending */
    public void waitForAuthorization() {
        Logging.v(LOG_TAG, "waitForAuthorization");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "waitForAuthorization: No Active merchant set");
        } else {
            // A pending mandatory update blocks card reading: instead of starting to wait, any
            // wait already running is cancelled.
            if (isMandatoryUpdateRequired() == true) {
                cancelWaitForAuthorization();
            } else {
                mCreditCardsReader.waitForAuthorization();
            }
        }
    }

    /* Stops waiting for a card on the active reader */
    public void cancelWaitForAuthorization() {
        Logging.v(LOG_TAG, "cancelWaitForAuthorization");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "cancelWaitForAuthorization: No Active merchant set");
        } else {
            mCreditCardsReader.cancelWaitForAuthorization();
        }
    }

    /**
     * The sale and refund methods differ only in the third argument to initiateEmvTransaction: 0
     * here and 32 for refunds. The currency must be non-null because its ISO code is logged first.
     */
    public void initiateEmvSaleTransaction(long amount, Currency currency, boolean isContactlessTransaction){
        Logging.v(LOG_TAG, "initiateEmvSaleTransaction Amount: " + amount + " Currency: " + currency.getISOCurrencyCode() +
                  " isContactlessTransaction: " + isContactlessTransaction);
        mBond.initiateEmvTransaction(amount, currency, 0, isContactlessTransaction);
    }

    /**
     * Same as the sale call, except that 32 is passed in place of 0.
     */
    public void initiateEmvRefundTransaction(long amount, Currency currency, boolean isContactlessTransaction){
        Logging.v(LOG_TAG, "initiateEmvRefundTransaction Amount: " + amount + " Currency: " + currency.getISOCurrencyCode() +
                  " isContactlessTransaction: " + isContactlessTransaction);
        mBond.initiateEmvTransaction(amount, currency, 32, isContactlessTransaction);
    }

    public void stopTransaction() {
        Logging.v(LOG_TAG, "stopTransaction");
        if (mCreditCardsReader != null) {
            mCreditCardsReader.stopTransaction();
        }
    }

    /**
     * Does nothing unless the active reader is ChipAndPinReader and the text is non-empty; nothing
     * is reported when the call is skipped.
     */
    public void displayTextOnTerminal(String text, boolean displaySystemIcons) {
        if (isMiuraReaderConnected() == true) {
            Logging.v(LOG_TAG, "displayTextOnTerminal Text: " + text + " displaySystemIcons: " + displaySystemIcons);
            if (mBond != null && StringUtil.isNotEmpty(text)) {
                mBond.displayTextOnTerminalScreen(text, displaySystemIcons);
            }
        }
    }

    public void displayImageOnTerminal(String imageName) {
        if (isMiuraReaderConnected() == true) {
            Logging.v(LOG_TAG, "displayImageOnTerminal ImageName: " + imageName);
            if (mBond != null && StringUtil.isNotEmpty(imageName)) {
                mBond.displayImageOnTerminalScreen(imageName);
            }
        }
    }

    /**
     * Sends only when the text, image name and coordinates are all present; the coordinates object
     * supplies separate X and Y positions for the text and for the image.
     */
    public void displayMediaOnTerminal(String text, String imageName, DisplayMediaCoOrdinates displayMediaCoOrdinates) {
        if (isMiuraReaderConnected() == true) {
            Logging.v(LOG_TAG, "displayMediaOnTerminal Text: " + text + " ImageName: " + imageName +
                      " DisplayMediaCoOrdinates: " + displayMediaCoOrdinates);
            if (mBond != null && StringUtil.isNotEmpty(text) && StringUtil.isNotEmpty(imageName) && displayMediaCoOrdinates != null) {
                mBond.displayMediaOnTerminalScreen(text, imageName, displayMediaCoOrdinates.getTextPositionX(),
                                                   displayMediaCoOrdinates.getTextPositionY(),
                                                   displayMediaCoOrdinates.getImagePositionX(),
                                                   displayMediaCoOrdinates.getImagePositionY());
            }
        }
    }

    /**
     * Null listeners and listeners already registered are ignored, so each listener receives each
     * event once.
     */
    public void registerCardReaderListener(CardReaderListener listener) {
        Logging.v(LOG_TAG, "registerCardReaderListener");
        if (!mPeripheralsObserver.contains(listener) && listener != null) {
            mPeripheralsObserver.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public void unregisterCardReaderListener(CardReaderListener listener) {
        Logging.v(LOG_TAG, "unregisterCardReaderListener");
        mPeripheralsObserver.remove(listener);
    }

    public void registerCardReaderConnectionListener(CardReaderConnectionListener listener) {
        Logging.v(LOG_TAG, "registerCardReaderConnnectionListener");
        if (!mConnectionObservers.contains(listener) && listener != null) {
            mConnectionObservers.add(listener);
        }
    }

    public void unregisterCardReaderConnectionListener(CardReaderConnectionListener listener) {
        Logging.v(LOG_TAG, "unregisterCardReaderConnListener");
        mConnectionObservers.remove(listener);
    }

    public void registerCardReaderBatteryListener(CardReaderBatteryListener listener) {
        Logging.v(LOG_TAG, "registerCardReaderBatteryListener");
        if (!mBatteryObservers.contains(listener) && listener != null) {
            mBatteryObservers.add(listener);
        }
    }

    /**
     * Only one keyboard listener is kept; a new registration replaces the old one.
     */
    public void registerKeyboardListener(CardReaderKeyboardListener cardReaderKeyboardListener) {
        mCardReaderKeyboardListener = cardReaderKeyboardListener;
    }

    public void unregisterKeyboardListener() {
        mCardReaderKeyboardListener = null;
    }

    public void unregisterCardReaderBatteryListener(CardReaderBatteryListener listener) {
        Logging.v(LOG_TAG, "unregisterCardReaderListener");
        mBatteryObservers.remove(listener);
    }

    /**
     * Launches EMVDeviceConnectActivity for the device. The handler is stored through a static
     * setter before the activity starts, and the device travels as an Intent extra. device must be
     * non-null because its name is logged first.
     */
    public void connectToDevice(Activity activity, BluetoothDevice device,
                                DefaultResponseHandler<BluetoothDevice, PPError<ChipAndPinConnectionStatus>> updateHandler) {
        Logging.v(LOG_TAG, "connectToDevice device: " + device.getName());
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG, "connectToDevice: No Active Merchant set");
            updateHandler.onError(new PPError<ChipAndPinConnectionStatus>(ChipAndPinConnectionStatus.InvalidStateError));
        } else {
            Intent intent = new Intent(activity, EMVDeviceConnectActivity.class);
            EMVDeviceConnectActivity.setResponseListener(updateHandler);
            intent.putExtra("INTENT_STRING_BLUETOOTH_DEVICE", device);
            activity.startActivity(intent);
        }
    }

    /**
     * Connects a Bluetooth terminal and reports through the handler. Checks run in this order:
     * test emulation, handler, device name, active merchant. Then Initiated is posted, the need
     * for a software version check is decided, and MiuraSetupManager is started.
     */
    public void connectToDevice(BluetoothDevice device,
                                ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinConnectionStatus>>
                                    connectionHandler) {
        Logging.v(LOG_TAG, "connectToDevice device: " + device);

        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled() == true) {
            Logging.e(LOG_TAG, "connectToDevice miura emulation for automation testing is enabled. Hence not proceeding further with connection");
            // In emulation mode the reader listener is enabled with the current metadata, and no
            // handler is stored or called.
            setupSteadyStateTerminalStatusListener(true);
            return;
        }

        if (connectionHandler == null) {
            Logging.e(LOG_TAG, "connectToDevice incoming handler is null. Hence throwing RuntimeException");
            throw new RuntimeException("ChipAndPinStatusUpdateHandler can't be null when connecting to device");
        } else {
            // Stored before any message is posted, because ConnectionUpdateMessage.run calls
            // through this field.
            mConnectionHandler = connectionHandler;
        }

        // A null device, or one whose name lacks PAYPAL_READER_IDENTIFIER, ends the attempt with a
        // Completed ErrorUnknownCardReader message.
        if (device == null || !device.getName().contains(PAYPAL_READER_IDENTIFIER)) {
            Logging.e(LOG_TAG, "connectToDevice device is null or not a PayPal device. " +
                      "Hence not proceeding further with establishing connection");
            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed,
                    ChipAndPinConnectionStatus.ErrorUnknownCardReader));
            return;
        }

        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG, "connectToDevice: No Active Merchant set");
            // This error reaches the handler directly on the calling thread, unlike the posted
            // messages.
            connectionHandler.onCompleted(null, new PPError<ChipAndPinConnectionStatus>(ChipAndPinConnectionStatus.InvalidStateError));
            return;
        }

        Logging.d(LOG_TAG, "connectDevice connecting to device: " + device.getName());
        emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Initiated,
                                                                  ChipAndPinConnectionStatus.ConnectionInProgress));

        // Decides mNeedSoftwareVersionCheck. On the first connection of the process, with no
        // stored name containing PAYPAL_READER_IDENTIFIER, a check is requested and
        // mFreshAppLaunch stays true. Otherwise that first connection clears mFreshAppLaunch and
        // requests a check when the device name differs from the stored one, or the stored time is
        // missing, unparsable or more than a day old.
        mNeedSoftwareVersionCheck = false;
        Date        lastCheck       = null;
        SharedPreferences prefs = SDKCore.getContext().getSharedPreferences(CARDREADER_PREFS_NAME, Context.MODE_PRIVATE);
        String lastTimeOfCheck      = prefs.getString(LAST_SOFTWARE_VERSION_CHECKED_TIME, UNKNOWN_PREFS_VALUE);
        if (true == mFreshAppLaunch) {
            if (UNKNOWN_PREFS_VALUE.equals(mLastKnownConnectionName) || !mLastKnownConnectionName.contains(PAYPAL_READER_IDENTIFIER)) {
                mNeedSoftwareVersionCheck = true;
            } else {
                // setupCompleted writes the time with the same DateFormat.getInstance() style, so
                // the stored text normally parses back. A change of default locale between runs
                // can make parsing fail, which forces a check.
                DateFormat dateFormat     = DateFormat.getInstance();
                mFreshAppLaunch           = false;

                // Text that DateFormat cannot parse, such as UNKNOWN_PREFS_VALUE, throws
                // ParseException. The exception is swallowed and lastCheck stays null, so a check
                // is requested below.
                try {
                    if (lastTimeOfCheck != null) {
                        lastCheck = dateFormat.parse(lastTimeOfCheck);
                    }
                } catch (ParseException pe) {}

                // The software version is checked again when the last check is more than a day old
                Calendar dateCalendarAfterLastCheck = new GregorianCalendar();
                dateCalendarAfterLastCheck.add(Calendar.DATE, -1);
                // Example: if it is now 10:00 on day 2, the threshold is 10:00 on day 1. A last
                // check at 09:00 on day 1 lies before it and triggers a check; one at 11:00 on day
                // 1 does not.
                Date threshold = dateCalendarAfterLastCheck.getTime();

                // A different device than the stored one, or no readable last-check time, always
                // requests a check.
                if (!device.getName().equals(mLastKnownConnectionName) || lastCheck == null) {
                    mNeedSoftwareVersionCheck = true;
                } else {
                    if (threshold.after(lastCheck)) {
                        mNeedSoftwareVersionCheck = true;
                    }
                }
            }
        } else {
            mNeedSoftwareVersionCheck = false;
        }
        // Starts MiuraSetupManager, which later calls metaDataAvailable and setupCompleted on
        // mInitController.
        connectAndCheckSoftware(device, mNeedSoftwareVersionCheck);
        // Remembered for setupCompleted, initiateSoftwareUpdate and autoConnectToDevice.
        mDeviceInConnection = device;
    }

    /**
     * The device argument is only logged; the Bond terminal is disconnected whatever device is
     * passed, as long as a merchant is active.
     */
    public void disconnectFromDevice(BluetoothDevice device) {
        Logging.v(LOG_TAG, "disconnectFromDevice device: " + device);
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG, "disconnectFromDevice: No Active Merchant Set");
        } else {
            mBond.disconnectTerminal();
        }
    }

    /**
     * Stops a running software update, drops the update handler and disconnects the terminal.
     */
    public void cancelSoftwareUpdate() {
        Logging.v(LOG_TAG, "cancelSoftwareUpdate");
        // Does nothing unless an updater has been created by an earlier update.
        if (mReaderUpdater != null) {
            mReaderUpdater.sendMessage(2);
            // Once the handler is dropped, later updater callbacks still reach
            // notifyUpdateListener but are discarded there.
            mSoftwareUpdateStatusHandler = null;
            // Passing null works because disconnectFromDevice uses the device only in its log
            // line.
            disconnectFromDevice(null);
        }
    }

    /**
     * Launches EMVDeviceUpdateActivity to run the software update for the given device.
     * @param activity The activity used to start the update activity
     * @param device  The device to update
     * @param updateHandler The handler to notify about the result of the update
     */
    public void initiateSoftwareUpdate(final Activity activity, final BluetoothDevice device,
                                       DefaultResponseHandler<Boolean, PPError<ChipAndPinSoftwareUpdateStatus>> updateHandler) {
        // The device is logged through string concatenation, so a null device does not fail at
        // this point.
        Logging.v(LOG_TAG, "initiateSoftwareUpdate device: " + device);
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.d(LOG_TAG, "initiateSoftwareUpdate: No Active Merchant Set");
            // The error reaches the handler directly on the calling thread, and no activity is
            // started.
            updateHandler.onError(new PPError<ChipAndPinSoftwareUpdateStatus>(ChipAndPinSoftwareUpdateStatus.InvalidStateError));
        } else {
            Intent intent = new Intent(activity, EMVDeviceUpdateActivity.class);
            // The handler is passed through a static setter and the device as an Intent extra,
            // both before the activity starts.
            EMVDeviceUpdateActivity.setResponseListener(updateHandler);
            intent.putExtra("INTENT_STRING_BLUETOOTH_DEVICE", device);
            activity.startActivity(intent);
        }
    }

    /**
     * Handler for the running software update: set by initiateSoftwareUpdate, cleared by
     * cancelSoftwareUpdate; notifyUpdateListener drops events while it is null.
     */
    ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinSoftwareUpdateStatus>> mSoftwareUpdateStatusHandler;

    /**
     * Hands the connected terminal to MiuraReaderUpdater. The requested device must have the same
     * name as mDeviceInConnection, the device of the last accepted connectToDevice call.
     */
    @Override
    public void initiateSoftwareUpdate(BluetoothDevice mBluetoothDevice,
                                       ChipAndPinStatusUpdateHandler<ChipAndPinStatusResponse, PPError<ChipAndPinSoftwareUpdateStatus>>
                                           softwareUpdateHandler) {
        Logging.logSWUpdateInfoMessage("Received software update call for device: " + mBluetoothDevice.getName());
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null) {
            Logging.logSWUpdateErrorMessage("initiateSoftwareUpdate: There is no active merchant set for the current session. " +
                                            "Hence exiting the software update...");
            softwareUpdateHandler.onCompleted(null, new PPError<ChipAndPinSoftwareUpdateStatus>(ChipAndPinSoftwareUpdateStatus.InvalidStateError));
            return;
        }

        // The handler is replaced even when the names below differ; in that case nothing is
        // started and only an error is logged.
        mSoftwareUpdateStatusHandler = softwareUpdateHandler;
        if (!mBluetoothDevice.getName().equals(mDeviceInConnection.getName())) {
            Logging.logSWUpdateErrorMessage("The device for which the software update requested is different from the device " +
                                   "which is connected right now" +
                                            "Requested Device Name: "+ mBluetoothDevice.getName()+ "Connected Device Name: " + mDeviceInConnection.getName());
        } else {
            // Order matters here. The reader stops listening to terminal status, and the updater
            // gets its listener, the current metadata and the pending modules. The updater then
            // becomes Bond's status listener before message 1 is sent, so terminal responses
            // during the update reach the updater and not the reader.
            setupSteadyStateTerminalStatusListener(false);
            // One updater is created on first use and reused, which lets setupCompleted ask it
            // whether an install is still in progress.
            if (mReaderUpdater == null) {
                mReaderUpdater = new MiuraReaderUpdater();
            }
            mReaderUpdater.setReaderUpdaterListener(mUpdaterListener);
            mReaderUpdater.initialize(mBluetoothDevice, mDeviceMetaData, mModulesToUpdate);
            mBond.setTerminalStatusListener(mReaderUpdater);
            mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER_UPDATER;
            mReaderUpdater.sendMessage(1);
        }
    }

    /**
     * Forwards a software update event to the registered handler.
     * @param response The response carrying the display message, may be null
     * @param error The status of the software update
     * @param isComplete true to report completion, false to report progress
     */
    void notifyUpdateListener(ChipAndPinStatusResponse response, PPError<ChipAndPinSoftwareUpdateStatus> error, boolean isComplete) {
        // isComplete selects onCompleted, which the failure and ready statuses use, over
        // onStatusUpdated, which carries progress.
        if (mSoftwareUpdateStatusHandler != null) {
            if (isComplete) {
                mSoftwareUpdateStatusHandler.onCompleted(response, error);
            } else {
                mSoftwareUpdateStatusHandler.onStatusUpdated(response, error);
            }
        }
    }

    /**
     * Continues a software update that was already in progress
     * @param modulesToUpdate The set of modules that still need to be updated
     */
    void resumeSoftwareUpdate(ArrayList<MiuraSoftwareUpdateModule> modulesToUpdate) {
        Logging.v(LOG_TAG, "resumeSoftwareUpdate modulesToUpdate Size: " + modulesToUpdate.size());
        // Called from setupCompleted when the updater reports an install in progress, which also
        // ensures mReaderUpdater is non-null. Unlike initiateSoftwareUpdate it does not call
        // initialize again: it swaps in the new module list, takes the terminal back and sends
        // message 1 again.
        mReaderUpdater.setupModulesToUpdate(modulesToUpdate);
        mBond.setTerminalStatusListener(mReaderUpdater);
        mReaderUpdater.setReaderUpdaterListener(mUpdaterListener);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER_UPDATER;
        mReaderUpdater.sendMessage(1);
    }

    /* Asks the terminal to listen for numeric tip entry */
    public void listenForTipEntry() {
        mBond.listenForNumericTipData();
    }

    /**
     * Base Runnable for everything posted to mHandler. Subclasses are inner classes, so their run
     * methods read the listener lists and handlers when they execute on the main thread, not when
     * the message was created.
     */
    class UIThreadCall implements Runnable {
        public UIThreadCall() {}

        @Override
        public void run() {
            /* Default implementation does nothing. */
        }
    }

    /**
     * Tells connection listeners that a reader of the given type went away; the type must be
     * non-null because the constructor logs it.
     */
    class DisconnectReaderDeviceMessage extends UIThreadCall {
        CardReaderListener.ReaderTypes mType;
        public DisconnectReaderDeviceMessage(CardReaderListener.ReaderTypes readerType) {
            Logging.d(LOG_TAG, "DisconnectReaderDeviceMessage  ReaderType: " + readerType.toString());
            mType = readerType;
        }

        public void run() {
            for (CardReaderConnectionListener listener : mConnectionObservers) {
                listener.onPaymentReaderDisconnected(mType);
            }
        }

    }

    /**
     * Carries both the reader type and the port; CardReaderEventDispatcher derives the port from
     * the type.
     */
    class DetectReaderDevice extends UIThreadCall {
        CardReaderListener.ReaderTypes mType;
        CardReaderListener.ReaderConnectionTypes mConnectionTypes;
        public DetectReaderDevice(CardReaderListener.ReaderTypes readerType, CardReaderListener.ReaderConnectionTypes connectionTypes) {
            Logging.d(LOG_TAG, "DetectReaderDevice  connectionTypes: " + connectionTypes.toString());
            mType = readerType;
            mConnectionTypes = connectionTypes;
        }

        public void run() {
            for (CardReaderConnectionListener listener : mConnectionObservers) {
                listener.onPaymentReaderConnected(mType, mConnectionTypes);
            }
        }

    }

    /**
     * reason must be non-null because its error code is logged in the constructor.
     */
    class CardReadFailedMessage extends UIThreadCall {
        PPError<CardReaderListener.CardErrors> mReason;
        public CardReadFailedMessage(PPError<CardReaderListener.CardErrors> reason) {
            Logging.d(LOG_TAG, "CardReadFailedMessage : reason errorCode: " + String.valueOf(reason.getErrorCode()));
            mReason = reason;
        }

        @Override
        public void run() {
            for (CardReaderListener listener : mPeripheralsObserver) {
                listener.onCardReadFailed(mReason);
            }
        }
    }

    /**
     * The card may be null and is passed to listeners unchanged.
     */
    class CardReadSuccessMessage extends UIThreadCall {
        protected SecureCreditCard mCardData;

        public CardReadSuccessMessage(SecureCreditCard creditCard) {
            mCardData = creditCard;
        }

        @Override
        public void run() {
            for (CardReaderListener listener : mPeripheralsObserver) {
                listener.onCardReadSuccess(mCardData);
            }
        }
    }

    /**
     * Reports one connection step to mConnectionHandler and, for software update errors, to the
     * connection listeners as well.
     */
    class ConnectionUpdateMessage extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinConnectionStatus               mErrorStatus;

        public ConnectionUpdateMessage(ConnectionUpdateType type, ChipAndPinConnectionStatus status) {
            mType        = type;
            mErrorStatus = status;
        }

        @Override
        public void run() {
            ChipAndPinStatusResponse response           = null;
            PPError                  errorStatus        = null;
            boolean                  notifyReaderUpdate = false;
            // Update-required and update-recommended errors carry mTotalEstimatedTimeOfUpdate as
            // text, read when run executes; for example, a single module estimated at 300 gives
            // the detail "300".
            if (mErrorStatus == ChipAndPinConnectionStatus.ErrorSoftwareUpdateRecommended ||
                mErrorStatus == ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired) {
                notifyReaderUpdate = true;
                errorStatus = new PPError<ChipAndPinConnectionStatus>(mErrorStatus, String.valueOf(mTotalEstimatedTimeOfUpdate));
            } else {
                errorStatus = new PPError<ChipAndPinConnectionStatus>(mErrorStatus);
            }

            switch (mType) {
                case Initiated:
                    // response is always null here; all information travels in the error status.
                    mConnectionHandler.onInitiated(response, errorStatus);
                    break;
                case Updated:
                    mConnectionHandler.onStatusUpdated(response, errorStatus);
                    break;
                case Completed:
                    mConnectionHandler.onCompleted(response, errorStatus);
                    break;
            }
            // Listeners learn which kind of update applies: true means it is only recommended,
            // false means it is required.
            if (notifyReaderUpdate == true) {
                for (CardReaderConnectionListener listener : mConnectionObservers) {
                    listener.onConnectedReaderNeedsSoftwareUpdate(mErrorStatus ==
                                                                      ChipAndPinConnectionStatus.ErrorSoftwareUpdateRecommended);
                }
            }
        }
    }

    /**
     * Reports a software update state to the update handler; Initiated messages deliver nothing.
     */
    class SoftwareUpdateStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;

        public SoftwareUpdateStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status) {
            mType        = type;
            mErrorStatus = status;
        }

        @Override
        public void run() {
            ChipAndPinStatusResponse response    = null;
            PPError                  errorStatus = null;
            errorStatus = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
            // The ready status first clears the reader's update-required flag and informs
            // connection listeners, then completes the update handler.
            if (mErrorStatus == ChipAndPinSoftwareUpdateStatus.UpdatedAndReady) {
                notifyUpdateComplete();
            }
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    notifyUpdateListener(null, errorStatus, false);
                    break;
                case Completed:
                    notifyUpdateListener(null, errorStatus, true);
                    break;
            }
        }

        private void notifyUpdateComplete() {
            MiuraReader.getInstance().resetUpdateRequired();
            for (CardReaderConnectionListener listener : mConnectionObservers) {
                listener.onConnectedReaderSoftwareUpdateComplete();
            }
        }
    }

    /**
     * Only Updated messages with KeyInjectionInProgress or FetchingTerminalKeys produce a progress
     * report with display text; any other status is dropped.
     */
    class KeyInjectionStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;

        public KeyInjectionStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status) {
            mType        = type;
            mErrorStatus = status;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
                    switch (mErrorStatus) {
                        case KeyInjectionInProgress:
                            notifyUpdateListener(new ChipAndPinStatusResponse() {
                                @Override
                                public String getDisplayMessage() {
                                    return "Updating terminal encryption keys...";
                                }
                            }, e, false);
                            break;
                        case FetchingTerminalKeys:
                            notifyUpdateListener(new ChipAndPinStatusResponse() {
                                @Override
                                public String getDisplayMessage() {
                                    return "Retrieving encryption keys from terminal...";
                                }
                            }, e, false);
                            break;
                    }

                    break;
                case Completed:
                    break;
            }
        }
    }

    /**
     * mArg1 and mArg2 are either file steps from onDownloadFileBegin or bytes so far and total
     * size from onDownloadProgress; both are zero when the message comes from onDownloadCompleted.
     */
    class DownloadProgressStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;
        private int                                      mArg1;
        private long                                     mArg2;

        public DownloadProgressStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status, int arg1, long arg2) {
            mType        = type;
            mErrorStatus = status;
            mArg1        = arg1;
            mArg2        = arg2;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, String.valueOf(mArg1), String.valueOf(mArg2));
                    // Example: 3 and 5 give "Downloading 3 of 5 ", while 0 and 0 give the
                    // downloaded-now-installing text.
                    final String displayMessage = (mArg1 == 0 && mArg2 == 0)
                                                  ? "Software update files downloaded. Now installing..."
                                                  : String.format(DOWNLOADING_PROGRESS, mArg1, mArg2);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return displayMessage;
                        }
                    }, e, false);
                    break;
                case Completed:
                    break;
            }
        }
    }

    /**
     * The description serves both as the display text and as the first error detail, with the
     * total step count as the second detail.
     */
    class UpgradeBeginStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;
        private String                                   mDescription;
        private int                                      mTotalStepsToFinishUpgrade;

        public UpgradeBeginStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status, String description,
                                  int totalSteps) {
            mType        = type;
            mErrorStatus = status;
            mDescription = description;
            mTotalStepsToFinishUpgrade = totalSteps;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mDescription, String.valueOf(mTotalStepsToFinishUpgrade));
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return mDescription;
                        }
                    }, e, false);
                    break;
                case Completed:
                    break;
            }
        }
    }

    class InstallProgressStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;
        private int                                      mDownloadCurrentStep;
        private int                                      mDownloadTotalSteps;

        public InstallProgressStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status, int currentStep, int totalSteps) {
            mType                = type;
            mErrorStatus         = status;
            mDownloadCurrentStep = currentStep;
            mDownloadTotalSteps  = totalSteps;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, String.valueOf(mDownloadCurrentStep), String.valueOf(mDownloadTotalSteps));
                    // Example: step 2 of 4 gives "Installing 2 of 4 ", while both zero gives the
                    // installed-checking text.
                    final String displayMessage = (mDownloadCurrentStep == 0 && mDownloadTotalSteps == 0)
                                                  ? "Software installed. Checking configuration..."
                                                  : String.format(INSTALLING_PROGRESS, mDownloadCurrentStep, mDownloadTotalSteps);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return displayMessage;
                        }
                    }, e, false);
                    break;
                case Completed:
                    break;
            }
        }
    }

    /**
     * Only Completed messages report anything, and they still go out as progress (isComplete
     * false), so the update handler does not finish here.
     */
    class InstallCompletedStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;
        private String                                   mFinishedModule;
        private int                                      mDownloadTotalSteps;

        public InstallCompletedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status, String currentStep,
                                      int totalSteps) {
            mType          = type;
            mErrorStatus   = status;
            mFinishedModule = currentStep;
            mDownloadTotalSteps  = totalSteps;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    break;
                case Completed:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mFinishedModule, String.valueOf(
                                                                                                                 mDownloadTotalSteps));
                    // onInstallCompleted always passes 0 as the total, so that path shows
                    // "Software installed. Checking configuration...". A nonzero total such as 3
                    // for module "A" would give "Install of module A completed (total #3 modules)
                    // ".
                    final String displayMessage = (mDownloadTotalSteps == 0)
                                                  ? "Software installed. Checking configuration..."
                                                  : String.format(INSTALL_COMPLETED, mFinishedModule, mDownloadTotalSteps);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return displayMessage;
                        }
                    }, e, false);
                    break;
            }
        }
    }

    /**
     * Reports a failed module install as the final update result, with the module name as the
     * error detail; only Completed messages are delivered.
     */
    class InstallFailedStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;
        private String                                   mNameOfModuleFailed;

        public InstallFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status, String nameOfModuleFailed) {
            mType        = type;
            mErrorStatus = status;
            mNameOfModuleFailed = nameOfModuleFailed;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    break;
                case Completed:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mNameOfModuleFailed);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            // String.format with no arguments returns the text unchanged, because
                            // the text contains no format specifiers.
                            return String.format("Software Install has failed when updating the terminal. Please retry");
                        }
                    }, e, true);
                    break;
            }
        }
    }

    /**
     * Reports a failed download as the final update result, with the file name as the error
     * detail.
     */
    class DownloadFailedStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;
        private String                                   mFilename;

        public DownloadFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status, String filename) {
            mType        = type;
            mErrorStatus = status;
            mFilename    = filename;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    break;
                case Completed:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, mFilename);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software Install has failed while trying to download the necessary files to update the terminal. Please retry");
                        }
                    }, e, true);
                    break;
            }
        }
    }

    /**
     * Ends the update with KeyInjectionFailedWithCause and a fixed retry text, with no further
     * detail.
     */
    class KeyInjectionFailedStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;

        public KeyInjectionFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status) {
            mType        = type;
            mErrorStatus = status;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    break;
                case Completed:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software install failed due to error with Encryption keys. Please retry");
                        }
                    }, e, true);
                    break;
            }
        }
    }

    /**
     * Sent when the post-update confirmation check fails; it ends the update with the
     * unknown-error text.
     */
    class UpdateConfirmationFailedStatus extends UIThreadCall {
        private ConnectionUpdateType                     mType;
        private ChipAndPinSoftwareUpdateStatus           mErrorStatus;

        public UpdateConfirmationFailedStatus(ConnectionUpdateType type, ChipAndPinSoftwareUpdateStatus status) {
            mType        = type;
            mErrorStatus = status;
        }

        @Override
        public void run() {
            switch (mType) {
                case Initiated:
                    break;
                case Updated:
                    break;
                case Completed:
                    PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus);
                    notifyUpdateListener(new ChipAndPinStatusResponse() {
                        @Override
                        public String getDisplayMessage() {
                            return String.format("Software install failed due to an unknown error. Please retry.");
                        }
                    }, e, true);
                    break;
            }
        }
    }

    /**
     * Always ends the update, with the battery level as the detail; a level of 15 shows "Low
     * battery level : 15. Please connect to charger.".
     */
    class LowBatteryDuringSoftwareUpdate extends UIThreadCall {
        private int                            mBatteryLevel;
        private ChipAndPinSoftwareUpdateStatus mErrorStatus;

        public LowBatteryDuringSoftwareUpdate(int batteryLevel, ChipAndPinSoftwareUpdateStatus errorStatus) {
            mBatteryLevel = batteryLevel;
            mErrorStatus  = errorStatus;
        }

        @Override
        public void run() {
            PPError e = new PPError<ChipAndPinSoftwareUpdateStatus>(mErrorStatus, String.valueOf(mBatteryLevel));
            notifyUpdateListener(new ChipAndPinStatusResponse() {
                @Override
                public String getDisplayMessage() {
                    return String.format("Low battery level : %d. Please connect to charger.", mBatteryLevel);
                }
            }, e, true);
        }
    }

    /**
     * Forwards a terminal event to every card reader listener, for example
     * SoftwareVersionNotSupported from emitTerminalUpdateRequiredEvent.
     */
    class ChipAndPinEventMessage extends UIThreadCall {
        CardReaderListener.CardReaderEvents mType;
        private PPError<CardReaderListener.CardReaderEvents> mEvent;

        public ChipAndPinEventMessage(PPError<CardReaderListener.CardReaderEvents> event) {
            mEvent = event;
        }

        public void run() {
            for (CardReaderListener listener : mPeripheralsObserver) {
                listener.onCardReaderEvent(mEvent);
            }
        }
    }

    /**
     * Delivers battery events to battery listeners only, not to card reader listeners.
     */
    class BatteryEventMessage extends UIThreadCall {
        CardReaderListener.CardReaderEvents mType;
        private PPError<CardReaderBatteryListener.CardReaderBatteryEvents> mEvent;

        public BatteryEventMessage(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event) {
            mEvent = event;
        }

        public void run() {
            for (CardReaderBatteryListener listener : mBatteryObservers) {
                listener.onBatteryEvent(mEvent);
            }
        }
    }

    /**
     * All listeners receive the same list object; the chosen application comes back through
     * providePaymentDecision.
     */
    class DecisionRequiredEvent extends UIThreadCall {
        private List<ChipAndPinDecisionEvent> mEvents;

        public DecisionRequiredEvent(List<ChipAndPinDecisionEvent> events) {
            this.mEvents = events;
        }

        public void run() {
            for (CardReaderListener listener : mPeripheralsObserver) {
                listener.onSelectPaymentDecision(mEvents);
            }
        }
    }

    class ActiveReaderChangedEvent extends UIThreadCall {
        private ReaderTypes mReaderType;

        public ActiveReaderChangedEvent(ReaderTypes readerType) {
            this.mReaderType = readerType;
        }

        public void run() {
            for (CardReaderConnectionListener listener : mConnectionObservers) {
                listener.onActiveReaderChanged(mReaderType);
            }
        }
    }

    class MultipleCardReadersConnectedEvent extends UIThreadCall {
        private List<ReaderTypes> mReaders;

        public MultipleCardReadersConnectedEvent(List<ReaderTypes> connectedReaders) {
            this.mReaders = connectedReaders;
        }

        public void run() {
            for (CardReaderConnectionListener listener : mConnectionObservers) {
                listener.onMultipleCardReadersConnected(mReaders);
            }
        }
    }

    class OnIdleResponseReceived extends UIThreadCall {
        private OnIdleResponseReceived() {}

        public void run() {
            for (CardReaderListener listener : mPeripheralsObserver) {
                listener.onIdleResponseReceived();
            }
        }
    }

    class ReaderConfirmEvent extends UIThreadCall {
        private ReaderConfirmEvent() {}

        public void run() {
            // Checked when the message runs, so unregistering between post and run drops the
            // event.
            if (mCardReaderKeyboardListener != null) {
                mCardReaderKeyboardListener.onConfirmPressed();
            }
        }
    }

    class ReaderCancelEvent extends UIThreadCall {
        private ReaderCancelEvent() {}

        public void run() {
            if (mCardReaderKeyboardListener != null) {
                mCardReaderKeyboardListener.onCancelPressed();
            }
        }
    }

    class NumericDataEvent extends UIThreadCall {
        private String numericData;

        public NumericDataEvent(String numericKeyData) {
            this.numericData = numericKeyData;
        }

        public void run() {
            // Same run-time check as the confirm and cancel events; the numeric text is passed
            // through unchanged.
            if (mCardReaderKeyboardListener != null) {
                mCardReaderKeyboardListener.onNumericDataReceived(numericData);
            }
        }
    }

    /**
     * Notifies every card reader listener that the listening port is invalid, without passing any
     * detail.
     */
    class InvalidListeningPortEvent extends UIThreadCall {
        PPError<CardReaderListener.CardReaderEvents> mReason;

        private InvalidListeningPortEvent() {}

        public void run() {
            for (CardReaderListener listener : mPeripheralsObserver) {
                listener.onInvalidListeningPort();
            }
        }
    }

    /**
     * Registered with CreditCardReaders in the constructor. Each callback meant for listeners is
     * re-posted through emitPeripheralEventOnUIThread; the callbacks with empty bodies are
     * ignored.
     */
    class CardReaderEventDispatcher implements CreditCardReaderObserver {

        private CardReaderEventDispatcher() {}

        public void didStartReaderDetection(ReaderConnectionTypes readerConnectionType) {
        }

        public void didDetectReaderDevice(ReaderTypes readerType) {
            // The port is inferred from the reader type: ChipAndPinReader means Bluetooth, and any
            // other type means AudioJack.
            if (readerType == ReaderTypes.ChipAndPinReader) {
                emitPeripheralEventOnUIThread(new DetectReaderDevice(readerType, ReaderConnectionTypes.Bluetooth));
            } else {
                emitPeripheralEventOnUIThread(new DetectReaderDevice(readerType, ReaderConnectionTypes.AudioJack));
            }
        }

        public void didDisconnectReaderDevice(ReaderTypes readerType) {
            emitPeripheralEventOnUIThread(new DisconnectReaderDeviceMessage(readerType));
            // Dropping the metadata makes getEMVDeviceData return null,
            // getCardReaderSoftwareUpdateStatus report UpdateStatusNotAvailable and
            // isMandatoryUpdateRequired return false until the next setup.
            if (readerType == ReaderTypes.ChipAndPinReader && mDeviceMetaData != null) {
                mDeviceMetaData = null;
            }

        }

        public void didDetectCardSwipeAttempt() {
        }

        public void didCompleteCardSwipe(SecureCreditCard creditCard) {
            // The card is logged only when present, but success is posted even for a null card.
            if (creditCard != null) {
                Logging.d(LOG_TAG, "Successful swipe: last four = " + creditCard.getLastFourDigits() +
                          " Name: " + creditCard.getCardHoldersName());
            }
            emitPeripheralEventOnUIThread(new CardReadSuccessMessage(creditCard));
        }

        public void didFailCardSwipe(PPError<CardErrors> error) {
            CardReadFailedMessage cardReadFailedMessage = new CardReadFailedMessage(error);
            emitPeripheralEventOnUIThread(cardReadFailedMessage);
        }

        public void didDetectChangedReaderDeviceStatus(Constants.ReaderConnectionStatus status) {
        }

        public void didDetectUpgradeableReader(boolean rkiGenerationRequired) {
        }

        public void didCompleteUpgradePreparations() {
        }

        public void didReceiveReaderUpgradeStatusWithMessage() {
        }

        public void didReceiveChipAndPinEvent(PPError<CardReaderEvents> error) {
            emitPeripheralEventOnUIThread(new ChipAndPinEventMessage(error));
        }

        @Override
        public void didReceiveBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error) {
            // The detail must be a decimal integer; for example "75" gives 75. Any other text
            // makes Integer.parseInt throw NumberFormatException before the event is posted.
            int batteryLevel = Integer.parseInt(error.getDetailedMessage());
            CardReaderBatteryListener.CardReaderBatteryEvents batteryType = error.getErrorCode();
            // Level and status are cached in the metadata when a terminal is connected, so
            // EMVDeviceData shows the last known battery state.
            if (mDeviceMetaData != null) {
                mDeviceMetaData.setLastKnownBatteryLevel(batteryLevel);
                mDeviceMetaData.setLastKnownBatteryStatus(batteryType);
            }
            emitPeripheralEventOnUIThread(new BatteryEventMessage(error));
        }

        @Override
        public void didReceiveDecisionRequest(PaymentApplication[] applications) {
            // One decision event is built per application; an empty array still posts an empty
            // list.
            List<ChipAndPinDecisionEvent> events = new ArrayList<ChipAndPinDecisionEvent>();
            for (PaymentApplication application : applications) {
                events.add(new ChipAndPinDecisionEventImpl(application));
            }
            emitPeripheralEventOnUIThread(new DecisionRequiredEvent(events));
        }

        @Override
        public void didDetectMultipleReaders(List<ReaderTypes> connectedReaders) {
            emitPeripheralEventOnUIThread(new MultipleCardReadersConnectedEvent(connectedReaders));
        }

        @Override
        public void didActiveReaderChanged(ReaderTypes readerType) {
            emitPeripheralEventOnUIThread(new ActiveReaderChangedEvent(readerType));
        }

        @Override
        public void onConfirmPressed() {
            emitPeripheralEventOnUIThread(new ReaderConfirmEvent());
        }

        @Override
        public void onCancelPressed() {
            emitPeripheralEventOnUIThread(new ReaderCancelEvent());
        }

        @Override
        public void onNumericDataReceived(String numericData) {
            emitPeripheralEventOnUIThread(new NumericDataEvent(numericData));
        }

        @Override
        public void onIdleResponseReceived() {
            emitPeripheralEventOnUIThread(new OnIdleResponseReceived());
        }

    }

    /**
     * Posted runnables run later on the main thread, in the order they were posted. So in
     * setupCompleted, ConnectedAndConfiguring reaches the handler before any
     * ErrorSoftwareUpdateRequired that follows it.
     */
    private void emitPeripheralEventOnUIThread(UIThreadCall message) {
        mHandler.post(message);
    }

    public BluetoothDevice getLastConnectedDevice() {
        return mLastConnectedDevice;
    }

    public void provideAuthorizationCodeToTerminal(byte[] bytes) {
        Logging.v(LOG_TAG, "provideAuthorizationCodeToTerminal authCodeBytes: " + bytes);
        mBond.onlineAuthorisationResponseReceived(bytes);
    }

    public void setTransactionFinalize() {
        Logging.v(LOG_TAG, "setTransactionFinalize");
        mBond.onTransactionFinalize();
    }

    /**
     * Enabling hands the reader the current metadata and marks it as owner. Disabling leaves
     * mCurrentListenerForEMVDevice unchanged, so callers set it themselves, as
     * initiateSoftwareUpdate does.
     */
    private void setupSteadyStateTerminalStatusListener(boolean enable) {
        if (enable == true) {
            mCreditCardsReader.enableMiuraReaderStatusListener(mDeviceMetaData);
            mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER;
        } else {
            mCreditCardsReader.disableMiuraReaderStatusListener();
        }
    }

    /**
     * Called from setupCompleted on a Connected status, using the metadata stored by
     * metaDataAvailable.
     */
    private void addMiuraReaderToCreditCardReaders() {
        mCreditCardsReader.initializeMiuraReader(mDeviceMetaData);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.READER;
    }

    /**
     * Has no effect while no metadata is present.
     */
    private void updateEmvDeviceDataStatus(EMVConnectionStatus connectionStatus) {
        if (mDeviceMetaData != null) {
            mDeviceMetaData.setConnectionStatus(connectionStatus);
        }
    }

    @Override
    public void getBatteryLevel() {
        Logging.v(LOG_TAG, "getBatteryLevel");
        if (PayPalHereSDK.getMerchantManager().getActiveMerchant() == null)
            Logging.e(LOG_TAG, "getBatteryLevel: No Active Merchant Set. Hence not proceeding further");
        else {
            // Battery requests go to whichever component owns the terminal; while the updater owns
            // it, or before any connection, nothing is requested.
            if (CurrentListenerForEMVDevice.READER == mCurrentListenerForEMVDevice) {
                mCreditCardsReader.getBatteryLevel();
            } else if (CurrentListenerForEMVDevice.SETUP_MANAGER == mCurrentListenerForEMVDevice) {
                mSetupManager.getBatteryLevel();
            }
        }
    }

    public void providePaymentDecision(ChipAndPinDecisionEvent event) {
        Logging.v(LOG_TAG, "providePaymentDecision decisionEvent: " + event);
        if (event != null && mBond != null) {
            // The cast requires an event built by didReceiveDecisionRequest; any other
            // ChipAndPinDecisionEvent implementation throws ClassCastException.
            ChipAndPinDecisionEventImpl paymentDecisionEvent = (ChipAndPinDecisionEventImpl)event;
            mBond.selectPaymentApplication(paymentDecisionEvent.getPaymentApplication());
        } else {
            Logging.e(LOG_TAG, "ProvidePaymentDecision called with null decision event");
        }
    }

    public EMVDeviceData getEMVDeviceData() {
        return mDeviceMetaData;
    }

    /**
     * True only when the metadata, its capabilities and their display information are all present.
     */
    public boolean doesTheReaderHaveADisplay() {
        boolean doesTheReaderHaveADisplay = false;
        if ((mDeviceMetaData != null) && (mDeviceMetaData.getReaderCapabilities() != null) &&
            (mDeviceMetaData.getReaderCapabilities().getDisplayInformation() != null)) {
            doesTheReaderHaveADisplay = true;
        }
        return doesTheReaderHaveADisplay;
    }

    @Override
    public BeginMonitoringStatus startAudioJackMonitoring() {
        // Has three outcomes: NoActiveMerchant, Success once monitoring has started, or
        // UnKnownError when there is no reader collection.
        BeginMonitoringStatus beginMonitoringStatus;
        Logging.d(LOG_TAG, "startAudioJackMonitoring");
        if (MerchantManagerImpl.getInstance().getActiveMerchant() == null) {
            Logging.e(LOG_TAG, "startAudioJackMonitoring: ActiveMerchant is not set. Hence returning error");
            beginMonitoringStatus = BeginMonitoringStatus.NoActiveMerchant;
        }
        else if (mCreditCardsReader != null) {
            beginMonitoringStatus = BeginMonitoringStatus.Success;
            mCreditCardsReader.startAudioJackMonitoring();
        } else {
            beginMonitoringStatus = BeginMonitoringStatus.UnKnownError;
        }

        return beginMonitoringStatus;
    }

    @Override
    public void endAudioJackMonitoring() {
        Logging.d(LOG_TAG, "endAudioJackMonitoring");
        if (mCreditCardsReader != null) {
            mCreditCardsReader.endAudioJackMonitoring();
        }
    }

    @Override
    public ReaderConnectionTypes getActiveConnectedPort() {
        return mCreditCardsReader != null ? mCreditCardsReader.getActiveConnectedPort() : ReaderConnectionTypes.UnknownConnectionType;
    }

    /**
     * Posts a success for the given card as if it had been swiped, without involving any reader.
     */
    public void emitFakeSwipe(SecureCreditCard secureCreditCard) {
        Logging.d(LOG_TAG, "EmitFakeSwipe");
        emitPeripheralEventOnUIThread(new CardReadSuccessMessage(secureCreditCard));
    }

    @Override
    public void emitCardReaderConnectedEvent() {
        Logging.v(LOG_TAG, "emitCardReaderConnectedEvent");
        if(mCreditCardsReader != null){
            mCreditCardsReader.emitCardReaderConnectedEvent();
        }
    }

    @Override
    public CardReaderSoftwareUpdateStatus getCardReaderSoftwareUpdateStatus() {
        Logging.v(LOG_TAG, "getCardReaderSoftwareUpdateStatus");
        if(mDeviceMetaData != null) {
            // MandatoryUpdate maps to MandatoryUpdateRequired and OptionalUpdate to
            // OptionalUpdateRequired; every other connection status, Connected and Disconnected
            // included, maps to NoUpdateRequired.
            return mDeviceMetaData.getConnectionStatus() == EMVConnectionStatus.MandatoryUpdate ?
                    CardReaderSoftwareUpdateStatus.MandatoryUpdateRequired :
                    mDeviceMetaData.getConnectionStatus() == EMVConnectionStatus.OptionalUpdate ?
                    CardReaderSoftwareUpdateStatus.OptionalUpdateRequired :
                    CardReaderSoftwareUpdateStatus.NoUpdateRequired;
        }else {
            return CardReaderSoftwareUpdateStatus.UpdateStatusNotAvailable;
        }
    }

    public void getCardReaderInfo(final DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> updateHandler) {
        // A missing reader collection is reported through onError as SWIPER_OUT.
        if (mCreditCardsReader == null) {
            updateHandler.onError(new PPError<CardReaderInfo.Status>(CardReaderInfo.Status.SWIPER_OUT));
        }
        mCreditCardsReader.getCardReaderInfo(updateHandler);
    }

    /**
     * Used by waitForAuthorization. True only for an active ChipAndPinReader whose metadata holds
     * MandatoryUpdate, and always false under automation emulation.
     */
    public boolean isMandatoryUpdateRequired() {
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled() == true) {
            return false;
        } else {
            return (mCreditCardsReader.getActiveReaderType().equals(ReaderTypes.ChipAndPinReader) == true &&
                    mDeviceMetaData != null && mDeviceMetaData.getConnectionStatus() == EMVConnectionStatus.MandatoryUpdate);
        }
    }

    /**
     * Posts a SoftwareVersionNotSupported event with a fixed message to the card reader listeners.
     */
    public void emitTerminalUpdateRequiredEvent() {
        emitPeripheralEventOnUIThread(new ChipAndPinEventMessage(
                    new PPError<CardReaderEvents>(CardReaderEvents.SoftwareVersionNotSupported, "Please update the terminal before proceeding further.")));
    }

    public void autoDisconnectFromDevice() {
        // Only audio jack monitoring is stopped. A Bluetooth connection is left as it is; the port
        // active now tells autoConnectToDevice whether to reconnect over Bluetooth.
        mLastActivePort = getActiveConnectedPort();
        endAudioJackMonitoring();
    }

    /**
     * Audio jack monitoring always restarts. Bluetooth reconnects only when the port saved by
     * autoDisconnectFromDevice was Bluetooth and a device and handler from an earlier
     * connectToDevice remain. The same handler receives the new connection's events, and all
     * connectToDevice checks run again.
     */
    public void autoConnectToDevice() {
        Logging.d(LOG_TAG, "autoConnectToDevice");
        startAudioJackMonitoring();
        if (mLastActivePort == ReaderConnectionTypes.Bluetooth && mDeviceInConnection != null && mConnectionHandler != null) {
            connectToDevice(mDeviceInConnection, mConnectionHandler);
        }
    }

    /**
     * Turns MiuraReaderUpdater callbacks into update status messages. Each failure callback also
     * re-enables the steady-state reader listener, so the terminal goes back to the reader once
     * the update stops.
     */
    private MiuraReaderUpdater.ReaderUpdaterListener mUpdaterListener = new MiuraReaderUpdater.ReaderUpdaterListener() {

        @Override
        public void onDownloadFileBegin(int currentStep, int totalSteps) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onDownloadFileBegin is invoked. currentStep = " + currentStep + " totalSteps = " + totalSteps);
            // Here the two numbers are the current file step and the total number of steps.
            DownloadProgressStatus status = new DownloadProgressStatus(ConnectionUpdateType.Updated,
                                           ChipAndPinSoftwareUpdateStatus.DownloadInProgress, currentStep, totalSteps);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onDownloadProgress(int bytesSoFar, long totalSize) {
            // Falls back to an estimated size when the total size is unknown
            if (totalSize < 0) {
                // Example: 2000000 bytes with an unknown size gives "Downloading 2000000 of
                // 8000000 ".
                totalSize = 8000000;
            }
            Logging.v(LOG_TAG + " SW_UPDATE", "onDownloadProgress is invoked.  bytesSoFar = " + bytesSoFar + " totalSize = " + totalSize);
            DownloadProgressStatus status = new DownloadProgressStatus(ConnectionUpdateType.Updated,
                                            ChipAndPinSoftwareUpdateStatus.ProgressOfCurrentFileDownload, bytesSoFar, totalSize);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onDownloadCompleted() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onDownloadCompleted is invoked");
            DownloadProgressStatus status = new DownloadProgressStatus(ConnectionUpdateType.Updated,
                                           ChipAndPinSoftwareUpdateStatus.EndDownloadingFile, 0, 0);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onDownloadFailed(int currentStep, int totalSteps, String fileName) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onDownloadFailed!!!");
            // A download failure ends the update, with the failing file name as the detail.
            DownloadFailedStatus status = new DownloadFailedStatus(ConnectionUpdateType.Completed,
                                                 ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause, fileName);
            emitPeripheralEventOnUIThread(status);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onUpgradeProcessBegin(String description, int totalSteps) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onInstallCompleted is invoked");
            UpgradeBeginStatus status = new UpgradeBeginStatus(ConnectionUpdateType.Updated, ChipAndPinSoftwareUpdateStatus.SoftwareUpdateBegin,
                                          description, totalSteps);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onInstallModuleBegin(int currentStep, int totalSteps) {
            Logging.d(LOG_TAG + " SW_UPDATE", "*****   onInstallModuleBegin is invoked. currentStep = " + currentStep + " totalSteps = " + totalSteps + " *****");
            InstallProgressStatus status = new InstallProgressStatus(ConnectionUpdateType.Updated, ChipAndPinSoftwareUpdateStatus.InstallOfNewModuleBegin,
                                           currentStep, totalSteps);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onInstallProgress(int bytesPushed, int totalBytes) {
            Logging.v(LOG_TAG + " SW_UPDATE", "*****   onInstallProgress is invoked. bytesPushed = " + bytesPushed + " totalBytes = " + totalBytes + " *****");
            InstallProgressStatus status = new InstallProgressStatus(ConnectionUpdateType.Updated,
                                           ChipAndPinSoftwareUpdateStatus.InstallInProgress, bytesPushed, totalBytes);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onInstallCompleted(String moduleName) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onInstallCompleted is invoked");
            // A total of 0 makes InstallCompletedStatus show the checking-configuration text.
            InstallCompletedStatus status = new InstallCompletedStatus(ConnectionUpdateType.Completed,
                                            ChipAndPinSoftwareUpdateStatus.InstallOfCurrentStepComplete, moduleName, 0);
            emitPeripheralEventOnUIThread(status);
        }

        @Override
        public void onInstallFailed(boolean isFatal, String moduleName) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onInstallFailed!!!");
            InstallFailedStatus status = new InstallFailedStatus(ConnectionUpdateType.Completed,
                                         ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause, moduleName);
            emitPeripheralEventOnUIThread(status);
            setupSteadyStateTerminalStatusListener(true);
        }

        // This and the next three callbacks only log; key progress reaches the handler through
        // onStatusChanged instead.
        @Override
        public void onRestartingTerminal(boolean restarting) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onRestartingTerminal");
        }

        @Override
        public void onFetchingNewKeys() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onFetchingNewKeys");
        }

        @Override
        public void onPreparingKeyInjection() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onPreparingKeyInjection");
        }

        @Override
        public void onKeyInjectionSuccessful() {
            Logging.d(LOG_TAG + " SW_UPDATE", "onKeyInjectionSuccessful");
        }

        @Override
        public void onKeyInjectionFailed() {
            Logging.e(LOG_TAG + " SW_UPDATE", "onKeyInjectionFailed!!!");
            KeyInjectionFailedStatus status = new KeyInjectionFailedStatus(ConnectionUpdateType.Completed,
                                          ChipAndPinSoftwareUpdateStatus.KeyInjectionFailedWithCause);
            emitPeripheralEventOnUIThread(status);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onTerminalReadyForTransaction(MiuraMetaData miuraMetaData) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onTerminalReadyForTransaction is invoked!");
            // The new metadata is stored before the reader listener is re-enabled, so the reader
            // starts with the post-update terminal data. The Connected status also makes
            // getCardReaderSoftwareUpdateStatus report NoUpdateRequired.
            mDeviceMetaData = miuraMetaData;
            updateEmvDeviceDataStatus(EMVConnectionStatus.Connected);
            SoftwareUpdateStatus status = new SoftwareUpdateStatus(ConnectionUpdateType.Completed,
                                          ChipAndPinSoftwareUpdateStatus.UpdatedAndReady);
            emitPeripheralEventOnUIThread(status);
            setupSteadyStateTerminalStatusListener(true);
            MiuraReader.getInstance().resetUpdateRequired();
            // Card waiting restarts at once through the singleton; isMandatoryUpdateRequired is
            // now false because the status is Connected.
            sCardReaderManager.waitForAuthorization();
        }

        @Override
        public void onStatusChanged(MiuraReaderUpdaterStates miuraReaderUpdaterStates) {
            Logging.d(LOG_TAG + " SW_UPDATE", "onStatus changed is invoked. status = " + miuraReaderUpdaterStates);

            // Key initialization and key fetching both show the fetching text; states not listed
            // here post nothing.
            switch (miuraReaderUpdaterStates) {

                case eUpdateStateDownloadingFiles:
                    SoftwareUpdateStatus statusDownLoad = new SoftwareUpdateStatus(ConnectionUpdateType.Updated,
                                                  ChipAndPinSoftwareUpdateStatus.DownloadInProgress);
                    emitPeripheralEventOnUIThread(statusDownLoad);
                    break;

                case eUpdateStateInstallingFiles:
                    SoftwareUpdateStatus statusInstall = new SoftwareUpdateStatus(ConnectionUpdateType.Updated,
                                                 ChipAndPinSoftwareUpdateStatus.InstallOfNewModuleBegin);
                    emitPeripheralEventOnUIThread(statusInstall);
                    break;

                case eUpdateStateInitializingEncryptionKeys:
                case eUpdateStateFetchingEncryptionKeys:
                    KeyInjectionStatus statusFetchingInjectionKeys = new KeyInjectionStatus(ConnectionUpdateType.Updated,
                                                 ChipAndPinSoftwareUpdateStatus.FetchingTerminalKeys);
                    emitPeripheralEventOnUIThread(statusFetchingInjectionKeys);
                    break;

                case eUpdateStateInjectingEncryptionKeys:
                    KeyInjectionStatus statusInjectingKeys = new KeyInjectionStatus(ConnectionUpdateType.Updated,
                                                 ChipAndPinSoftwareUpdateStatus.KeyInjectionInProgress);
                    emitPeripheralEventOnUIThread(statusInjectingKeys);
                    break;

                case eUpdateStateRestartingTerminal:
                    SoftwareUpdateStatus statusRestarting = new SoftwareUpdateStatus(ConnectionUpdateType.Updated,
                                                ChipAndPinSoftwareUpdateStatus.RestartingTerminal);
                    emitPeripheralEventOnUIThread(statusRestarting);
                    break;
            }
        }

        @Override
        public void onLowBatteryLevel(int batteryLevel) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onLowBatteryLevel is invoked!");
            // Low battery ends the update as a failure, with the battery level reported as its
            // detail.
            LowBatteryDuringSoftwareUpdate status = new LowBatteryDuringSoftwareUpdate(batteryLevel, ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedWithCause);
            emitPeripheralEventOnUIThread(status);
            setupSteadyStateTerminalStatusListener(true);
        }

        @Override
        public void onSuccessfulUpdateConfirmationCheckFailed(ArrayList<MiuraSoftwareUpdateModule> arrayList) {
            Logging.e(LOG_TAG + " SW_UPDATE", "onSuccessfulUpdateConfirmationCheckFailed!!!");
            // Keeps the modules that still need installing, so a retry through
            // initiateSoftwareUpdate passes them to the updater.
            mModulesToUpdate = arrayList;
            UpdateConfirmationFailedStatus status = new UpdateConfirmationFailedStatus(ConnectionUpdateType.Completed,
                                                    ChipAndPinSoftwareUpdateStatus.SoftwareUpdateFailedUnknownError);
            emitPeripheralEventOnUIThread(status);
            setupSteadyStateTerminalStatusListener(true);
        }
    };

    /**
     * Time in milliseconds of the last setupCompleted call, or -1 before the first one.
     */
    private long mLastReceivedTimeOfModuleToUpdate = -1;
    /**
     * Sum of the install time estimates over mModulesToUpdate; recalculated in setupCompleted and
     * sent as the detail of update-required and update-recommended messages.
     */
    private int  mTotalEstimatedTimeOfUpdate       = 0;

    /**
     * Receives MiuraSetupManager callbacks during a connection: the metadata, battery readings and
     * a final setup status.
     */
    class MiuraInitController implements MiuraSetupManager.InitializationFlowController {
        private MiuraInitController() {}

        @Override
        public void metaDataAvailable(MiuraMetaData deviceMetaData) {
            mDeviceMetaData = deviceMetaData;
            // A terminal that needs a mandatory update stops card waiting at once.
            if (deviceMetaData != null && deviceMetaData.isMandatoryUpdate() == true) {
                cancelWaitForAuthorization();
            }
            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Updated,
                                                                      ChipAndPinConnectionStatus.TerminalInfoAvailable));
            // CreditCardReaders receives the metadata after the TerminalInfoAvailable message is
            // posted.
            mCreditCardsReader.merchantSetReader(mDeviceMetaData);
        }

        @Override
        public void deviceConnected(ReaderTypes currentReaderType) {}

        @Override
        public void batteryLevelReceived(CardReaderBatteryListener.CardReaderBatteryEvents batteryStatus, int batteryLevel) {
            PPError e = new PPError<CardReaderBatteryListener.CardReaderBatteryEvents>(batteryStatus, String.valueOf(batteryLevel));
            if (mDeviceMetaData != null) {
                mDeviceMetaData.setLastKnownBatteryLevel(batteryLevel);
                mDeviceMetaData.setLastKnownBatteryStatus(batteryStatus);
            }
            emitPeripheralEventOnUIThread(new BatteryEventMessage(e));
        }

        /**
         * Records the modules and the estimated update time, and saves the check time and device
         * name when a check was requested. It then either resumes an install that is still in
         * progress or reports the terminal status.
         */
        @Override
        public void setupCompleted(MiuraSetupManager.InitializationStates terminalStatus, ArrayList<MiuraSoftwareUpdateModule> modulesToUpdate) {
            mModulesToUpdate             = modulesToUpdate;
            mLastReceivedTimeOfModuleToUpdate = System.currentTimeMillis();
            mTotalEstimatedTimeOfUpdate = 0;
            // A null module list leaves the total at 0.
            if (mModulesToUpdate != null) {
                for (MiuraSoftwareUpdateModule moduleToUpdate : mModulesToUpdate) {
                    // Worked example: modules with estimates 120 and 60 give a total of 180 for
                    // this connection. That total is then reported with update-required and
                    // update-recommended errors.
                    mTotalEstimatedTimeOfUpdate = mTotalEstimatedTimeOfUpdate + moduleToUpdate.getTimeEstimateToInstall();
                }
            }

            // Stores the check time and device name only for connections that requested a check;
            // apply writes them to disk asynchronously.
            if (mNeedSoftwareVersionCheck == true) {
                mNeedSoftwareVersionCheck = false;
                SharedPreferences prefs = SDKCore.getContext().getSharedPreferences(CARDREADER_PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(LAST_SOFTWARE_VERSION_CHECKED_TIME, DateFormat.getInstance().format(new Date()));
                editor.putString(LAST_CONNECTED_DEVICE_NAME, mDeviceInConnection.getName());
                editor.apply();
            }
            // If the updater still reports an install in progress, the update continues with the
            // new module list and no connection status is reported.
            if (null != mReaderUpdater && true == mReaderUpdater.isInstallInProgress()) {
                resumeSoftwareUpdate(mModulesToUpdate);
            } else {
                boolean rkiUpdateRequired = false;
                if (mDeviceMetaData != null) {
                    // rkiUpdateRequired is true when the terminal's P2PE status differs from the
                    // value it is checked against; it stays false without metadata.
                    rkiUpdateRequired = ((mDeviceMetaData.getP2PEStatus() != mDeviceMetaData.getP2PEstatusToBeCheckedAgainst()) ? true : false);
                }
                switch (terminalStatus) {
                    // Connected registers the terminal as the reader. When rkiUpdateRequired is
                    // true, the status is raised to MandatoryUpdate; if the terminal is also the
                    // active reader, waiting stops and ErrorSoftwareUpdateRequired follows
                    // ConnectedAndConfiguring.
                    case Connected:
                        updateEmvDeviceDataStatus(EMVConnectionStatus.Connected);
                        Logging.d(LOG_TAG, "Miura reader connected, dispatching event");
                        addMiuraReaderToCreditCardReaders();
                        if (rkiUpdateRequired == true) {
                            MiuraReader.getInstance().setUpdateRequired();
                            EMVConnectionStatus mandatoryStatus = EMVConnectionStatus.MandatoryUpdate;
                            updateEmvDeviceDataStatus(mandatoryStatus);
                        }

                        Logging.d(LOG_TAG, "rkiUpdateRequired ? " + rkiUpdateRequired);
                        Logging.d(LOG_TAG, "mCreditCardsReader.isMiuraReaderActive() ? " + mCreditCardsReader.isMiuraReaderActive());
                        emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Updated,
                                                      ChipAndPinConnectionStatus.ConnectedAndConfiguring));
                        if (rkiUpdateRequired == true && mCreditCardsReader.isMiuraReaderActive()) {
                            cancelWaitForAuthorization();
                            Logging.d(LOG_TAG, "Miura reader REQUIRED mandatory upgrade, dispatching event");
                            emitPeripheralEventOnUIThread(new ConnectionUpdateMessage(ConnectionUpdateType.Completed,
                                                          ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired));
                        }
                        break;

                    case Disconnected:
                        updateEmvDeviceDataStatus(EMVConnectionStatus.Disconnected);
                        emitPeripheralEventOnUIThread(new DisconnectReaderDeviceMessage(ReaderTypes.ChipAndPinReader));
                        break;

                    // A required update blocks card waiting and flags the reader; the error
                    // message is skipped when rkiUpdateRequired is true or the terminal is not the
                    // active reader.
                    case ConnectedButUpdatesRequired:
                        updateEmvDeviceDataStatus(EMVConnectionStatus.MandatoryUpdate);
                        cancelWaitForAuthorization();
                        MiuraReader.getInstance().setUpdateRequired();
                        if (mCreditCardsReader.isMiuraReaderActive() && !rkiUpdateRequired) {
                            ConnectionUpdateMessage swUpdateRequiredMessage = new ConnectionUpdateMessage(ConnectionUpdateType.Completed,
                                    ChipAndPinConnectionStatus.ErrorSoftwareUpdateRequired);
                            emitPeripheralEventOnUIThread(swUpdateRequiredMessage);
                        }
                        break;

                    // A recommended update leaves card waiting alone and only posts a message
                    // under the same conditions.
                    case ConnectedButUpdatesRecommended:
                        updateEmvDeviceDataStatus(EMVConnectionStatus.OptionalUpdate);
                        if (mCreditCardsReader.isMiuraReaderActive() && !rkiUpdateRequired) {
                            ConnectionUpdateMessage swUpdateRecommendedMessage = new ConnectionUpdateMessage(ConnectionUpdateType.Completed,
                                    ChipAndPinConnectionStatus.ErrorSoftwareUpdateRecommended);
                            emitPeripheralEventOnUIThread(swUpdateRecommendedMessage);
                        }
                        break;
                    // Clears the update flag; the EMV connection status is not changed here.
                    case ConnectedAndReady:
                        MiuraReader.getInstance().resetUpdateRequired();
                        ConnectionUpdateMessage connectionUpdateMessage = new ConnectionUpdateMessage(ConnectionUpdateType.Completed,
                                ChipAndPinConnectionStatus.ConnectedAndReady);
                        emitPeripheralEventOnUIThread(connectionUpdateMessage);
                        break;
                }
            }
        }
    }

    /**
     * The setup manager and controller are created once and reused. Each call reinitializes the
     * manager for the new device and makes it the owner of terminal status, which routes
     * getBatteryLevel to it.
     */
    private void connectAndCheckSoftware(BluetoothDevice device, boolean needSoftwareUpdateCheck) {
        if (mInitController == null) mInitController = new MiuraInitController();
        if (mSetupManager == null) mSetupManager = new MiuraSetupManager();
        mSetupManager.initialize(mInitController, device, needSoftwareUpdateCheck);
        mCurrentListenerForEMVDevice = CurrentListenerForEMVDevice.SETUP_MANAGER;
    }
}
