package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Holds the one Bluetooth link to the reader that Bond uses.
 */
final class Common {

    private static BluetoothService sBluetoothService;

    private Common() {
    }

    /**
     * The first call creates the link with its listener. Later calls return the same link and
     * ignore their argument.
     */
    static synchronized BluetoothService getBluetoothService(BluetoothServiceListenerImpl listener) {
        if (sBluetoothService == null) {
            sBluetoothService = new BluetoothService(listener);
        }
        return sBluetoothService;
    }
}
