/*
 * A property key that reads and writes its value in a parent binding model rather than in its own
 * inherited storage.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

public class ModelProperty<T> extends BindingModel implements PropertyKeys {

	private IBindingModel _modelDelegate;

	public ModelProperty(IBindingModel parent) {
		_modelDelegate = parent;
	}

	public void setValue(T value) {
		_modelDelegate.setValue(this, value);
	}

	public T getValue() {
		return _modelDelegate.<T> getValue(this);
	}
}
