/*
 * Names a bindable value and forwards reads, writes and rule registration to its owning
 * BindingModel. Instances made through withName have no model, so set and withRule do nothing,
 * hasValue is false, isValid is true and value is null.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationRule;

/*
 * Class used for model/view binding
 */
public class Property<T> implements PropertyKeys {

	private String _name;
	private BindingModel _modelDelegate;

	private Property() {

	}

	public Property(String name, BindingModel modelDelegate) {
		_modelDelegate = modelDelegate;
		_name = name;
	}

	private Property(String name) {
		_name = name;
	}

	public static Property withName(final String name) {
		return new Property(name);
	}

	public Property<T> withRule(final ValidationRule<?, T> rule) {
		if (_modelDelegate != null) {
			_modelDelegate.addValidationRule(this, rule);
		}
		return this;
	}

	public void set(T value) {
		if (_modelDelegate != null) {
			_modelDelegate.setValue(this, value);
		}
	}

	public String name() {
		return _name;
	}

	public boolean hasValue() {
		return _modelDelegate != null && _modelDelegate.containsValue(this);
	}

	public boolean isValid() {
		// Validates the currently stored value with every rule, not a candidate value.
		return _modelDelegate == null ? true : !_modelDelegate.validate(this).hasErrors();
	}

	public T value() {
		return _modelDelegate == null ? null : _modelDelegate.<T> getValue(this);
	}
}
