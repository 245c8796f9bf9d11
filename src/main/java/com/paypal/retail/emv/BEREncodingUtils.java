package com.paypal.retail.emv;

import java.io.ByteArrayOutputStream;

/**
 * Utility class for encoding and decoding Tag, Length, Value (TLV) encoded data blobs.
 */
public final class BEREncodingUtils {
    /**
     * value holds the tag bytes big-endian. length is the number of bytes they took.
     */
    public static class EncodedTag {
        public int value;
        public int length;
    }

    public static class EncodedLength {
        public int length;
        public int lengthOfEncoding;
    }

    /**
     * Parses Tag Field from TLV stream
     *
     * @param tlvStream the stream containing the TLV section
     * @param offset offset into the stream where the tag begins
     *
     * @return tag value for field
     */
    public static EncodedTag readTag(byte[] tlvStream, int offset) {
        // If offset is at or past the end, the result is value 0 and length 1.
        EncodedTag tag = new EncodedTag();
        // Initialize the length as minimum one
        int tagByte;
        tag.length = 1;
        // Scan from offset to end of the stream:
        for (int i = offset; i < tlvStream.length; i++) {
            // handle possibility of multi-byte tag
            tagByte = ((int) tlvStream[i]) & 0xff;
            tag.value = (tag.value << 8) + tagByte;
            // A first byte whose low five bits are all ones starts a multi-byte tag. Each later
            // byte with bit 8 set continues it. For example, 9F 02 gives value 0x9F02 and length
            // 2.
            if ((i == offset && (tagByte
                    & 0x1F) != 0x1F) || (i != offset
                    && (tagByte & 0x80) == 0)) {
                break;
            }
            tag.length++;
        }
        return tag;
    }

    /**
     * Writes a tag to a byte array stream
     *
     * @param tlvStream the stream where the tag should be written
     * @param tagValue the actual value of the tag
     */
    public static void writeTag(ByteArrayOutputStream tlvStream, int tagValue) {
        // Reverses the byte order of tagValue so the loop below writes the most significant byte
        // first.
        int tagCpy = 0;

        // For 0x9F02, tagCpy becomes 0x0209, then 9F and 02 are written in that order. A tag value
        // of 0 or below writes nothing.
        while (tagValue > 0) {
            tagCpy = (tagCpy << 8) + (tagValue & 0xff);
            tagValue = (tagValue >> 8);
        }

        while (tagCpy > 0) {
            tlvStream.write((byte) (tagCpy & 0xff));
            tagCpy = (tagCpy >> 8);
        }
    }

    /**
     * Parses Length Field from TLV stream
     *
     * @param tlvStream the stream containing the TLV section
     * @param offsetInTlvStream current position in tlv stream
     *
     * @return the value for the content length
     */
    public static EncodedLength readLength(byte[] tlvStream, int offsetInTlvStream) {
        // length is the decoded content length. lengthOfEncoding is the number of bytes the length
        // field used.
        EncodedLength encodedLength = new EncodedLength();
        // Initialize the encoding length as minimum one
        encodedLength.lengthOfEncoding = 1;
        int currentByte;
        // Read current byte and increase the offset in TLV stream for access
        // byte on other aspects.
        currentByte = ((int) tlvStream[offsetInTlvStream++]) & 0xff;

        // Check if the current byte is BER-TLV long form. If yes then multiple
        // byte length have been encoded.
        if ((currentByte & 0x80) == 0x80) {
            // This is long form encoding, so create dummy integer number
            // for accumulating the length value and use offset form BER-TLV
            int numberOfLengthBytes = currentByte & 0x7f;
            // The declared length bytes must fit before the end of the array, otherwise the packet
            // is rejected.
            if ((offsetInTlvStream + numberOfLengthBytes) >= tlvStream.length) {
                throw new IllegalArgumentException("Malformed TLV packet.");
            }

            // For long form encoding the length of length field is also
            // updated
            encodedLength.lengthOfEncoding += numberOfLengthBytes;

            // Build the entire length for long form encoding
            for (int i = 0; i < numberOfLengthBytes; i++) {
                // Big-endian accumulation. For example, 82 01 2C gives length 300 and
                // lengthOfEncoding 3, and 81 90 gives 144 and 2.
                encodedLength.length =
                        (encodedLength.length << 8) + (tlvStream[offsetInTlvStream++] & 0xff);
            }
        } else {
            // This is short form encoding and just the length of content is
            // encoded in this field
            encodedLength.length = currentByte;
        }

        return encodedLength;
    }

