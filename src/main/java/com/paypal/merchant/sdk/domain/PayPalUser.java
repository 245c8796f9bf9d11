/*
 * Describes a PayPal account holder as a mutable bean: country, account type, contact details and
 * name, plus two read-only country flags.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.internal.domain.Country;

/**
 * A PayPal account holder.
 */
public interface PayPalUser {

    Country getUserCountry();

    void setUserCountry(Country country);

    String getAccountType();

    void setAccountType(String accountType);

    String getEmail();

    void setEmail(String email);

    String getPayerId();

    void setPayerId(String payerId);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    String getFirstName();

    void setFirstName(String firstName);

    String getLastName();

    void setLastName(String lastName);

    String getFullName();

    /**
     * Sets both name parts together; the separate first and last name setters remain alongside it.
     */
    void setFullName(String firstName, String lastName);

    boolean isNonFullMobileCountry();

    boolean isInCommercialCountry();
}
