/*
 * Groups empty interfaces naming the pairing tutorial's model, presenter, view and controller
 * roles on the base MVP contracts; the concrete controller, presenter and view implement them, and
 * the activity and view are typed by Model.
 */
package com.paypal.here.activities.emvtutorial.emvpairingtutorial;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * MVP Classes of {@link EMVPairingTutorialController}
 */
public class EMVPairingTutorial
{
    public interface Model extends IBindingModel
    {
    }

    public interface Presenter extends IPresenter<View>
    {
    }

    public interface View extends IView
    {
    }

    public interface Controller extends NavigationController
    {
    }
}
