/*
 * Stand-in for the vendor's receipt printer library (StarIO), which no registry serves: only the
 * parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here. A search
 * lists the phone's paired Bluetooth devices, and a port opens the paired device that it names over
 * its serial (RFCOMM) socket; USB ports go to the project's USBPort; network ports fail to open.
 */
package com.starmicronics.stario;

/**
 * The printer status as read from the port: the raw status bytes, and the flags parsed from them
 * by {@link Util#BuildParsedStatus}.
 */
public class StarPrinterStatus implements Cloneable {
    public byte[] raw = new byte[63];
    public int rawLength;
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    public boolean etbAvailable;
    public int etbCounter;

    @Override
    public Object clone() {
        try {
            StarPrinterStatus copy = (StarPrinterStatus) super.clone();
            copy.raw = raw.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
