package com.paypal.here.activities.splash;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.merchant.IMerchantService;

/**
 * Decides between showing the splash choices and moving on at once, using the stored first-startup
 * flag.
 */
public class SplashPresenter extends AbstractPresenter<Splash.View, SplashModel, Splash.Controller> implements Splash.Presenter {

    protected final IMerchantService _merchantService;

    protected final boolean _isFirstStartup;

    public SplashPresenter(final SplashModel model,
                           final Splash.View view,
                           final Splash.Controller controller,
                           final IMerchantService service,
                           final boolean isFirstStartup) {
        super(model, view, controller);
        _merchantService = service;
        _isFirstStartup = isFirstStartup;
    }

    @Override
    public void initComponents() {
        // show terms of service if requested by server, and we didn't accept data terms yet
        _model.shouldShowTOS.set(_merchantService.isTOSAcceptanceRequired() &&
            !MyApp.didAcceptDataTerms());
        // Copied into the model so onViewInitialized decides from model state rather than the
        // constructor argument.
        _model.isFirstStartup.set(_isFirstStartup);
    }

    /**
     * If this is not the first startup of the app
     * then go directly to the login screen.
     */
    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        // On later startups the controller leaves immediately. On first startup the screen waits
        // for onSignUpClicked or onLoginClicked.
        if (!_model.isFirstStartup.value()) {
            _controller.goToLogin();
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    public void onSignUpClicked() {
        _controller.goToOnboarding();
    }

    public void onLoginClicked() {
        _controller.goToLogin();
    }
}
