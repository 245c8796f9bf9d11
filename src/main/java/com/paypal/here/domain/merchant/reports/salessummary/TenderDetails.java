/*
 * A SalesSummary row for one tender type. It inherits every count and amount, along with their
 * divide-by-100 getters, and adds only the tender type string.
 */
package com.paypal.here.domain.merchant.reports.salessummary;

/**
 * Tender details info
 *
 */
public class TenderDetails extends SalesSummary {
    /**
     * Known tender type strings. setTenderType stores any string without comparing it to these.
     */
    public static final String SCAN = "SCAN";
    public static final String CONTACTLESS = "CONTACTLESS_CHIP";
    public static final String CASH = "CASH";
    public static final String CHECK = "CHECK";
    public static final String PAYPAL = "PAYPAL";
    public static final String CARD_SWIPED = "SWIPE";
    public static final String CARD_KEYED = "KEY";
    public static final String CHIP = "CHIP";

    private String _tenderType;

    public String getTenderType() {
        return _tenderType;
    }

    public void setTenderType(final String tenderType) {
        this._tenderType = tenderType;
    }
}
