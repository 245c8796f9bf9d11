/*
 * Presenter for the pairing tutorial that only passes the model, view and controller to
 * AbstractPresenter. It has no components to set up and ignores model changes, because the pages
 * are fixed when the view is laid out.
 */
package com.paypal.here.activities.emvtutorial.emvpairingtutorial;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class EMVPairingTutorialPresenter extends
        AbstractPresenter<EMVPairingTutorial.View, EMVPairingTutorialModel, EMVPairingTutorial.Controller> implements
        EMVPairingTutorial.Presenter
{
    /**
     * The controller argument is the hosting fragment, passed on to the base class under the name
     * activity.
     */
    protected EMVPairingTutorialPresenter(final EMVPairingTutorialModel model, final EMVPairingTutorial.View view,
                                          final EMVPairingTutorial.Controller activity)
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
