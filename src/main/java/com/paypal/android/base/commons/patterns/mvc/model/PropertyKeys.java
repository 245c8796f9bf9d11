package com.paypal.android.base.commons.patterns.mvc.model;

/**
 * Marker interface to identify property keys used to describe {@link ObservableProperty} list
 * in {@link Model}.  This marker interface exists so that tooling can identify/classify property key
 * enums.
 */
public interface PropertyKeys {
}
