/*
 * Stand-in for the vendor's receipt printer library (StarIO). The real library is not available;
 * only the parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here,
 * and no printer is searched for or driven over Bluetooth or the network.
 */
package com.starmicronics.stario;

/**
 * Raised when a printer port cannot be opened, read or written.
 */
public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
