/*
 * Creates the forgot-password model, view and presenter, wires them with MVPFactory and shows the
 * resulting root view; the screen's real work happens in the view's web page.
 */
package com.paypal.here.activities.passrecover;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;

public class ForgotPasswordController extends DefaultController<ForgotPasswordModel>
        implements ForgotPassword.Controller {

    @Override
    public void initComponents() {

        // creating the MVP trio
        ForgotPasswordView view = new ForgotPasswordView(this);
        // Assigned to the inherited _model field, while the view and presenter stay local to this
        // method.
        _model = new ForgotPasswordModel();
        ForgotPasswordPresenter presenter =
                new ForgotPasswordPresenter(_model, view, this);

        // setup the view
        android.view.View root = MVPFactory.hookupMVP(this, _model, presenter, view);
        this.setContentView(root);
    }
}
