/*
 * Adds per-property listener lists on top of the general listener support from
 * AbstractEventManager. notifyListeners first delivers an event to listeners registered for its
 * propertyKey, then hands it to fireEvent for the general listeners. doFireEvent is where a
 * listener receives it.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.events.AbstractEventManager;
import com.paypal.android.base.commons.validation.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractModel extends AbstractEventManager<ModelEventListener, ModelChangeEvent>
    implements IModel {

	/**
	 * A list may hold the same listener more than once, and it is then notified once per
	 * registration; emptied lists stay in the map.
	 */
	private final Map<PropertyKeys, List<ModelEventListener>> _propertyListeners = new HashMap<>();

	public void addListener(final PropertyKeys property, final ModelEventListener listener) {
		addEventListener(property, listener);
	}

	private void addEventListener(PropertyKeys property, ModelEventListener listener) {
		Assert.Argument.isNotNull("listener", listener);
		Assert.Argument.isNotNull("property", property);

		if (_propertyListeners.containsKey(property)) {
			_propertyListeners.get(property).add(listener);
		} else {
			List<ModelEventListener> listeners = new ArrayList<>();
			listeners.add(listener);
			_propertyListeners.put(property, listeners);
		}
	}

	public void removeListener(final PropertyKeys property, final ModelEventListener listener) {
		removeEventListener(property, listener);
	}

	private void removeEventListener(PropertyKeys property, ModelEventListener listener) {
		Assert.Argument.isNotNull("listener", listener);
		Assert.Argument.isNotNull("property", property);
		if (_propertyListeners.containsKey(property)) {
			// Removes only the first matching registration, and unknown properties are ignored.
			_propertyListeners.get(property).remove(listener);
		}
	}

	@Override
	public void addListener(final ModelEventListener listener) {
		addEventListener(listener);
	}

	@Override
	public void removeListener(final ModelEventListener listener) {
		removeEventListener(listener);
	}

	@Override
	public void modelReset() {
	}

	@Override
	public void notifyListeners(final ModelChangeEvent modelChange) {
		// first notify property listeners
		PropertyKeys propertyKey = modelChange.propertyKey;
		// Events without a propertyKey, such as string-keyed or RESET events, match no entry
		// because registration refuses a null property.
		if (_propertyListeners.containsKey(propertyKey)) {
			// Iterating a copy lets a listener add or remove property listeners while being
			// notified without a ConcurrentModificationException.
			List<ModelEventListener> listeners = new ArrayList<>(_propertyListeners.get(propertyKey));
			for (ModelEventListener l : listeners) {
				doFireEvent(l, modelChange);
			}
		}
		// fire general listener stack
		fireEvent(modelChange);
	}

	@Override
	public void doFireEvent(ModelEventListener l, ModelChangeEvent event) {
		l.modelChanged(event);
	}
}
