/*
 * Writes a two-byte tag and a long-form length, reads both back, and checks that hex text of odd
 * length is refused.
 */
package com.paypal.retail.emv;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class BEREncodingUtilsTest {
    @Test
    public void multiByteTagAndLongLengthRoundTrip() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BEREncodingUtils.writeTag(out, 0x9F02);
        BEREncodingUtils.writeLength(out, 300);
        byte[] tlv = out.toByteArray();
        // 300 is 0x012C, which needs two bytes. The length is therefore 82 (long form, two bytes
        // follow) and then 01 2c.
        assertEquals("9f0282012c", BEREncodingUtils.hex(tlv));

        BEREncodingUtils.EncodedTag tag = BEREncodingUtils.readTag(tlv, 0);
        assertEquals(0x9F02, tag.value);
        assertEquals(2, tag.length);
        byte[] padded = new byte[tlv.length + 1];
        System.arraycopy(tlv, 0, padded, 0, tlv.length);
        // The length is read from the end of the tag, at offset 2.
        BEREncodingUtils.EncodedLength length = BEREncodingUtils.readLength(padded, tag.length);
        assertEquals(300, length.length);
        // The encoding is three bytes: 82, 01, 2c.
        assertEquals(3, length.lengthOfEncoding);
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddHexIsRefused() {
        BEREncodingUtils.hexToBytes("abc");
    }
}
