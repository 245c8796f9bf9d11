/*
 * Drives an audio-jack magnetic stripe reader through the SyviViaSCRA library and turns its swipes
 * into PPCreditCard objects for a CardReaderObserver. getInstance creates one shared instance.
 * That instance builds the library object with a Handler, so SyviviaCallback receives the device's
 * messages on the creating thread. listenForCardEvents applies the reader configuration and then
 * opens the device. The configuration is fetched from a web service once and reused afterwards
 * from the cached XML. When the callback reports card data, parseCardData builds the card,
 * notifies the observer of success or a failure classified by track decode status, logs the
 * outcome, and resets the device for the next swipe.
 */
package com.paypal.merchant.sdk.readers.swipers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.syvivia.mobile.android.scra.MTSCRAException;
import com.syvivia.mobile.android.scra.SyviViaSCRA;
import com.syvivia.mobile.android.scra.ProcessMessageResponse;
import com.syvivia.mobile.android.scra.SCRAConfigurationDeviceInfo;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.CardIssuer;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.CreditCardInternals;
import com.paypal.merchant.sdk.internal.PPCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.cal.CalMessage;
import com.paypal.merchant.sdk.internal.service.cal.TransactionTimeTracker;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.common.AudioJackCardReaderInterface;
import com.paypal.merchant.sdk.readers.common.BluetoothCardReaderInterface;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class SyviviaSwiper implements AudioJackCardReaderInterface {

    private final String LOG_TAG = "PPHSDK+SyviviaSwiper";

    /**
     * These match the device's track decode status after parseCardData parses it as an integer.
     * Any other value, including an unparsable string mapped to -1, falls to the default failure
     * branch.
     */
    static final int TRACK_DECODE_STATUS__TRACKOK = 0;
    static final int TRACK_DECODE_STATUS__TRACKREADERROR = 1;
    static final int TRACK_DECODE_STATUS__TRACKISBLANK = 2;

    /**
     * Only markAudioJackDeviceAsPlugged sets this; device state messages do not change it.
     */
    private boolean mIsDevicePluggedIn;

    /**
     * These are the endpoint and account that setupAudioParameters passes to getConfigurationXML
     * while no configuration XML is cached.
     */
    public static final String CONFIGWS_URL = "https://deviceconfig.magensa.net/service.asmx";
    private static final String CONFIGWS_USERNAME = "YOUR_CONFIGWS_USERNAME";
    private static final String CONFIGWS_PASSWORD = "YOUR_CONFIGWS_PASSWORD";

    /**
     * Cached configuration XML. It stays empty until the first non-empty web reply; after that,
     * setupAudioParameters applies it locally instead of fetching again.
     */
    private String mSyviviaConfigXML = "";
    /**
     * Describes this phone to the configuration service. Its properties are filled just before the
     * fetch, and it is set to null once a reply has been cached.
     */
    private SCRAConfigurationDeviceInfo mDeviceInfo;
    private Handler mSyviviaAudioChannelHandler;
    /**
     * Becomes true only when a fetched reply parses and is applied; nothing here resets it.
     */
    private boolean mSyviviaConfigured;
    private Context mContext;
    private SyviViaSCRA mSyviviaDevice;

    /**
     * May be null at any time. Every notification checks it first, so events arriving with no
     * observer are dropped.
     */
    private CardReaderObserver mObserver = null;

    /**
     * Process-wide instance; the private constructor makes getInstance the only way to obtain one.
     */
    private static SyviviaSwiper mInstance;

    /**
     * Wires the library to its Handler immediately, so the first getInstance call must run on a
     * thread with a Looper.
     */
    private SyviviaSwiper(Context context) {
        this.mContext = context;
        initSyviviaDevice();
    }

    /**
     * Creates the instance lazily. The context given on the first call is the one kept; later
     * calls ignore their argument.
     */
    public static SyviviaSwiper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SyviviaSwiper(context);
        }

        return mInstance;
    }

    private void initSyviviaDevice() {

        // Handler(Callback) binds to the Looper of the calling thread, so every SCRA message is
        // handled by SyviviaCallback on that thread. A thread without a Looper throws here.
        mSyviviaAudioChannelHandler = new Handler(new SyviviaCallback());
        // The library posts its state and data messages to this Handler, which hands them to
        // SyviviaCallback.
        mSyviviaDevice = new SyviViaSCRA(mSyviviaAudioChannelHandler);
        // Starts empty; setupAudioParameters fills its properties before the configuration
        // request.
        mDeviceInfo = new SCRAConfigurationDeviceInfo();
    }

    @Override
    public AudioJackCardReaderInterface getAudioJackReaderInterface() {
        return this;
    }

    /**
     * This reader has no Bluetooth side, so callers get null and must check for it.
     */
    @Override
    public BluetoothCardReaderInterface getBluetoothReaderInterface() {
        return null;
    }

    /**
     * setupAudioParameters logs its own configuration failures, so openDevice is still attempted
     * when configuration could not be applied. Card data then arrives asynchronously through
     * SyviviaCallback.
     */
    @Override
    public void listenForCardEvents() {
        try {
            setupAudioParameters();
            Logging.d(LOG_TAG, "listenForCardEvents Opening syvivia device");
            mSyviviaDevice.openDevice();
        } catch (MTSCRAException e) {
            Logging.e(LOG_TAG, "Error setupAudioParameters: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void stopTransaction() {
        // Buffers are cleared before the device is closed, the same order used after a swipe and
        // on an error message.
        mSyviviaDevice.clearBuffers();
        mSyviviaDevice.closeDevice();
    }

    @Override
    public void markAudioJackDeviceAsPlugged(boolean plugged) {
        mIsDevicePluggedIn = plugged;
    }

    @Override
    public boolean isAudioJackDevicePlugged() {
        return mIsDevicePluggedIn;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public CardReaderListener.ReaderTypes getReaderType() {
        return CardReaderListener.ReaderTypes.MagneticCardReader;
    }

    @Override
    public CardReaderInterface.DeviceTypes getDeviceType() {
        return CardReaderInterface.DeviceTypes.SyviviaReader;
    }

    @Override
    public CardReaderInterface.DeviceFamily getDeviceFamily() {
        return CardReaderInterface.DeviceFamily.MagneticCardReader;
    }

    @Override
    public void getDeviceInfo(DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> commandResponseHandler) {
    }

    @Override
    public void setObserver(CardReaderObserver observer) {
        mObserver =observer;
    }

    @Override
    public void removeObserver() {
        mObserver = null;
    }

    @Override
    public void emitFakeConnectedEventForAutomation() {
        // Reports a detected reader without any device message, making the same observer call that
        // state 1 makes when the device is connected.
        if (null != mObserver) {
            mObserver.onDeviceDetected(true, CardReaderInterface.DeviceTypes.SyviviaReader,
                    CardReaderInterface.DeviceFamily.MagneticCardReader);
        }
    }

    /**
     * The choice rests on mSyviviaConfigXML. While it is empty, the configuration is fetched from
     * the web service and applied; afterwards, the cached XML is applied with setConfigurationXML.
     * MTSCRAException from either path is logged and swallowed here.
     */
    void setupAudioParameters() throws MTSCRAException {
        try {
            String szXml = "";

            if (0 != szXml.length() && null != szXml && szXml.length() > 0) {
                Logging.d(LOG_TAG, "Fetching syvivia xml from shared prefs");
                mSyviviaConfigXML = szXml;
            }

            // Check Configuration Parameters From Web Service
            if (mSyviviaConfigXML.length() <= 0) {
                Logging.d(LOG_TAG, "Retrieve Configuration From Web....");

                mDeviceInfo.setProperty(3, "Android");
                // The model string is upper-cased before it is sent; a model reported as "pixel 7"
                // is sent as "PIXEL 7".
                mDeviceInfo
                        .setProperty(
                                5,
                                Build.MODEL
                                        .toUpperCase());

                szXml = mSyviviaDevice.getConfigurationXML(CONFIGWS_USERNAME,
                        CONFIGWS_PASSWORD, 0, mDeviceInfo,
                        CONFIGWS_URL, 10000);

                // An empty reply leaves both the cache and mDeviceInfo unchanged, so the next call
                // tries the web service again.
                if (szXml.length() > 0) {
                    ProcessMessageResponse rsp = mSyviviaDevice
                            .getConfigurationResponse(szXml);

                    // If the response cannot be parsed, mSyviviaConfigured stays false, but the XML
                    // is still cached below.
                    if (rsp != null) {
                        Logging.d(LOG_TAG, "Setting Configuration From Response...." + rsp);
                        mSyviviaDevice.setConfigurationResponse(rsp);
                        mSyviviaConfigured = true;
                    }

                    mSyviviaConfigXML = szXml;
                    // Dropped after caching; later calls take the local branch, which never reads
                    // mDeviceInfo.
                    mDeviceInfo = null;
                }

            } else {
                Logging.d(LOG_TAG, "Setting Configuration Locally From XML....");
                mSyviviaDevice.setConfigurationXML(mSyviviaConfigXML);
            }

        } catch (MTSCRAException ex) {
            Logging.e(LOG_TAG, "Exception:" + ex.getMessage());
        }
    }

    /**
     * Acts only on state 1; any other value falls through the switch, and only the caller's log
     * line records it. For state 1, the observer is told only if the library reports the device
     * connected.
     */
    private void handleStateChangeNotifications(int state) {

        switch (state) {

            case 1:
                if (mSyviviaDevice.isDeviceConnected()) {

                    if (mObserver != null) {
                        mObserver.onDeviceDetected(true, CardReaderInterface.DeviceTypes.SyviviaReader,
                                CardReaderInterface.DeviceFamily.MagneticCardReader);
                    }

                    Logging.d(LOG_TAG, "Inside the request to listenForCardEvents...and it looks like we are connected!");
                } else {
                    Logging.d(LOG_TAG,
                            "Inside the request to listenForCardEvents; we are NOT connected :-(");
                }
                break;
        }
    }

    /**
     * Logs the reason code together with the device's current KSN.
     */
    private void logSwipeFailureToCal(int failureReasonCode) {
        Logging.logSwipeFailed(CardReaderInterface.DeviceTypes.SyviviaReader, failureReasonCode, mSyviviaDevice.getKSN());
    }

    /**
     * Marks payment entry as complete for timing, then logs success with the device KSN.
     */
    private void logSwipeSuccessToCal() {

        Logging.d(LOG_TAG, "In SyviviaSwiper, calling successfulPaymentEntry ");
        TransactionTimeTracker.successfulPaymentEntry();
        String ksn = mSyviviaDevice.getKSN();
        Logging.logSwipeSuccess(CardReaderInterface.DeviceTypes.SyviviaReader, ksn);
    }

    /**
     * Any exception while reading the getters or filling the JSON is printed, and the method
     * returns null, which parseCardData treats as a failed swipe. The JSON carries raw and masked
     * tracks, serial, KSN and MagnePrint data as the card's invisible data.
     */
    private PPCreditCard constructCardObjectFromSwiperData(SyviViaSCRA theSyviViaSCRA) {

        PPCreditCard theCreditCard = null;

        JSONObject track = new JSONObject();
        String cardLastFour;
        String cardFirstSix;
        String lastName;
        String firstName;

        PPCreditCard.Builder ccBuilder = new PPCreditCard.Builder();

        try {

            cardLastFour = theSyviViaSCRA.getCardLast4();

            track.put("type","SYVIVIA");
            track.put("track1", theSyviViaSCRA.getTrack1());
            track.put("track2", theSyviViaSCRA.getTrack2());
            track.put("serial", theSyviViaSCRA.getDeviceSerial());
            String ksn = theSyviViaSCRA.getKSN();
            track.put(CreditCardInternals.KSN_TAG, ksn);
            track.put("mp", theSyviViaSCRA.getMagnePrint());
            track.put("mpstatus", theSyviViaSCRA.getMagnePrintStatus());
            track.put("lastFour", theSyviViaSCRA.getCardLast4());
            track.put("cardName", theSyviViaSCRA.getCardName());
            track.put("track1masked", theSyviViaSCRA.getTrack1Masked());
            track.put("track2masked", theSyviViaSCRA.getTrack2Masked());
            track.put("track3masked", theSyviViaSCRA.getTrack3Masked());
            track.put("track3", theSyviViaSCRA.getTrack3());

            // Takes characters 1 to 4 of masked track 2, skipping its first character. For
            // ";4111..." this gives "4111", which also selects the issuer; a string shorter than 5
            // gives null.
            if (theSyviViaSCRA.getTrack2Masked().length() >= 5)
                cardFirstSix = theSyviViaSCRA.getTrack2Masked().substring(1, 5);
            else
                cardFirstSix = null;

            // Track 1 name field has the form ^LAST/FIRST^
            String strCardholder = theSyviViaSCRA.getTrack1Masked();
            String pattern1 = "[\\^]";
            Pattern patternObj1 = Pattern.compile(pattern1);
            // A null masked track 1 is matched as an empty string, so no '^' is found and both
            // names stay null.
            Matcher matchObj2 = patternObj1.matcher(strCardholder == null ? "" : strCardholder);
            int start;
            int end;
            if (matchObj2.find()) {
                start = matchObj2.start();
                // The '/' and the space fallback are searched from the start of the string, not
                // from the '^'. If either lies before the '^', end is not greater than start and
                // both names stay null.
                end = strCardholder.indexOf("/");
                // If neither '/' nor a space follows the '^', both names are left null. With no
                // second '^' after the last name, the first name is left null.
                if (end < 0) {
                    end = strCardholder.indexOf(" ");
                }
                if (end > start) {
                    // For "%B4111^DOE/JOHN ^", start is 6 and end is 10, giving "DOE". The next
                    // '^' is searched from the '/' and found at 16, and the text in between trims
                    // to "JOHN".
                    lastName = strCardholder.substring(start + 1, end).trim();
                    start = end;
                    if (matchObj2.find(start)) {
                        end = matchObj2.start();
                        firstName = strCardholder.substring(start + 1, end).trim();
                    } else {
                        firstName = null;
                    }
                } else {
                    lastName = null;
                    firstName = null;
                }
            } else {
                lastName = null;
                firstName = null;
            }


            // A null prefix is passed straight to CardIssuer.getType for the issuer.
            theCreditCard = ccBuilder
                    .setNameOnCard(firstName, lastName)
                    .setCardInvisibleData(track)
                    .setFirstFour(cardFirstSix)
                    .setLastFour(cardLastFour)
                    .setCardIssuer(CardIssuer.getType(cardFirstSix))
                    .setDataSourceType(SecureCreditCard.DataSourceType.SYVIVIA).build();

        } catch (Exception theE) {
            theE.printStackTrace();
        }
        return theCreditCard;
    }

    /**
     * Runs on the Handler's thread when card data arrives. A built card goes to the observer with
     * reader info marked SWIPER_IN; a null card is classified by the track decode status. In both
     * cases the device is cleared, closed and reopened for the next swipe.
     */
    private void parseCardData() {

        Logging.d(LOG_TAG, "Receive Card Data");

        PPCreditCard paypalCard = constructCardObjectFromSwiperData(mSyviviaDevice);

        if (null != paypalCard) {

            String syviviaId = mSyviviaDevice.getDeviceSerial();
            CardReaderInfo readerInfo = new CardReaderInfo(syviviaId, mSyviviaDevice.getFirmware(),
                    mSyviviaDevice.getDeviceName(), CardReaderInfo.Status.SWIPER_IN);

            if (null != mObserver) {
                mObserver.onSwipeDetected(paypalCard);
                mObserver.onCardReaderInfoReceived(readerInfo);
            }
            logSwipeSuccessToCal();
        } else {
            String trackStatusString = mSyviviaDevice.getTrackDecodeStatus();
            int decodeStatusInt;
            try {
                // A non-numeric status, such as an empty string, becomes -1 and reaches the
                // default branch. "1" reaches the read-error branch and onSwipeFailed.
                decodeStatusInt = Integer.parseInt(trackStatusString);
            } catch (Exception ex) {
                decodeStatusInt = -1;
            }
            switch (decodeStatusInt) {
                // Decoding succeeded but building the card did not. This case and the blank-track
                // case both report onDeviceError with the track lengths and log the same
                // no-track-data code.
                case TRACK_DECODE_STATUS__TRACKOK:
                    String msg2 = String.format("Syvivia Swipe successful, failed to construct PPCreditCard instance. (" +
                                    "Track 1 Length: %d, Track 2 Length: %d), decodeStatus: %s",
                            mSyviviaDevice.getTrack1().length(),
                            mSyviviaDevice.getTrack2().length(), trackStatusString);
                    if (null != mObserver) {
                        mObserver.onDeviceError(msg2);
                    }
                    logSwipeFailureToCal(CalMessage.CalMessageSwipeFailureEnum.ePPHSwipeFailureCode_SwipeButNoTrackData.getVal());
                    break;

                case TRACK_DECODE_STATUS__TRACKREADERROR:
                    if (null != mObserver) {
                        mObserver.onSwipeFailed();
                    }
                    logSwipeFailureToCal(CalMessage.CalMessageSwipeFailureEnum.ePPHSwipeFailureCode_TrackReadySwipeFailed.getVal());
                    break;

                case TRACK_DECODE_STATUS__TRACKISBLANK:
                    String msg3 = String.format("Swipe successful, but got bad data (%d, %d), " +
                            "decodeStatus: %s", mSyviviaDevice.getTrack1().length(),
                            mSyviviaDevice.getTrack2().length(), trackStatusString);
                    if (null != mObserver) {
                        mObserver.onDeviceError(msg3);
                    }
                    logSwipeFailureToCal(CalMessage.CalMessageSwipeFailureEnum.ePPHSwipeFailureCode_SwipeButNoTrackData.getVal());
                    break;
                default:
                    String msg = String.format("Unable to construct PPCreditCard instance, and " +
                                    "received an undefined decodeStatus: %s",
                            trackStatusString);
                    if (null != mObserver) {
                        mObserver.onDeviceError(msg);
                    }
                    logSwipeFailureToCal(CalMessage.CalMessageSwipeFailureEnum.ePPHSwipeFailureCode_DecodeUnknownError.getVal());
                    break;
            }
        }
        mSyviviaDevice.clearBuffers();
        mSyviviaDevice.closeDevice();

        mSyviviaDevice.openDevice();
    }

    /**
     * Routes the library's messages by their what code on the Handler's thread; codes not listed
     * are ignored.
     */
    class SyviviaCallback implements Handler.Callback {

        private SyviviaCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {

            // Exceptions from the device calls are logged here so they do not escape the Handler.
            try {

                switch (msg.what) {

                    case 1:

                        // arg1 carries the new state, which handleStateChangeNotifications reads.
                        handleStateChangeNotifications(msg.arg1);
                        Logging.d(LOG_TAG, "Device state change message has been received. msg = "
                                + msg.arg1);
                        break;

                    case 2:
                        Logging.d(LOG_TAG, "Device message data start");
                        break;

                    case 3:
                        Logging.d(LOG_TAG, "Device message data change - card reading done?");
                        // parseCardData already reopens the device at its end, and this line opens
                        // it once more before returning.
                        parseCardData();
                        mSyviviaDevice.openDevice();
                        break;

                    case 4:
                        // An error message resets the device the same way as after a swipe: clear,
                        // close, reopen.
                        mSyviviaDevice.clearBuffers();
                        mSyviviaDevice.closeDevice();
                        mSyviviaDevice.openDevice();
                        Logging.w(LOG_TAG, "Device message data has thrown some kind of error");
                        break;
                }
            } catch (Exception ex) {
                Logging.e(LOG_TAG, "Exception:" + ex.getMessage());
            }

            // Returning false lets the Handler's own handleMessage run too. The plain Handler
            // built in initSyviviaDevice does nothing there.
            return false;
        }

    }
}