    /**
     * Writes a length value into a TLV stream.
     *
     * @param tlvStream the stream on which the value should be written
     * @param contentLength the length of the contents following this field according to the EMV Specification
     */
    public static void writeLength(ByteArrayOutputStream tlvStream, int contentLength) {
        // Accepts lengths up to 65535. 127 fits in one byte, 200 becomes 81 C8, and 300 becomes 82
        // 01 2C.
        if (contentLength > 65535) {
            throw new IllegalArgumentException("Length too long for TLV format.");
        } else if (contentLength <= 0x7F) {
            tlvStream.write(contentLength);
        } else if (contentLength > 0xFF) {
            tlvStream.write(0x82);
            tlvStream.write((contentLength >> 8) & 0xFF);
            tlvStream.write(contentLength & 0xFF);
        } else {
            tlvStream.write(0x81);
            tlvStream.write(contentLength);
        }
    }

    /**
     * Used when generating validation byte for POS.
     *
     * @param data raw data to generate Longitudinal Redundancy Code
     *
     * @return longitudinal redundancy code
     */
    public static int longitudinalRedundancyCheck(byte[] data) {
        return longitudinalRedundancyCheck(data, 0, data.length);
    }

    /**
     * Used when generating validation byte for POS.
     *
     * @param data raw data to generate Longitudinal Redundancy Code
     * @param start the starting position of substring
     * @param end the ending position of substring
     *
     * @return longitudinal redundancy code
     */
    public static int longitudinalRedundancyCheck(byte[] data, int start, int end) {
        // XOR of every byte from start up to end, exclusive. end is clamped to the array length.
        // For example, 02 and 03 give 01, and an empty range gives 0.
        int lrc = 0;

        for (int i = start; i < data.length && i < end; i++) {
            lrc = lrc ^ (data[i] & 0xFF);
        }
        return lrc;
    }

    /**
     * Static hex method to convert a bytearray to it's hex representation
     *
     * @param bytes the bytes to encode to hex
     *
     * @return a hex encoded string
     */
    public static String hex(byte[] bytes) {
        StringBuffer hexStringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps the leading zero.
            // For example, 0x0A becomes "10a" and then "0a". The output is lowercase.
            hexStringBuffer.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
        }

        return hexStringBuffer.toString();
    }

    /**
     * Decodes a hex string to bytes
     *
     * @param bytes the hex string to decode
     *
     * @return a byte array containing the decoded bytes
     */
    public static byte[] hexToBytes(String bytes) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        hexToBytes(byteStream, bytes);
        return byteStream.toByteArray();
    }

    /**
     * Decodes a hex string and writes the bytes to a byte stream
     *
     * @param byteStream the stream on which the decoded bytes should be placed
     * @param bytes the hex string to decode
     */
    public static void hexToBytes(ByteArrayOutputStream byteStream, String bytes) {
        int len = bytes.length();

        // Each byte needs two characters. An empty string yields no bytes.
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Hex string must be a multiple of 2");
        }

        for (int i = 0; i < len; i += 2) {
            // The high nibble comes first. For example, "1f" gives 1*16 + 15 = 31.
            byteStream.write((byte) ((Character.digit(bytes.charAt(i), 16) << 4) + Character.digit(
                    bytes.charAt(i+1), 16)));
        }
    }
}
