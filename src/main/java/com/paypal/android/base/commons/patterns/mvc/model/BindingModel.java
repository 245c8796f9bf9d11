/*
 * Extends the key-value model with validation, converters and formatters for view binding.
 * Construction, unless told otherwise, scans the concrete class's public Property fields, records
 * each instance and builds rules from annotations whose type is marked with Validator. setValue
 * checks a new value against rules that validate on target update and, on any error, fires an
 * INVALID event instead of storing it. validate and validateModel check stored values on demand.
 * Converters and formatters live in separate name-keyed maps.
 */
package com.paypal.android.base.commons.patterns.mvc.model;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationRule;
import com.paypal.android.base.commons.patterns.mvc.model.validation.Validator;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidatorProvider;
import com.paypal.android.base.commons.validation.Assert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BindingModel extends DefaultModel implements IBindingModel {

	/**
	 * Rules per property in the order they were added, shared by setValue, validate and
	 * validateModel.
	 */
	final Map<PropertyKeys, List<ValidationRule<?, ?>>>	_validationMap	= new HashMap<>();
	/**
	 * Property instances found in public fields during initValidation, returned as-is by
	 * getProperties.
	 */
	final List<Property>		 							_properties		= new ArrayList<>();
	private final Map<String, PropertyValueConverter>		_converterMap	= new HashMap<>();
	private Map<String, PropertyValueFormatter>				_formatterMap	= new HashMap<>();

	/**
	 * Passing false skips the field scan, leaving _properties empty until tryInitValidation is
	 * called. Each further call adds every property and rule again.
	 */
	public BindingModel(boolean initValidation) {
		if (initValidation) {
			tryInitValidation();
		}
	}

	public BindingModel() {
		this(true);
	}

	public void tryInitValidation() {
		try {
			initValidation();
		} catch (IllegalAccessException e) {
			Logging.e(Logging.LOG_PREFIX, e.getMessage());
		}
	}

	private void initValidation() throws IllegalAccessException {
		final Class<? extends BindingModel> clazz = this.getClass();
		// getFields returns only public fields, including inherited ones, so non-public Property
		// fields are never registered.
		final Field[] fields = clazz.getFields();
		for (Field field : fields) {
			if (Property.class.isAssignableFrom(field.getType())) {
				field.setAccessible(true);
				Property p = (Property) field.get(this);
				// Only supporting public Property member variables
				if (p == null) {
					break;
				}
				_properties.add(p);

				Annotation[] annotations = field.getAnnotations();
				for (Annotation annotation : annotations) {
					final Class<? extends Annotation> annotationType = annotation.annotationType();
					// Only annotations whose own type carries Validator produce rules. The rule
					// class comes from validatedBy and is built by ValidatorProvider from the
					// annotation instance.
					if (annotationType.isAnnotationPresent(Validator.class)) {
						Validator validator = annotationType.getAnnotation(Validator.class);
						Class<? extends ValidationRule<?, ?>> validatorClass = validator.validatedBy();
						ValidationRule<?, ?> validationRule = ValidatorProvider.get(validatorClass, annotation);
						// A provider that returns null adds no rule for this annotation.
						if (validationRule != null) {
							addValidationRule(p, validationRule);
						}
					}
				}
			}
		}
	}

	@Override
	public <T> T setValue(PropertyKeys propertyKey, T value) {
		return setValue(propertyKey, value, this);
	}

	@Override
	public <T> T setValue(PropertyKeys propertyKey, T value, Object source) {
		// check validity of property change
		final ValidationResults validationResults = validateValue(propertyKey, value);
		// On any error the value is not stored and only an INVALID event carrying the results
		// fires. super.setValue, which fires CHANGED, runs only for valid values.
		if (validationResults.hasErrors()) {
			dispatchInvalidValue(propertyKey, value, validationResults);
			return value;
		}
		return super.setValue(propertyKey, value, source);
	}


	private <T> ValidationResults validateValue(PropertyKeys property, T value) {
		// not firing event if value is not valid
		List<ValidationRule<?, ?>> rules = getValidationRule(property);
		ValidationResults validationResults = new ValidationResults();
		if (!rules.isEmpty()) {
			for (ValidationRule rule : rules) {
				// Rules that do not validate on target update are skipped here but still run in
				// validate and validateModel.
				if (rule.validatesOnTargetUpdated()) {
					// create result
					ValidationResult result = ValidationResult.forProperty(property);
					// validate the value before it is set
					rule.validate(value, result);
					// Every checked rule adds a result, passing or not, and hasErrors on the
					// collection decides the outcome.
					validationResults.addResult(result);
				}
			}
		}
		return validationResults;
	}

	private List<ValidationRule<?, ?>> getValidationRule(PropertyKeys property) {
		return _validationMap.containsKey(property) ? _validationMap
		        .get(property) : Collections.<ValidationRule<?, ?>> emptyList();
	}

	public <T> boolean isValueChanged(PropertyKeys propertyKey, T newValue) {
		Object old = getValue(propertyKey);
		// No stored value counts as changed, even when newValue is also null. Otherwise equals
		// decides; for example, stored 5 and new 5 give false.
		return old == null ? true : old.equals(newValue) == false;
	}

	@Override
	public List<Property> getProperties() {
		return _properties;
	}

	@Override
	public void addConverter(String converterName, PropertyValueConverter converter) {
		Assert.Argument.isNotNull("converterName", converterName);
		Assert.Argument.isNotNull("converter", converter);
		_converterMap.put(converterName, converter);
	}

	@Override
	public void addConverter(PropertyValueConverter converter) {
		// Registers under the class's simple name, so two converters of the same class replace
		// each other.
		addConverter(converter.getClass().getSimpleName(), converter);
	}

	@Override
	public Optional<PropertyValueConverter> getPropertyConverter(String converterName) {
		return _converterMap.containsKey(converterName) ? Optional.of(_converterMap.get(converterName)) : Optional
		        .<PropertyValueConverter> absent();
	}

	@Override
	public void addFormatter(String formatterName, PropertyValueFormatter formatter) {
		Assert.Argument.isNotNull("converterName", formatterName);
		Assert.Argument.isNotNull("formatter", formatter);
		_formatterMap.put(formatterName, formatter);
	}

	@Override
	public void addFormatter(PropertyValueFormatter formatter) {
		addFormatter(formatter.getClass().getSimpleName(), formatter);
	}

	@Override
	public Optional<PropertyValueFormatter> getPropertyFormatter(String formatterName) {
		return _formatterMap.containsKey(formatterName) ? Optional.of(_formatterMap.get(formatterName)) : Optional
		        .<PropertyValueFormatter> absent();
	}

	@Override
	public ValidationResults validateModel() {
		final ValidationResults results = new ValidationResults();
		// Only properties that have rules are visited, and every rule runs on the current stored
		// value regardless of validatesOnTargetUpdated.
		final Set<PropertyKeys> properties = _validationMap.keySet();
		for (PropertyKeys property : properties) {
			final ValidationResults propertyResults = new ValidationResults();
			final List<ValidationRule<?, ?>> rules = _validationMap.get(property);
			final Object value = getValue(property);
			for (ValidationRule rule : rules) {
				final ValidationResult result = ValidationResult.forProperty(property);
				rule.validate(value, result);
				propertyResults.addResult(result);
			}
			results.addResults(propertyResults);
		}
		return results;
	}

	@Override
	public ValidationResults validate(final PropertyKeys property) {
		final ValidationResults results = new ValidationResults();
		// A property without rules gives an empty result set.
		final List<ValidationRule<?, ?>> rules = getValidationRule(property);
		final Object value = getValue(property);
		for (ValidationRule rule : rules) {
			final ValidationResult result = ValidationResult.forProperty(property);
			rule.validate(value, result);
			results.addResult(result);
		}
		return results;
	}

	@Override
	public void addValidationRule(PropertyKeys property, ValidationRule<?, ?> rule) {
		// Rules accumulate, so adding the same rule twice makes it run twice.
		if (_validationMap.containsKey(property)) {
			List<ValidationRule<?, ?>> rules = _validationMap.get(property);
			rules.add(rule);
		} else {
			List<ValidationRule<?, ?>> rules = new ArrayList<>();
			rules.add(rule);
			_validationMap.put(property, rules);
		}
	}


}
