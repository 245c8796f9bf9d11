/*
 * Holds the screen's bindable state: discovered printers keyed by address, the chosen main
 * printer, and whether a scan is running.
 */
package com.paypal.here.activities.printersettings.zenrato;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.Printer;

import java.util.Map;

/**
 * Represents the printer settings state.
 */
public class ZenratoPrinterSettingsModel extends BindingModel {

    /**
     * Filled by the controller as printers are found and read by the view to build the list.
     */
    @NotEmpty
    public final Property<Map<String, Printer>> printerMap =  new Property<Map<String, Printer>>("PRINTER_MAP", this);

    /**
     * Set to null when the user taps the printer that is already main.
     */
    @NotEmpty
    public final Property<Printer> mainPrinter = new Property<Printer>("MAIN_PRINTER", this);

    /**
     * Set to true by the presenter when a scan starts and back to false after 30 seconds.
     */
    @NotEmpty
    public final Property<Boolean> scanning = new Property<Boolean>("IS_SCANNING", this);

    /**
     * Constructor for Printer Settings Model
     */
    public ZenratoPrinterSettingsModel() {
        super(false);
        tryInitValidation();
    }

}
