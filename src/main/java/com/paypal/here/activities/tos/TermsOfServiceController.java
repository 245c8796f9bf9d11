/*
 * Activity that builds the terms screen and, once the user accepts, records the acceptance and
 * moves on to login.
 */
package com.paypal.here.activities.tos;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.login.LoginController;

public class TermsOfServiceController  extends DefaultController<TermsOfServiceModel> implements TermsOfService.Controller {

    public TermsOfServiceController() {
        super();
        // Sets the inherited session flag to false, because this screen comes before any login.
        _isLoggedInSession = false;
    }
    @Override
    public void initComponents() {
        _model = new TermsOfServiceModel();
        TermsOfServiceView view = new TermsOfServiceView();
        TermsOfServicePresenter presenter = new TermsOfServicePresenter(_model, view, this);
        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));

    }

    public void onNextPressed() {
        MyApp.setAcceptedDataTerms(true);
        startActivity(new Intent(this, LoginController.class));
        // Finishing takes this screen off the back stack, so pressing Back on the login screen
        // does not return to the terms.
        finish();
    }
}
