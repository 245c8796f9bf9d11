/*
 * Stand-in for the vendor's receipt printer library (StarIO). The real library is not available;
 * only the parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here,
 * and no printer is searched for or driven over Bluetooth or the network.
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
