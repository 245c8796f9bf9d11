/*
 * Activity that hosts the manage-tax screen. On setup it reads an optional tax rate from the
 * launching intent, then builds the model, the view and the matching presenter and wires them
 * together. Lifecycle calls are forwarded to the presenter. When the presenter finishes, the saved
 * rate is returned to the caller under the TaxRate class-name key.
 */
package com.paypal.here.activities.managetax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

public class ManageTaxController extends DefaultController<ManageTaxModel> implements ManageTax.Controller {
  private ManageTax.Presenter _presenter;

  @ReportingMetadata
  private ReportingDescriptor _reportingDescriptor;

  @Override
  public void initComponents() {
    _reportingDescriptor = ManageTaxReportingDescriptor.createNew(getIntent());
    // The same key carries the rate in on launch and back out in goBack(TaxRate).
    Bundle taxRate = getIntent().getBundleExtra(TaxRate.class.getName());
    TaxRate tax = null;

    if (taxRate != null) {
      tax = TaxRate.Converters.fromBundle(taxRate);
    }

    ActionBar actionBar = getSupportActionBar();
    ManageTax.View.Mode mode = tax != null ? ManageTax.View.Mode.EDIT_TAX : ManageTax.View.Mode.ADD_TAX;
    _model = new ManageTaxModel();
    ManageTaxView view = new ManageTaxView(mode, _domainServices.merchantService.getActiveUser().getCountry(), actionBar);
    // The factory, not mode, decides between add and edit presenters, and it also sends
    // TaxRate.NO_TAX to the add presenter.
    _presenter = ManageTaxPresenterFactory.createPresenter(_model, view, this, _domainServices, tax, getIntent());
    setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
  }

  public void onBackPressed() {
    // The presenter is told about the press before super.onBackPressed runs.
    _presenter.onBackKeyPressed();
    super.onBackPressed();
    overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
  }

  @Override
  public void goBack() {
    setResult(RESULT_OK);
    finish();
    overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
  }

  @Override
  public void goBack(TaxRate taxRate) {
    Intent intent = new Intent();
    // The rate is converted to a bundle so the caller can read it back with TaxRate.Converters
    // under the same key used on launch.
    intent.putExtra(TaxRate.class.getName(), TaxRate.Converters.toBundle(taxRate));
    setResult(RESULT_OK, intent);
    finish();
    overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
  }

  @Override
  protected void onStart() {
    super.onStart();
    _presenter.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    _presenter.onStop();
  }

}
