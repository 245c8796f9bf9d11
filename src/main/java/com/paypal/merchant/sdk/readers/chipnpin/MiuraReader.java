/*
 * Adapts the Bond terminal API to the SDK's Bluetooth card reader interface. A single, lazily
 * created instance installs two inner listeners on the shared Bond object. Those listeners turn
 * terminal and transaction callbacks into events on one registered observer. For chip, contactless
 * or swiped cards they build a PPCreditCard whose JSON carries the card data as hex plus the
 * reader's serial, batch and model, with the last four digits and issuer parsed from that hex. The
 * listeners and the outer methods share flags for fallback swipe, PIN presence, pending update and
 * battery prompts. A static timer polls the battery from activateForHardwareEvents until
 * deactivation or a lost connection.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.paypal.merchant.sdk.CardReaderBatteryListener.CardReaderBatteryEvents;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.CardReaderListener.CardReaderEvents;
import com.paypal.merchant.sdk.domain.CardIssuer;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.CardReaderObserverAdapter;
import com.paypal.merchant.sdk.internal.PPCreditCard;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ContactlessTapErrors;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.TerminalKey;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TransactionStatusListener;
import com.paypal.merchant.sdk.readers.common.AudioJackCardReaderInterface;
import com.paypal.merchant.sdk.readers.common.BluetoothCardReaderInterface;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface;
import com.paypal.merchant.sdk.readers.common.CreditCardReaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 
 * MiuraReader - Wraps Miura reader functionality, exposing reader disconnects,
 *        low power events, and other CnP related call backs.
 * 
 * 
 */
@SuppressLint("NewApi")
public class MiuraReader implements BluetoothCardReaderInterface {

    /**
     * Used only in the debug scan in the constructor, where it is matched as a substring of paired
     * device names; the first match ends that scan.
     */
    private static final String MIURA_READER_BLUETOOTH_NAME_HINT = "PayPal";
    private static final String LOG_TAG = MiuraReader.class.getSimpleName();
    /**
     * Static lock taken only by setObserver, so two concurrent registrations cannot both see the
     * placeholder and both replace it.
     */
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * Created on the first getInstance call and reused afterwards; the constructor is private, so
     * this is the only instance the shown code makes.
     */
    private static MiuraReader mInstance;
    
    /**
     * Placeholder observer that mMiuraObserver holds whenever no real observer is registered, so
     * the listeners can call mMiuraObserver without null checks.
     */
    private CardReaderObserver mPassiveCardReaderMiuraObserver = new CardReaderObserverAdapter();
    /**
     * Shared Bond handle obtained in the constructor; every terminal request, the battery poller
     * and both listener registrations go through it.
     */
    private Bond mBond = null;
    /**
     * Serial and batch are set to null by each connected callback. They stay null until
     * getTerminalSoftwareVersionResponseReceived or setMiuraMetadataInfo fills them, and the swipe
     * card builder copies them into its JSON.
     */
    private String mBondSerialNumber = null;
    private String mBondBatchID = null;
    /**
     * While true, the card-related transaction callbacks (insert, remove, swipe, blocked, broken
     * chip, invalid, swipe failed) only log and do not reach the observer; PIN and
     * transaction-outcome callbacks are still forwarded.
     */
    private boolean mReaderNeedsUpdate = false;
    /**
     * Kept as a field so activateForHardwareEvents can reinstall this same listener on mBond.
     */
    private MiuraTerminalStatusListener mStatusListener;
    /**
     * Once-per-band battery prompt flags for the bands 11 to 20, 6 to 10, and 5 or below. Each is
     * set whenever a level in its band is reported, and clearPrompts clears all three once the
     * level rises above 20.
     */
    private boolean sSendFirstPrompt = false;
	private boolean sSendSecondPrompt = false;
	private boolean sSendThirdPrompt = false;
    /**
     * Model taken from the metadata and copied into each card's cardReader JSON; kept non-null,
     * holding the empty string when unknown.
     */
    private String mDeviceModel = "";
	/**
	 * Set by queryBatteryLevel so the next battery response goes to the app regardless of the
	 * prompt bands; cleared right after that response is sent.
	 */
	private boolean mIsBatteryLevelRequestFromApp = false;
	/**
	 * Static, so at most one poller exists across calls. stopMiuraBatteryWatch sets it to null so
	 * a later start builds a new Timer, because a cancelled java.util.Timer cannot schedule again.
	 */
	private static Timer sMiuraTimer;
	private static MiuraBatteryStatusPoller sMiuraPollerTask;
	/**
	 * Used by getChipPinCardBrand: two hex digits per byte, base-16 parsing, a two-digit length
	 * field, and the index in the hex string where the issuer data begins.
	 */
	public static final int HEX_DECIMALS_IN_ASCII_CHARS = 2;
	public static final int HEX_BASE = 16;
	public static final int CARD_NAME_HEX_LENGTH = 2;
	public static final int CHIP_PIN_CARD_DATA_START_POSITION = 20;
	
	/**
     * Members
     */
    private boolean mAllowFallbackSwipe = false;
    /**
     * Becomes true in waitingForPIN and is read as pinPresent and setPinRequired by both card
     * builders. It is cleared after onlineAuthorisationRequired builds its card, or when the card
     * is removed.
     */
    private boolean mIsPinPresent = false;
    /**
     * Single observer slot; only setObserver and removeObserver change it, and neither of them
     * ever stores null.
     */
    private CardReaderObserver mMiuraObserver = mPassiveCardReaderMiuraObserver;

