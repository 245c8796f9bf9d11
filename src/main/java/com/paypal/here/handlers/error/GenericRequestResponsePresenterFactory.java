/*
 * Builds the shared request handler stack: a new model, view and DefaultController, and a
 * presenter that also gets the context and the tracking, merchant and authentication services.
 * MVPFactory.hookupMVP then ties the model, presenter and view together for the context. Each call
 * creates a new, separate set and returns only the presenter, so callers reach the view only
 * through it.
 */
package com.paypal.here.handlers.error;

import android.content.Context;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class GenericRequestResponsePresenterFactory {
	public static GenericRequestResponseHandler.Presenter buildPresenter(Context context,
																		 IMerchantService merchantService,
																		 TrackingServiceDispatcher trackingServiceDispatcher,
																		 AuthenticationService authenticationService) {
		GenericRequestResponseHandlerModel model = new GenericRequestResponseHandlerModel();
		GenericRequestResponseHandlerViewImpl viewImpl = new GenericRequestResponseHandlerViewImpl();
		DefaultController controller = new DefaultController();
		GenericRequestResponsePresenterImpl presenter = new GenericRequestResponsePresenterImpl(model,
																									viewImpl,
																									controller,
																									context,
																									trackingServiceDispatcher,
																									merchantService,
																									authenticationService);

		MVPFactory.hookupMVP(context,
							 model,
							 presenter,
							 viewImpl);

		return presenter;
	}
}
