package com.paypal.merchant.sdk.internal.service.cal;

import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService.Level;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService.Status;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKAssert;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable object representing transient CAL message.
 * <p>
 * This should be set externally to the SDK using {@link CalMessage.Builder}.
 * </p>
 * <p>
 * Here is some basic sample usage snippet:
 *
 * <pre>
 * CalMessage message = new CalMessage.Builder().actionId(&quot;POS_SCAN&quot;)
 *         .result(Status.SUCCESS).level(Level.DEBUG)
 *         .correlationId(UUID.randomUUID().toString()).duration(314159l)
 *         .data(&quot;Some data that matters.&quot;).build();
 * </pre>
 * </p>
 *
 */
public class CalMessage implements Serializable {

    // Tracks retries.
    public int mRetries = 0;

    // Have a sequence number for equality.
    protected int mSequenceNum = 0;

    protected int mErrorCode;
    protected String mKsn;

    /**
     * CalMessage information as key-value pairs for JSON.
     */
    protected String mType;
    /**
     * The builder does not set these fields, so they stay null until their setters run. Optional
     * ones that are null or empty are left out of both JSON forms.
     */
    protected String mName;
    protected String mSessionId;
    /**
     * The builder never sets this. toJsonObject and toJsonObjectHereApi omit it when null.
     */
    protected Date mTimeStamp;
    protected String mDeviceType;
    protected String mModelNo;
    protected String mCarrier;
    protected String mOSVersion;
    protected String mAppVersion;
    protected String mSDKVersion;
    protected String mAppName;
    protected String mMerchantName;
    protected String mDongleType;
    protected String mCountry;
    protected final String mActionId;
    protected final Level mLevel;
    protected final Status mStatus;
    protected final String mReason;
    protected final String mMessage;
    protected final String mData;
    protected final String mPageId;
    protected final long mDuration;
    protected final String mCorrelationId;

    /**
     * Primary constructor; not intended to be used by the developers directly. Instead use {@link CalMessage.Builder} to create one.
     *
     * @param builder - the {@link CalMessage.Builder} to build a CalMessage object from
     */
    protected CalMessage(final Builder builder) {
        // Only the action id and level are checked. The serializers use both without a guard: the
        // action id in the "name" text and the level through toString. Every other builder field
        // may be left unset.
        SDKAssert.assertNotNull("ActionID must not be null", builder.mActionId);
        mActionId = builder.mActionId;
        SDKAssert.assertNotNull("Level must not be null", builder.mLevel);
        mLevel = builder.mLevel;
        // An unset status defaults to SUCCESS, so on this path the serializers can call
        // getStringValue on mStatus without a check.
        mStatus = builder.mStatus != null ? builder.mStatus : Status.SUCCESS;
        mReason = builder.mReason;
        mMessage = builder.mMessage;
        mData = builder.mData;
        mPageId = builder.mPageId;
        mDuration = builder.mDuration;
        mCorrelationId = builder.mCorrelationId;
        mErrorCode = builder.mErrorCode;
        mKsn = builder.mKsn;
    }

