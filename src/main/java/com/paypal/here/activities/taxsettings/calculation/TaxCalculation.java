/*
 * Holds the view, presenter and controller contracts for the tax calculation screen; only the
 * controller adds a member, goToTaxes, which the presenter calls after saving the choice.
 */
package com.paypal.here.activities.taxsettings.calculation;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class TaxCalculation
{
    public static interface View extends IView
    {

    }

    public static interface Presenter extends IPresenter<View>
    {

    }

    public static interface Controller extends NavigationController
    {
        public void goToTaxes();
    }
}
