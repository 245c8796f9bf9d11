/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM socket to a Bluetooth reader, without pairing encryption when asked.
 */
public class InsecureBluetooth {
    public static BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice device, UUID uuid, boolean insecure)
            throws IOException {
        return insecure ? device.createInsecureRfcommSocketToServiceRecord(uuid) : device.createRfcommSocketToServiceRecord(uuid);
    }
}
