/*
 * Presenter for the military-address notice. It only passes the model, view and controller to the
 * shared base presenter, sets up nothing itself, and ignores model changes because the view shows
 * fixed text.
 */
package com.paypal.here.activities.onboarding.militaryaddress;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.activities.AbstractPresenter;

/**
 * Presenter for Military Address
 */
public class MilitaryAddressPresenter extends AbstractPresenter<IView, MilitaryAddressModel, MilitaryAddress.Controller>
        implements MilitaryAddress.Presenter {

    /**
     * Protected, so it can only be created from this package or from subclasses.
     */
    protected MilitaryAddressPresenter(MilitaryAddressModel model, BindingView view, MilitaryAddress.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {

    }
}
