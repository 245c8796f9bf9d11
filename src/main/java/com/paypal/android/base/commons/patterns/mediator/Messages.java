/*
 * Empty interface declaring no methods, constants or type parameters.
 */
package com.paypal.android.base.commons.patterns.mediator;

public interface Messages {

}
