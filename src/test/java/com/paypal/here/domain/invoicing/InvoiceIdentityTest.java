/*
 * Checks that isCreatedOnServer accepts an uppercase, dash-separated id and rejects a negative
 * number string, the same id in lowercase, the empty string and null.
 */
package com.paypal.here.domain.invoicing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InvoiceIdentityTest {

    @Test
    public void onlyServerIdsCountAsCreatedOnServer() {
        assertTrue(InvoiceIdentity.Tools.isCreatedOnServer("AB12-CD34-EF56-GH78-IJ90"));
        assertFalse(InvoiceIdentity.Tools.isCreatedOnServer("-1572093371"));
        assertFalse(InvoiceIdentity.Tools.isCreatedOnServer("ab12-cd34-ef56-gh78-ij90"));
        assertFalse(InvoiceIdentity.Tools.isCreatedOnServer(""));
        assertFalse(InvoiceIdentity.Tools.isCreatedOnServer(null));
    }
}
