package com.paypal.here.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic of the weekly sales report. A week starts on the first day of the week of the
 * device's locale, at midnight, and ends on its seventh day at 23:59:59.999.
 */
public final class MerchantReportUtil {

    private static final int DAYS_IN_WEEK = 7;

    private MerchantReportUtil() {
    }

    /**
     * The first day of the week that holds the given date, at midnight.
     */
    public static Date computeStartDateForWeeklyReport(Date reportDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(removeOffset(reportDate));
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
            calendar.add(Calendar.DATE, -1);
        }
        return calendar.getTime();
    }

    /**
     * The last moment of the week that starts on the given date.
     */
    public static Date computeEndDateForWeeklyReportFromReportStartDate(Date startDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(removeOffset(startDate));
        calendar.add(Calendar.DATE, DAYS_IN_WEEK);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * The last moment of the week in which the report was run.
     */
    public static Date computeEndDateForWeeklyReportFromReportRunDate(Date runDate) {
        return computeEndDateForWeeklyReportFromReportStartDate(computeStartDateForWeeklyReport(runDate));
    }

    /**
     * Drops the time of day, leaving midnight of the same day in the device's time zone.
     */
    public static Date removeOffset(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
