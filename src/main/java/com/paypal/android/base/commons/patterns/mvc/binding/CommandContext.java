package com.paypal.android.base.commons.patterns.mvc.binding;

/**
 * Context for the commands.
 */
public interface CommandContext {

}
