package com.paypal.android.base.commons.validation;

import android.util.Patterns;

/**
 * Checks the form of an email address.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    /**
     * @return true when email has the form of an address (name@domain.tld); false for null or "".
     */
    public static boolean isEmailValid(final String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
