/*
 * Holds one reader message as a template byte, a short- or long-form length, and a payload of
 * TLVs, and converts between that wire form and TLV objects. Incoming bytes go through the static
 * parse, which decodes the length, copies the payload into dataBytes and passes it to TLV to build
 * both a tag-keyed map and an ordered list. Outgoing messages are built with the template
 * constructor plus addTLV, or from a ready payload, and getBytes encodes them back.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

class TerminalMessageTemplate {

    static final String TAG = "TerminalMessageTemplate Class";
    byte template;

    private byte[] dataBytes;
    private byte[] bytes;
    HashMap<String, ArrayList<TLV>> parsedTLVs;
    Hashtable<String, TLV> dataHash;
    ArrayList<TLV> data;
    int lenValue;

    /**
     * Used only for null input, so template is -1 and every other field stays null or 0.
     */
    private TerminalMessageTemplate() {
        template = -1;
    }

    public TerminalMessageTemplate(byte[] bytes) {
        this.bytes = bytes;
    }

    public TerminalMessageTemplate(byte template) {
        this.template = template;
        data = new ArrayList<>();
    }

    public TerminalMessageTemplate(byte template, byte[] dataBytes) {
        this.template = template;
        this.dataBytes = dataBytes;
    }

    /**
     * Returns an empty instance for null rather than throwing. Other input is decoded at once, and
     * a bad length throws IllegalArgumentException.
     */
    public static TerminalMessageTemplate parse(byte[] bytes) {
        TerminalMessageTemplate tmt;
        if (bytes == null) {
            tmt = new TerminalMessageTemplate();
        } else {
            tmt = new TerminalMessageTemplate(bytes);
            tmt.parse();
        }
        return tmt;
    }

    private void parse() {
        template = bytes[0];
        int lenValue = 0;
        int fromIndex = 2;
        // Long form: the low 7 bits give the number of following length bytes
        if ((bytes[1] & 0x80) == 0x80) {
            if (Bond.DEBUG)
                Log.v(TAG, "Multiple Len Bytes");
            int totalLenBytes = (bytes[1] & 0x7F);
            if (Bond.DEBUG)
                Log.v(TAG, "Total Len Bytes: " + totalLenBytes);
            // At least one byte must follow the length bytes, so the packet is rejected before the
            // loop reads past the array.
            if (totalLenBytes + 2 >= bytes.length) {
                throw new IllegalArgumentException(
                        "Incorrecrt TLV packet.");
            }
            for (int j = 0; j < totalLenBytes; j++, fromIndex++) {
                // Big-endian accumulation: 0x82 0x01 0x2C gives 1*256+44 = 300 and leaves
                // fromIndex at 4.
                lenValue = lenValue * 256 + (bytes[fromIndex] & 0xFF);
            }
        } else {
            // Short form: the byte is the length itself, so 0x05 means five payload bytes starting
            // at index 2.
            lenValue = bytes[1] & 0xFF;
        }

        if (Bond.DEBUG)
            Log.v(TAG, "TerminalMessageTemplate len: " + lenValue);

        if (lenValue != bytes.length - 2)
        {
        }
        // The declared length may be shorter than what follows but never longer. Bytes past it are
        // not copied.
        if (lenValue < 0 || lenValue > bytes.length - fromIndex) {
            throw new IllegalArgumentException(
                    "Incorrecrt TLV packet.");
        }
        this.lenValue = lenValue;
        dataBytes = new byte[lenValue];
        // Parse failures are only logged and leave parsedTLVs (or data) null, so getParsedTLVs
        // parses again on demand. data holds the template's own TLVs, in order.
        try {

            System.arraycopy(bytes, fromIndex, dataBytes, 0, lenValue);
            parseData();
            data = TLV.getTLVs(dataBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseData() {
        parsedTLVs = TLV.parseTLVs(dataBytes);
    }

    /**
     * Rebuilds the whole message on each call and also overwrites the bytes field with it. The
     * payload comes from dataBytes if set, otherwise from the TLVs in data.
     */
    public byte[] getBytes() {
        dataBytes = getDataBytes();

        byte[] len = new byte[1];
        byte[] lenBytes = ByteArrayUtil.intToByteArray(dataBytes.length);
        int fromIndex = 0;
        // Lengths over 127 need a length-of-length prefix byte
        if (lenBytes.length > 1) {

            // Long form: the first byte is 0x80 plus the count of length bytes, so two length
            // bytes give 0x82.
            len = new byte[1 + lenBytes.length];

            len[0] = (byte) (128 + lenBytes.length);
            ++fromIndex;
        } else if (dataBytes.length > 127) {
            // A lone length byte above 127 would read as long form, so 0x81 is put before it; a
            // 200-byte payload with a one-byte length encodes as 0x81 0xC8.
            len = new byte[2];
            len[0] = (byte) (0x81);

            ++fromIndex;
        }

        for (int j = 0; j < lenBytes.length; j++, fromIndex++) {
            len[fromIndex] = lenBytes[j];
        }

        // Layout is the template byte, then the length bytes, then the payload.
        bytes = new byte[dataBytes.length + len.length + 1];
        bytes[0] = template;

        System.arraycopy(len, 0, bytes, 1, len.length);
        System.arraycopy(dataBytes, 0, bytes, 1 + len.length, dataBytes.length);

        return bytes;
    }

    public ArrayList<TLV> getData() {
        if (data == null)
            parseData();
        return data;
    }

    public void setData(ArrayList<TLV> data) {
        this.data = data;
    }

    public HashMap<String, ArrayList<TLV>> getParsedTLVs() {
        if (parsedTLVs == null)
            parseData();
        return parsedTLVs;
    }

    public int getLen() {
        return lenValue;
    }

    public byte getTemplate() {
        return template;
    }

    public void setTemplate(byte template) {
        this.template = template;
    }

    public String getTemplateString() {
        byte[] temp = {template};
        return ByteArrayUtil.byteArrayToHexString(temp);
    }

    /**
     * Filled from data only when still null. After that the same payload is returned, so TLVs
     * added later do not appear in it.
     */
    public byte[] getDataBytes() {
        if (dataBytes == null)
            dataBytes = getTLVBytes();
        return dataBytes;
    }

    /**
     * Concatenates each TLV's own encoding in list order. With no data it yields an empty array.
     */
    private byte[] getTLVBytes() {
        ArrayList<Byte> temp = new ArrayList<Byte>();
        for (TLV tlv : data != null ? data : new ArrayList<TLV>()) {
            byte[] bytes = tlv.getBytes();
            for (byte b : bytes) {
                temp.add(b);
            }
        }
        byte[] retArray = new byte[temp.size()];
        for (int i = 0; i < retArray.length; i++) {

            retArray[i] = temp.get(i);
        }
        return retArray;
    }

    /**
     * Creates the list on first use, so instances from the other constructors can also collect
     * TLVs.
     */
    void addTLV(TLV tlv) {
        if (data == null)
            data = new ArrayList<TLV>();
        data.add(tlv);
    }

}
