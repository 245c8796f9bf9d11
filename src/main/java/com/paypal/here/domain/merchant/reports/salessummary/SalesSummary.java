/*
 * One row of the sales summary report: start and end dates, counts of transactions, sales and
 * refunds, and nine money amounts. The class has getters only, so its fields are filled from
 * outside. Every money getter divides its stored value by 100: a stored 15075 in fees reads as
 * 150.75. Counts and dates come back as stored. A money getter throws NullPointerException when
 * its field was never filled.
 */
package com.paypal.here.domain.merchant.reports.salessummary;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Sales Summary DTO
 *
 */
public class SalesSummary {
    /**
     * Protected, unlike the other fields, so subclasses such as TenderDetails can read it
     * directly.
     */
    protected Date _endDate;
    private Date _date;
    private int _noOfTransactions;
    private int _noOfSales;
    private BigDecimal _tax;
    private BigDecimal _tips;
    private BigDecimal _discount;
    private BigDecimal _sales;
    private BigDecimal _totalSales;
    private BigDecimal _totalCollected;
    private BigDecimal _fees;
    private int _noOfRefunds;
    private BigDecimal _refunds;
    private BigDecimal _netCollected;
    /**
     * Shared divisor for all nine money getters. The quotient always terminates, so the divide
     * calls need no rounding mode.
     */
    private static final int HUNDRED = 100;

    public Date getEndDate() {
        return _endDate;
    }

    public Date getDate() {
        return _date;
    }

    public int getNoOfSales() {
        return _noOfSales;
    }

    public BigDecimal getTax() {
        return _tax.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getTips() {
        return _tips.divide(new BigDecimal(HUNDRED));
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

    public BigDecimal getFees() {
        return _fees.divide(new BigDecimal(HUNDRED));
    }

    public int getNoOfRefunds() {
        return _noOfRefunds;
    }

    public BigDecimal getRefunds() {
        return _refunds.divide(new BigDecimal(HUNDRED));
    }

    public BigDecimal getNetCollected() {
        return _netCollected.divide(new BigDecimal(HUNDRED));
    }

    public int getNoOfTransactions() {
        return _noOfTransactions;
    }

}
