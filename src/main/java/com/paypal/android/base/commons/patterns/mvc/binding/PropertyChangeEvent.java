/*
 * Model change event that also carries the Binding that produced it. Binding fills it with the
 * data context as source, a null old value and the new value after any conversion, then passes it
 * to a PropertyChangeListener.
 */
package com.paypal.android.base.commons.patterns.mvc.binding;

import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventType;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;

public class PropertyChangeEvent extends ModelChangeEvent {

  /**
   * Binding passes itself here in both places it builds this event.
   */
  public final Binding _binding;

  /**
   * Takes a model and a plain string key, while the other constructors take an Object source and
   * PropertyKeys.
   */
  public PropertyChangeEvent(IModel model, String propertyKey, Object oldValue, Object newValue, ModelEventType type, Binding binding) {
    super(model, propertyKey, oldValue, newValue, type);
    _binding = binding;
  }

  public PropertyChangeEvent(Object source, PropertyKeys propertyKey, Object oldValue, Object newValue, ModelEventType type, Binding binding) {
    super(source, propertyKey, oldValue, newValue, type);
    _binding = binding;
  }

  /**
   * Carries no property key or values, only a source and a type.
   */
  public PropertyChangeEvent(Object source, ModelEventType type, Binding binding) {
    super(source, type);
    _binding = binding;
  }

  /**
   * Also carries validation results for the property.
   */
  public PropertyChangeEvent(Object source, PropertyKeys propertyKey, ValidationResults validationResults, Object oldValue, Object newValue, ModelEventType type, Binding binding) {
    super(source, propertyKey, validationResults, oldValue, newValue, type);
    _binding = binding;
  }
}
