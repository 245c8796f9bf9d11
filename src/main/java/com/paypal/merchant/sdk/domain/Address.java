/*
 * Describes a postal address as a mutable bean with a getter and setter per field, and a Builder
 * that fills the same fields in one chain. The Builder has no id setter, so an id goes in through
 * setId on the built object.
 */
package com.paypal.merchant.sdk.domain;

/**
 * A postal address.
 */
public interface Address {

    String getId();

    void setId(String id);

    String getLine1();

    void setLine1(String line1);

    String getLine2();

    void setLine2(String line2);

    String getCity();

    void setCity(String city);

    String getState();

    void setState(String state);

    String getCountryCode();

    void setCountryCode(String countryCode);

    String getPostalCode();

    void setPostalCode(String postalCode);

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    /**
     * Builds an address; build returns null while a required field (line1, city, state, country
     * code) is missing.
     */
    public interface Builder {
        Builder setLine1(String line1);

        Builder setLine2(String line2);

        Builder setCity(String city);

        Builder setState(String state);

        Builder setCountryCode(String countryCode);

        Builder setPostalCode(String postalCode);

        Builder setPhoneNumber(String phoneNumber);

        /**
         * Callers must check the result for null before use.
         */
        Address build();
    }
}
