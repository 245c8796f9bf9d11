/*
 * Holds one seller's row of a sales report: a seller id, a count of sales and six money amounts.
 * Every amount getter divides the stored value by 100, so a stored 1250 reads as 12.5. A seller id
 * equal to the app's "others" report string is swapped for the localized unknown-seller text, both
 * when it is set and when it is read.
 */
package com.paypal.here.domain.merchant.reports.employeesales;

import android.content.Context;

import com.paypal.here.MyApp;
import com.paypal.here.R;

import java.math.BigDecimal;

/**
 * Sales info by seller DTO
 *
 */
public class SalesBySeller {
    private String _sellerID;
    private int _noOfSales;
    private BigDecimal _tax;
    private BigDecimal _tip;
    private BigDecimal _discount;
    private BigDecimal _sales;
    private BigDecimal _totalSales;
    private BigDecimal _totalCollected;

    /**
     * Divisor for every amount getter. Dividing by 100 always gives an exact result, so
     * BigDecimal.divide never throws here.
     */
    private static final int HUNDRED = 100;

    public String getSellerID() {
        // Repeats the swap from setSellerID for a field filled without that setter, and writes the
        // result back. A null id throws NullPointerException.
        Context context = MyApp.getAppContext();
        if (_sellerID.equals(context.getString(R.string.report_response_others))) {
            _sellerID = context.getString(R.string.salesreport_unknown);
        }
        return _sellerID;
    }

    public void setSellerID(final String sellerID) {
        Context context = MyApp.getAppContext();
        if (sellerID.equals(context.getString(R.string.report_response_others))) {
            _sellerID = context.getString(R.string.salesreport_unknown);

        } else {
            _sellerID = sellerID;
        }
    }

    public int getNoOfSales() {
        return _noOfSales;
    }

    public BigDecimal getTax() {
        // The amount fields have no setters. A field that was never filled makes its getter throw
        // NullPointerException.
        return _tax.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getTip() {
        return _tip.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getDiscount() {
        return _discount.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getSales() {
        return _sales.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getTotalSales() {
        return _totalSales.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getTotalCollected() {
        return _totalCollected.divide(new BigDecimal(HUNDRED));
    }
}
