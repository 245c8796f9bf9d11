package com.paypal.merchant.sdk.internal.ui;

/**
 * Base of the presenters behind the SDK screens. {@link SDKUIFactory#hookupActivityAndPresenter}
 * calls initComponents before the screen lays itself out and onLayoutInitialized after.
 */
public abstract class Presenter {

    /**
     * Sets up what the presenter needs before the screen's views exist.
     */
    public void initComponents() {
    }

    /**
     * Fills the screen's views once they exist.
     */
    public void onLayoutInitialized() {
    }
}
