/*
 * Binding target: receives the initial value and later changes of the bound property not made by
 * that binding.
 */
package com.paypal.android.base.commons.patterns.mvc.binding;

public interface PropertyChangeListener {
  void propertyChanged(PropertyChangeEvent event);
}