    /**
     * Creates this object from a JSON representation.
     * @param json The JSON to build this object from.
     * @throws JSONException Thrown when something goes wrong reading the JSONObject that is passed in.
     */
    public CalMessage(JSONObject json) throws JSONException {
        // mErrorCode is never read from JSON and stays 0. Type and name are stored, but
        // toJsonObject ignores them and always writes "BIZ" and the action id plus ".CLIENT".
        mType = json.optString("type", "");
        mName = json.optString("name", "");
        // The status comes from the top-level key, and the "result" copy inside "data" is never
        // read. An absent or empty value falls back to SUCCESS, as on the builder path.
        mStatus = nullCheck(json.optString("status", "")) ? Status.fromString(json.getString("status")) : Status.SUCCESS;

        // A missing or non-object "data" throws JSONException. Only the nested shape from
        // toJsonObject can be read here, because the flat form from toJsonObjectHereApi stores
        // "data" as a string.
        JSONObject dataObject = json.getJSONObject("data");
        mSessionId = dataObject.optString("sessionId", "");

        try {
            String timeStampString = dataObject.optString("timestamp", "");
            // A missing timestamp, or one that fails to parse, leaves mTimeStamp null. A parse
            // error is logged and the remaining fields are still read.
            mTimeStamp = nullCheck(timeStampString) ? (Date) CalLoggingService.DATE_FORMAT.parseObject(timeStampString) : null;
        } catch (ParseException e) {
            Logging.e("CalLoggingService", "Error parsing timestamp string while creating CalMessage from json.");
        }

        // Defaults to "" rather than null, whereas the builder path rejects a null action id.
        mActionId = dataObject.optString("actionId", "");
        // Level.valueOf accepts only an exact constant name. It throws IllegalArgumentException
        // for anything else, and that is not caught here.
        mLevel = nullCheck(dataObject.optString("level", "")) ? Level.valueOf(dataObject.getString("level")) : Level.INFO;
        mReason = dataObject.optString("reason", "");
        mMessage = dataObject.optString("details", "");
        mData = dataObject.optString("data", "");
        mPageId = dataObject.optString("pageId", "");
        // A missing duration becomes 0, which both serializers omit.
        mDuration = dataObject.optLong("duration", 0L);
        mCorrelationId = dataObject.optString("correlationId", "");
        mDeviceType = dataObject.optString("deviceType", "");
        mModelNo = dataObject.optString("modelNo", "");
        mCarrier = dataObject.optString("carrier", "");
        mOSVersion = dataObject.optString("osVersion", "");
        mAppVersion = dataObject.optString("appVersion", "");
        mSDKVersion = dataObject.optString("sdkVersion", "");
        mAppName = dataObject.optString("appName", "");
        mMerchantName = dataObject.optString("merchantName", "");
        mDongleType = dataObject.optString("dongleType", "");
        mCountry = dataObject.optString("country", "");
        // toJsonObject writes no separate "ksn" key, so for its output this stays "" and the KSN
        // remains inside the dongleType text.
        mKsn = dataObject.optString("ksn", "");
    }

    /**
     * Gets the CalLoggingService.Level of the CalMessage object.
     * @return The CalLoggingService.Level of the CalMessage object.
     */
    public Level getLevel() {
        return mLevel;
    }

    /**
     * Gets the Action ID value of the CalMessage object.
     * @return The Action ID value of the CalMessage object.
     */
    public String getActionId() {
        return mActionId;
    }

    /**
     * Gets the status of the CalMessage object.
     * @return The status of the CalMessage object.
     */
    public Status getResult() {
        return mStatus;
    }

    /**
     * Gets the reason for the CalMessage object.
     * @return The reason for the CalMessage object.
     */
    public String getReason() {
        return mReason;
    }

    /**
     * Gets the details of the CalMessage object.
     * @return The details of the CalMessage object.
     */
    public String getDetails() {
        // Backed by mMessage, which is read and written under the JSON key "details".
        return mMessage;
    }

    /**
     * Gets the data of the CalMessage object.
     * @return The data of the CalMessage object.
     */
    public String getData() {
        return mData;
    }

    /**
     * Gets the page id of the CalMessage object.
     * @return The page id of the CalMessage object.
     */
    public String getPageId() {
        return mPageId;
    }

    /**
     * Gets the duration of the CalMessage object.
     * @return The duration of the CalMessage object.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Gets the correlation id of the CalMessage object.
     * @return The correlation id of the CalMessage object.
     */
    public String getCorrelationId() {
        return mCorrelationId;
    }

