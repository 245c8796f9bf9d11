/*
 * Holds one postal address as plain mutable strings behind the SDK Address interface. Gson reads
 * and writes the private fields directly under the JSON keys named in their SerializedName
 * annotations, so the underscore field names never appear in the JSON. The getters and setters
 * only read and assign, with no checks, so any field may be null.
 */
package com.paypal.here.domain.merchant;

import com.google.gson.annotations.SerializedName;
import com.paypal.merchant.sdk.domain.Address;

public final class AddressImpl implements Address {

    @SerializedName("id")
    private String _id;

    @SerializedName("line1")
    private String _line1;

    @SerializedName("line2")
    private String _line2;

    @SerializedName("city")
    private String _city;

    @SerializedName("state")
    private String _state;

    /**
     * The JSON key is "country" but the interface exposes this field as the country code through
     * getCountryCode and setCountryCode. Changing the key changes what Gson maps into that
     * accessor pair.
     */
    @SerializedName("country")
    private String _country;

    @SerializedName("postalCode")
    private String _postalCode;

    @SerializedName("phoneNumber")
    private String _phoneNumber;

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(final String id) {
        _id = id;
    }

    @Override
    public String getLine1() {
        return _line1;
    }

    @Override
    public void setLine1(final String line1) {
        _line1 = line1;
    }

    @Override
    public String getLine2() {
        return _line2;
    }

    @Override
    public void setLine2(final String line2) {
        _line2 = line2;
    }

    @Override
    public String getCity() {
        return _city;
    }

    @Override
    public void setCity(final String city) {
        _city = city;
    }

    @Override
    public String getState() {
        return _state;
    }

    @Override
    public void setState(final String state) {
        _state = state;
    }

    @Override
    public String getCountryCode() {
        return _country;
    }

    @Override
    public void setCountryCode(final String countryCode) {
        _country = countryCode;
    }

    @Override
    public String getPostalCode() {
        return _postalCode;
    }

    @Override
    public void setPostalCode(final String postalCode) {
        _postalCode = postalCode;
    }

    @Override
    public String getPhoneNumber() {
        return _phoneNumber;
    }

    @Override
    public void setPhoneNumber(final String phoneNumber) {
        _phoneNumber = phoneNumber;
    }
}
