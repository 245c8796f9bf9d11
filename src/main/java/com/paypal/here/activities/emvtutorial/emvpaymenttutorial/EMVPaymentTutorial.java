/*
 * Declares empty presenter, view and controller interfaces for the payment tutorial on the base
 * MVP contracts; unlike the pairing group there is no model interface, so the concrete model class
 * is used directly.
 */
package com.paypal.here.activities.emvtutorial.emvpaymenttutorial;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * MVP Classes of {@link EMVPaymentTutorialController}
 */
public class EMVPaymentTutorial
{
    public interface Presenter extends IPresenter<View>
    {
    }

    public interface View extends IView
    {
    }

    public interface Controller extends NavigationController
    {
    }
}
