/*
 * One point of the sales summary chart: a start date, an end date and an amount of payments
 * collected.
 */
package com.paypal.here.domain.merchant.reports.salessummary;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Sales Summary Chart DTO
 *
 */
public class Chart {

    private Date _date;
    private Date _endDate;
    private BigDecimal _paymentsCollected;
    private static final int HUNDRED = 100;

    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(final Date endDate) {
        this._endDate = endDate;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(final Date date) {
        this._date = date;
    }

    public BigDecimal getPaymentsCollected() {
        return _paymentsCollected;
    }

    /**
     * Divides by 100 when the value is set, unlike the report getters that divide when read.
     * getPaymentsCollected therefore returns the stored value as it is: 2000 passed in is stored
     * and read as 20. A null argument throws NullPointerException.
     */
    public void setPaymentsCollected(final BigDecimal paymentsCollected) {
        this._paymentsCollected = paymentsCollected.divide(new BigDecimal(HUNDRED));
    }
}
