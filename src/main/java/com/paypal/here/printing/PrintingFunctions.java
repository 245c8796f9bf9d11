/*
 * Sends raw command bytes to a Star printer through StarIOPort. Each printing method opens a port
 * with getPort, sleeps half a second, writes its bytes, sleeps three seconds, and then releases
 * the port in a finally block, so the port is released even when a write throws. openRegister
 * writes a single byte. PrintBitmap places a StarBitmap's raster data between a RasterDocument's
 * begin and end commands. PrintText gathers its escape sequences into one list with AddRange and
 * writes them ahead of the caller's text. The three methods handle a StarIOPortException in three
 * different ways: openRegister logs it, PrintBitmap throws it to the caller, and PrintText shows a
 * dialog.
 */
package com.paypal.here.printing;

import android.content.Context;
import android.graphics.Bitmap;

import com.paypal.android.base.Logging;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;

/**
 * This class shows different printing options that are available
 * with the printers in this library
 */
public class PrintingFunctions {

    /**
     * Tag passed to every Logging.e call in this class.
     */
    private static final String LOG_TAG = "PrintingFunctions";

    /**
     * Passed as the third argument to every StarIOPort.getPort call here.
     */
    private static final int STARIO_MAGIC = 10000;
    /**
     * Sleep lengths in milliseconds: 500 before writing and 3000 before the port is released.
     */
    private static final int SLEEP_HALF_SECOND = 500;
    private static final int SLEEP_THREE_SECONDS = 3000;


    public enum NarrowWide
    {
        _2_6,
        _3_9,
        _4_12,

        _2_5,
        _3_8,
        _4_10,

        _2_4,
        _3_6,
        _4_8
    }

    public enum NarrowWideV2
    {
        _2_5,
        _4_10,
        _6_15,

        _2_4,
        _4_8,
        _6_12,

        _2_6,
        _3_9,
        _4_12
    }

    public enum Min_Mod_Size
    {
        _2_dots,
        _3_dots,
        _4_dots
    }


    public enum Model
    {
        Model1,
        Model2
    }

    public enum CorrectionLevelOption
    {
        Low, //--  Least amount of correction
        Middle,
        Q,
        High //-- Highest Amount of Correction on QR
    }

    public enum BarCodeOption
    {
        No_Added_Characters_With_Line_Feed,
        Adds_Characters_With_Line_Feed,
        No_Added_Characters_Without_Line_Feed,
        Adds_Characters_Without_Line_Feed
    }

    /**
     * Appends the array's elements in order. Sequences of different lengths can then build up in
     * one boxed list before PrintText unboxes it. A null array throws when its length is read.
     */
    public static void AddRange(ArrayList<Byte> list, Byte[] AddToAddress)
    {
        for (int i = 0; i < AddToAddress.length; i++)
            list.add(AddToAddress[i]);
    }

