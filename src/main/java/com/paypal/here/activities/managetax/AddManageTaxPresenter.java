/*
 * Presenter for creating a tax rate: onStart clears the form, and saveTax adds the rate through
 * the tax service after a duplicate-name check, storing merchant preferences on success.
 */
package com.paypal.here.activities.managetax;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.managetax.ManageTax.Controller;
import com.paypal.here.activities.managetax.ManageTax.View;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.DomainServices;

import java.math.BigDecimal;

public class AddManageTaxPresenter extends ABSManageTaxPresenter {

  protected AddManageTaxPresenter(ManageTaxModel model, View view, Controller controller, DomainServices domainServices, final Intent intent) {
    super(model, view, controller, domainServices, intent);
  }

  @Override
  public void onStart() {
    super.onStart();

    _model.taxName.set("");
    _model.taxRate.set(BigDecimal.ZERO);
    // When no rates exist yet, the new rate starts as the default, and the same emptiness test is
    // passed to hideDefaultTaxSwitch.
    _model.isDefaultTax.set(isTaxListEmpty());
    _view.enableDeleteButton(false);
    _view.hideDefaultTaxSwitch(isTaxListEmpty());
  }

  @Override
  public void modelChanged(ModelChangeEvent event) {

  }

  @Override
  TaxRate saveTax() {

    // Verify that the tax name is unique, if so add the tax rate,
    // otherwise show an error.
    TaxRate result = null;

    // A duplicate name returns null, which keeps the screen open through the base save handler.
    if (_taxService.taxRateExists(_model.taxName.value())) {
      _view.showDuplicateTaxName();
    } else {
      TaxRate newTaxRate = _taxService.addNewTaxRate(_model.taxName.value(),
              _model.taxRate.value(), _model.isDefaultTax.value());
      _merchantService.storeMerchantPreferences();
      result = newTaxRate;
    }

    return result;
  }
}
