/*
 * Reports Bluetooth as switched off with no paired devices, and makes discovery start and cancel
 * do nothing. Callers that look for Bluetooth readers through this service therefore find none.
 */
package com.paypal.here.services.cardreader;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.paypal.here.services.BluetoothService;

import java.util.Collections;
import java.util.List;

public class EmulatorBluetoothService extends BluetoothService
{
    public EmulatorBluetoothService(Context applicationContext)
    {
        super(applicationContext);
    }

    @Override
    public boolean isEnabled()
    {
        // The result is a constant false, so callers that gate work on Bluetooth being on skip it.
        return false;
    }

    @Override
    public List<BluetoothDevice> getPairedDevices()
    {
        return Collections.emptyList();
    }

    @Override
    public void discoverDevices()
    {

    }

    @Override
    public void cancelDiscovery()
    {

    }
}
