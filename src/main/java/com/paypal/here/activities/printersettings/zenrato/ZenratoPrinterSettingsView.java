/*
 * Renders the Zenrato printer list from the model and turns row taps into main-printer choices.
 * modelChanged redraws according to which property changed: the printer map refreshes the list,
 * the scanning flag switches between the loading indicator and the final list state, and the main
 * printer is passed on to the adapter. Tapping a row toggles the main printer, clearing it when
 * the tapped printer is already main, and then fires MAIN_PRINTER_SELECTED so the presenter saves
 * the choice as the default printer.
 */
package com.paypal.here.activities.printersettings.zenrato;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.activities.printersettings.PrinterSettingListAdapter;
import com.paypal.here.domain.Printer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * View class for the printer settings screen.
 */
public class ZenratoPrinterSettingsView extends BindingView<ZenratoPrinterSettingsModel> implements ZenratoPrinterSettings.View {

    private PrinterSettingListAdapter _adapter;
    protected ListView _printerListView;
    private TextView _noPrinterFoundText;
    private TextView _scanningText;
    private ProgressBar _loadingBar;

    public ZenratoPrinterSettingsView() {
        super(R.layout.screen_template_large);
    }

    /**
     * Optional secondary initialization.
     */
    @Override
    protected void initLayout() {
        // The screen-specific layout is inflated into the template's content stub first, because
        // the views looked up below live in that layout.
        ViewStub contentView = (ViewStub) findViewById(R.id.content_stub, ViewStub.class);
        contentView.inflate(_inflater, R.layout.printer_settings_zenrato);
        super.initLayout();
        _noPrinterFoundText = findViewById(R.id.no_printer_found, TextView.class);
        _printerListView = findViewById(R.id.printer_list, ListView.class);
        _loadingBar = findViewById(R.id.loading_printers, ProgressBar.class);
        _scanningText = findViewById(R.id.scanning_text, TextView.class);

        // Rows do not take focus, so taps reach the list's item click listener.
        _printerListView.setItemsCanFocus(false);
        _printerListView.setOnItemClickListener(new PrinterListItemListener());

        // The adapter starts from the model's current map and main printer; later changes reach it
        // through updateMap and setMainPrinter in modelChanged.
        _adapter = new PrinterSettingListAdapter(_printerListView, this, _model.printerMap.value(), _model.mainPrinter.value());
        _printerListView.setAdapter(_adapter);
    }

    /**
     * Perform an action representing an event that has occurred on the model.
     *
     * @param evt an instance of the event
     */
    public void modelChanged(ModelChangeEvent evt) {
        // Property keys are compared by identity against the model's own Property fields to pick
        // which part of the screen to redraw.
        PropertyKeys property = evt.propertyKey;

        if (property == _model.printerMap) {
            renderPrinterList();
        } else if (property == _model.scanning) {
            if (_model.scanning.value()) {
                renderScanningForPrinter();
            } else {
                // When a scan ends, the list is redrawn before the not-scanning state, so the
                // loading bar that renderPrinterList shows for an empty map is hidden again
                // afterwards.
                renderPrinterList();
                renderNotScanningForPrinter();
            }
        } else if (property == _model.mainPrinter) {
            _adapter.setMainPrinter(_model.mainPrinter.value());
            // Makes the list redraw its rows against the new main printer.
            _adapter.notifyDataSetChanged();
        }
    }

    private void renderPrinterList() {
        Map<String, Printer> map = _model.printerMap.value();
        _adapter.updateMap(map);
        // A non-empty map shows only the list; an empty one hides the list and shows the loading
        // text and bar together with the no-printer message.
        if (!map.isEmpty()) {
            _scanningText.setVisibility(View.GONE);
            _loadingBar.setVisibility(View.GONE);
            _printerListView.setVisibility(View.VISIBLE);
            _noPrinterFoundText.setVisibility(View.GONE);
        } else {
            renderScanningForPrinter();
            _printerListView.setVisibility(View.GONE);
            _noPrinterFoundText.setVisibility(View.VISIBLE);
        }
    }

    private void renderScanningForPrinter() {
        _scanningText.setText(_parent.getString(R.string.Loading));
        _scanningText.setVisibility(View.VISIBLE);
        _loadingBar.setVisibility(View.VISIBLE);
    }

    private void renderNotScanningForPrinter() {
        // After a scan, the status text is hidden if printers were found, and left visible but
        // blank if none were, so zero printers gives an empty visible line; the loading bar is
        // hidden either way.
        if (_model.printerMap.value().size() > 0) {
            _scanningText.setVisibility(View.GONE);
        } else {
            _scanningText.setText("");
            _scanningText.setVisibility(View.VISIBLE);
        }
        _loadingBar.setVisibility(View.GONE);
    }

    public class PrinterListItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Set<Map.Entry<String, Printer>> set = _model.printerMap.value().entrySet();
            Printer mainPrinter = _model.mainPrinter.value();
            // Addresses are compared ignoring case; a tap on the current main printer clears it,
            // and the presenter then passes that null on as the default printer.
            if(mainPrinter != null && mainPrinter.getAddress().equalsIgnoreCase(getPos(set, position).getAddress())) {
                _model.mainPrinter.set(null);
                notifyViewListener(ZenratoPrinterSettingsView.this, ZenratoPrinterSettingsActions.MAIN_PRINTER_SELECTED);
            } else {
                _model.mainPrinter.set(getPos(set,position));
                notifyViewListener(ZenratoPrinterSettingsView.this, ZenratoPrinterSettingsActions.MAIN_PRINTER_SELECTED);
            }
            // Refreshes the rows so the change in the main printer shows at once.
            _adapter.notifyDataSetChanged();
        }

        /**
         * Returns the printer at a zero-based row position by walking the map's entry set in
         * iteration order: position 0 returns the first entry, while position 2 calls next three
         * times. The position must be below the map size, or the iterator throws
         * NoSuchElementException.
         */
        private Printer getPos(Set<Map.Entry<String, Printer>> set, int position) {
            Iterator<Map.Entry<String, Printer>> iterator = set.iterator();
            int i = 1;
            Map.Entry<String, Printer> next = iterator.next();
            while (i <= position) {
                next = iterator.next();
                i++;
            }
            return next.getValue();
        }
    }

}
