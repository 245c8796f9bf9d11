/*
 * Checks that DecimalDigitsInputFilter, limited to 3 decimals, rejects a fourth decimal, a second
 * point and a letter, and lets other typing through.
 */
package com.paypal.here.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecimalDigitsInputFilterTest {

    private final DecimalDigitsInputFilter _filter = new DecimalDigitsInputFilter(3);

    /**
     * Offers text to the filter as if typed at position at in before. Following InputFilter, null
     * accepts it unchanged and an empty string rejects it.
     */
    private CharSequence type(String text, String before, int at) {
        return _filter.filter(text, 0, text.length(), new SpannedString(before), at, at);
    }

    @Test
    public void onlyTheAllowedDecimalsGetIn() {
        assertNull(type("5", "8.87", 4));
        assertNull(type(".", "8", 1));
        assertEquals("", type("5", "8.875", 5));
        assertEquals("", type(".", "8.8", 3));
        assertEquals("", type("a", "8", 1));
        // Typing in front of the point does not count against the decimals.
        assertNull(type("1", "8.875", 0));
    }

    @Test
    public void deletingAlwaysGoesThrough() {
        // An empty source replacing one character is a deletion, and it is accepted even though
        // the text holds four decimals.
        assertNull(_filter.filter("", 0, 0, new SpannedString("8.8755"), 5, 6));
    }
}
