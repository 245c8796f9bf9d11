/*
 * Models a postal address whose builder produces an instance only when line one, city, state and
 * country code are non-null, plus converters that map an address to and from a JSONObject.
 * fromJson passes the parsed fields through the builder and then sets the id on the result,
 * because the builder has no id setter. toJson writes the country code under two keys and
 * substitutes a dash for an empty or null city, so a round trip through both converters is not
 * exact.
 */
package com.paypal.merchant.sdk.internal.domain;

import android.text.TextUtils;

import com.paypal.merchant.sdk.domain.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AddressImpl implementation
 */
public class AddressImpl implements Address {
    private String mLine1;
    private String mLine2;
    private String mCity;
    private String mState;
    private String mPostalCode;
    private String mPhoneNumber;
    private String mCountryCode;
    private String mId;

    private AddressImpl() {
        // use Builder to create this to guarantee required fields are satisfied.
    }

    public String getId() {
        return mId;
    }

    /**
     * setId is the only way the id gets a value, since the builder never copies one; fromJson
     * calls it right after build.
     */
    public void setId(String id) {
        mId = id;
    }

    public String getLine1() {
        return mLine1;
    }

    public void setLine1(String line1) {
        mLine1 = line1;
    }

    public String getLine2() {
        return mLine2;
    }

    public void setLine2(String line2) {
        this.mLine2 = line2;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public static class Converters {
        // toJson and fromJson can be used to serialize and deserialize.
        public static JSONObject toJson(Address mAddress) throws JSONException {
            JSONObject addressJsonObject = new JSONObject();
            // TextUtils.isEmpty is true for both null and "", so a missing city is written as "-",
            // and reading that JSON back with fromJson yields "-" rather than an empty city.
            String city = (TextUtils.isEmpty(mAddress.getCity())) ? "-" : mAddress.getCity();
            // Null fields are left out of the object, because JSONObject.put with a null value
            // removes the key instead of storing it.
            addressJsonObject.put("postalCode", mAddress.getPostalCode());
            addressJsonObject.put("id", mAddress.getId());
            addressJsonObject.put("city", city);
            addressJsonObject.put("state", mAddress.getState());
            // The country code is written under both "country" and "countryCode", but fromJson
            // reads only "countryCode".
            addressJsonObject.put("country", mAddress.getCountryCode());
            addressJsonObject.put("countryCode", mAddress.getCountryCode());
            addressJsonObject.put("line1", mAddress.getLine1());
            addressJsonObject.put("line2", mAddress.getLine2());
            addressJsonObject.put("phoneNumber", mAddress.getPhoneNumber());
            return addressJsonObject;
        }

        /**
         * Returns null only for null input. optString yields "" for absent keys, never null, so
         * missing fields other than id become empty strings. The builder's required-field check always passes
         * here.
         */
        public static Address fromJson(JSONObject jsonObject) throws JSONException {
            Address address = null;
            if (jsonObject == null) {
                return address;
            }
            Address.Builder builder = new AddressImpl.Builder();

            builder
                    .setLine1(jsonObject.optString("line1"))
                    .setLine2(jsonObject.optString("line2"))
                    .setCity(jsonObject.optString("city"))
                    .setState(jsonObject.optString("state"))
                    .setPostalCode(jsonObject.optString("postalCode"))
                    .setPhoneNumber(jsonObject.optString("phoneNumber"))
                    .setCountryCode(jsonObject.optString("countryCode"));

            address = builder.build();
            ((AddressImpl) address).setId(jsonObject.optString("id", null));
            return address;
        }
    }

    /**
     * AddressImpl builder.
     */
    public static class Builder implements Address.Builder {
        private String mLine1;
        private String mLine2;
        private String mCity;
        private String mState;
        private String mPostalCode;
        private String mPhoneNumber;
        private String mCountryCode;
        private String mId;


        public Address.Builder setLine1(String line1) {
            mLine1 = line1;
            return this;
        }

        public Address.Builder setLine2(String line2) {
            mLine2 = line2;
            return this;
        }

        public Address.Builder setCity(String city) {
            mCity = city;
            return this;
        }

        public Address.Builder setState(String state) {
            mState = state;
            return this;
        }

        public Address.Builder setCountryCode(String countryCode) {
            mCountryCode = countryCode;
            return this;
        }

        public Address.Builder setPostalCode(String postalCode) {
            mPostalCode = postalCode;
            return this;
        }

        public Address.Builder setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }

        /**
         * Returns null instead of throwing when line1, city, state or country code is null, while
         * line2, postal code and phone number may stay null. Empty strings pass because only null
         * is tested. The id is never copied to the result.
         */
        public Address build() {
            Address address = null;
            if (mLine1 != null &&
                    mCity != null &&
                    mState != null &&
                    mCountryCode != null) {
                address = new AddressImpl();
                address.setLine1(mLine1);
                address.setLine2(mLine2);
                address.setCity(mCity);
                address.setState(mState);
                address.setCountryCode(mCountryCode);
                address.setPostalCode(mPostalCode);
                address.setPhoneNumber(mPhoneNumber);
            }
            return address;
        }
    }

}
