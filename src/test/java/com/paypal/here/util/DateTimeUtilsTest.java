/*
 * Checks DateTimeUtils parsing and formatting under a fixed default time zone. One test reads a
 * GMT server timestamp and formats it in local time. Another checks that bad or null input gives
 * null. A third checks that sales history headings group times by day. Each test sets
 * America/Los_Angeles as the JVM default and restores the saved zone afterwards, since the default
 * is global and would carry over into other tests.
 */
package com.paypal.here.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateTimeUtilsTest {

    /**
     * The quoted Z is matched as plain text and carries no zone, so the zone comes from the call
     * or the default.
     */
    private static final String REFUND_KEY_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private TimeZone _zone;

    @Before
    public void setUp() {
        _zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(_zone);
    }

    @Test
    public void serverTimestampIsReadAsGmtAndKeyedInLocalTime() {
        Date refund = DateTimeUtils.parseStr(REFUND_KEY_PATTERN, "GMT", "2015-03-10T18:30:00Z");
        String key = DateTimeUtils.formatCustomDate(REFUND_KEY_PATTERN, refund);

        // 18:30 GMT formats as 11:30 local, seven hours earlier. Parsing that key with no zone
        // argument gives back the same instant.
        assertEquals("2015-03-10T11:30:00Z", key);
        assertEquals(refund, DateTimeUtils.parseStr(REFUND_KEY_PATTERN, key));
        // The explicit -0800 offset in the text decides the instant: 10:30:30 at -0800 is 18:30:30
        // GMT, 1426012230000 ms.
        assertEquals(1426012230000L, DateTimeUtils.parseStr("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "2015-03-10T10:30:30.000-0800").getTime());
    }

    @Test
    public void badOrMissingTextGivesNoDate() {
        assertNull(DateTimeUtils.parseStr(REFUND_KEY_PATTERN, "yesterday"));
        assertNull(DateTimeUtils.parseStr(REFUND_KEY_PATTERN, null));
        assertNull(DateTimeUtils.formatCustomDate(REFUND_KEY_PATTERN, null));
    }

    @Test
    public void salesOfOneDayShareTheirHeading() {
        Date morning = DateTimeUtils.parseStr(REFUND_KEY_PATTERN, "2015-03-10T08:00:00Z");
        Date evening = DateTimeUtils.parseStr(REFUND_KEY_PATTERN, "2015-03-10T22:00:00Z");
        Date nextDay = DateTimeUtils.parseStr(REFUND_KEY_PATTERN, "2015-03-11T08:00:00Z");

        // Morning and evening of one day share a heading and the next day differs, so the heading
        // depends on the day alone.
        String heading = DateTimeUtils.getFormattedSalesHistoryDateTime(morning, null, null);
        assertEquals(heading, DateTimeUtils.getFormattedSalesHistoryDateTime(evening, null, null));
        assertNotEquals(heading, DateTimeUtils.getFormattedSalesHistoryDateTime(nextDay, null, null));
    }
}
