/*
 * Checks how Miura reader frames are built and read. Each frame is NAD, PCB and LEN, then an APDU,
 * then an LRC byte. A command too long for one frame is split into chained frames, with PCB 01 on
 * every frame but the last. Start-transaction values go as BCD inside a TLV template. Replies are
 * split into data and status word. TLV parsing stays at the top level.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.paypal.retail.emv.BEREncodingUtils;
import com.paypal.retail.emv.tlv.TaggedValueCollection;
import com.paypal.retail.emv.tlv.TlvTag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;

public class ReaderPacketTest {
    /** Bond.TransactionType.REFUND_TRANSACTION */
    private static final int REFUND = 0x20;

    /**
     * Computes the LRC over the first length-1 bytes, which is every byte but the trailing LRC
     * itself, so the result can be compared with that last byte.
     */
    private static int lrc(byte[] frame) {
        return BEREncodingUtils.longitudinalRedundancyCheck(frame, 0, frame.length - 1);
    }

    @Test
    public void commandFrameCarriesTheApduAndAnLrcOverEveryByte() {
        byte[] frame = CommandPacket.COMMAND_CHECK_BATTERY_LEVEL.getCommand();
        // NAD 01, PCB 00, LEN 05, then CLA INS P1 P2 and Le 00 (a reply is expected), then the LRC.
        assertEquals("010005d062000000b6", BEREncodingUtils.hex(frame));
        assertEquals(frame[frame.length - 1] & 0xFF, lrc(frame));
    }

    @Test
    public void commandLongerThanAFrameIsChained() {
        byte[] imageName = new byte[250];
        Arrays.fill(imageName, (byte) 'a');
        List<CommandPacket> frames = CommandPacket.getConfigureImageCommand(1, imageName).getCommands();

        // 250 name bytes plus the 5-byte header exceed one frame, so the command is split in two.
        assertEquals(2, frames.size());
        byte[] first = frames.get(0).getCommand();
        byte[] last = frames.get(1).getCommand();
        assertEquals(0x01, first[1]);
        // The first frame's LEN is 254: the 5 APDU header bytes plus 249 name bytes. That leaves 1
        // name byte for the last frame, whose LEN is 1.
        assertEquals(254, first[2] & 0xFF);
        // CLA d2, INS 05, P1 01 (the 1 passed as the first argument), P2 00, and Lc fa, which is
        // 250: the whole name, not only the part in this frame.
        assertEquals("d2050100fa", BEREncodingUtils.hex(Arrays.copyOfRange(first, 3, 8)));
        assertEquals(0x00, last[1]);
        assertEquals(1, last[2]);
        assertEquals(first[first.length - 1] & 0xFF, lrc(first));
        assertEquals(last[last.length - 1] & 0xFF, lrc(last));
    }

    @Test
    public void startTransactionSendsAmountAndCurrencyAsBcdInTheCommandTemplate() {
        // Amount 1234, currency 826, type REFUND, not contactless.
        byte[] frame = CommandPacket.getStartTransactionCommand(1234, 826, 0, REFUND, false).getCommand();
        byte[] apdu = Arrays.copyOfRange(frame, 3, frame.length - 1);
        assertEquals("ded10000", BEREncodingUtils.hex(Arrays.copyOfRange(apdu, 0, 4)));
        // Lc counts the APDU minus its 4 header bytes, Lc itself and the trailing Le: apdu.length
        // - 6.
        assertEquals(apdu.length - 6, apdu[4] & 0xFF);
        assertEquals(0x00, apdu[apdu.length - 1]);
        assertEquals(0xE0, apdu[5] & 0xFF);

        // apdu[5] is the E0 template tag and apdu[6] its one-byte length, so the template's TLVs
        // run from index 7.
        TaggedValueCollection template = new TaggedValueCollection(Arrays.copyOfRange(apdu, 7, 7 + apdu[6]));
        // The amount is 12 BCD digits, "000000001234", and the currency 4 digits, "0826".
        assertEquals("000000001234", template.getTagValue(TlvTag.AmountAuthorized));
        assertEquals("0826", template.getTagValue(TlvTag.TransactionCurrencyCode));
        // The template starts with tag 9C, length 01, value 20: the transaction type REFUND.
        assertEquals("9c0120", BEREncodingUtils.hex(Arrays.copyOfRange(apdu, 7, 10)));
        byte[] contactless = CommandPacket.getStartTransactionCommand(1234, 826, 0, 0, true).getCommand();
        // Frame byte 4 is the INS, which is C1 for contactless instead of the D1 seen above.
        assertEquals(0xC1, contactless[4] & 0xFF);
    }

    @Test
    public void responsePacketSplitsReplyDataFromStatusWord() {
        // LEN 6 covers e102abcd plus the status word 9000. Data is the body minus its last two
        // bytes, and the trailing ff is the LRC.
        ResponsePacket reply = new ResponsePacket(BEREncodingUtils.hexToBytes("010006e102abcd9000ff"));
        assertEquals(0x9000, reply.getData().getSW());
        assertEquals("e102abcd", BEREncodingUtils.hex(reply.getData().getData()));

        // LEN 2 holds only the status word 9F41, so the data is empty rather than null.
        ResponsePacket cancelled = new ResponsePacket(BEREncodingUtils.hexToBytes("0100029f41ff"));
        assertEquals(0x9F, cancelled.getData().getSW1());
        assertEquals(0x41, cancelled.getData().getSW2());
        assertEquals(0, cancelled.getData().getData().length);

        // PCB 01 means more frames follow. getData stays null until the chain is complete, while
        // getDataBytes already gives this frame's 3 bytes.
        ResponsePacket chained = new ResponsePacket(BEREncodingUtils.hexToBytes("010103e102abff"));
        assertNull(chained.getData());
        assertEquals("e102ab", BEREncodingUtils.hex(chained.getDataBytes()));
    }

    /**
     * The key set must be exactly 5A and 9F02. Any tag read from inside 5A's 8-byte value would
     * add another key.
     */
    @Test
    public void replyDataReadsNoTagsInsideAPrimitiveValue() {
        // card data for online authorisation: the card number 4000 0200 0000 0000, whose bytes also
        // form TLVs, and the amount
        assertEquals(new HashSet<>(Arrays.asList("5A", "9F02")),
                TLV.parseTLVs(BEREncodingUtils.hexToBytes("5a0840000200000000009f0206000000002000")).keySet());
    }
}
