package com.paypal.merchant.sdk.internal.ui;

/**
 * Joins an SDK screen to its presenter.
 */
public class SDKUIFactory {

    private SDKUIFactory() {
    }

    /**
     * The presenter sets itself up first, then the screen inflates its layout, then the presenter
     * fills it.
     */
    public static void hookupActivityAndPresenter(SDKActivity activity, Presenter presenter) {
        presenter.initComponents();
        activity.initLayout();
        presenter.onLayoutInitialized();
    }
}
