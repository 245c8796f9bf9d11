/*
 * Holds the bindable state of the Star printer settings screen: found printers, the chosen main
 * printer, whether a scan is running and whether the cash drawer is enabled.
 */
package com.paypal.here.activities.printersettings.star;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.Printer;

import java.util.Map;

/**
 * Domain model for the Printer settings screen
 */
public class StarPrinterSettingsModel extends BindingModel {

    /**
     * Keyed by printer address; the presenter starts it as an empty map and the controller adds
     * each printer found.
     */
    @NotEmpty
    public final Property<Map<String, Printer>> printerMap = new Property<Map<String, Printer>>("PRINTER_MAP", this);
    @NotEmpty
    public final Property<Printer> mainPrinter = new Property<Printer>("MAIN_PRINTER", this);
    @NotEmpty
    public final Property<Boolean> scanning = new Property<Boolean>("IS_SCANNING", this);
    @NotEmpty
    public final Property<Boolean> cashRegisterEnabled = new Property<Boolean>("CASHREGISTER_ENABLED", this);

    public StarPrinterSettingsModel() {
        super(false);
        tryInitValidation();
    }
}
