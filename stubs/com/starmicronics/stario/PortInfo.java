/*
 * Stand-in for the vendor's receipt printer library (StarIO), which no registry serves: only the
 * parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here. A search
 * lists the phone's paired Bluetooth devices, and a port opens the paired device that it names over
 * its serial (RFCOMM) socket; USB ports go to the project's USBPort; network ports fail to open.
 */
package com.starmicronics.stario;

/**
 * A printer found by a search: its port name, model and MAC address.
 */
public class PortInfo {
    private final String mPortName;
    private final String mMacAddress;
    private final String mModelName;

    public PortInfo(String portName, String macAddress, String modelName) {
        mPortName = portName;
        mMacAddress = macAddress;
        mModelName = modelName;
    }

    public String getPortName() {
        return mPortName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getModelName() {
        return mModelName;
    }
}
