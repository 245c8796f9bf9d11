/*
 * Stand-in for the vendor's receipt printer library (StarIO), which no registry serves: only the
 * parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here. A search
 * lists the phone's paired Bluetooth devices, and a port opens the paired device that it names over
 * its serial (RFCOMM) socket; USB ports go to the project's USBPort; network ports fail to open.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

/**
 * A connection to a printer. USB ports ("USB:", "USBPRN:", "USBVEN:") are opened through the
 * project's {@link USBPort}; any other port name is the address of a paired Bluetooth printer,
 * opened through {@link BluetoothPort}. A search lists the paired Bluetooth devices.
 */
public abstract class StarIOPort {

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (USBPort.MatchPort(portName)) {
            return new USBPort(portName, portSettings, timeoutMillis, context);
        }
        return new BluetoothPort(portName);
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
        port.closeNative();
    }

    /**
     * The phone's paired Bluetooth devices, each with its address as port name and the name it gives
     * itself as model name (none when the phone has no Bluetooth).
     */
    public static ArrayList<PortInfo> searchPrinter(String target) throws StarIOPortException {
        ArrayList<PortInfo> printers = new ArrayList<PortInfo>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                printers.add(new PortInfo(device.getAddress(), device.getAddress(), device.getName()));
            }
        }
        return printers;
    }

    protected abstract void closeNative() throws StarIOPortException;

    public abstract void writePort(byte[] buffer, int offset, int size) throws StarIOPortException;

    public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;

    public abstract StarPrinterStatus beginCheckedBlock() throws StarIOPortException;

    public abstract StarPrinterStatus endCheckedBlock() throws StarIOPortException;
}
