/*
 * Callbacks reporting a Bluetooth printer connection's success or its integer error code.
 */
package com.paypal.here.services.printing;

public interface BluetoothPrinterListener {

    public void onConnectionError(int errorScheme);

    public void onConnectionSuccess();
}
