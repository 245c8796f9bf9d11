/*
 * Encodes and decodes tag-length-value items. A tag is one byte, or several when the first byte's
 * low five bits are all set, continuing while each later byte has its high bit set. A length is
 * one short-form byte, or 0x80+n followed by n big-endian bytes. The raw-bytes constructor decodes
 * only the first item, while the tag/value constructor builds the encoding. getTLVs and parseTLV
 * decode a whole sequence into a list or a table keyed by tag string. parseTLVs also descends into
 * constructed tags, collecting everything in the static parsedTLVs map. The factory helpers wrap
 * fixed tags around values built by ByteArrayUtil.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Basic TLV chunk.
 *
 */


class TLV {
    static final String TAG = "TLV Class";
    public final static String TERMINAL_ID = "";
    public final static String KSN = "";
    public static final String TRACK_2_DATA = "";
    public static final String TERMINAL_SERIAL_NUMBER = "";
    public static final String APPLICATION_LABEL = "50";
    public static final String NUMBER_FORMAT_TAG = "";
    public static final String EMV_CONFIG = "";
    public static final String TERMINAL_CONFIG = "";
    public static final String TERMINAL_CONFIG_IDENTIFIER = "";
    public static final String TERMINAL_CONFIG_VERSION = "";
    public static final String SECURE_PROMPT_TAG = "";
    public static final String CONTACT_LESS_MODE_TAG = "";
    public static final String DISPLAY_MEDIA_COORDINATES_TAG = "DFAC01";
    public static final String DEDICATED_FILE_NAME = "84";
    public static final String SELECTED_FILE_MD5SUM = "";

    //Keyboard
    public static final String NUMERIC_DATA = "";
    public static final String KEYBOARD_DATA = "";

    public static final String APPLICATION_ID = "";

    // Battery query:
    public static final String BATTERY_LEVEL = "";
    public static final String BATTERY_DATA = "";

    // Cardholder Verification
    public static final String CARDHOLDER_VERIFICATION_STATUS = "";

    // PIN Digit
    public static final String PIN_DIGIT_STATUS = "";

    // Pin Entry
    public static final String PIN_ENTRY_STATUS = "";
    public static final String TAG_48 = "48";

    //Status
    public static final String STATUS_TEXT = "";
    public static final String STATUS_CODE = "";
    public static final String MASKED_TRACK_2_DATA = "";
    public static final String ENCRYPTED_DATA = "";

    public static final String ONLINE_PIN = "";
    public static final String ONLINE_PIN_KSN = "";
    public static final String PIN_RETRY_COUNTER = "";
    public static final String P2PE_STATUS = "";

    // Databytes
    protected byte[] tag;
    protected int lenValue;
    protected byte[] value;
    /**
     * len is set only by the tag/value constructor; an object built from raw bytes leaves it null.
     */
    protected byte[] len;
    protected byte[] bytes;
    
    /**
     * Shared by every caller: parseTLVs replaces it on each call, and parseAndAddTLVS adds to
     * whichever map was set last, so parseAndAddTLVS needs parseTLVs to have created the map
     * first.
     */
    private static HashMap<String, ArrayList<TLV>> parsedTLVs;

    public TLV(byte[] apdu) {
        bytes = apdu;
        parse(apdu);
    }

