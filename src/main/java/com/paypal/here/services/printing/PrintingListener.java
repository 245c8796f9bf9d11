/*
 * Callbacks that report a printing result, a printing error, or HTML to load.
 */
package com.paypal.here.services.printing;

public interface PrintingListener {
	
	public void printingSuccess(final String result);
	
	public void printingError(final String error);
	
	public void loadHTML(final String html);
	
}
