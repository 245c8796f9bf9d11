/*
 * Binding target that also accepts bindings keyed by an integer attribute.
 */
package com.paypal.android.base.commons.patterns.mvc.binding;

public interface UIComponent extends PropertyChangeListener {
  void addBinding(int attribute, Binding binding);
}
