/*
 * Keeps an ordered list of TaggedValue entries and converts between that list and a flat BER-TLV
 * byte buffer. parse walks the buffer entry by entry using each entry's totalLength. For tag
 * numbers that TlvTag maps to several constants, it also adds extra entries sharing the same
 * value. getTag and the value helpers search the list front to back and return the first hit,
 * while getBytes writes the list back out and leaves out those extra entries. ApduResponse extends
 * this class for a response template's content.
 */
package com.paypal.retail.emv.tlv;

import com.paypal.retail.emv.BEREncodingUtils;

import lombok.Getter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Getter
public class TaggedValueCollection {
    protected List<TaggedValue> tlvs;

    public TaggedValueCollection() {
        this.tlvs = new ArrayList<TaggedValue>();
    }

    public TaggedValueCollection(byte[] buffer) {
        parse(buffer);
    }

    public void add(TaggedValue tv) {
        tlvs.add(tv);
    }

    public void add(TlvTag tag, byte[] raw) {
        tlvs.add(new TaggedValue(tag, raw));
    }

    public void parse(byte[] buffer) {
        tlvs = new ArrayList<TaggedValue>();
        // A buffer under 3 bytes, empty included, is rejected after the list has already been
        // reset to empty.
        if (buffer.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }
        int offset = 0;
        // A malformed entry makes the TaggedValue constructor throw, which stops the loop with the
        // entries read so far left in the list.
        while (offset < buffer.length) {
            TaggedValue val = new TaggedValue(buffer, offset);

            // Some tags including 84 have more than one tag associated with it.
            // Generate a secondary reference to the object.
            List<TlvTag> multiTags = TlvTag.valuesOf(val.getTag().getNumber());
            // For 0x84, TlvTag.valueOf gives DfNameAscii, so a DfNameRaw entry is added here,
            // ahead of the DfNameAscii one added below.
            for (int i = 0; i < multiTags.size(); ++i) {
                if (multiTags.get(i) != val.getTag()) {
                    tlvs.add(new TaggedValue(multiTags.get(i), val));
                }
            }

            // Advance past this entry's tag, length and value bytes to the start of the next
            // entry.
            offset += val.getTotalLength();
            tlvs.add(val);
        }
    }

    /**
     * Compares the enum number, not the raw tag, so entries parsed as UnknownTag (number
     * Integer.MAX_VALUE) are never found by their real number. With duplicates the first in list
     * order wins; for 0x84 that is the DfNameRaw reference.
     */
    public TaggedValue getTag(int tagValue) {
        if (tlvs != null) {
            for (int i = 0; i < tlvs.size(); ++i) {
                if (tlvs.get(i).getTag().getNumber() == tagValue) {
                    return tlvs.get(i);
                }
            }
        }
        return null;
    }

    public TaggedValue getTag(TlvTag tag) {
        if (tlvs != null) {
            for (int i = 0; i < tlvs.size(); ++i) {
                // Enum identity, so DfNameRaw and DfNameAscii are told apart even though both
                // carry 0x84.
                if (tlvs.get(i).getTag() == tag) {
                    return tlvs.get(i);
                }
            }
        }
        return null;
    }

    /**
     * A convenience method for getting the resolved (usable) value of the speicifed tag. If the tag is not found,
     * a null will be returned.
     */
    public Object getTagValue(TlvTag tag) {
        TaggedValue tlv = getTag(tag);
        // Only the first match is resolved; a missing tag gives null rather than an exception.
        return tlv == null ? null : tlv.resolve();
    }

    public <T> T getTypedValue(TlvTag tag) {
        TaggedValue td = getTag(tag);
        return td == null ? null : td.resolveToType();
    }


    public String toString() {
        if (tlvs == null) {
            return "Empty TLV Collection";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tlvs.size(); ++i) {
            TaggedValue val = tlvs.get(i);
            TlvTag t = val.getTag();

            // The else branch is reached only for an entry built with a null tag, since parse
            // always assigns one.
            if (t != null) {
                b.append(t.name()).append(" (0x").append(val.getTagString()).append(") = ");
                Object resolved = val.resolve();
                if (resolved == null) {
                    b.append("<null>");
                } else if (resolved instanceof byte[]) {
                    b.append(BEREncodingUtils.hex((byte[]) resolved));
                } else {
                    b.append(resolved.toString());
                }
            } else {
                b.append("Unknown tag (").append(val.getTagString()).append(')');
                b.append(" = ").append(BEREncodingUtils.hex(val.getValue()));
            }
            b.append('\n');
        }
        return b.toString();
    }

    public byte[] getBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every entry in tlvs is written, in list order, using its raw tag number, except the
        // secondary references that parse puts before an entry: they share its tag and its value.
        for (int i = 0; i < tlvs.size(); ++i) {
            TaggedValue t = tlvs.get(i);
            byte[] value = t.getValue();
            // For a parsed 84 entry the list holds DfNameRaw then DfNameAscii; DfNameRaw is
            // skipped here and DfNameAscii writes the 84 bytes.
            if (i + 1 < tlvs.size() && tlvs.get(i + 1).getValue() == value
                    && tlvs.get(i + 1).getRawTagValue() == t.getRawTagValue()) {
                continue;
            }

            BEREncodingUtils.writeTag(out, t.getRawTagValue());
            // A null value is written as length 0 with no content bytes.
            BEREncodingUtils.writeLength(out, value != null ? value.length : 0);
            if (value != null) {
                out.write(value);
            }
        }
        return out.toByteArray();
    }
}
