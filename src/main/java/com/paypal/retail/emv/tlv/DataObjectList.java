package com.paypal.retail.emv.tlv;

import com.paypal.retail.emv.BEREncodingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A data object list (DOL): the card names the tags it wants and the length of each, and the
 * terminal answers with the values concatenated in that order. The list holds no values.
 */
public class DataObjectList {
    private final List<Entry> entries = new ArrayList<Entry>();

    /**
     * One requested object: the tag number as read, its known tag, and the length asked for.
     */
    private static class Entry {
        private int rawTagValue;
        private TlvTag tag;
        private int length;

        Entry(int rawTagValue, int length) {
            this.rawTagValue = rawTagValue;
            this.tag = TlvTag.valueOf(rawTagValue);
            this.length = length;
        }
    }

    /**
     * Parses tag and length pairs. For example 9F 02 06 5F 2A 02 asks for six bytes of amount and
     * two of currency code.
     *
     * @param data the raw DOL value
     */
    public DataObjectList(byte[] data) {
        int offset = 0;
        while (offset < data.length) {
            BEREncodingUtils.EncodedTag tag = BEREncodingUtils.readTag(data, offset);
            offset += tag.length;
            if (offset >= data.length) {
                throw new IllegalArgumentException("Malformed DOL.");
            }
            BEREncodingUtils.EncodedLength length = BEREncodingUtils.readLength(data, offset);
            offset += length.lengthOfEncoding;
            entries.add(new Entry(tag.value, length.length));
        }
    }

    public String toString() {
        StringBuilder b = new StringBuilder("DOL[");
        for (int i = 0; i < entries.size(); ++i) {
            Entry entry = entries.get(i);
            if (i > 0) {
                b.append(", ");
            }
            b.append(entry.tag == TlvTag.UnknownTag ? Integer.toHexString(entry.rawTagValue) : entry.tag.name())
                    .append(':').append(entry.length);
        }
        return b.append(']').toString();
    }
}
