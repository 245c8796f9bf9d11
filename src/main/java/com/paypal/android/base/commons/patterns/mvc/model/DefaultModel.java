/*
 * Stores model values in one map keyed by either String or PropertyKeys and turns every write into
 * a listener notification. Setting null removes the key, so a null value and a missing key look
 * the same to readers. String-keyed events carry no propertyKey and reach only general listeners,
 * while PropertyKeys writes also reach that property's listeners.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;
import com.paypal.android.base.commons.validation.Assert;

import java.util.HashMap;
import java.util.Map;

public class DefaultModel extends AbstractModel {

	protected final Map<Object, Object> _attributes = new HashMap<>();

	public <T> T getValue(String key, T defaultValue) {
		Object rval = _attributes.get(key);
		// A stored value is never null, so defaultValue is returned exactly when the key is
		// absent. The cast is unchecked, so a wrong type fails at the caller's assignment.
		return rval == null ? defaultValue : (T) rval;
	}

	public <T> T getValue(String key) {
		return (T) getValue(key, null);
	}

	public <T> T setValue(String key, T value) {
		Object rval;
		if (value == null) {
			rval = _attributes.remove(key);
		} else {
			rval = _attributes.put(key, value);
		}
		notifyListeners(new ModelChangeEvent(this, key, rval, value, ModelEventType.CHANGED));
		// Returns the previous value, or null if there was none.
		return (T) rval;
	}

	public <T> T getValue(PropertyKeys key, T defaultValue) {
		Object rval = _attributes.get(key);
		return rval == null ? defaultValue : (T) rval;
	}

	public <T> T getValue(PropertyKeys key) {
		return (T) getValue(key, null);
	}

	public <T> T setValue(PropertyKeys key, T value) {
		return setValue(key, value, this);
	}

	public <T> T setValue(PropertyKeys key, T value, Object source) {
		Assert.Argument.isNotNull("key", key);
		Assert.Argument.isNotNull("source", source);
		Object rval;
		if (value == null) {
			rval = _attributes.remove(key);
		} else {
			rval = _attributes.put(key, value);
		}
		// The event carries the caller-given source rather than this model, and its oldValue is
		// the value the write displaced.
		notifyListeners(new ModelChangeEvent(source, key, rval, value, ModelEventType.CHANGED));
		return (T) rval;
	}

	public boolean containsValue(PropertyKeys key) {
		return _attributes.containsKey(key) && _attributes.get(key) != null;
	}

	@Override
	public boolean isEmpty() {
		return _attributes.isEmpty();
	}

	@Override
	public void modelReset() {
		_attributes.clear();
		notifyListeners(new ModelChangeEvent(this, ModelEventType.RESET));
	}

	/**
	 * Sends a {@link ModelEventType#CHANGED} on a property.
	 */
	public void notifyPropertyChanged(final PropertyKeys propertyKey) {
		Assert.Argument.isNotNull("key", propertyKey);
		Object value = getValue(propertyKey);
		// Old and new values are the same current value, so listeners can refresh without an
		// actual write.
		notifyListeners(new ModelChangeEvent(this, propertyKey, value, value, ModelEventType.CHANGED));
	}

	protected void dispatchAction(final PropertyKeys actionName) {
		notifyListeners(new ModelChangeEvent(this, actionName, null, null, ModelEventType.ACTION));
	}

	protected <T> T dispatchInvalidValue(PropertyKeys propertyKey, T value, ValidationResults validationResults) {
		Object oldValue = _attributes.get(propertyKey);
		notifyListeners(new ModelChangeEvent(this, propertyKey, validationResults, oldValue, value, ModelEventType.INVALID));
		return (T) oldValue;
	}
}
