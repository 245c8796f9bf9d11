/*
 * Builds a session-timeout presenter with a fresh model, view and controller, where the controller
 * wraps the supplied context and hookupMVP wires the three to that context.
 */
package com.paypal.here.handlers.error;

import android.content.Context;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public class SessionTimeoutFactory {
	public static SessionTimeout.Presenter buildSessionTimeout(Context context, IMerchantService merchantService, TrackingServiceDispatcher trackingServiceDispatcher, AuthenticationService loginFacade) {
		SessionTimeoutModel model = new SessionTimeoutModel();
		SessionTimeoutView view = new SessionTimeoutView();
		SessionTimeoutController controller = new SessionTimeoutController(context);
		SessionTimeoutPresenter presenter = new SessionTimeoutPresenter(model, view, controller, merchantService, trackingServiceDispatcher, loginFacade);
		// Wiring happens before the return because the caller calls handleSessionTimeout on the
		// presenter right away.
		MVPFactory.hookupMVP(context, model, presenter, view);

		return presenter;
	}
}
