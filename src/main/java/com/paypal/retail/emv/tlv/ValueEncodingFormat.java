package com.paypal.retail.emv.tlv;

/**
 * How the value of a {@link TlvTag} is encoded, which decides what {@link TaggedValue#resolve()}
 * turns it into.
 */
public enum ValueEncodingFormat {
    /** ASCII letters and digits. */
    AlphaNumeric,
    /** ASCII letters, digits and spaces. */
    AlphaWithSpace,
    /** ASCII letters. */
    Alpha,
    /** One unsigned byte. */
    Binary1,
    /** Two bytes, big-endian. */
    Binary2,
    /** Raw bytes of any length. */
    BinaryVariableLength,
    /** BCD digits padded on the right with F. */
    CompressedNumeric,
    /** A data object list: tags and lengths without values. */
    Dol,
    /** Nested TLV data. */
    Tlv,
    /** BCD digits. */
    Numeric
}
