package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Passes what happens on the Bluetooth link to Bond: connection changes and each reply packet.
 */
class BluetoothServiceListenerImpl {

    private final Bond mBond;

    BluetoothServiceListenerImpl(Bond bond) {
        mBond = bond;
    }

    void connecting(String address) {
        mBond.connectingToReader(address);
    }

    void connected(String deviceName) {
        mBond.readerConnected(deviceName);
    }

    void connectionFailed() {
        mBond.readerConnectionFailed();
    }

    void connectionLost() {
        mBond.readerDisconnected();
    }

    void packetReceived(ResponsePacket packet) {
        mBond.parseResponse(packet);
    }
}
