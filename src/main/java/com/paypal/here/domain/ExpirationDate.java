/*
 * Holds a card expiry month and year, storing the month zero-based as Calendar expects and giving
 * it one-based through getMonth.
 */
package com.paypal.here.domain;

import com.paypal.android.base.commons.validation.Assert;

public class ExpirationDate {

    private static final int CALENDAR_ADDENDUM = 1;

    int _month;

    int _year;

    public ExpirationDate(int month, int year) {
        Assert.Argument.isNotNull("month", month);
        Assert.Argument.isValid("year", year, (year > 0));

        _month = month;
        _year = year;
    }

    public int getMonth() {
        // Example: a stored month of 0 gives 1 here and 0 from getMonthForCalendar.
        return _month + CALENDAR_ADDENDUM;
    }

    public int getMonthForCalendar() {
        return _month;
    }

    public int getYear() {
        return _year;
    }

}
