package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * A response APDU: the reply data followed by the two status bytes SW1 SW2 (90 00 for success).
 */
public class ResponseAPDU {

    private final byte[] apdu;

    public ResponseAPDU(byte[] apdu) {
        if (apdu.length < 2) {
            throw new IllegalArgumentException("apdu must be at least 2 bytes long");
        }
        this.apdu = apdu.clone();
    }

    /**
     * The reply without its status bytes; empty when only the status came back.
     */
    public byte[] getData() {
        byte[] data = new byte[apdu.length - 2];
        System.arraycopy(apdu, 0, data, 0, data.length);
        return data;
    }

    public int getSW1() {
        return apdu[apdu.length - 2] & 0xFF;
    }

    public int getSW2() {
        return apdu[apdu.length - 1] & 0xFF;
    }

    /**
     * Both status bytes as one number, for example 0x9000.
     */
    public int getSW() {
        return (getSW1() << 8) | getSW2();
    }
}
