/*
 * Stand-in for the vendor's Bluetooth printer library. The real library is not available; this is
 * the one class of it that the project's ZenratoPrinter uses, and it drives no hardware.
 */
package com.zenrato.bt;

/**
 * Turns the card data that the printer's magnetic stripe reader sent into the bytes handed to the
 * host. The stand-in hands the bytes on as they came.
 */
public class ZenratoCardBuff {

    public byte[] CardBuff(byte[] msrData) {
        return msrData == null ? null : msrData.clone();
    }
}
