package com.eclipsesource.v8;

/**
 * This interface is used to invoke a callback from Javascript where a return value is desired.
 * 
 * @see V8
 */

public interface JavaCallback {

	/**
	 * Receives the JavaScript arguments; the returned object is handed back to the calling script.
	 */
	public Object invoke(final V8Array parameters);
}
