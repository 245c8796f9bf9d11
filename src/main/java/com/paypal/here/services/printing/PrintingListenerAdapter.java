/*
 * Every callback does nothing, so a subclass overrides only the PrintingListener methods it needs.
 */
package com.paypal.here.services.printing;

/**
 * Empty implementation of {@link PrintingListener}.
 */
public class PrintingListenerAdapter implements PrintingListener {

	public void printingSuccess(String result) {
		
	}

	public void printingError(String error) {
		
	}

	public void loadHTML(String html) {
		
	}

}
