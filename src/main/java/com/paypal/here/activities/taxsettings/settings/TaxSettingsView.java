/*
 * Drives the tax settings screen: it shows the tax list and the enable toggle from
 * TaxSettingsModel and reports user actions to the view listener as TaxSettingsActions. Model
 * changes arrive through modelChanged. A taxList change creates or refreshes the list adapter,
 * isTaxEnabled sets the toggle and which views are visible, and isTaxInclusive picks the hint
 * text. A long press stores the pressed rate in _taxRateToDelete and opens a delete action mode.
 * getSelectedTaxRate and the delete-in-use dialog both read that field, so the dialog must only be
 * shown while a rate is selected.
 */
package com.paypal.here.activities.taxsettings.settings;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.domain.Country;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.ui.adapter.ABSLinearListAdapter;

import java.util.List;

public class TaxSettingsView extends BindingView<TaxSettingsModel> implements
        TaxSettings.View {

    /**
     * The activity that hosts the screen, needed to start the support action mode on long press.
     */
    private final ActionBarActivity _parentActivity;
    private Country _country;
    private TextView _taxHint;
    private TextView _taxCalculationHint;
    private CompoundButton _toggleBtnEnableTax;
    private LinearLayout _taxListContainer;
    private LinearLayout _bottomViews;

    /**
     * Set on long press and cleared only after the in-use delete is confirmed; cancelling the
     * dialog leaves it set.
     */
    private TaxRate _taxRateToDelete;
    /**
     * Stays null until the first taxList model change creates it in modelChanged;
     * onControllerStart and the list listeners dereference it.
     */
    private TaxSettingsLinearListAdapter _taxListAdapter;

    public TaxSettingsView(ActionBarActivity parentActivity, Country country){
        this(parentActivity, R.layout.layout_tax_settings,country);
    }

    public TaxSettingsView(ActionBarActivity activity, int id, Country country){
        super(id);
        _parentActivity = activity;
        _country = country;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public void onOptionsItemSelected(MenuItem menuItem) {
        // Only the add item is handled; any other menu id is ignored.
        switch (menuItem.getItemId()) {
            case R.id.add:
                notifyViewListener(this, TaxSettingsActions.ADD_NEW_TAX_PRESSED);
                break;
        }
    }

    @Override
    public TaxRate getSelectedTaxRate() {
        return _taxRateToDelete;
    }

    @Override
    public void onControllerStart() {
        _taxListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initLayout() {

        _toggleBtnEnableTax = findViewById(R.id.toggle_enable_tax, CompoundButton.class);
        _bottomViews = findViewById(R.id.bottom_views, LinearLayout.class);
        _taxListContainer = findViewById(R.id.tax_list_container, LinearLayout.class);
        _taxHint    = findViewById(R.id.tax_hint, TextView.class);
        _taxCalculationHint = findViewById(R.id.tax_calculation_label_hint, TextView.class);

        // Two listeners are attached: the checked-change one writes the model, and the click one
        // tells the controller the user toggled tax.
        _toggleBtnEnableTax.setOnCheckedChangeListener(new EnableTaxListener());
        _toggleBtnEnableTax.setOnClickListener(new EnableTaxClickListener());

    }

    public class EnableTaxListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean municipalTaxEnabled) {
            // Detached while the model is written, because the model change runs
            // updateTaxFieldsStates, which calls setChecked on this same button and must not
            // re-enter this listener.
            _toggleBtnEnableTax.setOnCheckedChangeListener(null);

            _model.isTaxEnabled.set(municipalTaxEnabled);

            customToggleRenderer(_toggleBtnEnableTax, municipalTaxEnabled);
            _toggleBtnEnableTax.setOnCheckedChangeListener(this);
        }

    }

    public class EnableTaxClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // On a user tap, CompoundButton toggles before it calls the click listener, so by the
            // time the controller gets TAX_ENABLED_TOGGLED, EnableTaxListener has already written
            // the model.
            notifyViewListener(TaxSettingsView.this, TaxSettingsActions.TAX_ENABLED_TOGGLED);
        }
    }


    /**
     * Enabled hides the "tax off" hint and shows the bottom views; disabled does the reverse.
     */
    private void updateTaxFieldsStates() {
        boolean enabled = _model.isTaxEnabled.value();
        _toggleBtnEnableTax.setChecked(enabled);
        _taxHint.setVisibility(enabled?View.GONE:View.VISIBLE);
        _bottomViews.setVisibility(enabled?View.VISIBLE:View.GONE);

        setTaxCalculationHint();
    }

    /**
     * With isTaxInclusive true the inclusive hint is shown, otherwise the exclusive one.
     */
    private void setTaxCalculationHint() {
        if (_model.isTaxInclusive.value())
            _taxCalculationHint.setText(_parent.getString(R.string.tax_inclusive_hint));
        else
            _taxCalculationHint.setText(_parent.getString(R.string.tax_exclusive_hint));
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        PropertyKeys property = event.propertyKey;
        // Properties are matched by reference against the model's own fields.
        if(property == _model.taxList ) {
            List<TaxRate> taxRateList = _model.taxList.value();
            // The first list builds the adapter over _taxListContainer and attaches the row
            // listeners once; later lists only swap the data and redraw.
            if(_taxListAdapter == null) {
                _taxListAdapter = new TaxSettingsLinearListAdapter(getContext(), taxRateList, _taxListContainer,_country);
                _taxListAdapter.initialize();
                _taxListAdapter.setOnItemClickListener(new TaxListItemClickListener());
                _taxListAdapter.setOnItemLongClickListener(new TaxListLongListener());
            } else {
                _taxListAdapter.setTaxList(taxRateList);
                _taxListAdapter.notifyDataSetChanged();
            }
        } else if (property == _model.isTaxEnabled){
            updateTaxFieldsStates();
        } else if(property == _model.isTaxInclusive){
            setTaxCalculationHint();
        }
    }

    /**
     * Checked aligns the toggle content right, for example; unchecked aligns it left, both
     * vertically centred.
     */
    private void customToggleRenderer(CompoundButton toggleButton, boolean checked) {
        if (checked) {
            toggleButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            toggleButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void showDeleteTaxInUseDialog(){
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setPositiveButton(R.string.Yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared only after the listener returns, so the controller can
                // still read getSelectedTaxRate while it handles CONFIRM_DELETE_PRESSED.
                PPHDialog.dismiss();
                notifyViewListener(TaxSettingsView.this,TaxSettingsActions.CONFIRM_DELETE_PRESSED);
                _taxRateToDelete = null;
            }
        });
        dialog.setNegativeButton(R.string.No,null);
        dialog.setTitle(R.string.delete_tax_in_use_title);
        // Formats the notice with the selected rate's name, so a rate must be selected or this
        // throws.
        dialog.setMessage(String.format(_parent.getString(R.string.DeleteTaxRateItemNotice),getSelectedTaxRate().getName()));
        dialog.show();
    }

    class TaxListLongListener implements ABSLinearListAdapter.OnItemLongClickListener{

        @Override
        public void onItemLongClick(int position) {
            // Stored before notifying so the handler of DELETE_MODE_STARTED can already read the
            // selected rate.
            _taxRateToDelete = _taxListAdapter.getItem(position);
            notifyViewListener(TaxSettingsView.this,TaxSettingsActions.DELETE_MODE_STARTED);
            _parentActivity.startSupportActionMode(new DeleteTaxActionMode());
        }
    }

    class DeleteTaxActionMode implements ActionMode.Callback {

        /**
         * Tells onDestroyActionMode whether the mode ended through the delete item or was
         * dismissed.
         */
        private boolean _deletedPressed = false;

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.delete_menu,menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False means the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()){
                case R.id.delete:
                    _deletedPressed = true;
                    notifyViewListener(TaxSettingsView.this,TaxSettingsActions.DELETE_PRESSED);
                    // finish() leads to onDestroyActionMode; because the flag is already set, no
                    // cancel event follows the delete.
                    actionMode.finish();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Row check marks are cleared however the mode ends; only a dismissal without delete
            // reports DELETE_CANCELLED.
            _taxListAdapter.uncheckAllViews();
            if(!_deletedPressed){
                notifyViewListener(TaxSettingsView.this,TaxSettingsActions.DELETE_CANCELLED);
            }
        }
    }

    class TaxListItemClickListener implements ABSLinearListAdapter.OnItemClickListener {

        @Override
        public void onItemClick(int position) {
            // The tapped rate is put in the model first, so the EDIT_TAX handler reads it from
            // there.
            _model.taxToEdit.set(_taxListAdapter.getItem(position));
            notifyViewListener(TaxSettingsView.this, TaxSettingsActions.EDIT_TAX);
        }
    }

}
