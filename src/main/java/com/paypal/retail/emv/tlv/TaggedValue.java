/*
 * Holds one BER-TLV data object: its raw tag number, the TlvTag it maps to, its value bytes and
 * the size of the whole encoded entry. It also turns the value into a typed Java object on demand.
 * Entries come either from parse, which reads tag, length and value from a buffer at an offset, or
 * from constructors that take a TlvTag directly. totalLength is what lets a caller step from one
 * entry to the next in a buffer. resolve picks a conversion by the tag's ValueEncodingFormat and
 * keeps most results in resolvedValue so later calls reuse them.
 */
package com.paypal.retail.emv.tlv;

import com.paypal.retail.emv.BEREncodingUtils;

import lombok.AccessLevel;
import lombok.Getter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

@Getter
public class TaggedValue {
    private int rawTagValue;
    private TlvTag tag;
    private byte[] value;
    /**
     * Bytes taken by tag, length and value together; for 9F 36 02 00 05 it is 2 + 1 + 2 = 5.
     */
    private int totalLength;
    /**
     * No getter is generated for this field; only resolve reads and sets it.
     */
    @Getter(AccessLevel.NONE)
    private Object resolvedValue;

    public TaggedValue(byte[] data, int offset) {
        parse(data, offset);
    }

    /**
     * Creates a secondary pointer to an elementary data object for a particular
     * interpretation. This is used when a given tag has potentially more than
     * one interpretation.
     *
     * @param tag   tag to attach the data object to
     * @param child secondary reference to an existing tagged object
     */
    public TaggedValue(TlvTag tag, TaggedValue child) {
        // The value array is shared with child, not copied, so both objects see the same bytes;
        // TaggedValueCollection.getBytes relies on this identity to write such a pair once.
        this.tag = tag;
        rawTagValue = child.rawTagValue;
        value = child.value;
        totalLength = child.totalLength;
    }

    public TaggedValue(TlvTag tag, byte[] value) {
        this.tag = tag;
        this.rawTagValue = tag.getNumber();
        this.value = value;
        // Tag and length are encoded into a scratch stream only to measure their size for
        // totalLength.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        BEREncodingUtils.writeTag(b, rawTagValue);
        BEREncodingUtils.writeLength(b, value.length);
        totalLength = b.size() + value.length;
    }

    private void parse(byte[] buffer, int offset) {
        // Fewer than 2 bytes from offset are rejected outright, since every entry needs at least
        // a tag byte and a length byte.
        if (buffer.length - offset < 2) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }
        int start = offset;
        rawTagValue = 0;
        BEREncodingUtils.EncodedTag encodedTag = BEREncodingUtils.readTag(buffer, offset);
        offset += encodedTag.length;
        rawTagValue = encodedTag.value;

        // Numbers with no enum constant become UnknownTag, and numbers shared by several constants
        // get the first declared one.
        tag = TlvTag.valueOf(rawTagValue);

        // The tag may use up the rest of the buffer, leaving no byte for the length.
        if (offset >= buffer.length) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        BEREncodingUtils.EncodedLength encodedLength = BEREncodingUtils.readLength(buffer, offset);
        offset += encodedLength.lengthOfEncoding;

        // Rejects a declared length that runs past the end of the buffer.
        if (offset + encodedLength.length > buffer.length) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        this.value = new byte[encodedLength.length];
        totalLength = offset - start + encodedLength.length;
        System.arraycopy(buffer, offset, this.value, 0, encodedLength.length);
    }

    public String getTagString() {
        return Integer.toHexString(rawTagValue);
    }

    public Object resolve() {
        // Binary1 and BinaryVariableLength results are returned without being stored, and a null
        // from the default case is not cached either, so those are recomputed on each call.
        if (resolvedValue != null) {
            return resolvedValue;
        }

        switch (tag.getValueFormat()) {
            case AlphaNumeric:
            case AlphaWithSpace:
            case Alpha:
                try {
                    resolvedValue = new String(value, "US-ASCII");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("The world has ended, US-ASCII is no longer supported.");
                }
                return resolvedValue;
            case Binary1:
                if (value.length < 1) {
                    throw new IllegalArgumentException("Malformed TLV packet.");
                }
                return value[0] & 0xFF;
            case Binary2: {
                if (value.length < 2) {
                    throw new IllegalArgumentException("Malformed TLV packet.");
                }
                // Big-endian: bytes 12 34 give 0x1234 = 4660.
                resolvedValue = ((value[0] & 0xff) << 8) + (value[1] & 0xff);
                return resolvedValue;
            }
            case BinaryVariableLength:
                // Returns the internal array itself, so changes made by the caller alter this
                // entry's value.
                return value;
            case CompressedNumeric:
                throw new RuntimeException();
            case Dol:
                resolvedValue = new DataObjectList(value);
                return resolvedValue;
            case Tlv:
                resolvedValue = new TaggedValueCollection(value);
                return resolvedValue;
            case Numeric:
                resolvedValue = BEREncodingUtils.hex(value);
                return resolvedValue;
            default:
                resolvedValue = null;
                return resolvedValue;
        }
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
     * here.
     */
    public <T> T resolveToType() {
        return (T) resolve();
    }
}
