/*
 * Renders the Star printer settings screen and turns user input into model updates plus action
 * events for the presenter. initLayout inflates the content stub and binds the cash drawer toggle,
 * the open drawer button and the printer list to the model's current values. modelChanged then
 * keeps the list, scanning indicator and main printer selection in step with later property
 * changes. Each listener writes the model first and then notifies the presenter, which reads the
 * new value from the model.
 */
package com.paypal.here.activities.printersettings.star;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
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
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHDialog.AlertDialogBuilder;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The view implementation for the Printer settings screen
 */
public class StarPrinterSettingsView extends BindingView<StarPrinterSettingsModel> implements StarPrinterSettings.View {

    protected ListView _printerListView;
    private CompoundButton _registerToggle;
    private PrinterSettingListAdapter _adapter;
    private ProgressBar _loadingBar;
    private TextView _scanningText, _openRegisterText, _noPrinterFoundText;
    private FrameLayout _openRegisterButton;

    /**
     * Uses the shared large screen template; the screen's own layout goes into its content stub
     * during initLayout.
     */
    public StarPrinterSettingsView() {
        super(R.layout.screen_template_large);
    }

    @Override
    protected void initLayout() {
        // setup which layout we want to inflate
        ViewStub printerSettingsStubbedLayout = this.findViewById(R.id.content_stub, ViewStub.class);
        // The child views looked up below come from this inflated layout, so the inflate must
        // happen first.
        printerSettingsStubbedLayout.inflate(this._inflater, R.layout.printer_settings_star);

        super.initLayout();

        // find the child views
        _openRegisterText = this.findViewById(R.id.open_register_text, TextView.class);
        _noPrinterFoundText = this.findViewById(R.id.no_printer_found, TextView.class);
        _registerToggle = this.findViewById(R.id.register_toggle, CompoundButton.class);
        _printerListView = this.findViewById(R.id.printer_list, ListView.class);
        _loadingBar = this.findViewById(R.id.loading_printers, ProgressBar.class);
        _scanningText = this.findViewById(R.id.scanning_text, TextView.class);
        _openRegisterButton = this.findViewById(R.id.open_register, FrameLayout.class);

        // Set before the change listener is attached, so the initial state does not emit
        // REGISTER_TOGGLE_PRESSED; cashRegisterEnabled must hold a value or unboxing throws.
        _registerToggle.setChecked(_model.cashRegisterEnabled.value().booleanValue());

        // add adapter for list
        _adapter = new PrinterSettingListAdapter(_printerListView, this, _model.printerMap.value(),  _model.mainPrinter.value());
        _printerListView.setAdapter(_adapter);

        // listeners
        _registerToggle.setOnCheckedChangeListener(new RegisterToggleListener());
        _openRegisterButton.setOnClickListener(new OpenRegisterClickListener());
        _printerListView.setItemsCanFocus(false);
        _printerListView.setOnItemClickListener(new PrinterListItemListener());

        // Toggle gravity and the open drawer button state are set from the same flag, so both
        // match the toggle at start.
        customToggleRenderer(_registerToggle, _model.cashRegisterEnabled.value().booleanValue());
        setRegisterStyles(_model.cashRegisterEnabled.value().booleanValue());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void modelChanged(final ModelChangeEvent event) {
        PropertyKeys key = event.propertyKey;
        // Keys are compared by identity with the model's property objects.
        if (key == _model.printerMap) {
            Map<String, Printer> printers = _model.printerMap.value();
            _adapter.updateMap(printers);
            renderPrinterList();
        } else if (key == _model.scanning) {
            if (_model.scanning.value().booleanValue()) {
                renderScanningForPrinter();
            } else {
                renderNotScanningForPrinter();
            }
        } else if (key == _model.mainPrinter) {
            //update the adapter with the new printer selected
            _adapter.setMainPrinter(_model.mainPrinter.value());
            _adapter.notifyDataSetChanged();
        }
    }

    private void renderPrinterList() {
        // With printers found, the scanning UI is hidden and the list is shown. With none, the
        // scanning indicator and the no-printer text are shown together.
        if (!_model.printerMap.value().isEmpty()) {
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
        // When the scan ends with no printers, the scanning text stays visible but empty; the
        // loading bar is hidden either way.
        if (_model.printerMap.value().size() > 0) {
            _scanningText.setVisibility(View.GONE);
        } else {
            _scanningText.setText("");
            _scanningText.setVisibility(View.VISIBLE);
        }
        _loadingBar.setVisibility(View.GONE);
    }

    private void setRegisterStyles(boolean enabled) {
        _openRegisterButton.setEnabled(enabled);
        _openRegisterText.setEnabled(enabled);
    }

    private void customToggleRenderer(CompoundButton toggleBtn, boolean isChecked) {
        // Checked moves the toggle content right, unchecked moves it left, both vertically
        // centred.
        if (isChecked) {
            toggleBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            toggleBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void launchCashDrawerNotAllowedDialog() {
        PPHDialog.AlertDialogBuilder db = new AlertDialogBuilder(_parent);
        db.setTitle(R.string.PrintSettings_Star_OpenCashDrawerError_Title);
        db.setMessage(R.string.PrintSettings_Star_OpenCashDrawerError_Message);
        db.setCancelable(true);
        db.setPositiveButton(R.string.OK, null);
        db.show();
    }

    public class PrinterListItemListener implements OnItemClickListener {

        /**
         * Walks the entry set's iterator to the given position, assuming the list rows follow the
         * map's iteration order; for position 2, next is called three times. An empty set or a
         * position past the end makes next throw.
         */
        private Printer getPos(Set<Entry<String, Printer>> set, int pos) {
            Iterator<Entry<String, Printer>> iterator = set.iterator();
            Entry<String, Printer> entry = iterator.next();
            for (int i = 1; i <= pos; i++) {
                entry = iterator.next();
            }
            return entry.getValue();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Set<Entry<String, Printer>> set =  _model.printerMap.value().entrySet();
            Printer p = getPos(set, position);
            Printer mainPrinter = _model.mainPrinter.value();
            // Tapping the current main printer (same address, ignoring case) clears it; tapping
            // any other printer sets it. Both paths send MAIN_PRINTER_SELECTED so the presenter
            // saves the new value, null included, as the default.
            if(mainPrinter == null || !mainPrinter.getAddress().equalsIgnoreCase(p.getAddress())) {
                //if the selected printer is not main, set it to main
                _model.mainPrinter.set(getPos(set, position));
                notifyViewListener(StarPrinterSettingsView.this, StarPrinterSettingsActions.MAIN_PRINTER_SELECTED);
            }else {
                //if the selected printer is main, unselect it
                _model.mainPrinter.set(null);
                notifyViewListener(StarPrinterSettingsView.this, StarPrinterSettingsActions.MAIN_PRINTER_SELECTED);
            }
            // Redraws the rows so they reflect the new main printer.
            _adapter.notifyDataSetChanged();
        }
    }

    public class RegisterToggleListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
            // The model is written before notifying, since the presenter's handler reads the flag
            // from the model rather than from the event.
            _model.cashRegisterEnabled.set(isChecked);
            setRegisterStyles(isChecked);
            notifyViewListener(StarPrinterSettingsView.this, StarPrinterSettingsActions.REGISTER_TOGGLE_PRESSED);
        }
    }

    class OpenRegisterClickListener implements OnClickListener {
        private OpenRegisterClickListener() {}

        @Override
        public void onClick(View v) {
            // Only signals the presenter; the printer check and the dialog are decided there.
            notifyViewListener(StarPrinterSettingsView.this, StarPrinterSettingsActions.OPEN_REGISTER_PRESSED);
        }
    }
}
