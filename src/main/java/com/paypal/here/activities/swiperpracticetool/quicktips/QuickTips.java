/*
 * Groups the view, presenter and controller contracts for the quick tips screen; the view's action
 * enum has no constants, and the presenter and controller add nothing to their base interfaces.
 */
package com.paypal.here.activities.swiperpracticetool.quicktips;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface QuickTips
{

    public static interface View extends IView
    {
        public static enum ViewActions implements EventType
        {
            ;
        }
    }

    public static interface Presenter extends IPresenter<View>
    {

    }

    public static interface Controller extends NavigationController
    {

    }

}
