/*
 * Stand-in for the vendor's receipt printer library (StarIO). The real library is not available;
 * only the parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here,
 * and no printer is searched for or driven over Bluetooth or the network.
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
