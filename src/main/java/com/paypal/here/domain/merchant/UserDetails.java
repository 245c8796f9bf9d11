package com.paypal.here.domain.merchant;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.domain.Country;
import com.paypal.merchant.sdk.domain.Address;

import java.util.List;

/**
 * The account holder's details from the merchant initialize response ("userDetails"). Gson fills
 * the fields; a key missing from the JSON leaves its field null.
 */
public class UserDetails {

    @SerializedName("payerId")
    private String _payerId;

    /**
     * Two-letter country code of the account, such as "US".
     */
    @SerializedName("payerCountry")
    private String _payerCountryCode;

    @SerializedName("businessName")
    private String _businessName;

    @SerializedName("email")
    private String _email;

    @SerializedName("addresses")
    private List<Address> _addresses;

    public String getPayerId() {
        return _payerId;
    }

    public String getPayerCountryCode() {
        return _payerCountryCode;
    }

    /**
     * Null when the response carried no country code.
     */
    public Country getPayerCountry() {
        return _payerCountryCode != null ? new Country(_payerCountryCode) : null;
    }

    public String getBusinessName() {
        return _businessName;
    }

    public String getEmail() {
        return _email;
    }

    public List<Address> getAddresses() {
        return _addresses;
    }
}
