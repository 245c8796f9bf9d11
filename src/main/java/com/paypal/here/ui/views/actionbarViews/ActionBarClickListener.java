package com.paypal.here.ui.views.actionbarViews;

/**
 * Any activity that wants to implement an actionbar should implement ActionBarClickListener
 * in order to get back updates.
 */
public interface ActionBarClickListener {
    /**
     * One callback per control: the left and right text buttons and the left and right images.
     */
    public void onABLeftButtonClicked();

    public void onABRightButtonClicked();

    public void onABLeftImageClicked();

    public void onABRightImageClicked();
}
