/*
 * Stand-in for the vendor's receipt printer library (StarIO), which no registry serves: only the
 * parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here. A search
 * lists the phone's paired Bluetooth devices, and a port opens the paired device that it names over
 * its serial (RFCOMM) socket; USB ports go to the project's USBPort; network ports fail to open.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * A port on a paired Bluetooth printer, named by its address: the serial port profile's socket,
 * connected when the port is opened. The printer reads as online while the socket is open, and as
 * offline once a write on it has failed.
 */
class BluetoothPort extends StarIOPort {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothSocket socket;
    private boolean failed;

    BluetoothPort(String portName) throws StarIOPortException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = null;
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                printer = device.getAddress().equalsIgnoreCase(portName) ? device : printer;
            }
        }
        if (printer == null) {
            throw new StarIOPortException("Failed to open port " + portName);
        }
        try {
            socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
        } catch (IOException e) {
            throw new StarIOPortException("Failed to open port " + portName + ": " + e.getMessage());
        }
    }

    @Override
    protected void closeNative() throws StarIOPortException {
        try {
            socket.close();
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    @Override
    public void writePort(byte[] buffer, int offset, int size) throws StarIOPortException {
        try {
            socket.getOutputStream().write(buffer, offset, size);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            failed = true;
            throw new StarIOPortException(e.getMessage());
        }
    }

    @Override
    public StarPrinterStatus retreiveStatus() throws StarIOPortException {
        StarPrinterStatus status = new StarPrinterStatus();
        status.offline = failed || !socket.isConnected();
        return status;
    }

    @Override
    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }

    @Override
    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        return retreiveStatus();
    }
}