    /**
     * can be used to open a printer's register
     */
    public static void openRegister(Context context, String portName, String portSettings) {

        // Starts as null so the finally block releases a port only when getPort returned one.
        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, STARIO_MAGIC, context);
            // Short pause before sending data
            try {
                Thread.sleep(SLEEP_HALF_SECOND);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, e.getMessage());
            }

            // The whole drawer command is this single byte, written in one call.
            byte[] openCashDrawerCommand = {0x07};
            port.writePort(openCashDrawerCommand, 0, openCashDrawerCommand.length);

            // Pause before releasing the port
            try {
                // The three-second wait comes before release, so the write has time to reach the
                // printer while the port is still open.
                Thread.sleep(SLEEP_THREE_SECONDS);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, e.getMessage());
            }

        } catch (StarIOPortException e) {
            // A failure to open or write is logged and not rethrown, so the caller gets no sign
            // that the drawer stayed shut.
            Logging.e(LOG_TAG, e.getMessage());
        } finally {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * can be used to print a bitmap
     */
    public static void PrintBitmap(Context context, String portName,
                                   String portSettings, Bitmap printBMP, int Alpha)
            throws StarIOPortException {

        //returns an initiated raster document
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);

        //Wraps the bitmap for raster printing
        StarBitmap starbitmap = new StarBitmap(printBMP, false, Alpha);

        // Port failures are not caught here; they reach the caller through the throws clause,
        // after the finally block has released any port that was opened.
        StarIOPort port = null;
        try {
            //A StarIOPort object that represents a printer that you want to use
            port = StarIOPort.getPort(portName, portSettings, STARIO_MAGIC, context);

            // Short pause before sending data
            try {
                Thread.sleep(SLEEP_HALF_SECOND);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, e.getMessage());
            }

            //Document begin, image raster data and document end are sent to the printer
            byte[] command = rasterDoc.BeginDocumentCommandData();
            // The order is fixed: the begin-document command, then the image raster data, then the
            // end-document command with the feed-and-full-cut settings chosen above.
            port.writePort(command, 0, command.length);

            command = starbitmap.getImageRasterDataForPrinting();
            port.writePort(command, 0, command.length);

            command = rasterDoc.EndDocumentCommandData();
            port.writePort(command, 0, command.length);

            // Pause before releasing the port
            try {
                Thread.sleep(SLEEP_THREE_SECONDS);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, e.getMessage());
            }
        } finally {
            // used to close the port that was opened
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    public enum Alignment {Left, Center, Right}

    public enum CutType {FULL_CUT, PARTIAL_CUT, FULL_CUT_FEED, PARTIAL_CUT_FEED}

    public enum Limit {USE_LIMITS, USE_FIXED}

    /**
     * Print text with the given options on the reciept printer of the
     * respective model. All parameters must be set.
     */
    public static void PrintText(Context context,
                                 String portName,
                                 String portSettings,
                                 boolean isA,
                                 boolean isUnderLine,
                                 boolean isItalic,
                                 boolean isBold,
                                 boolean isUpsideDown,
                                 boolean isCondensed,
                                 int expand_height,
                                 int expand_width,
                                 byte size,
                                 Alignment alignment,
                                 byte[] print_data) {

        // All the control bytes are collected here before the port is opened, so the printer gets
        // them in one write.
        ArrayList<Byte> byteList = new ArrayList<Byte>();

        // The reset goes first, so every setting that follows starts from the printer's reset
        // state.
        Byte[] Reset = {0x1b, 0x40};
        AddRange(byteList, Reset);

        Byte[] esc_seq_1 = {0x1b, 0x2f, 0x00};
        // Each on/off option of this three-byte form keeps its first two bytes and sets the third
        // to 0x31 when the flag is true or to 0x30 when it is false.
        if (isA)
            esc_seq_1[2] = 0x31;
        else
            esc_seq_1[2] = 0x30;
            AddRange(byteList, esc_seq_1);

            Byte[] esc_seq_2 = {0x1b, 0x2d, 0x00};
        if (isUnderLine)
            esc_seq_2[2] = 0x31;
        else
            esc_seq_2[2] = 0x30;
            AddRange(byteList, esc_seq_2);

            Byte[] esc_seq_3 = {0x1b, 0x00};
        // Italic and bold use two-byte sequences, where the flag picks the second byte instead of
        // a parameter byte.
        if (isItalic)
            esc_seq_3[1] = 0x34;
        else
            esc_seq_3[1] = 0x35;
            AddRange(byteList, esc_seq_3);

            Byte[] esc_seq_4 = {0x1b, 0x00};
        if (isBold)
            esc_seq_4[1] = 0x45;
        else
            esc_seq_4[1] = 0x46;
            AddRange(byteList, esc_seq_4);

            Byte[] esc_seq_5 = {0x1b, 0x5f, 0x00};
        if (isUpsideDown)
            esc_seq_5[2] = 0x31;
        else
            esc_seq_5[2] = 0x30;
            AddRange(byteList, esc_seq_5);

        // Condensed mode is one byte with no escape prefix: 0x0f when set, 0x12 when not.
        if (isCondensed)
            byteList.add((byte) 0x0f);
        else
            byteList.add((byte) 0x12);

            Byte[] esc_seq_6 = {};
        esc_seq_6[2] = (byte) (expand_height + '0');
        esc_seq_6[3] = (byte) (expand_width + '0');
        AddRange(byteList, esc_seq_6);

            Byte[] esc_seq_7 = {0x1b, 0x6c, 0x00};
        // The size byte is copied into the sequence as given, with no range check.
        esc_seq_7[2] = size;
        AddRange(byteList, esc_seq_7);

            Byte[] esc_seq_8 = {};
        switch (alignment) {
            case Left:
                esc_seq_8[3] = 0x30;
                break;
            case Center:
                esc_seq_8[3] = 0x31;
                break;
            case Right:
                esc_seq_8[3] = 0x32;
                break;
            default:
                break;
        }
        AddRange(byteList, esc_seq_8);

        // Unboxes the collected bytes into the primitive array that writePort needs.
        byte[] esc_seqs = new byte[byteList.size()];
        for (int i = 0; i < esc_seqs.length; i++)
            esc_seqs[i] = byteList.get(i);

        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, STARIO_MAGIC, context);
            // Short pause before sending data
            try {
                Thread.sleep(SLEEP_HALF_SECOND);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, e.getMessage());
            }
            // The escape sequences are written before print_data so that their settings apply to
            // the text.
            port.writePort(esc_seqs, 0, esc_seqs.length);
            port.writePort(print_data, 0, print_data.length);


            // A single line feed ends the printed text.
            byte lf[] = new byte[1];
            lf[0] = 0x0A;
            port.writePort(lf, 0, 1);

            // Pause before releasing the port
            try {
                Thread.sleep(SLEEP_THREE_SECONDS);
            } catch (InterruptedException e) {
                Logging.e(LOG_TAG, e.getMessage());
            }
        } catch (StarIOPortException e) {
            // A connection or write failure is shown to the user in a dialog built on the given
            // context, not logged or rethrown.
            PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(context);
            builder.setNegativeButton("", null);
            builder.setTitle("Failure");
            builder.setMessage("Failed to connect to printer");
            builder.show();
        } finally {
            // Runs after the dialog path as well, so an opened port is still released.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Logging.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }



}
