package com.paypal.here.commons;

/**
 * Device families used to differentiate amongst the card readers.
 */
public enum ConnectedDeviceFamily {

    /** For the phones that can connect to M003 */
    M003,

    /** For the phones that can connect to M010 */
    M010,

    /** For the phones that connect through the audio jack */
    AUDIO,

    /**
     * The only constant not tied to a named reader or connection.
     */
    UNKNOWN,

}
