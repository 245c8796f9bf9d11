/*
 * Callbacks for printer discovery, reporting each found Printer or a PrinterError.
 */
package com.paypal.here.services.printing;

import com.paypal.here.domain.Printer;

public interface DiscoverPrinterListener {

    public void printerFoundEvent(final Printer printer);

    public void printerErrorEvent(PrinterError errorType);
}
