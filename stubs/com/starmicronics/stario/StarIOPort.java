/*
 * Stand-in for the vendor's receipt printer library (StarIO). The real library is not available;
 * only the parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here,
 * and no printer is searched for or driven over Bluetooth or the network.
 */
package com.starmicronics.stario;

import android.content.Context;

import java.util.ArrayList;

/**
 * A connection to a printer. USB ports ("USB:", "USBPRN:", "USBVEN:") are opened through the
 * project's {@link USBPort}; the Bluetooth and network transports of the real library are not
 * here, so those ports fail to open and a printer search finds nothing.
 */
public abstract class StarIOPort {

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (USBPort.MatchPort(portName)) {
            return new USBPort(portName, portSettings, timeoutMillis, context);
        }
        throw new StarIOPortException("Failed to open port " + portName);
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
        port.closeNative();
    }

    public static ArrayList<PortInfo> searchPrinter(String target) throws StarIOPortException {
        return new ArrayList<PortInfo>();
    }

    protected abstract void closeNative() throws StarIOPortException;

    public abstract void writePort(byte[] buffer, int offset, int size) throws StarIOPortException;

    public abstract int readPort(byte[] buffer, int offset, int size) throws StarIOPortException;

    public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;

    public abstract StarPrinterStatus beginCheckedBlock() throws StarIOPortException;

    public abstract StarPrinterStatus endCheckedBlock() throws StarIOPortException;
}
