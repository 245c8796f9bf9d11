package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * An ISO/IEC 7816-4 command APDU in short form: CLA INS P1 P2, then Lc and the data when there is
 * data, then Le when a reply of ne bytes is expected (ne 256 goes out as Le 00).
 */
public class CommandAPDU {

    private final byte[] apdu;

    /**
     * Takes an already encoded command as it is, for example one given as hex text.
     */
    public CommandAPDU(byte[] apdu) {
        if (apdu.length < 4) {
            throw new IllegalArgumentException("apdu must be at least 4 bytes long");
        }
        this.apdu = apdu.clone();
    }

    public CommandAPDU(int cla, int ins, int p1, int p2) {
        this(cla, ins, p1, p2, null, 0);
    }

    public CommandAPDU(int cla, int ins, int p1, int p2, int ne) {
        this(cla, ins, p1, p2, null, ne);
    }

    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data) {
        this(cla, ins, p1, p2, data, 0);
    }

    public CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        int nc = data == null ? 0 : data.length;
        if (nc > 255) {
            throw new IllegalArgumentException("data is too long for a short APDU: " + nc);
        }
        if (ne < 0 || ne > 256) {
            throw new IllegalArgumentException("ne must be between 0 and 256: " + ne);
        }
        apdu = new byte[4 + (nc > 0 ? 1 + nc : 0) + (ne > 0 ? 1 : 0)];
        apdu[0] = (byte) cla;
        apdu[1] = (byte) ins;
        apdu[2] = (byte) p1;
        apdu[3] = (byte) p2;
        int offset = 4;
        if (nc > 0) {
            apdu[offset++] = (byte) nc;
            System.arraycopy(data, 0, apdu, offset, nc);
            offset += nc;
        }
        if (ne > 0) {
            apdu[offset] = (byte) ne;
        }
    }

    public byte[] getBytes() {
        return apdu.clone();
    }
}