    private MiuraReader() {
        // Both listeners are registered on the shared Bond here, so callbacks reach this object
        // even before activateForHardwareEvents runs.
        mBond = Bond.getInstance(SDKCore.getContext());
        mStatusListener = new MiuraTerminalStatusListener();

        mBond.setTerminalStatusListener(mStatusListener);
        mBond.setTransactionStatusListener(new MiuraTransactionStatusListener());

        // In automation emulation mode, serial and batch get a fixed value so card JSON carries
        // them without a connected terminal.
        if (SDKCore.isMiuraEmulationForAutomationTestingEnabled()) {
            // Just short-circuit everything, without looking for an attached Miura
            this.mBondSerialNumber = "AutomationTesting";
            this.mBondBatchID = "AutomationTesting";
        } else if (SDKCore.isDebug()) { // Dbg Purposes
            // The debug branch only logs paired device names and changes no field; the return at
            // the first name containing the hint just ends the scan early.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
            if (pairedDevices.isEmpty()) {
                Logging.d(LOG_TAG, "No paired devices");
            } else {
                Logging.d(LOG_TAG, "There are " + pairedDevices.size() + " paired devices, " +
                      "looking for PayPal devices");
                for (BluetoothDevice tmpDevice: pairedDevices) {
                    String tmpDeviceName = tmpDevice.getName();
                    Logging.d(LOG_TAG, "Found a paired device named: [" + tmpDeviceName + "]");
                    if (StringUtil.isNotEmpty(tmpDeviceName) && (tmpDeviceName.contains(MIURA_READER_BLUETOOTH_NAME_HINT))) {
                        Logging.d(LOG_TAG, "Trying to listenForCardEvents to suspected Bond device [" + tmpDeviceName + "]");
                        return;
                    }
                    Logging.d(LOG_TAG, "Done scanning for possible Miura devices.");
                }
            }
        }
    }

    /**
     * Creates the instance on the first call only; since the constructor registers listeners on
     * Bond, later calls never register them again.
     */
    public static MiuraReader getInstance() {

        if (mInstance == null) {
            mInstance = new MiuraReader();
        }
        return mInstance;
    }

    /**
     * iso8601Format
     * 
     * @param date
     *            - a java.util.Date
     * @return - a properly formatted time stamp per the ISO8601 spec
     */
    private static String iso8601DateTimeStamp(Date date) {

        // If formatting throws, this placeholder text is returned instead of null, so the datetime
        // JSON field always has a value.
        String answer = "Does anybody really know what time it is?"; // Don't
                                                                     // return
                                                                     // null

        try {
            SimpleDateFormat ISO8601;
            // Pattern letter Z yields a numeric offset such as +0530, with no colon between hours
            // and minutes.
            ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.US);
            ISO8601.setTimeZone(TimeZone.getDefault());
            answer = ISO8601.format(date);

            // The iso format needs the timezone offset to be hh:mm format
            // ... not hhmm format
            StringBuffer tsSB = new StringBuffer(answer);
            // Inserting a colon two characters from the end turns a trailing +0530 into +05:30;
            // this depends on the Z output always ending in four digits.
            tsSB.insert((answer.length() - 2), ":");
            answer = tsSB.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer;
    }
    
    /**
     * Starts polling only when no timer exists, so repeated activations do not stack several
     * pollers on the static timer.
     */
    private void startMiuraBatteryWatch() {
        Logging.d(LOG_TAG + "MiuraReader.startMiuraBatteryWatch()", "enabling the battery watch");
        
        // is there a timer already running ?
        if (sMiuraTimer == null) {
            sMiuraPollerTask = new MiuraBatteryStatusPoller();
            sMiuraTimer = new Timer();
            // The first poll runs at once (delay 0), then every 5 * 60 * 1000 = 300000 ms, which
            // is five minutes. Each run only sends an async request; the reply arrives in
            // terminalBatteryLevelResponseReceived.
            sMiuraTimer.schedule(sMiuraPollerTask, 0, 5 * 60 * 1000);
            Logging.d(LOG_TAG + "MiuraReader.startMiuraBatteryWatch()", "Created a new timer instance, " +
                  "starting the timer now.");
        }
    }
    
    /**
     * Cancel stops future runs, purge drops the cancelled task from the timer queue, and setting
     * the field to null lets startMiuraBatteryWatch create a fresh Timer. Called on deactivation
     * and on a lost or failed connection.
     */
    private synchronized void stopMiuraBatteryWatch() {
        Logging.d(LOG_TAG + "MiuraReader.stopMiuraBatteryWatch()", "disabling the battery watch");

        if (sMiuraTimer != null) {
            sMiuraTimer.cancel();
            sMiuraTimer.purge();
            sMiuraTimer = null;
            Logging.d(LOG_TAG + "MiuraReader.stopMiuraBatteryWatch()", "clearing the timer instance.");
        }
    }

