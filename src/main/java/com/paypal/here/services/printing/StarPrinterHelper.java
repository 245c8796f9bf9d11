package com.paypal.here.services.printing;

import com.paypal.here.services.printing.PrintingService.PrinterType;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A helper class for getting the appropriate Star Printer type for a given printer.
 *
 */
class StarPrinterHelper {

    private StarPrinterHelper() {}

    public static final String STAR_BT = "BT:";

    /**
     * Lookup by exact, case-sensitive printer name. The map is static and not final, so it can be
     * changed at runtime.
     */
    static Map<String, PrinterType> s_starPrinters = new HashMap<String, PrinterType>() {{
        put("TSP113 (STR_T-001)", PrinterType.STARBM);
        put("TSP143 (STR_T-001)", PrinterType.STARBM);
        put("TSP654 (STR_T-001)", PrinterType.STARBM);
        put("Star Micronics", PrinterType.STARTEXT);
        put("SM-S220", PrinterType.STARTEXT);
        put("SM-S230", PrinterType.STARTEXT);
        put("SM-T300", PrinterType.STARTEXT);
        put("mPOP", PrinterType.STARBM);
    }};

    /**
     * Returns the correct Star Printer type based on the printer's name
     *
     * @param nameOfPrinter The name of the printer
     * @return The appropriate printer
     */
    static PrinterType getStarPrinterType(final String nameOfPrinter) {
        // Checks run in order. An empty name gives STARTEXT, and a listed name gives its mapped
        // type. Otherwise a name starting with uppercase "S" gives STARTEXT and anything else
        // gives STARBM.
        return StringUtil.isEmpty(nameOfPrinter) ?
                PrinterType.STARTEXT : // default to Text printer
                s_starPrinters.containsKey(nameOfPrinter) ?
                        s_starPrinters.get(nameOfPrinter) :
                        nameOfPrinter.startsWith("S") ?
                                PrinterType.STARTEXT :
                                PrinterType.STARBM;
    }
}
