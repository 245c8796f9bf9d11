/*
 * Maps EMV tag numbers to named constants, each carrying the ValueEncodingFormat that
 * TaggedValue.resolve uses to decode its value. A static map, filled once after all constants
 * exist, groups constants by number in declaration order. valueOf returns the first constant for a
 * number, which parsing uses as the primary interpretation. valuesOf returns every constant for
 * that number so parsing can add secondary interpretations. Numbers with no constant resolve to
 * UnknownTag.
 */
package com.paypal.retail.emv.tlv;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum TlvTag {

    AmountAuthorized(0x9F02, ValueEncodingFormat.Numeric),

    ApplicationFileLocator(0x94, ValueEncodingFormat.BinaryVariableLength),

    ApplicationIdentifier(0x4F, ValueEncodingFormat.BinaryVariableLength),

    ApplicationInterchangeProfile(0x82, ValueEncodingFormat.Binary2),

    ApplicationLabel(0x50, ValueEncodingFormat.AlphaWithSpace),

    ApplicationPriorityIndicator(0x87, ValueEncodingFormat.Binary1),

    ApplicationTemplate(0x61, ValueEncodingFormat.Tlv),

    ApplicationTransactionCounter(0x9F36, ValueEncodingFormat.Binary2),

    CardAuthenticationRelatedData(0x9F69, ValueEncodingFormat.Dol),

    CardCvmLimit(0x9F6B, ValueEncodingFormat.BinaryVariableLength),

    CardholderName(0x5F20, ValueEncodingFormat.AlphaWithSpace),

    CardholderNameExtended(0x9F0B, ValueEncodingFormat.AlphaWithSpace),

    CardTransactionQualifiers(0x9F6C, ValueEncodingFormat.Binary2),

    /**
     * Shares 0x84 with DfNameRaw; being declared first, it is what valueOf returns, so parsed 84
     * values resolve as ASCII by default.
     */
    DfNameAscii(0x84, ValueEncodingFormat.Alpha),

    DfNameRaw(0x84, ValueEncodingFormat.BinaryVariableLength),

    FciProprietaryTemplate(0xA5, ValueEncodingFormat.Tlv),

    FciProprietaryData(0xBF0C, ValueEncodingFormat.Tlv),

    IssuerCodeTableIndex(0x9F11, ValueEncodingFormat.Numeric),

    LanguagePreference(0x5F2D, ValueEncodingFormat.Alpha),

    MobileSupportIndicator(0x9F7E, ValueEncodingFormat.Binary1),

    MsdOffset(0x9F67, ValueEncodingFormat.BinaryVariableLength),

    ProcessingDataObjectList(0x9F38, ValueEncodingFormat.Dol),

    TerminalCountryCode(0x9F1A, ValueEncodingFormat.Numeric),

    TerminalTransactionQualifiers(0x9F66, ValueEncodingFormat.BinaryVariableLength),

    Track1(0x56, ValueEncodingFormat.Alpha),

    Track1Cvc3(0x9F60, ValueEncodingFormat.Binary2),

    Track1Cvc3Position(0x9F62, ValueEncodingFormat.BinaryVariableLength),

    Track1NumberOfATCDigits(0x9F64, ValueEncodingFormat.Binary1),

    Track1UnpredictableNumberAndAttackCounterPosition(0x9F63, ValueEncodingFormat.BinaryVariableLength),

    /**
     * Shares 0x9F6B with CardCvmLimit, which is declared earlier and so is the primary; Track2 is
     * reached only as a secondary reference or through getTag(TlvTag).
     */
    Track2(0x9F6B, ValueEncodingFormat.Numeric),

    Track2Cvc3(0x9F61, ValueEncodingFormat.Binary2),

    Track2Cvc3Position(0x9F65, ValueEncodingFormat.BinaryVariableLength),

    /**
     * Shares 0x9F67 with MsdOffset; likewise 0x9F66 below is shared with
     * TerminalTransactionQualifiers, and in both cases the earlier constant is the primary.
     */
    Track2NumberOfATCDigits(0x9F67, ValueEncodingFormat.Binary1),

    Track2UnpredictableNumberAndAttackCounterPosition(0x9F66, ValueEncodingFormat.BinaryVariableLength),

    TransactionCurrencyCode(0x5F2A, ValueEncodingFormat.Numeric),

    UnpredictableNumber(0x9F6A, ValueEncodingFormat.BinaryVariableLength),

    /**
     * Integer.MAX_VALUE is both its number and its lookup key, so getTag(int) cannot match it by a
     * parsed tag number.
     */
    UnknownTag(Integer.MAX_VALUE, ValueEncodingFormat.BinaryVariableLength),

    // PayPal Specific tags
    PayPalTapIdentifier(0xDF01, ValueEncodingFormat.AlphaNumeric);

    private int number;
    private ValueEncodingFormat valueFormat;
    /**
     * Filled in the static block rather than the constructor because an enum constructor may not
     * refer to the enum's non-constant static fields.
     */
    private static final Map<Integer, List<TlvTag>> lookup = new HashMap<Integer, List<TlvTag>>();

    /**
     * Creates a lookup map for convenient number -> tag lookups.
     */
    static {
        // EnumSet.allOf iterates in declaration order, which fixes the order of each list and thus
        // which constant valueOf returns.
        for (TlvTag tag : EnumSet.allOf(TlvTag.class)) {
            List<TlvTag> tags = lookup.get(tag.number);
            if (tags == null) {
                tags = new ArrayList<TlvTag>();
                lookup.put(tag.number, tags);
            }
            tags.add(tag);
        }
    }

    public int getNumber() {
        return number;
    }

    public ValueEncodingFormat getValueFormat() {
        return valueFormat;
    }

    TlvTag(int tagNumber, ValueEncodingFormat valueFormat) {
        this.number = tagNumber;
        this.valueFormat = valueFormat;
    }

    /**
     * Convenience method for retreiving the first tag defined for a number.
     *
     * @param n Number to lookup
     * @return A TlvTag value with the number, or UnknownTag if none matches
     */
    public static TlvTag valueOf(int n) {
        List<TlvTag> tags = lookup.get(n);
        return tags == null ? UnknownTag : tags.get(0);
    }

    /**
     * Returns all matching tag values for the specified integer.
     *
     * @param n tag identifier
     * @return the list of all matching tags.
     */
    public static List<TlvTag> valuesOf(int n) {
        // A known number yields the list stored in the map, not a copy; an unknown number gets a
        // fresh one-element list holding UnknownTag.
        List<TlvTag> tags = lookup.get(n);
        if (tags == null) {
            tags = new ArrayList<TlvTag>();
            tags.add(UnknownTag);
        }
        return tags;
    }
}
