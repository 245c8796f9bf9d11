package com.paypal.here.printing;

import java.io.ByteArrayOutputStream;

/**
 * Settings of a Star raster print job, turned into the commands that open and close the job: enter
 * raster mode and set speed, page length, margins and what the printer does at the end of a page
 * and of the document; at the end, eject the document and leave raster mode.
 */
public class RasterDocument {

    private static final byte ESC = 0x1b;

    public enum RasSpeed {
        Full(0), Medium(1), Low(2);

        final int value;

        RasSpeed(int value) {
            this.value = value;
        }
    }

    public enum RasPageEndMode {
        Default(0), None(1), FeedToCutter(2), FeedToTearbar(3), FullCut(8), FeedAndFullCut(9), PartialCut(12),
        FeedAndPartialCut(13), Eject(36), FeedAndEject(37);

        final int value;

        RasPageEndMode(int value) {
            this.value = value;
        }
    }

    public enum RasTopMargin {
        Default(0), Small(1), Standard(2);

        final int value;

        RasTopMargin(int value) {
            this.value = value;
        }
    }

    private final RasSpeed _speed;
    private final RasPageEndMode _pageEndMode;
    private final RasPageEndMode _documentEndMode;
    private final RasTopMargin _topMargin;
    private final int _pageLength;
    private final int _leftMargin;
    private final int _rightMargin;

    /**
     * A page length of 0 prints one continuous page as long as the image.
     */
    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode,
                          RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
        _speed = speed;
        _pageEndMode = pageEndMode;
        _documentEndMode = documentEndMode;
        _topMargin = topMargin;
        _pageLength = pageLength;
        _leftMargin = leftMargin;
        _rightMargin = rightMargin;
    }

    public byte[] BeginDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC * r A: enter raster mode.
        write(out, new byte[]{ESC, '*', 'r', 'A'});
        writeSetting(out, "Q", _speed.value);
        writeSetting(out, "P", _pageLength);
        writeSetting(out, "ml", _leftMargin);
        writeSetting(out, "mr", _rightMargin);
        writeSetting(out, "T", _topMargin.value);
        writeSetting(out, "F", _pageEndMode.value);
        writeSetting(out, "E", _documentEndMode.value);
        return out.toByteArray();
    }

    public byte[] EndDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC FF NUL ends the document (running the document end mode), ESC * r B leaves raster mode.
        write(out, new byte[]{ESC, 0x0c, 0x00});
        write(out, new byte[]{ESC, '*', 'r', 'B'});
        return out.toByteArray();
    }

    /**
     * ESC * r {name} {value as decimal digits} NUL
     */
    private static void writeSetting(ByteArrayOutputStream out, String name, int value) {
        write(out, new byte[]{ESC, '*', 'r'});
        write(out, name.getBytes());
        write(out, Integer.toString(value).getBytes());
        out.write(0x00);
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
