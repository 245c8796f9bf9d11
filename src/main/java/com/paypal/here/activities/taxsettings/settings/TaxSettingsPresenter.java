/*
 * Drives the tax settings screen. On first start it loads the tax list and flags from the tax
 * service into the model, and it writes later changes to the enabled and inclusive flags back to
 * the service. View events become navigation, deletion or link-click tracking. A delete first asks
 * the inventory service whether an item uses the tax and asks for confirmation if one does. A flag
 * records whether the set of taxes changed, and the controller reads it on back; merchant
 * preferences are stored on stop and after each successful removal.
 */
package com.paypal.here.activities.taxsettings.settings;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.taxsettings.settings.TaxSettings.View.TaxSettingsActions;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TaxSettingsPresenter
        extends AbstractPresenter<TaxSettings.View, TaxSettingsModel, TaxSettings.Controller>
        implements TaxSettings.Presenter, FPTIInstrumentation {

    protected final ITaxService _taxService;
    protected final IMerchantService _merchantService;
    protected final IMerchant _merchant;
    protected final TrackingServiceDispatcher _trackingServiceDispatcher;
    protected final IInventoryService _inventoryService;

    /**
     * Set to true by a delete and recomputed by updateTaxList, which can turn it back to false
     * when the list size has not changed.
     */
    private boolean _hasTaxBeenEdited;

    public TaxSettingsPresenter(final TaxSettingsModel model,
                                final TaxSettings.View view,
                                final TaxSettings.Controller controller,
                                final ITaxService taxService,
                                final IMerchantService merchantService,
                                final TrackingServiceDispatcher trackingServiceDispatcher,
                                final IInventoryService inventoryService) {
        super(model, view, controller);
        _taxService = taxService;
        _merchantService = merchantService;
        _merchant = _merchantService.getActiveUser();
        _trackingServiceDispatcher = trackingServiceDispatcher;
        _hasTaxBeenEdited = false;
        _inventoryService = inventoryService;
    }

    @Override
    public void initComponents() {}

    @Override
    public void onStart() {
        super.onStart();

        // Loading is guarded by the model's isEmpty check, so a later start keeps the values the
        // model already holds.
        if (_model.isEmpty()) {
            // The service returns a Set, which is copied into a new ArrayList so that the model
            // holds an indexable list the adapter can read by position.
            _model.taxList.set(new ArrayList<TaxRate>(_taxService.getTaxValues()));
            _model.isTaxInclusive.set(_taxService.isTaxIncludedInPrice());
            _model.isTaxEnabled.set(_taxService.isTaxEnabled());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Preferences are stored on every stop, after any setTaxEnabled or setTaxIncludedInPrice
        // calls made while the screen was visible.
        _merchantService.storeMerchantPreferences();
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        PropertyKeys propertyKey = event.propertyKey;

        // Setting taxToEdit is how an edit is requested: the change itself triggers navigation
        // with the chosen rate.
        if (propertyKey == _model.taxToEdit) {
            final TaxRate rate = _model.taxToEdit.value();
            _controller.goToEditTax(rate);

        } else if (propertyKey == _model.isTaxEnabled) {
            _taxService.setTaxEnabled(_model.isTaxEnabled.value());
            final List<TaxRate> list = _model.taxList.value();
            // Tax being on with an empty, non-null list sends the user straight to the add screen;
            // with zero rates it opens, with one rate it does not, and with a null list it does
            // not either.
            if (_model.isTaxEnabled.value() && null != list && list.isEmpty()) {
                _controller.goToAddNewTax();
            }
        } else if (propertyKey == _model.isTaxInclusive) {
            _taxService.setTaxIncludedInPrice(_model.isTaxInclusive.value());
        }

    }

    @Override
    public void processViewEvent(ViewEvent event) {
        EventType type = event.type;
        if (type.equals(TaxSettingsActions.ADD_NEW_TAX_PRESSED)) {
            _controller.goToAddNewTax();
            reportLinkClick(Links.TaxSettingsAdd);
        } else if (type.equals(TaxSettingsActions.DELETE_PRESSED)) {
            TaxRate taxRateToDelete = _view.getSelectedTaxRate();

            // A tax that an item uses gets a confirmation dialog, which comes back as
            // CONFIRM_DELETE_PRESSED; a tax no item uses is deleted at once.
            if (_inventoryService.isTaxUsedByItem(taxRateToDelete)){
                _view.showDeleteTaxInUseDialog();
            }else{
                performDeleteTax();
            }

        } else if(type.equals(TaxSettingsActions.EDIT_TAX)){
            reportTaxItemClicked();
        } else if(type.equals(TaxSettingsActions.TAX_ENABLED_TOGGLED)){
            reportTaxEnabledToggled();
        }else if(type.equals(TaxSettingsActions.CONFIRM_DELETE_PRESSED)){
            performDeleteTax();
        }
    }

    @Override
    public void onBackKeyPressed() {
        super.onBackKeyPressed();
        reportLinkClick(Links.TaxSettingsBack);
    }

    @Override
    public void updateTaxList() {
        final Set<TaxRate> taxes = _taxService.getTaxValues();
        List<TaxRate> newTaxList = new ArrayList<TaxRate>(taxes);
        List<TaxRate> previousTaxList = _model.taxList.value();

        if (previousTaxList != null) {
            // Only the sizes are compared: 3 rates before and 4 after gives true, while 3 and 3
            // gives false even if a rate's details changed. On the first call, with no list yet,
            // the flag is left as it was.
            _hasTaxBeenEdited = previousTaxList.size() != newTaxList.size();
        }

        _model.taxList.set(newTaxList);
        // Tax is on exactly when at least one rate exists; any change here is handled in
        // modelChanged, which passes it on to the tax service.
        _model.isTaxEnabled.set(!newTaxList.isEmpty());
    }

    private void performDeleteTax() {
        // The flag is set before the removal is tried, so a removal the service rejects still
        // counts as an edit.
        _hasTaxBeenEdited = true;
        removeTaxFromSettings(_view.getSelectedTaxRate());
    }

    @Override
    public boolean hasTaxBeenEdited() {
        return _hasTaxBeenEdited;
    }

    @Override
    public void refreshTaxCalculation() {
        _model.isTaxInclusive.set(_taxService.isTaxIncludedInPrice());
    }

    private void removeTaxFromSettings(TaxRate selectedRate) {
        boolean removed = _taxService.removeTaxRate(selectedRate);
        if (removed) {
            final Set<TaxRate> tempTaxes = _taxService.getTaxValues();
            // The list is set here and then rebuilt again by updateTaxList, which sees equal sizes
            // and clears the edit flag; that is why the flag is set to true again right after.
            _model.taxList.set(new ArrayList<TaxRate>(tempTaxes));
            _merchantService.storeMerchantPreferences();
            updateTaxList();
            _hasTaxBeenEdited = true;
        }
    }

    public void handleTaxCalculationClicked() {
        _controller.goToCalculationController();
    }

    public void handleAddNewTaxRate() {
        _controller.goToAddNewTax();
    }

    private void reportTaxItemClicked() {
        reportLinkClick(Links.TaxSettingsSelect);
    }

    private void reportTaxEnabledToggled() {
        // value() is unboxed here, so isTaxEnabled must already hold a value when a toggle event
        // arrives, or this throws a NullPointerException.
        if (_model.isTaxEnabled.value().booleanValue()) {
            reportLinkClick(Links.TaxSettingsOn);
        } else {
            reportLinkClick(Links.TaxSettingsOff);
        }
    }

    @Override
    public void reportPageView(Pages page) {

    }

    @Override
    public void reportErrorPageView(Errors error) {

    }

    @Override
    public void reportLinkClick(Links linkId) {
        _trackingServiceDispatcher.logLink(linkId);
    }
}
