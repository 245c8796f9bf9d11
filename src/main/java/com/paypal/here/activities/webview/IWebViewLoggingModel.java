package com.paypal.here.activities.webview;

/**
 * Model that keeps a log of the web requests made.
 */
public interface IWebViewLoggingModel {

	/**
	 * Appends a URL to the log that getLog returns.
	 */
	public void logRequest(String url);

	public String getLog();

}
