/*
 * Activity that creates the web-view model, view and presenter, wires them together as its
 * content, and slides out to the right when the user goes back.
 */
package com.paypal.here.activities.webviewpopup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.webview.IWebViewModel;
import com.paypal.here.activities.webview.WebViewModel;

public class WebViewPopUpController extends DefaultController<IWebViewModel> implements WebViewPopUp.Controller {

    @Override
    public void initComponents() {
        _model = getModel(WebViewModel.class);

        WebViewPopUpView view = new WebViewPopUpView(this);
        // The presenter gets this activity's intent so that its initComponents can copy the URL
        // and title extras into the shared model.
        WebViewPopUpPresenter presenter = new WebViewPopUpPresenter(_model, view, this, getIntent());

        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called after the inherited back handling so that the right-slide exit animation
        // is used instead of the default transition.
        this.overridePendingTransition(R.anim.slide_right_out, R.anim.hold);
    }
}
