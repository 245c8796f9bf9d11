/*
 * Contract for the event-reporting service. init supplies the context and network environment that
 * events are built from, and login, logout and location calls change the state stamped on events
 * logged afterwards.
 */
package com.paypal.merchantcore.services.reporting.fpti.service;

import com.paypal.merchantcore.reporting.ReportingContext;
import com.paypal.merchantcore.reporting.ReportingEvent;
import com.paypal.networking.NetworkEnvironment;

public interface FPTI {
	public void logEvent(ReportingEvent e);
	public void setLocation(String latitude, String longitude);
	public void logLogin(boolean isEmailLogin, String accountID, String countryCode, String sessionID);
	public void logLogout();
	public void init(ReportingContext configuration, NetworkEnvironment networkEnvironment);
}
