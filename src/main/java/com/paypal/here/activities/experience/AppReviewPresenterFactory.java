/*
 * Builds the rating-prompt presenter with its model, view and controller all on one context,
 * taking the tracking dispatcher and merchant service from the app's domain services.
 */
package com.paypal.here.activities.experience;

import android.content.Context;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.services.DomainServices;

public class AppReviewPresenterFactory {

    /***
     * Will create a mvp trinity and hook them up.  MVP Factory will bind the values properly
     */
    public static AppReview.Presenter create(Context context) {
        AppReviewModel model = new AppReviewModel(context);
        AppReviewView view = new AppReviewView(context);
        AppReviewController controller = new AppReviewController(context);

        DomainServices services = MyApp.getDomainServices();

        AppReviewPresenter presenter = new AppReviewPresenter(model, view, controller, services.trackingDispatcher,
                                services.merchantService);

        // Wires model, view and presenter together once all three exist.
        MVPFactory.hookupMVP(context, model, presenter, view);

        return presenter;
    }
}
