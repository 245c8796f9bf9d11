package com.paypal.here.services.printing;

/**
 * Receives printer output as text so it can be shown instead of printed.
 */
public interface SimulatePrintingListener {
	
	/**
	 * To simulate printer output
	 * @param output
	 */
	public void printerOutput(final String output);
	
}
