/*
 * Shows each service request as a row in the HUD while it runs, without changing how the request
 * is handled, since intercept always returns false. preHandle adds a permanent in-progress row
 * tagged with the request object and records the request's name. postHandle, which is expected to
 * follow for the same request, changes that row to a success or failure icon and then starts its
 * timed fade-out.
 */
package com.paypal.merchant.ui.hud;

import com.paypal.android.base.util.StringUtils;
import com.paypal.merchant.ui.R;
import com.paypal.merchantcore.services.networking.debug.FakeServerRequestInterceptor;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.domain.ServiceError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HudRequestInterceptor implements ServiceRequestInterceptor {
	private final HudPresenter _hudPresenter;
	/**
	 * Keyed by the request instance so postHandle can recover the name that preHandle showed; an
	 * entry lives only from preHandle to postHandle.
	 */
	private Map<ServiceRequest, String> _ongoingRequests = new HashMap<ServiceRequest, String>();

	public HudRequestInterceptor(HudPresenter hudPresenter) {
		_hudPresenter = hudPresenter;
	}

	@Override
	public void preHandle(ServiceRequest request) {
		String _requestName = getRequestName(request);
		_hudPresenter.addPermanent(_requestName, R.drawable.ic_request_in_progress, request);
		_ongoingRequests.put(request, _requestName);
	}

	@Override
	public boolean intercept(ServiceRequest request, InternalServiceCallback internalCallback) {
		return false;
	}

	protected String getRequestName(ServiceRequest request) {
		return FakeServerRequestInterceptor.Tools.getRequestName(request);
	}

	@Override
	public void postHandle(ServiceRequest request, InternalServiceCallback internalCallback) {
		List<ServiceError> errors = internalCallback.getResponse().getErrors();
		if(errors.isEmpty()) {
			_hudPresenter.update(_ongoingRequests.get(request), R.drawable.ic_request_success, request);
		} else {
			// Only the first error is reported, and its code is appended to the name after " - ".
			ServiceError error = errors.get(0);
			String errorCode = StringUtils.defaultIfNotValid(error != null, error != null ? error.getErrorCode() : null, "");
			_hudPresenter.update(_ongoingRequests.get(request) + " - " + errorCode, R.drawable.ic_request_failed, request);
		}
		// remove only schedules the fade-out, so the row keeps its final icon and text for the
		// full delay before it disappears.
		_hudPresenter.remove(request);
		_ongoingRequests.remove(request);
	}
}
