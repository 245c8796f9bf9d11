/*
 * Checks that StarBitmap.toRasterLines packs an ARGB pixel array, given its width and height, into
 * one raster command per row.
 */
package com.paypal.here.printing;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;

import org.junit.Test;

public class StarBitmapTest {

    @Test
    public void darkOpaqueDotsPrintBlackLeftmostInTheHighBit() {
        int white = Color.WHITE;
        int black = Color.BLACK;
        int grey = 0xff808080;
        int clear = 0x00000000;
        int[] pixels = {
                black, white, grey, clear, white, white, white, white, 0xff202020, black,
                white, black, white, white, white, white, white, white, white, white,
        };

        byte[] lines = StarBitmap.toRasterLines(pixels, 10, 2);

        // Each row is 'b', 2, 0, then two bytes holding its 10 pixels, leftmost in the high bit.
        // In row one only positions 0, 8 and 9 are set (0x80, 0xc0), so grey and transparent print
        // white.
        assertArrayEquals(new byte[]{
                'b', 2, 0, (byte) 0x80, (byte) 0xc0,
                'b', 2, 0, 0x40, 0x00,
        }, lines);
    }
}
