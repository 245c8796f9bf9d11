/*
 * Chooses the presenter for the tax screen from the rate passed in.
 */
package com.paypal.here.activities.managetax;

import android.content.Intent;

import com.paypal.here.activities.managetax.ManageTax.Controller;
import com.paypal.here.activities.managetax.ManageTax.Presenter;
import com.paypal.here.activities.managetax.ManageTax.View;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.DomainServices;

public class ManageTaxPresenterFactory {
  public static Presenter createPresenter(ManageTaxModel model, View view, Controller controller, DomainServices domainServices, TaxRate taxRate, final Intent intent) {
    // The edit presenter is used only for a real rate. Null or the TaxRate.NO_TAX instance,
    // compared by identity, gets the add presenter, so a caller passing NO_TAX opens an empty add
    // form.
    return taxRate != null && taxRate != TaxRate.NO_TAX ?
        new EditManageTaxPresenter(model, view, controller, domainServices, taxRate, intent) :
        new AddManageTaxPresenter(model, view, controller, domainServices, intent);
  }
}
