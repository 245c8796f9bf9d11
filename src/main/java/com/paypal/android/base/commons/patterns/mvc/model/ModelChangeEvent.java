/*
 * Immutable description of one model change: the property as both text and key, the old and new
 * values, and the validation results for INVALID events. Any field a constructor does not take is
 * set to null.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.commons.patterns.events.Event;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;

public class ModelChangeEvent extends Event<ModelEventType> {

	public final String property;
	public final PropertyKeys propertyKey;
	public final Object oldValue;
	public final Object newValue;
	public final ValidationResults validationResults;

	public ModelChangeEvent(IModel source, String property, Object oldValue, Object newValue, ModelEventType type) {
		super(source, type);
		this.property = property;
		// String-keyed events have no propertyKey, so per-property listeners keyed by PropertyKeys
		// never match them.
		this.propertyKey = null;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.validationResults = null;
	}

	public ModelChangeEvent(Object source, PropertyKeys property, Object oldValue, Object newValue, ModelEventType type) {
		super(source, type);
		// property is derived from the key's toString, so a null key throws here.
		this.property = property.toString();
		this.propertyKey = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.validationResults = null;
	}

	public ModelChangeEvent(Object source, ModelEventType type) {
		super(source, type);
		// Used for whole-model events such as RESET, where no property applies.
		this.property = null;
		this.propertyKey = null;
		this.oldValue = null;
		this.newValue = null;
		this.validationResults = null;
	}

	public ModelChangeEvent(Object source,
	        PropertyKeys property,
	        ValidationResults validationResults,
	        Object oldValue,
	        Object newValue,
	        ModelEventType type) {
		super(source, type);
		this.property = property.toString();
		this.propertyKey = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.validationResults = validationResults;
	}
}
