/*
 * Checks string helpers: prefix matching, hex encoding of bytes and picking a fallback value.
 */
package com.paypal.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void prefixMatchesOnlyWhatTheValueStartsWith() {
        assertTrue(StringUtils.isPrefixFor("jo", "john@shop.example"));
        // Every string starts with the empty prefix; a null on either side gives false.
        assertTrue(StringUtils.isPrefixFor("", "john@shop.example"));
        assertFalse(StringUtils.isPrefixFor("john@shop.example", "jo"));
        assertFalse(StringUtils.isPrefixFor("jo", null));
        assertFalse(StringUtils.isPrefixFor(null, "john"));
    }

    @Test
    public void hexKeepsLeadingZerosAndSignBits() {
        // Each byte becomes exactly two lowercase digits: 0x0A gives 0a, and the negative bytes
        // 0xFF and 0x80 give ff and 80 with no sign extension.
        assertEquals("000aff7f80", StringUtils.hex(new byte[] {0x00, 0x0A, (byte) 0xFF, 0x7F, (byte) 0x80}));
        assertEquals("", StringUtils.hex(new byte[0]));
        assertNull(StringUtils.hex(null));
    }

    @Test
    public void defaultsReplaceOnlyEmptyOrInvalidValues() {
        assertEquals("market://x", StringUtils.defaultIfEmpty(null, "market://x"));
        assertEquals("market://x", StringUtils.defaultIfEmpty("", "market://x"));
        assertEquals("http://y", StringUtils.defaultIfEmpty("http://y", "market://x"));
        // The flag, not the value, decides here: the value comes back when the flag is true, and
        // a@b falls back to the default only because the flag is false.
        assertEquals("a@b.example", StringUtils.defaultIfNotValid(true, "a@b.example", ""));
        assertEquals("", StringUtils.defaultIfNotValid(false, "a@b", ""));
    }
}
