/*
 * Holds one response frame: NAD, PCB and LEN header bytes, LEN data bytes, then an LRC byte. One
 * constructor parses a raw frame and the other builds the frame from its fields. Both wrap the
 * data in a ResponseAPDU only when bit 0 of PCB is clear. The LRC is kept exactly as given.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

public class ResponsePacket {

    private byte nad;
    private byte pcb;
    private byte len;
    private byte[] dataBytes;
    private ResponseAPDU data;
    private byte lrc;
    private byte[] responsePacketBytes;

    public ResponsePacket(byte[] cmd) {
        responsePacketBytes = cmd;
        parse();
    }

    public ResponsePacket(byte nad, byte pcb, byte len, byte[] dataBytes, byte lrc) {
        this.nad = nad;
        this.pcb = pcb;
        this.len = len;
        // Masking reads LEN as unsigned, so 0x80 means 128 data bytes rather than -128.
        int tlen = len & 0xff;
        this.dataBytes = new byte[tlen];

        // Three header bytes plus the data plus the LRC: with LEN 0x02 the frame is six bytes and
        // the LRC sits at index 5.
        responsePacketBytes = new byte[tlen + 4];
        int i = 0;
        responsePacketBytes[i++] = nad;
        responsePacketBytes[i++] = pcb;
        responsePacketBytes[i++] = len;
        System.arraycopy(dataBytes,0,responsePacketBytes,3,tlen);
        System.arraycopy(dataBytes,0,this.dataBytes,0,tlen);

        // With PCB bit 0 set, data stays null and getData returns null, so callers must check
        // before using it.
        if ((pcb&0x01) != 0x01){
            data = new ResponseAPDU(this.dataBytes);
        }

        this.lrc = lrc;

        responsePacketBytes[tlen+3] = lrc;
    }

    private void parse() {
        if (responsePacketBytes.length < 5) {
            throw new IllegalArgumentException("apdu must be at least 2 bytes long");
        }

        int i = 0;
        nad = responsePacketBytes[i++];
        pcb = responsePacketBytes[i++];
        len = responsePacketBytes[i++];
        int tlen = len & 0xff;
        dataBytes = new byte[tlen];
        // The data is read from offset 3, so a frame shorter than 3 + LEN bytes makes
        // System.arraycopy throw.
        System.arraycopy(responsePacketBytes, i, dataBytes, 0, tlen);
        if ((pcb&0x01) != 0x01){
            data = new ResponseAPDU(this.dataBytes);
        }

        // The LRC is taken from the last byte whatever LEN says, so any bytes between the data and
        // the end are ignored.
        lrc = responsePacketBytes[responsePacketBytes.length -1];
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public ResponseAPDU getData() {
        return data;
    }

    public byte getLen() {
        return len;
    }

    public byte getLrc() {
        return lrc;
    }

    public byte getNad() {
        return nad;
    }

    public byte getPcb() {
        return pcb;
    }

    public byte[] getCommand() {
        return responsePacketBytes;
    }

}
