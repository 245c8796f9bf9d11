/*
 * Checks that PrinterTextFormatter.fitTextToMinimalLines lays a left and a right text onto
 * 30-character printed lines, each ending in a newline.
 */
package com.paypal.here.printing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrinterTextFormatterTest {

    @Test
    public void aLeftTextWithNoRightTextFillsThePrintedLine() {
        // "Sales by item" is 13 characters plus 17 spaces, padding it to the full 30.
        assertEquals("Sales by item                 \n",
                PrinterTextFormatter.fitTextToMinimalLines("Sales by item", "", true));
        assertEquals("Sales by payment type, monthly\n",
                PrinterTextFormatter.fitTextToMinimalLines("Sales by payment type, monthly", "", true));
    }

    @Test
    public void aRightTextTooWideForItsHalfGoesOnTheNextLine() {
        // The 17-character amount does not fit beside the label, so it is right-aligned on a
        // second line after 13 spaces.
        assertEquals("Net collected:\n             ($123,456,789.00)\n",
                PrinterTextFormatter.fitTextToMinimalLines("Net collected:", "($123,456,789.00)", true));
    }
}
