/*
 * Holds the raw bytes read from a card reader for one transaction, plus the reader serial and
 * batch IDs captured at construction. Issuer, last four digits, advice, handle and response code
 * are filled in later through setters. The bytes are copied once and turned into a hex string up
 * front, which getDataString and getFirstFour read. The nested Converters.toJSON builds a JSON
 * object, choosing track2 or emv fields and the pin and signature flags from the card type.
 */
package com.paypal.here.domain;

import com.paypal.android.base.Logging;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is for storing the raw data from a Bond card transaction
 */
public class BondData implements Serializable {
    /**
     * Only SWIPED and SWIPED_FB take the track2 branch in toJSON; every other value, UNKNOWN
     * included, is sent as emv.
     */
    public enum BondCardType {
        CHIP_ONLY,
        CHIP_PIN,
        CHIP_SIG,
        CHIP_PIN_SIG,
        SWIPED,
        SWIPED_FB,
        UNKNOWN}

    private BondCardType _type;
    private byte[] _data;
    private String _dataString;
    private String _terminalID;
    private String _batchID;
    private String _cardIssuer;
    private String _txnAdvice;
    private String _txnHandle;
    private String _responseCode;
    private String _lastFour;

    public BondData(BondCardType type, byte[] data) {
        _type = type;
        if (data != null) {
            // Copying keeps later changes to the caller's array out of this object; with null data
            // the field stays null.
            _data = Arrays.copyOf(data, data.length);
        }
        // Computed once here, so getDataString and the track2 value never reflect later changes
        // made through the array returned by getData.
        _dataString = StringUtils.hex(_data);
        // Serial and batch are read only at construction, so a later change of reader or batch
        // leaves this record with the earlier values.
        _terminalID = MyApp.getBondSerialNumber();
        _batchID = MyApp.getBondBatchID();
    }

    public String getCardIssuer() {
        return _cardIssuer;
    }

    public void setCardIssuer(String issuer) {
        _cardIssuer = issuer;
    }

    public BondCardType getCardType() {
        return _type;
    }

    public byte[] getData() {
        // Returns the internal array itself, not a copy.
        return _data;
    }

    public String getDataString() {
        return _dataString;
    }

    public String getFirstFour() {
        // Takes the hex characters at indices 1 to 4, skipping the first; the string needs at
        // least five characters or substring throws StringIndexOutOfBoundsException. For example
        // "B41111111" gives "4111".
        return _dataString.substring(1,5);
    }

    public void setLastFour(String lastFour) {
        _lastFour = lastFour;
    }

    public String getLastFour() {
        return _lastFour;
    }

    public void setTxnAdvice(String txnAdvice) {
        _txnAdvice = txnAdvice;
    }

    public String getTxnAdvice() {
        return _txnAdvice;
    }

    public void setTxnHandle(String txnHandle) {
        _txnHandle = txnHandle;
    }

    public String getTxnHandle() {
        return _txnHandle;
    }

    public String getTerminalID() {
        return _terminalID;
    }

    public String getBatchID() {
        return _batchID;
    }

    public void setResponseCode(String responseCode) {
        _responseCode = responseCode;
    }

    public String getResponseCode() {
        return _responseCode;
    }


    public static final class Converters {
        public static JSONObject toJSON(BondData data) {
            JSONObject obj = new JSONObject();
            if (data.getCardType() == BondCardType.SWIPED || data.getCardType() == BondCardType.SWIPED_FB) {
                try {
                    obj.put("track2",data.getDataString());
                    obj.put("serial", data.getTerminalID());
                    obj.put("batch", data.getBatchID());
                    // Swiped cards always report a signature and send no pin_present key.
                    obj.put("signature_present", true);
                } catch (JSONException exc) {
                    // A failing put is only logged, so the caller gets whatever keys were added
                    // before it.
                    Logging.e(Logging.LOG_PREFIX, exc.getMessage());
                }
            } else {
                try {
                    obj.put("emv", StringUtils.hex(data.getData()));
                    obj.put("serial", data.getTerminalID());
                    obj.put("batch", data.getBatchID());
                    // Example: CHIP_PIN gives pin_present true and signature_present false,
                    // CHIP_PIN_SIG gives both true, and CHIP_ONLY or UNKNOWN gives both false.
                    if (data.getCardType() == BondCardType.CHIP_PIN
                            || data.getCardType() == BondCardType.CHIP_PIN_SIG) {
                        obj.put("pin_present", true);
                    } else {
                        obj.put("pin_present", false);
                    }

                    if (data.getCardType() == BondCardType.CHIP_SIG
                            || data.getCardType() == BondCardType.CHIP_PIN_SIG) {
                        obj.put("signature_present", true);
                    } else {
                        obj.put("signature_present", false);
                    }
                } catch (JSONException exc) {
                    Logging.e(Logging.LOG_PREFIX, exc.getMessage());
                }
            }
            return obj;
        }

    }
}
