/*
 * Presenter for the forgot-password screen that only passes the model, view and controller to its
 * base; its setup and model-change callbacks are empty.
 */
package com.paypal.here.activities.passrecover;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class ForgotPasswordPresenter extends
        AbstractPresenter<ForgotPassword.View, ForgotPasswordModel, ForgotPassword.Controller>
        implements ForgotPassword.Presenter {

    protected ForgotPasswordPresenter(ForgotPasswordModel model, ForgotPassword.View view, ForgotPassword.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {
        // Do nothing
    }

    /**
     * The model has no properties, so there are no changes to react to.
     */
    @Override
    public void modelChanged(ModelChangeEvent e) {
    }
}
