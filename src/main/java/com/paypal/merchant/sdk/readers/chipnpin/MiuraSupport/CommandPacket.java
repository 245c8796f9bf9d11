package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import com.paypal.retail.emv.BEREncodingUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A command framed for the reader link: NAD PCB LEN, the command APDU, then an LRC byte that is the
 * XOR of every byte before it. A command longer than one frame is sent as a chain of frames; all
 * but the last have bit 0 of the PCB set, the same chaining that {@link Bond#parseResponse}
 * undoes for replies.
 */
public class CommandPacket {

    private static final byte NAD_TERMINAL = 0x01;
    private static final byte PCB_LAST_FRAME = 0x00;
    private static final byte PCB_CHAINED_FRAME = 0x01;
    private static final int MAX_FRAME_DATA = 254;
    private static final int EXPECT_REPLY = 256;

    private static final int CLA_SYSTEM = 0xD0;
    private static final int CLA_DISPLAY = 0xD2;
    private static final int CLA_TRANSACTION = 0xDE;

    private static final int TEMPLATE_COMMAND_DATA = 0xE0;

    private static final int TAG_AMOUNT_AUTHORISED = 0x9F02;
    private static final int TAG_TRANSACTION_CURRENCY_CODE = 0x5F2A;
    private static final int TAG_TRANSACTION_DATE = 0x9A;
    private static final int TAG_TRANSACTION_TIME = 0x9F21;
    private static final int TAG_TRANSACTION_TYPE = 0x9C;
    private static final int TAG_TRANSACTION_SEQUENCE_COUNTER = 0x9F41;
    private static final int TAG_APPLICATION_IDENTIFIER = 0x9F06;
    private static final int TAG_MEDIA_COORDINATES = 0xDFAC01;
    private static final int TAG_MEDIA_TEXT = 0xDFAC02;
    private static final int TAG_MEDIA_IMAGE = 0xDFAC03;
    private static final int TAG_NUMERIC_PROMPT = 0xDFA206;
    private static final int TAG_STREAM_OFFSET = 0xDFA301;
    private static final int TAG_STREAM_SIZE = 0xDFA302;
    private static final int TAG_STREAM_TIMEOUT = 0xDFA303;
    private static final int NUMERIC_PROMPT_TIP = 0x01;

    public static final CommandPacket COMMAND_GET_CONFIG = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x00, 0x00, 0x00, EXPECT_REPLY));
    public static final CommandPacket COMMAND_GET_EMV_CONFIG = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x01, 0x00, 0x00, EXPECT_REPLY));
    public static final CommandPacket COMMAND_GET_DEVICE_INFO = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x03, 0x00, 0x00, EXPECT_REPLY));
    public static final CommandPacket COMMAND_REGISTER_FOR_CARD_EVENTS = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x60, 0x01, 0x00));
    public static final CommandPacket COMMAND_DEREGISTER_FOR_CARD_EVENTS = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x60, 0x00, 0x00));
    public static final CommandPacket COMMAND_REGISTER_FOR_KEYBOARD_EVENTS = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x61, 0x01, 0x00));
    public static final CommandPacket COMMAND_DEREGISTER_FOR_KEYBOARD_EVENTS = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x61, 0x00, 0x00));
    public static final CommandPacket COMMAND_CHECK_BATTERY_LEVEL = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0x62, 0x00, 0x00, EXPECT_REPLY));
    public static final CommandPacket COMMAND_CHECK_P2PE = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0xEE, 0x00, 0x00, EXPECT_REPLY));
    public static final CommandPacket COMMAND_INIT_P2PE = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0xEE, 0x01, 0x00));
    public static final CommandPacket COMMAND_IMPORT_P2PE_KEYS = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0xEE, 0x02, 0x00));
    public static final CommandPacket COMMAND_ABORT_TRANSACTION = new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0xFF, 0x00, 0x00));

    private final byte nad;
    private final byte pcb;
    private final byte[] data;

    public CommandPacket(CommandAPDU command) {
        this(NAD_TERMINAL, PCB_LAST_FRAME, command);
    }

    public CommandPacket(byte nad, byte pcb, CommandAPDU command) {
        this(nad, pcb, command.getBytes());
    }

    private CommandPacket(byte nad, byte pcb, byte[] data) {
        this.nad = nad;
        this.pcb = pcb;
        this.data = data;
    }

    /**
     * The frames to write, in order. A command that fits one frame is its own only frame.
     */
    public List<CommandPacket> getCommands() {
        List<CommandPacket> frames = new ArrayList<CommandPacket>();
        if (data.length <= MAX_FRAME_DATA) {
            frames.add(this);
            return frames;
        }
        for (int offset = 0; offset < data.length; offset += MAX_FRAME_DATA) {
            int length = Math.min(MAX_FRAME_DATA, data.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            boolean last = offset + length >= data.length;
            frames.add(new CommandPacket(nad, last ? pcb : (byte) (pcb | PCB_CHAINED_FRAME), chunk));
        }
        return frames;
    }

    /**
     * The bytes on the wire: every frame of this command one after the other.
     */
    public byte[] getCommand() {
        if (data.length > MAX_FRAME_DATA) {
            byte[] all = new byte[0];
            for (CommandPacket frame : getCommands()) {
                all = ByteArrayUtil.combineBytes(all, frame.getCommand());
            }
            return all;
        }
        byte[] frame = new byte[data.length + 4];
        frame[0] = nad;
        frame[1] = pcb;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        frame[frame.length - 1] = (byte) BEREncodingUtils.longitudinalRedundancyCheck(frame, 0, frame.length - 1);
        return frame;
    }

    /**
     * Shows text on the reader's screen; with system icons the reader keeps its status line.
     */
    public static CommandPacket getDisplayTextCommand(byte[] text, boolean withSystemIcons) {
        return new CommandPacket(new CommandAPDU(CLA_DISPLAY, 0x01, withSystemIcons ? 0x01 : 0x00, 0x00, text));
    }

    /**
     * Shows one of the images stored on the reader, named as configured.
     */
    public static CommandPacket getDisplayImageCommand(byte[] imageName) {
        return new CommandPacket(new CommandAPDU(CLA_DISPLAY, 0x03, 0x00, 0x00, imageName));
    }

    /**
     * Shows a text and a stored image together, each at its own position on the screen.
     */
    public static CommandPacket getDisplayMediaCommand(byte[] text, byte[] imageName, int textX, int textY, int imageX, int imageY) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeTlv(content, TAG_MEDIA_TEXT, text);
        writeTlv(content, TAG_MEDIA_COORDINATES, coordinates(textX, textY));
        writeTlv(content, TAG_MEDIA_IMAGE, imageName);
        writeTlv(content, TAG_MEDIA_COORDINATES, coordinates(imageX, imageY));
        return new CommandPacket(new CommandAPDU(CLA_DISPLAY, 0x02, 0x00, 0x00, commandData(content)));
    }

    /**
     * Stores the image sent before under the given name as the reader's screen at that index.
     */
    public static CommandPacket getConfigureImageCommand(int screenIndex, byte[] imageName) {
        return new CommandPacket(new CommandAPDU(CLA_DISPLAY, 0x05, screenIndex, 0x00, imageName));
    }

    /**
     * Asks the reader to take the numeric entry of a tip on its keypad.
     */
    public static CommandPacket getNumericTipDataCommand() {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeTlv(content, TAG_NUMERIC_PROMPT, ByteArrayUtil.intToByteArray(NUMERIC_PROMPT_TIP, 1));
        return new CommandPacket(new CommandAPDU(CLA_DISPLAY, 0x04, 0x00, 0x00, commandData(content), EXPECT_REPLY));
    }

    /**
     * Announces a chunk of the selected file. The raw chunk follows this command on the link;
     * lastChunk is 1 for the chunk that ends the file.
     */
    public static CommandPacket getStreamBinaryCommand(int lastChunk, int verify, int offset, int size, int timeout) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeTlv(content, TAG_STREAM_OFFSET, ByteArrayUtil.intToByteArray(offset, 3));
        writeTlv(content, TAG_STREAM_SIZE, ByteArrayUtil.intToByteArray(size, 3));
        writeTlv(content, TAG_STREAM_TIMEOUT, ByteArrayUtil.intToByteArray(timeout, 2));
        return new CommandPacket(new CommandAPDU(CLA_SYSTEM, 0xD5, lastChunk == 1 ? 0x80 : 0x00, verify, commandData(content)));
    }

    /**
     * Starts a sale (type 0x00) or refund (0x20) for the amount in minor units; contactless-only
     * transactions wait for a tap instead of an insert.
     */
    public static CommandPacket getStartTransactionCommand(long amount, int currencyCode, int sequenceNumber, int transactionType, boolean isContactlessOnly) {
        Date now = new Date();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeTlv(content, TAG_TRANSACTION_TYPE, ByteArrayUtil.intToByteArray(transactionType, 1));
        writeTlv(content, TAG_AMOUNT_AUTHORISED, ByteArrayUtil.encodeAmountToBcdValue(amount));
        writeTlv(content, TAG_TRANSACTION_CURRENCY_CODE, ByteArrayUtil.encodeBcdValue(currencyCode, 2));
        writeTlv(content, TAG_TRANSACTION_DATE, ByteArrayUtil.encodeDateToBcdValue(now));
        writeTlv(content, TAG_TRANSACTION_TIME, ByteArrayUtil.encodeTimeToBcdValue(now));
        writeTlv(content, TAG_TRANSACTION_SEQUENCE_COUNTER, ByteArrayUtil.intToByteArray(sequenceNumber, 4));
        return new CommandPacket(new CommandAPDU(CLA_TRANSACTION, isContactlessOnly ? 0xC1 : 0xD1, 0x00, 0x00, commandData(content), EXPECT_REPLY));
    }

    /**
     * Continues the transaction with the issuer's answer, given as TLV data (8A 02 30 30 approves).
     */
    public static CommandPacket getContinueAuthTransactionCommand(byte[] onlineResponse) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(onlineResponse, 0, onlineResponse.length);
        return new CommandPacket(new CommandAPDU(CLA_TRANSACTION, 0xD2, 0x00, 0x00, commandData(content), EXPECT_REPLY));
    }

    /**
     * Continues the transaction with the payment application the customer chose.
     */
    public static CommandPacket getContinueAuthTransactionCommand(PaymentApplication paymentApplication) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeTlv(content, TAG_APPLICATION_IDENTIFIER, ByteArrayUtil.hexStringToByteArray(paymentApplication.getAid()));
        return new CommandPacket(new CommandAPDU(CLA_TRANSACTION, 0xD2, 0x00, 0x00, commandData(content), EXPECT_REPLY));
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        BEREncodingUtils.writeTag(out, tag);
        BEREncodingUtils.writeLength(out, value.length);
        out.write(value, 0, value.length);
    }

    /**
     * Wraps the TLVs of a command in its E0 command data template.
     */
    private static byte[] commandData(ByteArrayOutputStream content) {
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        writeTlv(template, TEMPLATE_COMMAND_DATA, content.toByteArray());
        return template.toByteArray();
    }

    /**
     * A screen position as two-byte x and y.
     */
    private static byte[] coordinates(int x, int y) {
        return ByteArrayUtil.combineBytes(ByteArrayUtil.intToByteArray(x, 2), ByteArrayUtil.intToByteArray(y, 2));
    }
}