    public TLV(byte[] tag, byte[] val) {
        this.tag = tag;
        this.value = val;
        lenValue = val.length;

        // TLV len should be equivalent to specification.
        len = new byte[1];
        // If ByteArrayUtil.intToByteArray returns n > 1 bytes, the length uses the long form
        // 0x80+n followed by those bytes. If it returns one byte and the value is longer than 127,
        // that byte gets the prefix 0x81 so its high bit is not read as a long-form marker; a
        // 200-byte value would give 81 C8. Otherwise the single byte is the whole length.
        byte[] lenBytes = ByteArrayUtil.intToByteArray(lenValue);
        int lb = 1;

        if (lenBytes.length > 1) {
            len = new byte[lenBytes.length + 1];
            len[0] = (byte) (0x80 + lenBytes.length);
        } else if (val.length > 127) {
            len = new byte[2];
            len[0] = (byte) 0x81;
        } else {
            lb = 0;
        }

        // lb starts at 1 when len[0] holds a prefix byte and at 0 otherwise, so the length bytes
        // always follow any prefix.
        for (int b = 0; b < lenBytes.length; ++b, ++lb) {
            len[lb] = lenBytes[b];
        }
        // LEN should be >= the required min bytes to encode the value
        bytes = ByteArrayUtil.combineBytes(tag, len);
        bytes = ByteArrayUtil.combineBytes(bytes, value);
    }

    /**
     * Returns a collection of TLVs organized in a HashMap key="tag_byte_string" value="tlv_values"
     *
     * @param tlvs raw TLV bytes, the nested TLVs of constructed tags are parsed as well
     * @return the parsed TLVs grouped by tag string
     */
    static HashMap<String, ArrayList<TLV>> parseTLVs(byte[] tlvs) {
        // Nested items of constructed tags are added to the same map, so a tag seen both at the
        // top level and inside a constructed value lands in one list, in depth-first order.
        parsedTLVs = new HashMap<String, ArrayList<TLV>>();
        parseAndAddTLVS(tlvs);
        return parsedTLVs;
    }
    
    static void parseAndAddTLVS(byte[] tlvs) {
    	ArrayList<TLV> parsedTlvList = null; 
    	// Any exception from getTLVs, including input shorter than three bytes, is swallowed. A
    	// malformed nested value therefore adds nothing while the items already collected remain.
    	try {
			parsedTlvList = getTLVs(tlvs);
		} catch (Exception e) {
            if (Bond.DEBUG) {
            }

		}
        if (parsedTlvList != null) {
            for (TLV tlv : parsedTlvList) {
                ArrayList<TLV> tlvList;

                // does hashmap contain key already?
                if (parsedTLVs.containsKey(tlv.getTagString())) {
                	tlvList = parsedTLVs.get(tlv.getTagString());
                	tlvList.add(tlv);
                } else {
                    tlvList = new ArrayList<TLV>();
                    tlvList.add(tlv);
                }
                
                parsedTLVs.put(tlv.getTagString(), tlvList);
                // Only a constructed tag (bit 6 of its first byte set) holds nested TLVs.
                if ((tlv.getTag()[0] & 0x20) == 0x20) {
                    parseAndAddTLVS(tlv.getValue());
                }
            }
        }

    }

