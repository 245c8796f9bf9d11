package com.paypal.android.base.commons.patterns.mvc.model;

/**
 * A generic formatter used by Views to present information
 * presented by  the property of the
 * {@link Model}.
 *
 * @param <S> The type of value send to {@link #format(Object)}
 * @param <T> The type of value returned by {@link #format(Object)}
 */
public interface PropertyValueFormatter<T, S> {

    /**
     * Formats a property value.  The `S source` parameter is
     * the source propery from the model.  The `T result` type is the type consumed
     * on the view side of the binding.  For example if the source
     * is a `long` type, but that value is to be displayed
     * in a `textfield`, this is the place to
     * turn the `long` into a `String` for example.  The direction of
     * conversion implied by a `formatter` is `source` --> `view` --> `user`
     * .  A formatter should be used when data should be read into the `view`
     * portion of the binding.
     *
     * @param source The model-property value to be formatted.
     * @return The formatted value consumed by the `view` portion of a binding.
     */
    T format(S source);
}
