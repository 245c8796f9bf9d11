/*
 * Callbacks for Bluetooth discovery: one for each device found, and one when discovery finishes.
 */
package com.paypal.here.services;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothDiscoveryListener {
    void deviceDiscovered(BluetoothDevice device);

    void discoveryFinished();
}