    /**
     * Gets the type of the CalMessage object.
     * @return The type of the CalMessage object.
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the type of the CalMessage object.
     * @param type The new value for the type for the CalMessage object.
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * Gets the name of the CalMessage object.
     * @return The name of the CalMessage object.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of the CalMessage object.
     * @param name The new value for the name for the CalMessage object.
     */
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Gets the session id of the CalMessage object.
     * @return The session id of the CalMessage object.
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Sets the session id of the CalMessage object.
     * @param sessionId The new value for the session id for the CalMessage object.
     */
    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    /**
     * Gets the timestamp for the CalMessage object.
     * @return The timestamp for the CalMessage object.
     */
    public Date getTimestamp() {
        return mTimeStamp;
    }

    /**
     * Sets the timestamp for the CalMessage object.
     * @param timeStamp The new value for the timestamp for the CalMessage object.
     */
    public void setTimestamp(Date timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    /**
     * Gets the device type of the CalMessage object.
     * @return The device type of the CalMessage object.
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Sets the device type for the CalMessage object.
     * @param deviceType The new device type for the CalMessage object.
     */
    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * Gets the model number of the CalMessage object.
     * @return The model number of the CalMessage object.
     */
    public String getModelNo() {
        return mModelNo;
    }

    /**
     * Sets the model number for the CalMessage object.
     * @param modelNo The new value for the model number for the CalMessage object.
     */
    public void setModelNo(String modelNo) {
        this.mModelNo = modelNo;
    }

    /**
     * Gets the carrier of the CalMessage object.
     * @return The carrier of the CalMessage object.
     */
    public String getCarrier() {
        return mCarrier;
    }

    /**
     * Sets the carrier for the CalMessage object.
     * @param carrier The new carrier for the CalMessage object.
     */
    public void setCarrier(String carrier) {
        this.mCarrier = carrier;
    }

    /**
     * Gets the OS version of the CalMessage object.
     * @return The OS version of the CalMessage object.
     */
    public String getOsVersion() {
        return mOSVersion;
    }

    /**
     * Sets the OS version for the CalMessage object.
     * @param osVersion The new OS version for the CalMessage object.
     */
    public void setOsVersion(String osVersion) {
        this.mOSVersion = osVersion;
    }

    /**
     * Gets the SDK version of the CalMessage object.
     * @return The SDK version of the CalMessage object.
     */
    public String getSdkVersion() {
        return mSDKVersion;
    }

    /**
     * Sets the SDK version for the CalMessage object.
     * @param sdkVersion The new SDK version for the CalMessage object.
     */
    public void setSdkVersion(String sdkVersion) {
        this.mSDKVersion = sdkVersion;
    }

    /**
     * Gets the app version of the CalMessage object.
     * @return The app version of the CalMessage object.
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Sets the app version for the CalMessage object.
     * @param appVersion The new app version for the CalMessage object.
     */
    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    /**
     * Gets the merchant name of the CalMessage object.
     * @return The merchant name of the CalMessage object.
     */
    public String getMerchantName() {
        return mMerchantName;
    }

    /**
     * Sets the merchant name for the CalMessage object.
     * @param merchantName The new merchant name for the CalMessage object.
     */
    public void setMerchantName(String merchantName) {
        this.mMerchantName = merchantName;
    }

    /**
     * Gets the app name of the CalMessage object.
     * @return The app name of the CalMessage object.
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * Sets the app name for the CalMessage object.
     * @param appName The new app name for the CalMessage object.
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * Set the merchant country for the CalMessage object.
     * @param country The merchant country.
     */
    public void setMerchantCountry(String country) {
        // Stored in mCountry and written under the "country" key.
        this.mCountry = country;
    }

    /**
     * Gets the dongle type of the CalMessage object.
     * @return The dongle type of the CalMessage object.
     */
    public String getDongleType() {
        return mDongleType;
    }

    /**
     * Sets the dongle type for the CalMessage object.
     * @param dongleType The new dongle type for the CalMessage object.
     */
    public void setDongleType(String dongleType) {
        this.mDongleType = dongleType;
    }

    /**
     * Gets the number of retries for this object.
     * @return The number of retries for this object.
     */
    public int getRetries() {
        // toJsonObjectHereApi sets this to 1000 when it cannot build the message.
        return mRetries;
    }

    /**
     * Sets the number of retries for this object.
     * @param retries The number of retries for this object.
     */
    public void setRetries(int retries) {
        mRetries = retries;
    }

    /**
     * Get the sequence number for this object. It is used to make sure false duplication is not
     * detected. Zero represents non-assigned.
     * @return The sequence number for this message object.
     */
    public int getSequenceNum() {
        return mSequenceNum;
    }

    /**
     * Set the sequence number for this object. It is used to make sure false duplication is not
     * detected. Zero represents non-assigned.
     * @param num The sequence number for this message object.
     */
    public void setSequenceNum(int num) {
        mSequenceNum = num;
    }

    /**
     * Creates a JSONObject from this message object.
     *
     * @return The new JSONObject that represents this message object.
     */
    public JSONObject toJsonObject() throws JSONException {
        // Builds the nested form: type, name and status at the top level, the rest under a "data"
        // object. Empty strings and a non-positive duration are left out rather than written as
        // empty values.
        JSONObject object = new JSONObject();

        StringBuilder statusBuilder = new StringBuilder();
        // A non-zero error code is appended to the status text. For example, status text "X" with
        // errorId(42) gives "X.42". Zero leaves the status plain.
        statusBuilder.append(mStatus.getStringValue());
        if (mErrorCode != 0) {
            statusBuilder.append(".");
            statusBuilder.append(String.valueOf(mErrorCode));
        }
        object.put("status", statusBuilder.toString());
        object.put("type", "BIZ");
        // The name is the action id plus ".CLIENT", e.g. "POS_SCAN.CLIENT". A message read from
        // JSON without an action id gives just ".CLIENT".
        object.put("name", mActionId + ".CLIENT");
        JSONObject dataObject = new JSONObject();
        dataObject.put("sessionId", mSessionId);
        if (mTimeStamp != null) {
            dataObject.put("timestamp", CalLoggingService.DATE_FORMAT.format(mTimeStamp));
        }
        dataObject.put("actionId", mActionId);
        // The JSON constructor reads this back with Level.valueOf, so the written text must stay
        // the enum constant name.
        dataObject.put("level", mLevel.toString());
        // The status is repeated here without the error-code suffix.
        dataObject.put("result", mStatus.getStringValue());
        if (nullCheck(mReason)) {
            dataObject.put("reason", mReason);
        }
        if (nullCheck(mMessage)) {
            dataObject.put("details", mMessage);
        }
        if (nullCheck(mData)) {
            dataObject.put("data", mData);
        }
        if (nullCheck(mCorrelationId)) {
            dataObject.put("correlationId", mCorrelationId);
        }
        if (nullCheck(mPageId)) {
            dataObject.put("pageId", mPageId);
        }
        if (mDuration > 0) {
            dataObject.put("duration", mDuration);
        }
        if (nullCheck(mDeviceType)) {
            dataObject.put("deviceType", mDeviceType);
        }
        if (nullCheck(mModelNo)) {
            dataObject.put("modelNo", mModelNo);
        }
        if (nullCheck(mCarrier)) {
            dataObject.put("carrier", mCarrier);
        }
        if (nullCheck(mOSVersion)) {
            dataObject.put("osVersion", mOSVersion);
        }
        if (nullCheck(mSDKVersion)) {
            dataObject.put("sdkVersion", mSDKVersion);
        }
        if (nullCheck(mAppVersion)) {
            dataObject.put("appVersion", mAppVersion);
        }
        if (nullCheck(mAppName)) {
            dataObject.put("appName", mAppName);
        }
        if (nullCheck(mMerchantName)) {
            dataObject.put("merchantName", mMerchantName);
        }
        // The KSN is folded into dongleType, e.g. dongle type "D" and KSN "123" give "D.ksn.123".
        // With no dongle type, the KSN is not written at all in this form.
        if (nullCheck(mDongleType)) {
            StringBuilder dbuilder = new StringBuilder().append(mDongleType);
            if (nullCheck(mKsn)) {
                dbuilder.append(".ksn.");
                dbuilder.append(mKsn);
            }
            dataObject.put("dongleType", dbuilder);
        }
        if (nullCheck(mCountry)) {
            dataObject.put("country", mCountry);
        }
        object.put("data", dataObject);

        return object;
    }

    /**
     * Creates a json string from this CalMessage object for delivery to Here API.
     * @return The json string containing the CalMessage data.
     */
    public JSONObject toJsonObjectHereApi() {
        // Builds the flat form: type, name and status at the top level, and every other field
        // packed into one "data" string of key=value pairs joined by "&", e.g.
        // "sessionId=s1&timestamp=...&actionId=POS_SCAN&...". Unlike toJsonObject, the status has
        // no error-code suffix and the KSN is sent twice, once inside dongleType and once as its
        // own "ksn" pair. Any exception is logged, mRetries is set to 1000 and null is returned,
        // so callers must handle null.
        try {
            StringBuilder builder = null;
            JSONObject object = new JSONObject();
            object.put("type", "BIZ");
            object.put("name", mActionId + ".CLIENT");
            object.put("status", mStatus.getStringValue());
            builder = new StringBuilder();
            // The first five pairs, except a null timestamp, are appended unconditionally, and
            // StringBuilder writes a null value as the text "null". A message with no session id
            // therefore sends "sessionId=null".
            builder.append("sessionId").append("=").append(mSessionId);
            if (mTimeStamp != null) {
                builder.append("&timestamp").append("=").append(CalLoggingService.DATE_FORMAT.format(mTimeStamp));
            }
            builder.append("&actionId").append("=").append(mActionId);
            builder.append("&level").append("=").append(mLevel.toString());
            builder.append("&result").append("=").append(mStatus.getStringValue());
            if (nullCheck(mReason)) {
                builder.append("&reason").append("=").append(mReason);
            }
            if (nullCheck(mMessage)) {
                builder.append("&details").append("=").append(mMessage);
            }
            if (nullCheck(mData)) {
                builder.append("&data").append("=").append(mData);
            }
            if (nullCheck(mCorrelationId)) {
                builder.append("&correlationId").append("=").append(mCorrelationId);
            }
            if (nullCheck(mPageId)) {
                builder.append("&pageId").append("=").append(mPageId);
            }
            if (mDuration > 0) {
                builder.append("&duration").append("=").append(mDuration);
            }
            if (nullCheck(mDeviceType)) {
                builder.append("&deviceType").append("=").append(mDeviceType);
            }
            if (nullCheck(mModelNo)) {
                builder.append("&modelNo").append("=").append(mModelNo);
            }
            if (nullCheck(mCarrier)) {
                builder.append("&carrier").append("=").append(mCarrier);
            }
            if (nullCheck(mOSVersion)) {
                builder.append("&osVersion").append("=").append(mOSVersion);
            }
            if (nullCheck(mSDKVersion)) {
                builder.append("&sdkVersion").append("=").append(mSDKVersion);
            }
            if (nullCheck(mAppVersion)) {
                builder.append("&appVersion").append("=").append(mAppVersion);
            }
            if (nullCheck(mAppName)) {
                builder.append("&appName").append("=").append(mAppName);
            }
            if (nullCheck(mMerchantName)) {
                builder.append("&merchantName").append("=").append(mMerchantName);
            }
            if (nullCheck(mDongleType)) {
                StringBuilder dbuilder = new StringBuilder().append(mDongleType);
                if (nullCheck(mKsn)) {
                    dbuilder.append(".ksn.");
                    dbuilder.append(mKsn);
                }
                builder.append("&dongleType").append("=").append(dbuilder);
            }
            if (nullCheck(mCountry)) {
                builder.append("&country").append("=").append(mCountry);
            }
            if (nullCheck(mKsn)) {
                builder.append("&ksn").append("=").append(mKsn);
            }
            object.put("data", builder.toString());
            return object;
        } catch (Exception ex) {
            Logging.e("CalLoggingService", "Problem creating json for CalMessage -- must dump message.");
            mRetries = 1000;
        }
        return null;
    }

    // internal null check
    protected boolean nullCheck(final String value) {
        // True only for a non-null, non-empty string. Null and "" are treated alike: both mean
        // absent and are omitted on output.
        return value != null && value.length() > 0;
    }

    /**
     * Stock hashCode method.
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Base on sequence and session; these should be unique.
        final int prime = 31;
        // Hashes only the sequence number and session id, the same fields equals compares. Both
        // have setters, so changing either while the message sits in a hash-based collection makes
        // it unreachable there.
        int result = 1;
        result = prime * result + mSequenceNum;
        result = prime * result + ((mSessionId == null) ? 0 : mSessionId.hashCode());
        return result;
    }

    /**
     * Stock equals override.
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a plain CalMessage.
        if (getClass() != obj.getClass()) {
            return false;
        }
        CalMessage other = (CalMessage) obj;
        // Two messages in the same session that both keep the default sequence number 0 are equal,
        // whatever their content. Distinct sequence numbers keep them apart.
        if (mSequenceNum != other.mSequenceNum) {
            return false;
        }
        if (mSessionId == null) {
            if (other.mSessionId != null) {
                return false;
            }
        } else if (!mSessionId.equals(other.mSessionId)) {
            return false;
        }
        return true;
    }

    /**
     * Constants representing error codes when processing the card swipe response - defined as a PPHSwipeFailureCode constant. The values are intended to
     * be device-agonsitic, which means they should be useful across all dongles.
     *
     */
    public enum CalMessageSwipeFailureEnum {

        /**
         * EMV card swipe failed with unkonwn error.
         */
        ePPHSwipeFailureCode_EMVSwipeFailed(1000),

        /**
         * EMV card swipe failed because of an error from terminal.
         */
        ePPHSwipeFailureCode_EMVTerminalCardSwipeFailed(1001),

        /**
         * EMV card swipe failed because of invalid track data.
         */
        ePPHSwipeFailureCode_EMVInvalidTrackData(1002),

        /**
         * EMV card swipe failed because the card is invalid.
         */
        ePPHSwipeFailureCode_EMVInvalidCard(1003),

        /**
         * Dongle is ready but it cannot swipe card.
         */
        ePPHSwipeFailureCode_TrackReadySwipeFailed(1004),

        /**
         * Could not fetch serial number.
         */
        ePPHSwipeFailureCode_CantFetchSerialNumber(1005),

        /**
         * Magbar dongle can not decode card swipe.
         */
        ePPHSwipeFailureCode_MagbarCouldNotDecodeCardSwipe(1006),

        /**
         * Onwait fired, but there was a bad swipe.
         */
        ePPHSwipeFailureCode_OnWaitingBadSwipe(1007),

        /**
         * Good swipe amount received but the track data is bad.
         */
        ePPHSwipeFailureCode_GoodSwipeButBadData(1008),

        /**
        * Dynamo cannot decode the card swipe
        */
        ePPHSwipeFailureCode_DynamoCouldNotDecodeCardSwipe(1009),

        /**
        * Bad swipe from Roam
        */
        ePPHSwipeFailureCode_RoamBadSwipe(1010),

        /**
         * Swipe response timed out - incomplete swipe
         */
        ePPHSwipeFailureCode_SwipeResponseTimeOut_IncompleteSwipe(1011),

        /**
        * Swipe Response timed out - DynamoTrackSwipeEventFailed
        */
        ePPHSwipeFailureCode_SwipeResponseTimeOut_DynamoTrackSwipeEventFailed(1012),

        /**
        * Could not decode swipe.
        */
        ePPHSwipeFailureCode_CouldNotDecodeSwipe(1013),

        /**
        * Swipe occurred but there is no track data to decode.
        */
        ePPHSwipeFailureCode_SwipeButNoTrackData(2014),

        /**
        * Decode Comm error.
         */
        ePPHSwipeFailureCode_DecodeCommError(2015),

        /**
         * Decode CRC error.
         */
        ePPHSwipeFailureCode_DecodeCRCError(2016),

        /**
         * Decode unknown error..
         */
        ePPHSwipeFailureCode_DecodeUnknownError(2017);

        /**
         * Codes are not contiguous: they run from 1000 to 1013, then jump to 2014 to 2017. getVal
         * returns these listed numbers, not the ordinal.
         */
        private int mVal;

        private CalMessageSwipeFailureEnum(int mVal) {
            this.mVal = mVal;
        }

        public int getVal() {
            return mVal;
        }

    }

    /**
     * Builder class for {@link CalMessage} intended to be called externally.
     *
     */
    public static class Builder {

        /**
         * Unset fields keep Java defaults: null strings, a duration of 0 and an error code of 0.
         * Each of these is omitted or leaves the status plain on output. Only the action id and
         * level must be set before build.
         */
        private String mActionId;
        private Level mLevel;
        private Status mStatus;
        private String mReason;
        private String mMessage;
        private String mData;
        private String mPageId;
        private long mDuration;
        private String mCorrelationId;

        protected int mErrorCode;
        private String mKsn;

        /**
         * Sets the action id for this object.
         * @param actionId The ActionID to boot with.
         * @return This Builder.
         */
        public Builder actionId(final String actionId) {
            this.mActionId = actionId;
            return this;
        }

        /**
         * Sets the level for this object.
         * @param level The Level to boot with.
         * @return This Builder.
         */
        public Builder level(final Level level) {
            this.mLevel = level;
            return this;
        }

        /**
         * Sets the result for this object.
         * @param result The Status to boot with.
         * @return This Builder.
         */
        public Builder result(final Status result) {
            this.mStatus = result;
            return this;
        }

        /**
         * Sets the reason for this object.
         * @param reason The Reason String to boot with.
         * @return This Builder.
         */
        public Builder reason(final String reason) {
            this.mReason = reason;
            return this;
        }

        /**
         * Sets the details for this object.
         * @param details The Details String to boot with.
         * @return This Builder.
         */
        public Builder details(final String details) {
            this.mMessage = details;
            return this;
        }

        /**
         * Sets the data for this object.
         * @param data The data String to boot with.
         * @return This Builder.
         */
        public Builder data(final String data) {
            this.mData = data;
            return this;
        }

        /**
         * Sets the page id for this object.
         * @param pageId The Page ID String to boot with.
         * @return This Builder.
         */
        public Builder pageId(final String pageId) {
            this.mPageId = pageId;
            return this;
        }

        /**
         * Sets the duration for this object.
         * @param duration The Duration to boot with.
         * @return This Builder.
         */
        public Builder duration(final long duration) {
            this.mDuration = duration;
            return this;
        }

        /**
         * Sets the correlation id for this object.
         * @param correlationId The String to boot with.
         * @return This Builder.
         */
        public Builder correlationId(final String correlationId) {
            this.mCorrelationId = correlationId;
            return this;
        }

        /**
         * Sets the error code.
         * @param errorCode - The error code to boot with.
         * @return This Builder.
         */
        public Builder errorId(final int errorCode) {
            // Zero, the default, means no error code. Any other value is appended to the status
            // only by toJsonObject.
            this.mErrorCode = errorCode;
            return this;
        }

        /**
         * Sets the KSN value for this object.
         * @param ksn The KSN as a String to boot with.
         * @return This Builder.
         */
        public Builder ksn(final String ksn) {
            this.mKsn = ksn;
            return this;
        }

        /**
         * Builds a new CalMessage instance from this Builder.
         *
         * @return New CalMessage instance from this Builder.
         */
        public CalMessage build() {
            // Each call copies the builder's current values into a new message, so the builder can
            // be changed and reused without affecting messages already built.
            return new CalMessage(this); // make a call to the CalMessage constructor that takes this builder instance
        }
    }

}