    /**
     * Unlike the constructor, this decodes every item back to back until the input ends, and
     * throws IllegalArgumentException on the first item that overruns the buffer.
     */
    static ArrayList<TLV> getTLVs(byte[] bytesToParse) {
        ArrayList<TLV> tlvs = new ArrayList<TLV>();

        if (bytesToParse.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        int lenValue;
        int i = 0;
        while (i < bytesToParse.length) {
            ArrayList<Byte> tag = new ArrayList<Byte>();
            // Tag example: DF AC 01 has DF & 0x1F = 0x1F, so AC is read and kept because its high
            // bit is set, and 01 ends the tag, giving DFAC01. 9F 02 stops after 02, while 84 alone
            // is a one-byte tag.
            byte t = bytesToParse[i++];

            /*
             * Tag byte should be first 5 bits set, 0x1f = 00011111
             */
            if ((t & 0x1f) == 0x1f) {
                // Add first byte, then check for following bytes
                tag.add(t);

                // Tag byte should have high-bit set
                if (i >= bytesToParse.length) {
                    throw new IllegalArgumentException("Malformed TLV packet.2");
                }

                t = bytesToParse[i++];
                // Tag constructed
                while ((t & 0x80) == 0x80) {
                    tag.add(t);
                    if (i >= bytesToParse.length) {
                        throw new IllegalArgumentException(
                                "Malformed TLV packet.2");
                    }
                    t = bytesToParse[i++];
                }
            }

            // Get last byte
            tag.add(t);

            byte[] tlvtag = new byte[tag.size()];
            for (int k = 0; k < tlvtag.length; k++) {
                tlvtag[k] = tag.get(k);
            }

            if (i >= bytesToParse.length) {
                throw new IllegalArgumentException("Malformed TLV packet.3");
            }

            // A length byte must follow the tag; a tag at the very end of the input is rejected
            // above.
            t = bytesToParse[i++];

            if ((t & 0x80) == 0x80) {
                if (Bond.DEBUG) {
                    Log.v(TAG, "Multiple Len Bytes");
                }

                // The low seven bits give how many length bytes follow, read big-endian: 82 01 00
                // means two bytes and a length of 0x0100 = 256.
                int max = t & 0x7f;

                // The check also demands at least one byte beyond the length bytes, so a long-form
                // length that ends exactly at the buffer end is rejected.
                if (i + max >= bytesToParse.length) {
                    throw new IllegalArgumentException(
                            "Malformed TLV packet.4");
                }

                lenValue = 0;
                for (int j = 0; j < max; j++) {
                    lenValue *= 256;
                    lenValue += bytesToParse[i++] & 0xff;
                }

            } else {
                if (Bond.DEBUG) {

                }

                lenValue = t & 0xff;
            }

            // Parsed Length
            if ((i + lenValue) > bytesToParse.length) {
                throw new IllegalArgumentException("Malformed TLV packet.5");
            }

            // Parsed Value
            final byte[] value = new byte[lenValue];
            // The value is copied out, so the returned TLVs do not share the caller's array.
            System.arraycopy(bytesToParse, i, value, 0, lenValue);

            if (Bond.DEBUG) {

            }

            // Each item is rebuilt through the tag/value constructor, so its getBytes holds a
            // freshly encoded form rather than a slice of the input.
            tlvs.add(new TLV(tlvtag, value));

            i += lenValue;
        }

        return tlvs.size() < 1 ? null : tlvs;
    }

    // Parses a flat sequence of TLVs keyed by tag string
    static Hashtable<String, TLV> parseTLV(byte[] bytesToParse) {
        // Items are flat, with no descent into constructed tags, and a repeated tag overwrites the
        // earlier entry, so only the last occurrence survives.
        Hashtable<String, TLV> tlvs = new Hashtable<String, TLV>();

        if (bytesToParse.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        int lenValue;
        int i = 0;
        while (i < bytesToParse.length) {
            ArrayList<Byte> tag = new ArrayList<Byte>();
            byte t = bytesToParse[i++];

            /*
             * Tag byte should be first 5 bits set, 0x1f = 00011111
             */
            if ((t & 0x1f) == 0x1f) {
                // Add first byte, then check for following bytes
                tag.add(t);

                // Tag byte should have high-bit set
                if (i >= bytesToParse.length) {
                    throw new IllegalArgumentException("Malformed TLV packet.2");
                }

                t = bytesToParse[i++];
                // Tag constructed
                while ((t & 0x80) == 0x80) {
                    tag.add(t);
                    if (i >= bytesToParse.length) {
                        throw new IllegalArgumentException(
                                "Malformed TLV packet.2");
                    }
                    t = bytesToParse[i++];
                }
            }

            // Get last byte
            tag.add(t);

            byte[] tlvtag = new byte[tag.size()];
            for (int k = 0; k < tlvtag.length; k++) {
                tlvtag[k] = tag.get(k);
            }

            if (i >= bytesToParse.length) {
                throw new IllegalArgumentException("Malformed TLV packet.3");
            }

            t = bytesToParse[i++];

            if ((t & 0x80) == 0x80) {
                if (Bond.DEBUG) {
                    Log.v(TAG, "Multiple Len Bytes");
                }

                int max = t & 0x7f;

                if (Bond.DEBUG) {
                    Log.v(TAG, "Total Len Bytes: " + max);
                }

                if (i + max >= bytesToParse.length) {
                    throw new IllegalArgumentException(
                            "Malformed TLV packet.4");
                }

                lenValue = 0;
                for (int j = 0; j < max; j++) {
                    lenValue *= 256;
                    lenValue += bytesToParse[i++] & 0xff;
                }

            } else {
                lenValue = t & 0xff;
            }

            // Parsed Length
            if ((i + lenValue) > bytesToParse.length) {
                throw new IllegalArgumentException("Malformed TLV packet.5");
            }

            // Parsed Value
            final byte[] value = new byte[lenValue];
            System.arraycopy(bytesToParse, i, value, 0, lenValue);

            if (Bond.DEBUG) {
                Log.v(TAG, "Parsed TLV TAG: "
                        + ByteArrayUtil.byteArrayToHexString(tlvtag));
                Log.v(TAG, "Parsed TLV Len: " + lenValue);
                Log.v(TAG, "Parsed TLV Value: "
                        + ByteArrayUtil.byteArrayToHexString(value));
            }

            TLV tlv = new TLV(tlvtag, value);
            tlvs.put(tlv.getTagString(), tlv);

            i += lenValue;
        }

        return tlvs;
    }

    /*******************************************************************
     * Factory helper methods for a few common TLV fields that we send to
     * reader.
     ********************************************************************/
    public static TLV getStreamBinaryOffsetTLV(int offset) {
        // The value is the offset in three bytes; the stream length below uses the same three-byte
        // width, and the timeout uses one byte.
        byte[] len = ByteArrayUtil.intToByteArray(offset,3);
        return new TLV(ByteArrayUtil.hexStringToByteArray(""), len);
    }

    public static TLV getStreamBinaryStreamLenghtTLV(int streamLen) {
        byte[] len = ByteArrayUtil.intToByteArray(streamLen,3);
        return new TLV(ByteArrayUtil.hexStringToByteArray(""), len);
    }

    public static TLV getStreamBinaryTimeoutTLV(int timeout) {
        byte[] len = ByteArrayUtil.intToByteArray(timeout,1);
        return new TLV(ByteArrayUtil.hexStringToByteArray(""), len);
    }

    /**
     * The value is x then y, two bytes each, four bytes in all under tag DFAC01.
     */
    public static TLV getDisplayMediaCoOrdinateTLV(int xOffset,int yOffset) {
        byte[] xoff = ByteArrayUtil.intToByteArray(xOffset,2);
        byte[] yoff = ByteArrayUtil.intToByteArray(yOffset,2);
        byte[] cor = ByteArrayUtil.combineBytes(xoff,yoff);
        return new TLV(ByteArrayUtil.hexStringToByteArray(DISPLAY_MEDIA_COORDINATES_TAG), cor);
    }

    public static TLV getTransactionSeqNoTLV(int sequenceNumber) {
        byte[] tag = new byte[] { (byte)0x9f, (byte)0x41 };
        byte[] value = ByteArrayUtil.intToByteArray(sequenceNumber);
        return new TLV(tag, value);
    }

    public static TLV getTransactionDateTLV() {
        byte[] tag = new byte[] { (byte)0x9a };
        // Date and time are taken from the clock at the moment each helper is called, so two
        // separate calls can straddle midnight.
        byte[] value = ByteArrayUtil.encodeDateToBcdValue(new Date());
        return new TLV(tag, value);
    }

    public static TLV getTransactionTimeTLV() {
        byte[] tag = new byte[] { (byte)0x9f, (byte)0x21 };
        byte[] value = ByteArrayUtil.encodeTimeToBcdValue(new Date());
        return new TLV(tag, value);
    }

    public static TLV getTransactionTypeTLV(int transactionType) {
        byte[] tag = new byte[] { (byte)0x9c };
        // The type is held in one byte.
        byte[] value = ByteArrayUtil.intToByteArray(transactionType, 1);
        return new TLV(tag, value);
    }

    public static TLV getTotalTransactionValueTLV(long totalValue) {
        byte[] tag = new byte[] { (byte)0x9f, (byte)0x02 };
        byte[] value = ByteArrayUtil.encodeAmountToBcdValue(totalValue);
        return new TLV(tag, value);
    }

    public static TLV getTotalTransactionValueOtherTLV(long otherProductValue) {
        byte[] tag = new byte[] { (byte)0x9f, (byte)0x03 };
        byte[] value = ByteArrayUtil.encodeAmountToBcdValue(otherProductValue);
        return new TLV(tag, value);
    }

    public static TLV getTransactionCurrencyTLV(int currencyCode) {
        byte[] tag = new byte[] { (byte)0x5f, (byte)0x2a };
        byte[] value = ByteArrayUtil.encodeBcdValue(currencyCode, 2);
        return new TLV(tag, value);
    }

    public static TLV getAppLabelTLV(String applabel) {
        byte[] tag = new byte[] { (byte)0x50 };
        // String.getBytes uses the platform default charset.
        byte[] value = applabel.getBytes();
        return new TLV(tag, value);
    }

    public static TLV getMaskedPANTLV(byte[] pan) {
        return new TLV(new byte[] {}, pan);
    }

    public static TLV getNumberFormatTLV() {
        return new TLV(ByteArrayUtil.hexStringToByteArray(NUMBER_FORMAT_TAG), new byte[] {});
    }

    public static TLV getSecurePromptIndexTLV(byte[] index) {
        return new TLV(ByteArrayUtil.hexStringToByteArray(SECURE_PROMPT_TAG), index);
    }

    private void parse(byte[] bytesToParse) {

        // Inputs under three bytes are rejected before any tag is read.
        if (bytesToParse.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        ArrayList<Byte> tagTmp = new ArrayList<Byte>();

        int i = 0;
        byte t;
        while (i < bytesToParse.length) {
            // The loop ends the tag at the first byte when its low five bits are not all set;
            // otherwise it ends at the first later byte whose high bit is clear. If every
            // remaining byte continues the tag, i reaches the end and the check below throws.
            t = bytesToParse[i++];
            tagTmp.add(t);

            /*
             * Tag byte should be first 5 bits set, 0x1f = 00011111
             */
            if ((i == 1 && (t & 0x1f) != 0x1f) ||
                    (i != 1 && (t & 0x80) != 0x80)) {

                break; // normal tag!
            }
        }

        tag = new byte[tagTmp.size()];
        for (int k = 0; k < tag.length; k++) {
            tag[k] = tagTmp.get(k);
        }

        // At least one byte must remain for the length.
        if (i >= bytesToParse.length) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        t = bytesToParse[i++];

        lenValue = 0;

        if ((t & 0x80) == 0x80) {
            int max = t & 0x7f;

            if (i + max >= bytesToParse.length) {
                throw new IllegalArgumentException("Malformed TLV packet.");
            }

            for (int j = 0; j < max; j++) {
                lenValue *= 256;
                lenValue += bytesToParse[i++] & 0xff;
            }

        } else {
            lenValue = t & 0xff;
        }

        // Parsed Length
        if ((i + lenValue) > bytesToParse.length) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        // Parsed Value
        value = new byte[lenValue];
        System.arraycopy(bytesToParse, i, value, 0, lenValue);
    }

    /**
     * This is the decoded value length, not the number of bytes used to encode the length.
     */
    public int getLenValue() {
        return lenValue;
    }

    public byte[] getTag() {
        return tag;
    }

    /**
     * Used as the key by parseTLVs and parseTLV, so lookups must use the same hex form
     * ByteArrayUtil.byteArrayToHexString produces.
     */
    public String getTagString() {
        return ByteArrayUtil.byteArrayToHexString(tag);
    }

    /**
     * For the raw-bytes constructor this is the caller's whole array, including any bytes after
     * the first item; for the tag/value constructor it is the built encoding.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public byte[] getValue() {
        return value;
    }

}
