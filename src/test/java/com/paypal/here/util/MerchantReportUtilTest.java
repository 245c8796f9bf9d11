/*
 * Checks the weekly report range for a Wednesday run date: midnight on the Sunday before through
 * the last millisecond of the following Saturday. The default locale is set to US for each test
 * and restored afterwards.
 */
package com.paypal.here.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MerchantReportUtilTest {

    /**
     * Parses and formats in the default time zone, so the expected strings are local times.
     */
    private final SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private Locale _locale;

    @Before
    public void setUp() {
        _locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(_locale);
    }

    @Test
    public void weekRunsFromItsFirstDayToTheEndOfItsSeventh() throws Exception {
        Date wednesday = _format.parse("2015-03-11 14:20:00.000");

        Date start = MerchantReportUtil.computeStartDateForWeeklyReport(wednesday);
        assertEquals("2015-03-08 00:00:00.000", _format.format(start));
        assertEquals("2015-03-14 23:59:59.999",
                _format.format(MerchantReportUtil.computeEndDateForWeeklyReportFromReportStartDate(start)));
        assertEquals("2015-03-14 23:59:59.999",
                _format.format(MerchantReportUtil.computeEndDateForWeeklyReportFromReportRunDate(wednesday)));
        // A report run on the first day of the week covers that same week.
        assertEquals(start, MerchantReportUtil.computeStartDateForWeeklyReport(start));
    }
}
