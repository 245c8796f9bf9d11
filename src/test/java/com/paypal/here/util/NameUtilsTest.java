/*
 * Checks that formatCustomerNameForInvoiceTxn joins first and last names, family name first for
 * JP, with no extra space when a part is empty or null.
 */
package com.paypal.here.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NameUtilsTest {

    @Test
    public void familyNameComesFirstOnlyInJapan() {
        assertEquals("Yamada Taro", NameUtils.formatCustomerNameForInvoiceTxn("Taro", "Yamada", "JP"));
        assertEquals("Ann Lee", NameUtils.formatCustomerNameForInvoiceTxn("Ann", "Lee", "US"));
    }

    @Test
    public void missingPartsLeaveNoSpace() {
        assertEquals("Ann", NameUtils.formatCustomerNameForInvoiceTxn("Ann", "", "US"));
        assertEquals("Lee", NameUtils.formatCustomerNameForInvoiceTxn(null, "Lee", "JP"));
    }
}
