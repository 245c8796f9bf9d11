package com.paypal.merchantcore.services.common;

/**
 *  A type which represents a tuples combining a value and errors. This type is useful for representing
 *  service requests which both produce a value and an error.
 */
public class Result<T, S> {
    private T _value;
    private S _errors;

    public Result(T value, S errors) {
        _value = value;
        _errors = errors;
    }

    /**
     * Only the presence of errors counts here. A value can come back together with an error.
     */
    public boolean hasErrors(){
        return _errors != null;
    }

    public T getValue(){
        return _value;
    }
    public S getErrors(){
        return _errors;
    }

}
