/*
 * Checked exception carrying only a message that describes a printing failure.
 */
package com.paypal.here.services.printing;

public class PrintingException extends Exception {

	private static final long serialVersionUID = -1817986447002619509L;

	public PrintingException(String s) {
		super(s);
	}
	
}
