/*
 * Binding view for the printer settings layout. It has a switch bound to the model's
 * printingEnabled flag, a tip shown while printing is off, and a layout with Star and Zenrato rows
 * shown while printing is on. User actions go out as PrinterSettingsActions events through
 * notifyViewListener, and the toggle listener first writes the new state into the model. Model
 * change events for printingEnabled re-render the switch and swap the tip and layout.
 * refreshPrinterSelction sets the Star and Zenrato labels from the default printer's type.
 */
package com.paypal.here.activities.printersettings;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.domain.Printer;
import com.paypal.here.services.printing.PrintingService.PrinterType;

/**
 * View for Printer Setting
 */
public class PrinterSettingsView extends BindingView<PrinterSettingsModel> implements
        PrinterSettings.View {
    /**
     * Shown only while printing is enabled; renderPrintingEnabled and renderPrintingDisable always
     * set it to the opposite visibility of _printerTip.
     */
    private LinearLayout _enabledPrinterLayout;
    private FrameLayout _printerTip;
    private CompoundButton _printerToggle;
    private TextView _starEnabledView;
    private TextView _zenratoEnabledView;

    public PrinterSettingsView() {
        super(R.layout.printer_settings);
    }

    @Override
    protected void initLayout() {

        //Setup toggle switch
        _printerToggle = findViewById(R.id.printer_toggle, CompoundButton.class);
        _printerTip = findViewById(R.id.printer_off_note, FrameLayout.class);
        _enabledPrinterLayout = findViewById(R.id.main_layout, LinearLayout.class);
        FrameLayout starLayout = findViewById(R.id.star, FrameLayout.class);
        _starEnabledView = findViewById(R.id.star_enabled, TextView.class);
        FrameLayout zenratoLayout = findViewById(R.id.zenrato, FrameLayout.class);
        _zenratoEnabledView = findViewById(R.id.zenrato_enabled, TextView.class);

        //Initialize switch state
        _printerToggle.setChecked(_model.printingEnabled.value());
        // Thumb gravity and section visibility are set from the same model value as the checked
        // state, so the three start in step.
        customToggleRenderer(_printerToggle, _model.printingEnabled.value());
        starLayout.setOnClickListener(new StarClickListener());
        zenratoLayout.setOnClickListener(new ZenratoClickListener());
        if (_model.printingEnabled.value()) {
            renderPrintingEnabled();
        } else {
            renderPrintingDisable();
        }
        // The change listener is attached last, so the setChecked call above runs with no listener
        // and neither rewrites the model nor sends PRINTER_TOGGLE_PRESSED.
        _printerToggle.setOnCheckedChangeListener(new PrinterToggleListener());
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Only changes to printingEnabled are handled; other properties are ignored.
        if (event.propertyKey.equals(_model.printingEnabled)) {
            printEnableEvent();
        }
    }

    private void renderPrintingEnabled() {
        _printerTip.setVisibility(View.GONE);
        _enabledPrinterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshPrinterSelction(Printer printer) {
        // No printer, or type NONE, shows both Star and Zenrato as disabled.
        if (printer == null || printer.getPrinterType().equals(PrinterType.NONE)) {
            renderStarEnabled(false);
            renderZenratoEnabled(false);
            return;
        }

        // Both STARBM and STARTEXT count as Star printers.
        if (printer.getPrinterType().equals(PrinterType.STARBM)
                || printer.getPrinterType().equals(PrinterType.STARTEXT)) {
            renderStarEnabled(true);
            renderZenratoEnabled(false);
            return;
        }
        // INCROSS is shown as Zenrato. Any other type leaves both labels as they were.
        if (printer.getPrinterType().equals(PrinterType.INCROSS)) {
            renderStarEnabled(false);
            renderZenratoEnabled(true);
        }
    }

    private void renderStarEnabled(boolean isEnabled) {
        if (isEnabled) {
            _starEnabledView.setText(_parent.getString(R.string.PrinterSettings_Printer_Enabled));
        } else {
            _starEnabledView.setText(_parent.getString(R.string.PrinterSettings_Printer_Disabled));
        }
    }

    private void renderZenratoEnabled(boolean isEnabled) {
        if (isEnabled) {
            _zenratoEnabledView.setText(_parent.getString(R.string.PrinterSettings_Printer_Enabled));
        } else {
            _zenratoEnabledView.setText(_parent.getString(R.string.PrinterSettings_Printer_Disabled));
        }
    }

    private void renderPrintingDisable() {
        _printerTip.setVisibility(View.VISIBLE);
        _enabledPrinterLayout.setVisibility(View.GONE);
    }

    /**
     * Brings the switch, its gravity and the sections in line with the model. This covers changes
     * made outside the switch, such as confirmPrinterSetup setting printing to false.
     */
    private void printEnableEvent() {
        boolean isPrintingEnabled = _model.printingEnabled.value();
        customToggleRenderer(_printerToggle, isPrintingEnabled);
        if (isPrintingEnabled) {
            _printerToggle.setChecked(true);
            renderPrintingEnabled();
        } else {
            _printerToggle.setChecked(false);
            renderPrintingDisable();
        }
    }

    /**
     * Moves the button's content right when on and left when off, centered vertically in both
     * cases.
     */
    private void customToggleRenderer(CompoundButton toggleButton, boolean enabled) {
        if (enabled) {
            toggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            toggleButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    class ZenratoClickListener implements View.OnClickListener {

        /**
         * Private constructors limit creation to this view, which builds one instance of each
         * listener in initLayout.
         */
        private ZenratoClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The Zenrato row sends INCROSS_PRINTER_PRESSED, matching the INCROSS type that
            // refreshPrinterSelction shows as Zenrato.
            notifyViewListener(PrinterSettingsView.this,
                    PrinterSettings.View.PrinterSettingsActions.INCROSS_PRINTER_PRESSED);
        }
    }

    class StarClickListener implements View.OnClickListener {

        private StarClickListener() {
        }

        @Override
        public void onClick(View v) {
            notifyViewListener(PrinterSettingsView.this,
                    PrinterSettings.View.PrinterSettingsActions.STAR_PRINTER_PRESSED);
        }
    }

    public class PrinterToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The model is updated before the event goes out because the presenter's toggle
            // handler reads the new state from the model, not from the event.
            _model.printingEnabled.set(isChecked);
            notifyViewListener(PrinterSettingsView.this,
                    PrinterSettings.View.PrinterSettingsActions.PRINTER_TOGGLE_PRESSED);

        }
    }
}
