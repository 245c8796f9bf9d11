package com.paypal.android.base.commons.patterns.mvc.model.validation;

import com.paypal.android.base.commons.validation.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility collection of {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult} instances.
 * This collection is used to instances of {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult}
 * associated with different instances of {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationRule} included on the {@link com.paypal.android.base.commons.patterns.mvc.model.Model}.
 * This class provides a convenient utility to access collection of {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult} for further processing.
 */
public class ValidationResults {

    /**
     * Results are kept in insertion order, and duplicates are allowed.
     */
    private final List<ValidationResult> _validationResults = new ArrayList<ValidationResult>();

    /**
     * Adds a {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult} to the internal collection.
     * @param result The result to add.
     */
    public void addResult( ValidationResult result ) {
        // The result must not be null, because hasErrors and getErrors call isValid() on every
        // entry.
        _validationResults.add( result );
    }

    /**
     * Adds a {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults} instance to the internal collection.
     * This method is useful in combining multiple {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults} instances
     * into a single instance.
     * @param other The other results to combine with this instance.  Cannot be null.
     */
    public void addResults( ValidationResults other ) {
        Assert.Argument.isNotNull( "results", other );
        // The other collection's entries are added by reference, so later changes to those result
        // objects show up here too.
        _validationResults.addAll( other.getResults() );
    }

    /**
     * Returns `true` if at least 1 {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult} has
     * an invalid result.
     * @return `True` if there is at least 1 invalid {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult}.
     */
    public boolean hasErrors() {
        // An empty collection has no errors, so this returns false.
        boolean result = false;
        for ( ValidationResult validationResult : _validationResults ) {
            if ( !validationResult.isValid() ) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult} instances
     * that are invalid.
     * @return Returns the invalid {@link com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult} instances.
     */
    public List<ValidationResult> getErrors() {
        // A new list is built on each call, in insertion order. Changing it does not affect this
        // collection.
        List<ValidationResult> results = new ArrayList<ValidationResult>();

        for ( ValidationResult result : _validationResults ) {
            if ( !result.isValid() ) {
                results.add( result );
            }
        }

        return results;
    }

    public List<ValidationResult> getResults() {
        // This is the live internal list, not a copy. Adding to it or clearing it changes this
        // collection.
        return _validationResults;
    }

}
