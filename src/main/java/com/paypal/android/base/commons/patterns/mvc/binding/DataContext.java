/*
 * Model contract that Binding reads and writes: keyed property values, plus per-property
 * converters, formatters and validation rules. Binding writes through the setValue overload that
 * takes an event originator, passing itself. It then ignores change events whose source is itself.
 * It calls isValueChanged first, so unchanged values are not written unless forced.
 */
package com.paypal.android.base.commons.patterns.mvc.binding;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueFormatter;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationRule;

import java.util.List;

public interface DataContext extends IModel {

  /**
   * Converters and formatters can be added either without a name or for a named property, and are
   * looked up by property name as Optional.
   */
  void addConverter(PropertyValueConverter valueConverter);

  void addConverter(String propertyName, PropertyValueConverter valueConverter);

  List<Property> getProperties();

  Optional<PropertyValueConverter> getPropertyConverter(String propertyName);

  Optional<PropertyValueFormatter> getPropertyFormatter(String propertyName);

  void addFormatter(PropertyValueFormatter propertyValueFormatter);

  void addFormatter(String propertyName, PropertyValueFormatter propertyValueFormatter);

  void addValidationRule(PropertyKeys key, ValidationRule<?, ?> validationRule);

  ValidationResults validateModel();

  ValidationResults validate(PropertyKeys key);

  /**
   * Binding.initBinding calls this first and pushes a value to its target only when it returns
   * true.
   */
  boolean containsValue(PropertyKeys bindingProperty);

  <T> T getValue(PropertyKeys property);
  <T> T getValue(PropertyKeys property, T defaultValue);

  <T> T setValue(PropertyKeys property, T value);

  <T> T setValue(PropertyKeys property, T value, Object eventOriginator);

  <T> boolean isValueChanged(PropertyKeys bindingProperty, T value);
}
