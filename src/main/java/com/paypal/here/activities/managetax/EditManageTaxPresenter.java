/*
 * Presenter for editing or deleting an existing tax rate supplied by the factory. onStart copies
 * that rate into the model and the view, saveTax updates it through the tax service, and a delete
 * press removes it. Each successful change stores merchant preferences before the controller
 * closes the screen.
 */
package com.paypal.here.activities.managetax;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.managetax.ManageTax.Controller;
import com.paypal.here.activities.managetax.ManageTax.View;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;

import java.math.BigDecimal;

public class EditManageTaxPresenter extends ABSManageTaxPresenter {
  private TaxRate _taxRate;
  private final IMerchant _merchant;
  private IInventoryService _inventoryService;

  protected EditManageTaxPresenter(ManageTaxModel model, View view, Controller controller, DomainServices domainServices, TaxRate taxRate, final Intent intent) {
    super(model, view, controller, domainServices, intent);
    _taxRate = taxRate;
    // The active merchant is read once here and later supplies the country set in onStart.
    _merchant = _merchantService.getActiveUser();
    _inventoryService = domainServices.inventoryService;
  }

  @Override
  public void processViewEvent(ViewEvent event) {
    // Save and default presses are handled by the base class first; only delete is added here.
    super.processViewEvent(event);
    EventType eventType = event.type;
    if (eventType == View.ManageTaxActions.DELETE_PRESSED) {
      deleteTax();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    _model.taxName.set(_taxRate.getName());
    // Rates are edited as percentages, so the same percent value goes into both the model and the
    // view's field.
    _model.taxRate.set(_taxRate.getRateAsPercent());
    _view.initializeTaxRate(_taxRate.getRateAsPercent());
    _model.isDefaultTax.set(_taxRate.isDefault());
    _model.country.set(_merchant.getCountry());

    setUpTaxSwitchAndDefaultText();
  }

  @Override
  public void modelChanged(ModelChangeEvent event) {

  }

  @Override
  public void handleDeleteClicked() {
    // The confirmation dialog receives whether any inventory item still uses this rate.
    boolean taxIsUsedByItem = _inventoryService.isTaxUsedByItem(_taxRate);
    _view.launchDeleteConfirmationDialog(taxIsUsedByItem);
  }

  @Override
  TaxRate saveTax() {
    TaxRate result = null;
    String newTaxName = _model.taxName.value();
    BigDecimal newTaxRateValue = _model.taxRate.value();

    // only want to check if the naming is duplicate if the name has been changed by the user
    if (!_taxService.taxRateExists(newTaxName) || newTaxName.equals(_taxRate.getName())) {
      // For example, keeping the name "VAT" passes even though "VAT" exists, while renaming it to
      // an existing "GST" shows the duplicate error and returns null.
      TaxRate updatedTaxRate = _taxService.updateTaxRate(_taxRate, newTaxName, newTaxRateValue, _model.isDefaultTax.value());
      _merchantService.storeMerchantPreferences();
      result = updatedTaxRate;
    } else {
      _view.showDuplicateTaxName();
    }
    return result;
  }


  private void setUpTaxSwitchAndDefaultText() {
    // hideDefaultTaxSwitch receives true only when this rate is already the default.
    _view.hideDefaultTaxSwitch(_taxRate.isDefault());
  }

  private void deleteTax() {
    // Preferences are stored and the screen is closed only when the tax service reports that the
    // removal succeeded; otherwise nothing changes.
    if (_taxService.removeTaxRate(_taxRate)) {
      _merchantService.storeMerchantPreferences();
      _controller.goBack();
    }
  }
}
