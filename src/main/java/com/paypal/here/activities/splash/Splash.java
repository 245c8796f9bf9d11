package com.paypal.here.activities.splash;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Holds the splash screen's view, presenter and controller contracts; the class itself holds no
 * state.
 */
public class Splash {

    /**
     * The interface for a splash view
     */
    public interface View extends IView {
    }

    /**
     * The interface for a splash presenter
     */
    public interface Presenter extends IPresenter<View> {
    }

    /**
     * Navigation the splash presenter triggers, either from a button tap or straight away on a
     * later startup.
     */
    public interface Controller extends NavigationController {
        /**
         * Action to go to view the onboarding page.
         */
        public void goToOnboarding();

        /**
         * Action to go to log in screen from the splash.
         */
        public void goToLogin();
    }
}
