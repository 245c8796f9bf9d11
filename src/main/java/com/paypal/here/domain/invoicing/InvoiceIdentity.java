package com.paypal.here.domain.invoicing;

import com.paypal.android.base.util.StringUtils;

import java.util.regex.Pattern;

/**
 * The id, number and URL of an invoice. Invoices kept on the device carry a local numeric id until
 * the server creates them and hands back its own id.
 */
public class InvoiceIdentity {

    public final String invoiceId;
    public final String invoiceNumber;
    public final String invoiceUrl;

    public InvoiceIdentity(String invoiceId, String invoiceNumber, String invoiceUrl) {
        this.invoiceId = invoiceId;
        this.invoiceNumber = invoiceNumber;
        this.invoiceUrl = invoiceUrl;
    }

    public static class Tools {
        /**
         * Server ids are five groups of four upper-case letters or digits, such as
         * "AB12-CD34-EF56-GH78-IJ90"; local ids are plain numbers.
         */
        private static final Pattern SERVER_INVOICE_ID =
                Pattern.compile("^[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}$");

        public static boolean isCreatedOnServer(String invoiceId) {
            return StringUtils.isNotEmpty(invoiceId) && SERVER_INVOICE_ID.matcher(invoiceId).matches();
        }
    }
}
