/*
 * Stand-in for the vendor's receipt printer library (StarIO), which no registry serves: only the
 * parts that the project's USBPort, PrintingFunctions and KBPrintingService use are here. A search
 * lists the phone's paired Bluetooth devices, and a port opens the paired device that it names over
 * its serial (RFCOMM) socket; USB ports go to the project's USBPort; network ports fail to open.
 */
package com.starmicronics.stario;

/**
 * Reads the flags out of the automatic status bytes. Byte 0 gives the length of the status block
 * (bits 1-3 and 5) and byte 2 and 5 carry the printer state; a block of nine bytes or more also
 * carries the ETB counter in bits 1-5 of byte 7.
 */
class Util {

    static void BuildParsedStatus(StarPrinterStatus status) {
        byte[] raw = status.raw;
        int blockLength = ((raw[0] >> 1) & 0x07) | ((raw[0] >> 2) & 0x08);
        status.offline = (raw[2] & 0x08) != 0;
        status.coverOpen = (raw[2] & 0x20) != 0;
        status.receiptPaperEmpty = (raw[5] & 0x08) != 0;
        status.etbAvailable = blockLength >= 9 && status.rawLength >= 9;
        status.etbCounter = status.etbAvailable ? (raw[7] >> 1) & 0x1F : 0;
    }
}
