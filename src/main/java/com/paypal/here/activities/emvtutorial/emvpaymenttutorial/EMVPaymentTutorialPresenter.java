/*
 * Presenter for the payment tutorial that only passes the model, view and controller to
 * AbstractPresenter. It has no components to set up and ignores model changes, since the view
 * reads the tutorial type once when it builds its pages.
 */
package com.paypal.here.activities.emvtutorial.emvpaymenttutorial;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class EMVPaymentTutorialPresenter extends
        AbstractPresenter<EMVPaymentTutorial.View, EMVPaymentTutorialModel, EMVPaymentTutorial.Controller> implements
        EMVPaymentTutorial.Presenter
{

    /**
     * The controller argument is the hosting fragment, passed to the base class under the name
     * activity.
     */
    protected EMVPaymentTutorialPresenter(final EMVPaymentTutorialModel model, final EMVPaymentTutorial.View view,
                                          final EMVPaymentTutorial.Controller activity)
    {
        super(model, view, activity);
    }

    @Override
    public void initComponents()
    {
    }

    @Override
    public void modelChanged(final ModelChangeEvent event)
    {
    }
}
