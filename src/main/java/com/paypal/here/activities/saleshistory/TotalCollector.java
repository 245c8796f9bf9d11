/*
 * Sums invoice amounts for the invoices that callers place in a shared map, adjusting by status:
 * refunded and partially refunded invoices add their refunded amount, while marked-as-refunded and
 * canceled invoices count as zero. It can also report whether every collected invoice has its full
 * details loaded.
 */
package com.paypal.here.activities.saleshistory;

import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.Invoice;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class TotalCollector {
    /**
     * Keyed by string; getInvoiceMap hands out this live map, which callers fill.
     */
    private Map<String, PPHInvoice> _invoiceMap = new HashMap<String, PPHInvoice>();

    public Map<String, PPHInvoice> getInvoiceMap() {
        return _invoiceMap;
    }

    /**
     * An empty map gives zero; every invoice needs a summary and a non-null status, since equals
     * is called on the status.
     */
    public BigDecimal getTotal() {
        BigDecimal total = BigDecimal.ZERO;

        for (PPHInvoice invoice : _invoiceMap.values()) {
            BigDecimal invoiceTotal = BigDecimalUtils.formatAsBigDecimal(invoice.getInvoiceSummary().getTotalAmount());
            Invoice.Status invoiceStatus = invoice.getStatus();
            if(invoiceStatus.equals(Invoice.Status.REFUNDED) || invoiceStatus.equals(Invoice.Status.PARTIAL_REFUNDED)) {
                // For example, a PARTIAL_REFUNDED invoice with a total of 50 and a refunded amount
                // of 10 adds 60.
                invoiceTotal = invoiceTotal.add(subtractRefundAmount(invoice));
            }

            if(invoiceStatus.equals(Invoice.Status.MARKED_AS_REFUNDED) || invoiceStatus.equals(Invoice.Status.CANCELED)) {
                // Subtracting the amount from itself makes the invoice contribute zero.
                invoiceTotal = invoiceTotal.subtract(invoiceTotal);
            }
            total = total.add(invoiceTotal);
        }

        return total;
    }

    private BigDecimal subtractRefundAmount(PPHInvoice invoice) {
        BigDecimal refundedAmount = invoice.getTotalRefundedAmount();
        // A missing refunded amount counts as zero.
        return refundedAmount != null ? invoice.getTotalRefundedAmount() : BigDecimal.ZERO;
    }

    /**
     * True for an empty map; the loop stops at the first invoice that is not fully loaded.
     */
    public boolean isAllDetailLoaded() {
        boolean isAllDataLoaded = true;
        for (PPHInvoice invoice : _invoiceMap.values()) {
            if(!invoice.isAllDataLoaded()){
                isAllDataLoaded = false;
                break;
            }
        }

        return isAllDataLoaded;
    }
}
