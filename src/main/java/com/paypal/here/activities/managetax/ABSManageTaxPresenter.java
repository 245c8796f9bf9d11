/*
 * Shared presenter logic for the add and edit tax screens. A save press copies the view's fields
 * into ManageTaxModel, validates them and calls the subclass's saveTax. A non-null result is then
 * handed back through the controller. Subclasses fill the model in onStart and decide how a rate
 * is persisted, while tax rates are read through the tax service and taps are logged through the
 * tracking dispatcher.
 */
package com.paypal.here.activities.managetax;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.managetax.ManageTax.Controller;
import com.paypal.here.activities.managetax.ManageTax.Presenter;
import com.paypal.here.activities.managetax.ManageTax.View;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;

import java.math.BigDecimal;

public abstract class ABSManageTaxPresenter extends AbstractPresenter<View, ManageTaxModel, Controller> implements
    Presenter, FPTIInstrumentation {
  protected final IMerchantService _merchantService;
  protected final ITaxService _taxService;
  protected final TrackingService _trackingService;
  protected final TrackingServiceDispatcher _trackingServiceDispatcher;
  protected final Intent _intent;

  protected ABSManageTaxPresenter(ManageTaxModel model, View view, Controller controller, DomainServices domainServices, final Intent intent) {
    super(model, view, controller);
    _merchantService = domainServices.merchantService;
    _taxService = domainServices.taxService;
    // Both tracking fields hold the same dispatcher object from the domain services.
    _trackingService = domainServices.trackingDispatcher;
    _trackingServiceDispatcher = domainServices.trackingDispatcher;
    _intent = intent;
  }

  @Override
  public void initComponents() {
  }

  @Override
  public void processViewEvent(ViewEvent event) {
    // The base class handles the event first; this class then dispatches save and default-switch
    // presses, and other event types are left to subclasses such as the edit presenter.
    super.processViewEvent(event);
    EventType eventType = event.type;
    if (eventType == View.ManageTaxActions.SAVE_PRESSED) {
      onABRightButtonClicked();
    } else if (eventType == View.ManageTaxActions.DEFAULT_PRESSED) {
      reportDefaultClicked();
    }
  }

  @Override
  public boolean isTaxListEmpty() {
    return _taxService.getAllTaxRates().isEmpty();
  }

  public void handleDeleteClicked() {
    // default implementation, no-op
  }

  abstract TaxRate saveTax();

  @Override
  public void onABLeftImageClicked() {
    super.onABLeftImageClicked();
    _controller.goBack();
  }

  @Override
  public void onABRightButtonClicked() {
    super.onABRightButtonClicked();
    // Fields must be copied into the model before validation, otherwise the checks below would see
    // the values set in onStart rather than what the user typed.
    _view.setModelFromFields();

    // A blank name or a rate of zero or less is rejected; for example, name "VAT" with rate 0 is
    // rejected, while "VAT" with 7.5 goes on to saveTax.
    if (StringUtils.isEmpty(_model.taxName.value()) || _model.taxRate.value().compareTo(BigDecimal.ZERO) <= 0) {
      _view.showRequiredFieldInvalid();
    } else {
      TaxRate taxRate = saveTax();

      // A null result means saveTax already reported a problem, such as a duplicate name, so the
      // screen stays open.
      if (taxRate != null) {
        _controller.goBack(taxRate);
      }
    }
  }

  @Override
  public void reportLinkClick(Links links) {
    _trackingServiceDispatcher.logLink(links);
  }

  @Override
  public void reportErrorPageView(Errors errors) {

  }

  @Override
  public void reportPageView(Pages pages) {
    
  }

  private void reportDefaultClicked() {
    // A link is logged only when the switch ends up on. A TaxRate bundle in the launching intent
    // marks the edit flow, which is the same check ManageTaxReportingDescriptor uses.
    if (_model.isDefaultTax.value()) {
      if (_intent.getBundleExtra(TaxRate.class.getName()) != null) {
        reportLinkClick(Links.EditTaxDefault);
      } else {
        reportLinkClick(Links.AddTaxDefault);
      }
    }
  }
}