    /**
     * Registers a card reader observer. The observer is notified of card events
     * that may occur (swipe or plug in).
     * 
     * 1 is the max number of observers allowed for now; null observers are ignored.
     * 
     * @param observer
     *            . The CardReaderObserver that will become notified of card events
     */
    @Override
    public void setObserver(CardReaderObserver observer) {
        // Null is refused before the lock is taken, which keeps mMiuraObserver from ever becoming
        // null.
        if (observer == null) {
            Logging.e(LOG_TAG,
                    "WTF? Somebody tried registering a null observer - ignore and bail.");
            return;
        }

        lock.lock();
        try {
            // Only replace the passive placeholder observer
            if (mMiuraObserver == mPassiveCardReaderMiuraObserver) {
                Logging.d(LOG_TAG, "Adding observer to list");
                mMiuraObserver = observer;
                if (this.mBond == null) {
                    Logging.e(LOG_TAG,
                            "WTF? Tried to add an observer, but no underlying Miura device is present!");
                } else {
                    // A terminal that connected before this registration already sent its
                    // connected callback to the placeholder, so the new observer is told about the
                    // connection right away.
                    if (this.mBond.isTerminalConnected()) {
                        observer.onDeviceDetected(true, CardReaderInterface.DeviceTypes.MiuraEMVReader,
                              CardReaderInterface.DeviceFamily.ChipAndPinReader);
                    }
                }
            } else {
                // A second observer is ignored while one is registered; removeObserver must run
                // first to put a different observer in the slot.
                Logging.d(LOG_TAG, "Was already present - not adding it");
            }
        } catch (Exception e) {
            Logging.e(LOG_TAG, "Exception thrown trying to register an observer: " + e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeObserver() {
        // Restores the placeholder rather than null, so listener callbacks that arrive afterwards
        // still have an object to call.
        mMiuraObserver = mPassiveCardReaderMiuraObserver;
    }

    /**
     * emitFakeConnectedEventForAutomation -- A simple wrapper to allow for
     * reader mocking / emulation from the Automation testing team. Only meant
     * to be called by automation testing.
     */
    @Override
    public void emitFakeConnectedEventForAutomation() {
        if (this.mMiuraObserver != null) {
            // Sends the same device-detected event the connected callback sends, without any
            // terminal being involved.
            this.mMiuraObserver.onDeviceDetected(true, CardReaderInterface.DeviceTypes.MiuraEMVReader,
                   CardReaderInterface.DeviceFamily.ChipAndPinReader);
        }
    }
    
    /**
     * bondPreFlightOK - Pre-flight check to see that we have a valid Bond object
     *                   and that it is connected to a Miura reader.
     * 
     * @return boolean, true if the Bond meets our needs, false if there is some problem.
     */
    private boolean bondPreFlightOK() {
        // Gate for listenForCardEvents and stopTransaction: both need a Bond object and a
        // connected terminal, and they return without effect when either is missing.
        boolean rc = false;

        // Are we created yet?
        if (this.mBond == null) {
            Logging.d(LOG_TAG + "MiuraReader.bondPreFlightOK()", "mBond is null, bailing");
            return rc;
        }

        // Are we connected?
        if (!this.mBond.isTerminalConnected()) {
            Logging.d(LOG_TAG + "MiuraReader.bondPreFlightOK()", "mBond is not connected to a terminal, bailing");
            return rc;
        }
        
        // looks good!
        rc = true;
        return rc;
    }

    @Override
    public AudioJackCardReaderInterface getAudioJackReaderInterface() {
        // Returns null because this reader is reached over Bluetooth; getBluetoothReaderInterface
        // returns this object instead.
        return null; // This interface does not support audio
    }

    @Override
    public BluetoothCardReaderInterface getBluetoothReaderInterface() {
        return this;
    }

    @Override
    public void listenForCardEvents() {
        if (!bondPreFlightOK()) {
            Logging.d(LOG_TAG + "MiuraReader.listenForCardEvents()", "Bond device not available, bailing");
            return;
        }

        Logging.d(LOG_TAG, "[EMV] Waiting for card");
        this.mBond.startListeningForCardEvents();
        // Fallback swipe is cleared each time listening starts, so a broken-chip permission from
        // an earlier card does not carry over; only brokenChipCard can grant it again.
        this.mAllowFallbackSwipe = false;
    }
    
    /**
     * stopTransaction -- asks the Bond layer to abort the current transaction.
     */
    @Override
    public void stopTransaction() {

        if (!bondPreFlightOK()) {
            Logging.d(LOG_TAG + "MiuraReader.stopTransaction()", "Bond device not available, bailing");
            return;
        }
        
        Logging.d(LOG_TAG + "MiuraReader.stopTransaction()", "Calling down to the Bond layer to stop/abort a xaction");
        this.mBond.abortTransaction();
        
        // Disallow any swipe transactions. Don't allow an application
        // in any state to swipe a user's card.
        this.mAllowFallbackSwipe = false;
    }

	@Override
	public void queryBatteryLevel() {
		Logging.d(LOG_TAG, "queryBatteryLevel: App is requesting for the battery level status");
		// The flag is set before the request is sent, so the reply handled in
		// terminalBatteryLevelResponseReceived reaches the app even inside a band whose prompt was
		// already sent.
		mIsBatteryLevelRequestFromApp = true;
		mBond.asyncGetTerminalBatteryLevel();
	}

    /**
     * MiuraBatteryStatusPoller - Timer class to check the battery status.
     * 
     */
    private class MiuraBatteryStatusPoller extends TimerTask {
    	
        @Override
        public void run() {
            // Runs on the Timer's own background thread and only issues the async request; the
            // answer comes back through the terminal status listener.
            if (mBond != null) {
                mBond.asyncGetTerminalBatteryLevel();
            }
        }
    }

    @Override
    public void activateForHardwareEvents(Object metaData) {
        Logging.d(LOG_TAG, "activateForHardwareEvents Making the MiuraReader the TerminalStatusListener now!");
        // Reinstalls this reader's status listener on the shared Bond, so terminal events route
        // here again after activation.
        this.mBond.setTerminalStatusListener(this.mStatusListener);
        startMiuraBatteryWatch();
        // metaData must be a MiuraMetaData or null. Any other type makes the cast throw
        // ClassCastException after the timer has already started; null leaves serial, batch and
        // model unchanged.
        setMiuraMetadataInfo((MiuraMetaData) metaData);
    }

    @Override
    public void deActivateForHardwareEvents() {
        Logging.d(LOG_TAG, "deActivateForHardwareEvents Disabling the MiuraReader the TerminalStatusListener now!");
        // Only the battery timer stops; the status listener stays installed on Bond, so terminal
        // callbacks keep arriving.
        stopMiuraBatteryWatch();
    }
    
    /**
     * setMiuraMetadataInfo - sets the serial number, firmware version and model if possible from the
     *                  passed in metadata object.
     * 
     * @param metadata - MiuraMetaData object to set serial and firmware values from
     */
    private void setMiuraMetadataInfo(MiuraMetaData metadata) {
    	if (metadata != null) {
    		this.mBondSerialNumber = metadata.getSerialNumber();
    		// Here the firmware version serves as the batch ID, whereas
    		// getTerminalSoftwareVersionResponseReceived builds the batch from the OS and MPI
    		// versions.
    		this.mBondBatchID = metadata.getFirmwareVersion();
    		this.mDeviceModel = metadata.getModel();
    		if (this.mDeviceModel == null) {
	    		// use empty string for null values
    			this.mDeviceModel = "";
    		}
    	}
    }
    
    /**
     * constructCardObjectFromReaderData -- does what the name says
     * 
     * @param emvData -- the byte array of the data from the bond
     * @param terminalId
     * @return PPCreditCard -- built and ready for ship
     */
    private PPCreditCard constructCardObjectFromReaderData(byte[] emvData, String terminalId, boolean isSignature, Bond.ContactLessType contactLessType)
    {
        // Stays null if anything in the try block throws, including parse errors from
        // getChipPinLastFour or getChipPinCardBrand; the caller then reports onSwipeFailed.
        PPCreditCard ppCreditCard = null;

        PPCreditCard.Builder builder = new PPCreditCard.Builder();

        JSONObject creditCardAsJSON = new JSONObject();

        // The raw reader bytes become a hex string, and the last-four and brand parsers work on
        // character positions within this string.
        String stringHex = StringUtil.hex(emvData);
        // The serial comes from the terminalId passed by the callback, not from mBondSerialNumber,
        // so it is filled even before the version response arrives.
        String serial = terminalId;
        
        String datetime = iso8601DateTimeStamp(new Date(System.currentTimeMillis()));

        Logging.v(LOG_TAG,
                "Sending the following JSON tags: emv [" + stringHex + "]; " +
                        "serial [" + serial + "]; " +
                        "batch [" + this.mBondBatchID + "]; " +
                        "type [MIURA]; " +
                        "pinPresent" + this.mIsPinPresent +
                        "signaturePresent [" + isSignature + "]; " +
                        "datetime [" + datetime + "]");
        
        try {
            creditCardAsJSON.put("emv", stringHex);
            creditCardAsJSON.put("serial", serial);
            creditCardAsJSON.put("batch", this.mBondBatchID); 
            creditCardAsJSON.put("pinPresent", this.mIsPinPresent);
            creditCardAsJSON.put("signaturePresent", isSignature);
            creditCardAsJSON.put("datetime", datetime);
            String invisibleDataType;
            SecureCreditCard.DataSourceType datatype;
            // MSD and Chip mark contactless reads. Any other value, including null, is treated as
            // a contact chip read with data source MIURA_CHIP and type MIURA.
            if (Bond.ContactLessType.MSD == contactLessType) {
                datatype = SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD;
                invisibleDataType = "MIURA_CONTACTLESS_MSD";
            } else if (Bond.ContactLessType.Chip == contactLessType){
                datatype = SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP;
                invisibleDataType = "MIURA_CONTACTLESS_CHIP";
            } else {
                datatype = SecureCreditCard.DataSourceType.MIURA_CHIP;
                invisibleDataType = "MIURA";
            }
            
            creditCardAsJSON.put("type", invisibleDataType);

            // Nested reader description. Its batch is always the empty string, while the top-level
            // batch carries mBondBatchID.
            JSONObject cardReaderJSON = new JSONObject();
            cardReaderJSON.put("serial", serial);
            cardReaderJSON.put("family", "Miura");
            cardReaderJSON.put("batch", "" );
            cardReaderJSON.put("deviceModel", this.mDeviceModel);

            creditCardAsJSON.put("cardReader", cardReaderJSON);

            // The builder chain runs inside the try, so malformed hex aborts the whole build
            // rather than giving a card with some fields missing.
            ppCreditCard = builder.setCardInvisibleData(creditCardAsJSON)
                    .setSignatureRequired(isSignature)
                    .setPinRequired(this.mIsPinPresent)
                    .setDataSourceType(datatype)
                    .setLastFour(getChipPinLastFour(stringHex))
                    .setCardIssuer(getChipPinCardBrand(stringHex)).build();
        } catch (Exception ex) {
        	// Should never happen - Bail
            ex.printStackTrace();
        }
        return ppCreditCard;
    }
    
    /**
     * constructCardObjectFromSwipedData -- does what the name says
     * 
     * @param emvData -- the byte array of the data from the bond
     * @return PPCreditCard -- built and ready for ship
     */
    private PPCreditCard constructCardObjectFromSwipedData(byte[] emvData, boolean isFallback)
    {
        // Same null-on-failure contract as the chip builder: parse errors in the swipe helpers
        // leave this null, and cardSwiped then reports onSwipeFailed.
        PPCreditCard ppCreditCard = null;
        
        PPCreditCard.Builder builder = new PPCreditCard.Builder();

        JSONObject creditCardAsJSON = new JSONObject();
        
        String emvHex = StringUtil.hex(emvData);
        String datetime = iso8601DateTimeStamp(new Date(System.currentTimeMillis()));
        SecureCreditCard.DataSourceType dataSourceType = null;
        
        // get the dataSourceType using the isFallback boolean
        if (isFallback) {
            dataSourceType = SecureCreditCard.DataSourceType.MIURA_FB_SWIPE;
        } else {
            dataSourceType = SecureCreditCard.DataSourceType.MIURA_SWIPE;
        }
        
        Logging.v(LOG_TAG,
                "Sending the following JSON tags: track2 [" + emvHex + "]; " +
                        "serial [" + this.mBondSerialNumber + "]; " +
                        "batch [" + this.mBondBatchID + "]; " +
                        "type [" + dataSourceType.getName() + "]; " +
                        "signaturePresent [ true ]; " +
                        "datetime [" + datetime + "]");
        
        try {
            // Swipe data goes under track2 instead of emv, and a signature is always marked as
            // present and required for swipes.
            creditCardAsJSON.put("track2", emvHex);
            // With org.json, putting a null value removes the key, so serial and batch are left
            // out while mBondSerialNumber and mBondBatchID are still null after a reconnect.
            creditCardAsJSON.put("serial", this.mBondSerialNumber);
            creditCardAsJSON.put("batch", this.mBondBatchID);
            
            // get the name from the dataSourceType object
            creditCardAsJSON.put("type", dataSourceType.getName());
            
            creditCardAsJSON.put("signaturePresent", true);
            creditCardAsJSON.put("datetime", datetime);

            JSONObject cardReaderJSON = new JSONObject();
            cardReaderJSON.put("serial", this.mBondSerialNumber);         // SPECIFIC terminal UNQ number
            cardReaderJSON.put("family", "Miura");
            cardReaderJSON.put("batch", "" );
            cardReaderJSON.put("deviceModel", this.mDeviceModel);

            creditCardAsJSON.put("cardReader", cardReaderJSON);

            ppCreditCard = builder.setCardInvisibleData(creditCardAsJSON)
                    .setSignatureRequired(true)
                    .setPinRequired(this.mIsPinPresent)
                    .setDataSourceType(dataSourceType)
                    .setLastFour(getSwipeLastFourDigits(emvHex))
                    .setCardIssuer(getSwipeCardBrand(emvHex)).build();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return ppCreditCard;
    }
    
    /**
     * getChipPinLastFour  -- grabs the last four digits from a masked emv hex string
     * @param maskedEmv
     * @return String - the last four credit card digits
     */
    public String getChipPinLastFour(String maskedEmv) {
        // Offset of the four-character window from the end of the string; it grows by one on each
        // step while the window still ends in padding.
        int zeroOffset =1;
        // The input must have at least four characters, or substring throws and the card build
        // fails in its caller's catch.
        String lastFour = maskedEmv.substring(maskedEmv.length()-4,
              maskedEmv.length());
        int maxOffset =maskedEmv.length()-4;
        
        // Skip the trailing "f" padding at the end of the string.
        while (lastFour.endsWith("f")) {
            // Example: for a string ending 1234ff, the window moves from 34ff to 234f to 1234,
            // which no longer ends in f and is returned.
            lastFour = maskedEmv.substring(maskedEmv.length() - (zeroOffset + 4),
              maskedEmv.length()- zeroOffset);
            // The offset stops at length minus four, the window's leftmost position, so for inputs
            // longer than four characters an all-padding string returns its first four characters.
            if (zeroOffset>=maxOffset) {
              break;
            } else {
                zeroOffset++;
            }
        }
        return lastFour;
    }

    /**
     * getChipPinCardBrand -- returns the credit card type given an apdu string
     * 
     * @param maskedEmv
     * @return CardIssuer - reflects the type of card the emv string has.
     */
    public CardIssuer getChipPinCardBrand(String maskedEmv) {
        // Card brand details will start from 20th for chip and pin cards
        String issuerDataHex = maskedEmv.substring(
                CHIP_PIN_CARD_DATA_START_POSITION, maskedEmv.length());

        // The brand length is present from 0 to 2 in the issuer data hex
        String issuerBrandLengthHex = issuerDataHex.substring(0,
              CARD_NAME_HEX_LENGTH);

        // Each ASCII character of the brand name takes two hex digits
        int sizeOfBrandName = (Integer.parseInt(issuerBrandLengthHex,HEX_BASE))*HEX_DECIMALS_IN_ASCII_CHARS;

        // The brand name follows the length
        String issuerBrandNameHex = issuerDataHex.substring(
              CARD_NAME_HEX_LENGTH, issuerDataHex.length());
        // Example: a length field of 04 gives 4 * 2 = 8, so the eight hex digits after it are
        // turned into a four-character name. The string needs at least 22 plus that count of
        // characters, and a non-hex length field throws NumberFormatException.
        issuerBrandNameHex = issuerBrandNameHex.substring(0, sizeOfBrandName);

        String cardBrand = StringUtil.convertHexToString(issuerBrandNameHex);

        // The chip path maps the name with CardIssuer.getEnum, while the swipe path uses
        // CardIssuer.getType.
        return CardIssuer.getEnum(cardBrand);
    }
    
    /**
     * getSwipeCardBrand -- returns the credit card type given a track 2 string
     * 
     * @param track2
     * @return CardIssuer - reflects the type of card the track2 string has.
     *         CardIssuer.UNKNOWN is returned when no separator is found.
     */
    public CardIssuer getSwipeCardBrand(String track2) {
        String cardType = "";
        
        int startOfData1 = track2.lastIndexOf("2a");		// find credit card number, separator 2a
        int endOfData1 =  track2.lastIndexOf("3b");		// find trunc space before card type

        if (endOfData1 > startOfData1) {
            // for swipe cards having card brand data prior to the credit card number
            endOfData1 = track2.indexOf("3b");
        }

        // Without a 2a marker the brand is unknown. The 3b lookups above only compute indices, so
        // they cannot throw before this check.
        if (startOfData1 < 0) {
            return CardIssuer.UNKNOWN;
        }

        // The two marker digits are skipped, and the hex between the last 2a and the chosen 3b is
        // passed on. If that 3b lies before the start, substring throws and the swipe card is not
        // built.
        startOfData1 += 2;
        cardType = track2.substring(startOfData1, endOfData1);

        // call the helper method
        cardType = StringUtil.convertHexToString(cardType);
        return CardIssuer.getType(cardType);
    }
    
    /**
     * getSwipeLastFourDigits - grabs the last four digits from a track 2 string
     * @param track2
     * @return String - the last four credit card digits
     */
    public String getSwipeLastFourDigits(String track2) {
        // The hex between the last 2a marker and the last 3d marker becomes the returned text.
        // When 3d is missing or comes first, substring throws and the swipe card is not built.
        int start = track2.lastIndexOf("2a")+2;
        int end   = track2.lastIndexOf("3d");
        
        String lastFourDigits =  track2.substring(start, end);
        lastFourDigits = StringUtil.convertHexToString(lastFourDigits);
        return lastFourDigits;
    }

    /**
     * isConnected -- returns true if the Bond says the Miura is connected
     */
    @Override
    public boolean isConnected() {
        boolean readerConnected = false;

        Logging.d(LOG_TAG, "isConnected IN");
        // A null Bond counts as disconnected rather than throwing.
        if ((this.mBond != null) && (this.mBond.isTerminalConnected() == true)) {
            readerConnected = true;
        }
        return readerConnected;
    }
    
    @Override
    public boolean isCardInserted () {
        boolean cardInserted = false;
        
        Logging.d(LOG_TAG, "isCardInserted IN");
        // A null Bond counts as no card inserted.
        if ((this.mBond != null) && (this.mBond.isCardInserted() == true)) {
            cardInserted = true;
        }
        
        return cardInserted;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public CardReaderListener.ReaderTypes getReaderType() {
        return CardReaderListener.ReaderTypes.ChipAndPinReader;
    }

    @Override
    public CardReaderInterface.DeviceTypes getDeviceType() {
        return CardReaderInterface.DeviceTypes.MiuraEMVReader;
    }

    @Override
    public CardReaderInterface.DeviceFamily getDeviceFamily() {
        return CardReaderInterface.DeviceFamily.ChipAndPinReader;
    }

	@Override
	public void getDeviceInfo(
			DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> defaultResponseHandler) {
		// NOT SUPPORTED
		
	}

    /**
     * Marks the reader as needing an update; from then on, the card-related transaction callbacks
     * log and drop their events until resetUpdateRequired.
     */
    public void setUpdateRequired() {
        this.mReaderNeedsUpdate = true;
    }
    public void resetUpdateRequired() {
        this.mReaderNeedsUpdate = false;
    }

    // ---------------------------------------------------------------------
    // -- Bond Callback Listeners

    class MiuraTransactionStatusListener implements TransactionStatusListener {
        /**
         * Created once in the MiuraReader constructor and registered on Bond. Each callback turns
         * a Bond transaction event into an observer call, mostly onChipAndPinEvent with a
         * CardReaderEvents code wrapped in PPError.
         */
        private MiuraTransactionStatusListener() {
        }

        @Override
        public void PINEntered(int pinEntryAttemptsLeft, boolean showLastAttempt) {
            Logging.v(LOG_TAG, "PINEntered: " + pinEntryAttemptsLeft);
            // showLastAttempt selects the last-chance variant of the event; the attempt count is
            // only logged.
            if (showLastAttempt) {
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.PinEnteredLastChance));
            } else {
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.PinEntered));
            }
        }

        @Override
        public void PINIBlocked() {
            Logging.v(LOG_TAG, "PINIBlocked");

            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.PinBlocked));
        }

