/*
 * Contracts tying the manage-tax controller, presenter and view together. The view raises
 * ManageTaxActions events that presenters handle in processViewEvent. Presenters call back into
 * the view for errors and field state, and the controller closes the screen with or without a tax
 * rate result.
 */
package com.paypal.here.activities.managetax;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.shopping.TaxRate;

import java.math.BigDecimal;

public interface ManageTax {
  public interface Controller extends NavigationController {
    void goBack();

    void goBack(TaxRate newOrUpdatedTaxRate);
  }

  public interface Presenter extends IPresenter<View> {
    boolean isTaxListEmpty();
  }

  public interface View extends IView {
    /**
     * The controller picks EDIT_TAX when the launching intent carries a tax rate, and ADD_TAX
     * otherwise.
     */
    public static enum Mode {EDIT_TAX, ADD_TAX}

    public static enum ManageTaxActions implements EventType {DELETE_PRESSED, SAVE_PRESSED, DEFAULT_PRESSED}

    void showRequiredFieldInvalid();

    void showDuplicateTaxName();

    void launchDeleteConfirmationDialog(boolean taxUsedByItem);

    void initializeTaxRate(BigDecimal taxRatePercentageRate);

    void setModelFromFields();

    void enableDeleteButton(boolean enable);

    void hideDefaultTaxSwitch(boolean isActive);
  }
}
