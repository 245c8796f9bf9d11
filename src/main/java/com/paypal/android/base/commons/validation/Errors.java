package com.paypal.android.base.commons.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors found by a series of Validate checks, in the order they were found.
 */
public class Errors {

    private final List<Error> _errors = new ArrayList<Error>();

    public void putError(final Error error) {
        _errors.add(error);
    }

    public boolean hasErrors() {
        return !_errors.isEmpty();
    }

    public List<Error> getErrors() {
        return _errors;
    }
}
