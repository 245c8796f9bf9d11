/*
 * Singleton that turns reported events into tracking requests and holds them in memory until
 * MAX_QUEUE_SIZE accumulate, then submits the whole batch. Each request snapshots the visit ID,
 * merchant ID, login flag and location at logEvent time, so later login, logout or location
 * changes do not alter queued requests. init must run before logEvent, because building a request
 * reads the context.
 */
package com.paypal.merchantcore.services.reporting.fpti.service;

import com.paypal.android.base.Logging;
import com.paypal.merchantcore.reporting.ReportingContext;
import com.paypal.merchantcore.reporting.ReportingEvent;
import com.paypal.merchantcore.services.reporting.fpti.networking.FPTIRequest;
import com.paypal.merchantcore.services.reporting.fpti.networking.FPTIResponse;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.NetworkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FPTIImpl implements FPTI {

	/**
	 * The only call to sendQueuedRequests is in enqueueRequest, so events stay queued until this
	 * count is reached.
	 */
	public static final int MAX_QUEUE_SIZE = 25;//Queue size at which the queued events are sent to the backend.
	private ReportingContext _fptiConfiguration;
	private static boolean _isLoggedIn = false;
	private NetworkEnvironment _networkEnvironment;
	private String _visitID = "";
	private String _merchantAccountId = null;
	private String _latitude = "";
	private String _longitude = "";
	private List<FPTIRequest> _eventList = new ArrayList<FPTIRequest>();

	/**
	 * Singleton instance, created lazily.
	 */
	public static FPTI getInstance() {
		// Lazy's static field is initialized on the first call here, creating the single instance
		// at that point.
		return Lazy.INSTANCE;
	}

	@Override
	public void init(ReportingContext applicationConfiguration, NetworkEnvironment networkEnvironment) {
		_fptiConfiguration = applicationConfiguration;
		_networkEnvironment = networkEnvironment;

	}

	@Override
	public void logEvent(final ReportingEvent event) {
		FPTIRequest request = new FPTIRequest(_fptiConfiguration, _networkEnvironment, event, _visitID, _merchantAccountId, _isLoggedIn, _latitude, _longitude);
		enqueueRequest(request);
	}

	private void enqueueRequest(FPTIRequest fptiRequest) {
		_eventList.add(fptiRequest);
		// Because the check is >=, the batch goes out as the 25th event is added.
		if(_eventList.size() >= MAX_QUEUE_SIZE) {
			sendQueuedRequests();
		}
	}

	private void sendQueuedRequests() {
		// One response object and one callback are shared by every request in the batch, and the
		// callback reads that shared response's isSuccess.
		final FPTIResponse response = new FPTIResponse();
		InternalServiceCallback<FPTIResponse> callback = new InternalServiceCallback<FPTIResponse>() {
			@Override
			public void invoke(FPTIResponse response) {
				if (response.isSuccess()) {
					Logging.i("FPTI", "Request logged successfully");
				}
				else {
					Logging.e("FPTI", "Request Failed to log");
				}
			}

			@Override
			public FPTIResponse getResponse() {
				return response;
			}
		};
		for (FPTIRequest fptiRequest: _eventList) {
			_networkEnvironment.getNetworkClient().submit(fptiRequest, callback);
		}
		// Clearing after submission empties the list for the next batch; without it, earlier
		// requests would be submitted again at the next flush.
		_eventList.clear();
	}

	@Override
	public void setLocation(String latitude, String longitude) {
		_latitude = latitude;
		_longitude = longitude;
	}

	@Override
	public void logLogin(boolean isEmailLogin, String accountID, String countryCode, String sessionID) {
		// State is set before the login event is logged, so that event already carries "in", the
		// account ID and the session as visit ID.
		_isLoggedIn = true;
		_merchantAccountId = accountID;
		_visitID = sessionID;
		ReportingEvent loginEvent = FPTIUtils.getLoginEvent(isEmailLogin, accountID, countryCode, sessionID);
		logEvent(loginEvent);
	}

	@Override
	public void logLogout() {
		// Logout sends no event and only restores the state fields to their initial defaults.
		_isLoggedIn = false;
		_merchantAccountId = null;
		_visitID = "";
	}

	static class Lazy {
		private static final FPTIImpl INSTANCE = new FPTIImpl();

		private Lazy() {
		}
	}

	private FPTIImpl() {
	}

}
