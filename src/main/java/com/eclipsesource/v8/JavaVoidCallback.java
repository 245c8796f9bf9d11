package com.eclipsesource.v8;

/**
 * This interface is used to invoke a callback from Javascript where no return value is desired.
 * 
 * @see V8
 */

public interface JavaVoidCallback {

	/**
	 * Receives the JavaScript arguments; the calling script gets no return value.
	 */
	public void invoke(final V8Array parameters);
}