        @Override
        public void PINVerified() {
            Logging.v(LOG_TAG, "PINVerified()");
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.PinVerified));
        }

        @Override
        public void waitingForPIN(int pinEntryAttemptsLeft, boolean showLastAttempt) {
            Logging.v(LOG_TAG, "waitingForPIN");
            // Recorded so the card built later in onlineAuthorisationRequired reports pinPresent
            // true and requires PIN.
            mIsPinPresent = true;
            if(showLastAttempt) {
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.NeedPinLastAttempt));
            } else {
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.NeedPin));
            }
        }

        @Override
        public void brokenChipCard(boolean allowFallback) {
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "brokenChipCard - BUT REQUIRED UPGRADE!");
            } else {
                Logging.v(LOG_TAG, "broken chip card");
    
                // The permission is stored before the event goes out, so a swipe following the
                // broken-chip notice is accepted by cardSwiped; the event carries allowFallback as
                // the text true or false.
                mAllowFallbackSwipe = allowFallback;
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>
                    (CardReaderEvents.CardChipBroken, String.valueOf(allowFallback)));
            }
        }

        @Override
        public void cardBlocked() {
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "cardBlocked - BUT REQUIRED UPGRADE!");
            } else {
                Logging.v(LOG_TAG, "cardBlocked");
    
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.CardBlocked));
            }
        }

        @Override
        public void cardInserted() {
            Logging.v(LOG_TAG, "cardInserted - Trying to start a xaction!");
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "cardInserted - BUT REQUIRED UPGRADE!");
            } else {
                
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.CardInserted));
            }
        }

        @Override
        public void cardRemoved() {
            Logging.v(LOG_TAG, "cardRemoved");
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "cardRemoved - BUT REQUIRED UPGRADE!");
            } else {
                // Removing the card clears PIN presence, so the next card starts without it.
                mIsPinPresent = false;
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.CardRemoved));
            }
        }

        @Override
        public void cardSwiped(byte[] swipeData, boolean magstripeAllowedByTerminalLogic,
                boolean wasForcedBecauseOfBrokenChipCard) {
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "cardSwiped - BUT REQUIRED UPGRADE!");
            } else {
                String isMagStripeAllowed = (magstripeAllowedByTerminalLogic)?"magstripe is allowed":"magstripe is NOT allowed";
                String isWasForced = (wasForcedBecauseOfBrokenChipCard)?"this was a magstripe fallback":"this was NOT a magstripe fallback";
    
                Logging.v(LOG_TAG, "cardSwiped" +
                          ": [" + isMagStripeAllowed + "]" +
                          ", [" + isWasForced + "]" +
                          ", and swipe data = [" + swipeData + "]" +
                          ", fallback from broken chip = [" + mAllowFallbackSwipe + "]" );
                
                // A swipe is accepted when the earlier broken-chip callback granted fallback or
                // the terminal itself allows magstripe; otherwise SwipeNotAllowed is sent and no
                // card is built.
                if (mAllowFallbackSwipe || magstripeAllowedByTerminalLogic) {
                    // if we're here, we know we are allowed
                    PPCreditCard ppCreditCard = constructCardObjectFromSwipedData(swipeData, wasForcedBecauseOfBrokenChipCard);
                    Logging.v(LOG_TAG, "Card info : " + ppCreditCard);
                    
                    if (ppCreditCard != null) {
                      // On a valid magstripe read, ship the event to the app
                        mBond.onTransactionFinalize(); // Don't reset until the mag stripe transaction is complete.
                        mMiuraObserver.onSwipeDetected(ppCreditCard);
                    } else {
                        Logging.e(LOG_TAG, "Failed to create a PPCreditCard!");
                        mMiuraObserver.onSwipeFailed();
                    }
                } else {
                    // if we are not allowed to swipe, we just fail the operation
                    Logging.d(LOG_TAG, "Did a swipe but, not allowed by the terminal.");
                    mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.SwipeNotAllowed));
                }
            }
        }

        @Override
        public void incorrectPIN(boolean showLastAttempt) {
            Logging.v(LOG_TAG, "incorrectPIN");
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.PinIncorrect));
        }

        @Override
        public void invalidCard() {
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "invalidCard - BUT REQUIRED UPGRADE!");
            } else {
                Logging.v(LOG_TAG, "INVALID CARD");
                mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.CardInvalid));
            }
        }

        @Override
        public void onlineAuthorisationRequired(byte[] bs, boolean isSignatureNeeded,
                Bond.ContactLessType type, String terminalID) {
            Logging.v(LOG_TAG, "onlineAuthorisationRequired" +
                     "emvData is [" + bs + "]; " + 
                     ( (isSignatureNeeded) ? "Signature Required; " : "Signature Not Required; " ) +
                     "Terminal ID: [" + terminalID + "]"
                    );
    
            // Chip or contactless data arrives here with the terminal ID. Unlike the card-presence
            // callbacks, this one is not suppressed when an update is required.
            PPCreditCard ppCreditCard = constructCardObjectFromReaderData(bs, terminalID, isSignatureNeeded, type);        
            if (ppCreditCard != null) {
                mMiuraObserver.onSwipeDetected(ppCreditCard);
            } else {
                Logging.e(LOG_TAG, "Failed to create a PPCreditCard!");
                mMiuraObserver.onSwipeFailed();
            }
            // Cleared after the build has read it, whether the build succeeded or not, so the flag
            // applies to one card only.
            mIsPinPresent = false;
        }

        @Override
        public void transactionApproved(byte[] approveData, String approveCode) {
            Logging.v(LOG_TAG, "transactionApproved");
            // Approval data is passed on as a hex string, or as null when the terminal sent none.
            String hexData = (approveData != null) ? StringUtil.hex(approveData) : null;
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.RequestToApprove, hexData));
            // Each transaction outcome clears the fallback permission, so a later card cannot be
            // swiped under it.
            mAllowFallbackSwipe = false;
        }

        @Override
        public void transactionCanceled(boolean cancelFromReader) {
            Logging.v(LOG_TAG, "transactionCanceled");
            // The payload is cancelFromReader as the text true or false.
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.RequestToCancel, String.valueOf(cancelFromReader)));
            mAllowFallbackSwipe = false;
        }

        @Override
        public void transactionDeclined(byte[] declineData, String declineCode) {
            Logging.v(LOG_TAG, "transactionDeclined");
            String hexData = (declineData != null) ? StringUtil.hex(declineData) : null;
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.RequestToDecline, hexData));
            mAllowFallbackSwipe = false;
        }

        @Override
        public void transactionFailed(byte[] failData) {
            Logging.v(LOG_TAG, "transactionFailed");
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.RequestToFail));
            mAllowFallbackSwipe = false;
        }

        @Override
        public void cardSwipeFailed() {
            if (mReaderNeedsUpdate) {
                Logging.v(LOG_TAG, "cardSwipeFailed - BUT REQUIRED UPGRADE!");
            } else {
                Logging.v(LOG_TAG, "cardSwipeFailed");
                mMiuraObserver.onSwipeFailed();
            }
        }

        @Override
        public void decisionRequired(PaymentApplication[] paymentApplications) {
            Logging.v(LOG_TAG, "decisionRequired");
            // The generic DecisionRequired event goes first, then the list of payment applications
            // for the observer to choose from.
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.DecisionRequired));
            mMiuraObserver.onDecisionRequired(paymentApplications);
        }

        @Override
        public void transactionTerminated() {
            Logging.v(LOG_TAG, "transactionTerminated");
            mMiuraObserver.onChipAndPinEvent(new PPError<CardReaderEvents>(CardReaderEvents.RequestToTerminate));
            mAllowFallbackSwipe = false;
        }

        @Override
        public void onIdleResponseReceived() { 
            mMiuraObserver.onIdleResponseReceived();
        }

        @Override
        public void contactlessTapError(ContactlessTapErrors error) {
            Logging.v(LOG_TAG, "contactlessTapError");
            PPError<CardReaderEvents> errorEvent = null;
            switch (error) {
                case InsertRequested:
                    errorEvent = new PPError<CardReaderEvents>(CardReaderEvents.InsertCard);
                    break;
                // InsertOrSwipeRequested and TryDifferentCard both map to the same
                // InsertOrSwipeCard event.
                case InsertOrSwipeRequested:
                case TryDifferentCard:
                    errorEvent = new PPError<CardReaderEvents>(CardReaderEvents.InsertOrSwipeCard);
                    break;
                case HardwareError:
                    errorEvent = new PPError<CardReaderEvents>(CardReaderEvents.TerminalHardwareError);
                    break;
                case ContactlessTimeout:
                    errorEvent = new PPError<CardReaderEvents>(CardReaderEvents.ContactlessListenerTimeout);
                    break;
                default:
                    // do Nothing
                    break;
            }
            mMiuraObserver.onChipAndPinEvent(errorEvent);
        }
    };
    
    /**
     * Receives terminal-level callbacks from Bond: connection changes, battery reports, version
     * info and key presses. It is installed in the constructor and again in
     * activateForHardwareEvents.
     */
    class MiuraTerminalStatusListener
            implements
            TerminalStatusListener {
        private MiuraTerminalStatusListener() {
        }

        @Override
        public void batteryLow(int batteryLevel) {
            Logging.v(LOG_TAG, "Battery low: " + batteryLevel);
            // Low-battery alerts go through the same banding as polled reports, so they too are
            // sent at most once per band.
            terminalBatteryLevelResponseReceived(BatteryStatus.BATTERY_LOW, batteryLevel);
        }

        @Override
        public void connected(String deviceName) {
            Logging.v(LOG_TAG, "Connected: " + deviceName);
            // The observer learns of the connection first. Serial and batch are then cleared, so
            // values from an earlier terminal are not attached to new cards, and Bond is asked to
            // reset the device.
            mMiuraObserver.onDeviceDetected(true, CardReaderInterface.DeviceTypes.MiuraEMVReader,
              CardReaderInterface.DeviceFamily.ChipAndPinReader);
            mBondSerialNumber = null;
            mBondBatchID = null;
            mBond.resetDevice();
        }

        @Override
        public void connecting(String deviceName) {
            Logging.v(LOG_TAG, "Connecting: " + deviceName);
        }

        @Override
        public void connectionFailed() {
            Logging.v(LOG_TAG, "Connection Failed");
            // A failed connection is handled exactly like a lost one.
            connectionLost();
        }

        @Override
        public void connectionLost() {
            Logging.v(LOG_TAG, "Connection lost");
            // Polling stops first, then the shared reader registry is told this reader is gone.
            stopMiuraBatteryWatch();
            
            CreditCardReaders.getInstance().onReaderRemoved(CardReaderInterface.DeviceTypes.MiuraEMVReader,
                                                      CardReaderInterface.DeviceFamily.ChipAndPinReader);
        }

        @Override
        public void keyPressed(int keyCode) {
            Logging.v(LOG_TAG, "key pressed: " + keyCode);
        }

        @Override
        public void terminalBatteryLevelResponseReceived(BatteryStatus status, int level) {
            Logging.v(LOG_TAG, "Terminal battery level response received: "	+ status + ", " + level);
            
            // Statuses not listed in the switch leave this ChargingBattery default.
            CardReaderBatteryEvents event = CardReaderBatteryEvents.ChargingBattery;
            
            switch(status) {
            	case BATTERY_LOW:
            	    event = CardReaderBatteryEvents.LowBattery;
            	    break;
            	case CHARGED_CONNECTED_TO_POWER:
            	    event = CardReaderBatteryEvents.ChargedBattery;
            	    break;
            	case ON_BATTERY:
            	    event = CardReaderBatteryEvents.OnBattery;
            	    break;
            	default:
            	    break;
            }
            
            
            // If App has requested for Battery level status,return to the app
            // irrespective of battery level
            if (mIsBatteryLevelRequestFromApp) {
                // An app request bypasses the bands and sets no prompt flag, so a later poll in
                // the same band can still prompt once.
                sendBatteryInfo(event, level);
                mIsBatteryLevelRequestFromApp = false;
            } else if (level <= 20 && level > 10) {
                // Example: reports of 18 then 15 send one event, for 18 only; a drop to 8 sends
                // the second prompt, and 3 sends the third. Levels of exactly 20, 10 and 5 belong
                // to the band they top.
                if (!sSendFirstPrompt) {
                    Logging.d(LOG_TAG, "Battery level between 10 - 20");
                    // Send the prompt only once per threshold
                    sendBatteryInfo(event, level);
                }
                // The flag is set on every report in this band, whether or not an event was just
                // sent.
                sSendFirstPrompt = true;
            } else if (level <= 10 && level > 05) {
                if (!sSendSecondPrompt) {
                    Logging.d(LOG_TAG, "Battery level <= 10");
                    // Send the prompt only once per threshold
                    sendBatteryInfo(event, level);
                }
                sSendSecondPrompt = true;
            } else if (level <= 05) {
                if (!sSendThirdPrompt) {
                    Logging.d(LOG_TAG, "Battery level <= 5");
                    // Send the prompt only once per threshold
                    sendBatteryInfo(event, level);
                }
                sSendThirdPrompt = true;
            } else {
                // Whenever battery level goes above 20 percent, all alert
                // flags should
                // be reset. so that the app will receive appropriate alert
                // when battery
                // crosses the threshold.
                clearPrompts();
            }
        }

        /**
         * Wraps the event with the level as text, such as 15, and hands it to the observer's
         * battery callback.
         */
        private void sendBatteryInfo(CardReaderBatteryEvents event,
                int level) {
            PPError<CardReaderBatteryEvents> error = new PPError<CardReaderBatteryEvents>(
                    event, String.valueOf(level));
            
            mMiuraObserver.onBatteryEvent(error);
        }

        /**
         * Resetting all three flags lets each band prompt again on the next drop; this is called
         * for any level above 20.
         */
        public void clearPrompts() {
            sSendSecondPrompt = false;
            sSendFirstPrompt = false;
            sSendThirdPrompt = false;
        }
        
        /**
         * Only logs; unlike getTerminalSoftwareVersionResponseReceived, it stores nothing.
         */
        void reportSerialNumber(String serialNumber,
                String operatingSystemVersion,
                String mpiVersion) {
            Logging.v(LOG_TAG, "Bond reader serial number = ["
                    + serialNumber
                    + "], OSVersion = ["
                    + operatingSystemVersion + "], and the MPIVersion = ["
                    + mpiVersion + "].");
        }

        @Override
        public void getTerminalSoftwareVersionResponseReceived(String serialNumber,
                String OSVersion, String MPIVersion) {
            Logging.v(LOG_TAG,
                    "Terminal software version received: serialNumber - " + serialNumber
                        + " OSVersion - " + OSVersion
                        + ", MPIVersion - " + MPIVersion );
                      
            
            // make sure that our serial number and batch ID are set correctly.
            mBondSerialNumber = serialNumber;
            // Batch is the OS and MPI versions joined by a hyphen, so A and B give A-B; this
            // refills the values that connected cleared.
            mBondBatchID = OSVersion + "-" + MPIVersion;
                      
        }

        private void dispatchMessage(int messageCode, Bundle messageData) {
            Logging.v(LOG_TAG, "Got a messageCode of " + messageCode);
        }
        
        @Override
        public void getEMVConfigVersionResponseReceived(ArrayList<EMVConfigFile> configFiles) {
            Logging.v(LOG_TAG, "Got a ConfigVersionResponse");
        }

        @Override
        public void getTerminalInformationResponseReceived(Map<DeviceCapability, String> deviceInformation) {
            
        }

        @Override
        public void getConfigurableImageResponseReceived(boolean isConfigurable) {
            
        }

        @Override
        public void P2PEStatusResponseReceived(P2PEStatus status) {
            Logging.v(LOG_TAG, "Got P2PEStatus: " + status);
            
        }

        @Override
        public void P2PEFailed(P2PEException exception) {
            Logging.i(LOG_TAG, "P2PE Status response P2PEFailed");
            
        }
        
        @Override
        public void P2PEKeysInitialised(ArrayList<TerminalKey> keys) {
            // keys must be non-null here, since its size is read for the log line.
            Logging.v(LOG_TAG, "Got Keys: " + keys.size());
            
        }

        @Override
        public void initP2PEFailed(InitP2PEException exception) {
            Logging.i(LOG_TAG, "P2PE Status response initP2PEFailed");
            
        }

        @Override
        public void importKeySuccessful() {
            Logging.i(LOG_TAG, "P2PE Status response importKeySuccessful");
            
        }

        @Override
        public void importKeyFailed(ImportKeyException exception) {
            Logging.i(LOG_TAG, "P2PE Status response importKeyFailed " + exception);
            
        }

        @Override
        public void updatingTerminal(long arg0) {
            Logging.v(LOG_TAG, "Updating terminal...");
            
        }

        @Override
        public void reportUpdateProgress(long arg0) {
            Logging.v(LOG_TAG, "Update Progress from terminal..." + arg0);
            
        }

        @Override
        public void terminalUpdated() {
            Logging.v(LOG_TAG, "terminal update success");
        }

        @Override
        public void terminalUpdateFailed() {
            Logging.v(LOG_TAG, "terminal update failed");
        }

        @Override
        public void onConfirmPressed() {
            // Confirm, cancel and numeric data from the terminal are forwarded straight to the
            // observer, without passing the update-required check.
            mMiuraObserver.onConfirmPressed();
        }

        @Override
        public void onCancelPressed() {
            mMiuraObserver.onCancelPressed();
        }

        @Override
        public void onNumericDataReceived(String data) {
            mMiuraObserver.onNumericDataReceived(data);
        }

    };
}
