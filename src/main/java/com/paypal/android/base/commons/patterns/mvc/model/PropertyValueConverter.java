package com.paypal.android.base.commons.patterns.mvc.model;

/**
 * Allows you to convert a property defined on a {@link Model} class
 * to a visual-specific property.  For example if you have a `phone`
 * property on a model, you might want to display it as a masked phone
 * number.
 *
 * @param <T> The target value type (to be applied to property view component).
 * @param <S> The model property type.
 */
public interface PropertyValueConverter<T, S> {

    /**
     * Converts a model property value to the target type.
     */
    T convertSource(S sourceValue);

    /**
     * Converts a target value back to the model property type.
     */
    S convertTarget(T targetValue);
}
