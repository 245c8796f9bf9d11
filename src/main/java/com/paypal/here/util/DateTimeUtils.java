package com.paypal.here.util;

import android.content.Context;

import com.paypal.android.base.Logging;
import com.paypal.android.base.domain.Country;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting and parsing. Custom patterns are applied in the device's time zone unless a zone
 * is given, so a date formatted and parsed back with the same pattern keeps its value.
 */
public final class DateTimeUtils {

    private static final String LOG_TAG = DateTimeUtils.class.getSimpleName();

    private DateTimeUtils() {
    }

    /**
     * Returns null for a null date.
     */
    public static String formatCustomDate(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses in the device's time zone. Returns null when the text is null or does not match.
     */
    public static Date parseStr(String pattern, String text) {
        return parseStr(pattern, TimeZone.getDefault().getID(), text);
    }

    /**
     * Parses text written in the given zone, for example "GMT" for server timestamps.
     */
    public static Date parseStr(String pattern, String timeZone, String text) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            Logging.e(LOG_TAG, "Cannot parse " + text + " as " + pattern);
            return null;
        }
    }

    public static String formatShortDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String formatMediumDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String formatMediumDateTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date);
    }

    public static String formatMediumDateShortTime(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * The day heading of the sales history, such as "Tuesday, December 15, 2026", in the language
     * of the merchant's country. All sales of one day share the same heading.
     */
    public static String getFormattedSalesHistoryDateTime(Date date, Country country, Context context) {
        Locale locale = country != null ? country.getLocale() : Locale.getDefault();
        return DateFormat.getDateInstance(DateFormat.FULL, locale).format(date);
    }
}
