/*
 * Holds a customer's names, contact details, billing address and receipt preferences, serializable
 * and mapped to JSON through Gson names. getChoices orders the usable details by priority and
 * getTopThree turns the first of them into a display label, while isEmpty decides whether a
 * BuyerInfo carries any content. The placeholder constants mark values that those checks skip, and
 * Converter moves an instance through an Android Bundle keyed by the class name.
 */
package com.paypal.here.domain.invoicing;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.shopping.Shipping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessInfo implements BuyerInfo, Serializable {

    /**
     * Placeholder text; getChoices skips it for the email, street line and city.
     */
    public static final String notAvailable = "Not Available";
    /**
     * Placeholder business name; both getChoices and isEmpty ignore a business name equal to it.
     */
    public static final String defaultCompany = "PayPal Here Customer";
    /**
     * Placeholder email; both getChoices and isEmpty ignore an email equal to it.
     */
    public static final String defaultEmail = "noreply@here.merchant.example";
    public static final String defaultEmail2 = "noreply@merchant.example";

    @SerializedName("firstName")
    private String _firstName;
    @SerializedName("lastName")
    private String _lastName;
    @SerializedName("businessName")
    private String _businessName;
    @SerializedName("phone")
    private String _phone;
    @SerializedName("fax")
    private String _fax;
    @SerializedName("website")
    private String _website;
    @SerializedName("customValue")
    private String _customValue;
    @SerializedName("email")
    private String _email;
    @SerializedName("address")
    private Address _baseAddress;

    /**
     * These carry no SerializedName and no constructor sets them, so they start null until the
     * BuyerInfo setters run.
     */
    private String _receiptPrefToken;
    private String _receiptCustomerId;
    private String _maskedPhone;
    private String _phoneCallingCode;
    private String _maskedEmail;
    private Shipping _shipping;

    /**
     * Fax and website start as empty strings rather than null, which by itself makes isEmpty
     * report the object as non-empty.
     */
    public BusinessInfo(final String firstName, final String lastName, final String businessName,
                        final String phone, final String customValue, final Address baseAddress,
                        final String email) {
        super();
        this._firstName = firstName;
        this._lastName = lastName;
        this._businessName = businessName;
        this._phone = phone;
        this._fax = "";
        this._website = "";
        this._customValue = customValue;
        this._baseAddress = baseAddress;
        this._email = email;
    }

    /**
     * Email starts as an empty string, which isEmpty counts as a real email.
     */
    public BusinessInfo(final String firstName, final String lastName, final String businessName,
                        final String phone, final String fax, final String website,
                        final String customValue, final Address baseAddress) {
        super();
        this._firstName = firstName;
        this._lastName = lastName;
        this._businessName = businessName;
        this._phone = phone;
        this._fax = fax;
        this._website = website;
        this._customValue = customValue;
        this._baseAddress = baseAddress;
        this._email = "";
    }

    public BusinessInfo(final String firstName, final String lastName, final String businessName,
                        final String phone, final String fax, final String website,
                        final String customValue, final Address baseAddress, final String email) {
        super();
        this._firstName = firstName;
        this._lastName = lastName;
        this._businessName = businessName;
        this._phone = phone;
        this._fax = fax;
        this._website = website;
        this._customValue = customValue;
        this._baseAddress = baseAddress;
        this._email = email;
    }

    /**
     * Every string field starts empty, not null, while the address, shipping and the receipt and
     * masking fields stay null; because isEmpty treats only null as absent, this object is not
     * empty.
     */
    public BusinessInfo() {
        super();
        this._firstName = "";
        this._lastName = "";
        this._businessName = "";
        this._phone = "";
        this._fax = "";
        this._website = "";
        this._customValue = "";
        this._email = "";
    }

    public String getTopThree(Country country){

        // Only the first three choices are scanned, but every entry from getChoices is non-empty,
        // so the loop takes the first one and stops; for a business name Bakery plus a first name
        // the label is just Bakery.
        List<String> choices = getChoices(country);
        StringBuilder builder = new StringBuilder();

        for(int i = 0, len = Math.min(choices.size(), 3); i < len; i++){
            if(StringUtils.isNotEmpty(choices.get(i))) {
                builder.append(choices.get(i)).append(", ");
                break;
            }
        }

        // Drops the separator left after the appended choice; with no choices the result is an
        // empty string.
        return builder.toString().replaceAll(", $","");
    }

    private List<String> getChoices(Country country){
        // List order sets priority: business name, then the person's name, email, phone, and the
        // address parts street, city, state and postal code.
        List<String> choices = new ArrayList<String>();

        if (StringUtils.isNotEmpty(_businessName) && !_businessName.equals(BusinessInfo.defaultCompany)) {
            choices.add(_businessName);
        }
        if (StringUtils.isNotEmpty(_firstName)) {
            if (StringUtils.isNotEmpty(_lastName)) {
                // Family name first when the country code ends in JP, e.g. first A and last B give
                // B A; the country is read only in this branch, so it may be null when either name
                // is missing.
                if(country.getCode().endsWith("JP"))
                    choices.add(_lastName + " " + _firstName);
                else {
                    choices.add(_firstName + " " + _lastName);
                }
            } else {
                choices.add(_firstName);
            }

        } else if (StringUtils.isNotEmpty(_lastName)) {
            choices.add(_lastName);
        }

        // An email equal to defaultEmail or notAvailable is left out, so a later entry such as the
        // phone moves up.
        if (StringUtils.isNotEmpty(_email) && !_email.equals(BusinessInfo.defaultEmail) && !_email.equals(BusinessInfo.notAvailable))
            choices.add(_email);

        if (StringUtils.isNotEmpty(_phone))
            choices.add(_phone);

        // State and postal code are not compared with notAvailable, unlike the street line and
        // city.
        if (_baseAddress != null) {
            if (StringUtils.isNotEmpty(_baseAddress.getLine1())  && !_baseAddress.getLine1().equals(BusinessInfo.notAvailable))
                choices.add(_baseAddress.getLine1());
            if (StringUtils.isNotEmpty(_baseAddress.getCity()) && !_baseAddress.getCity().equals(BusinessInfo.notAvailable))
                choices.add(_baseAddress.getCity());
            if (StringUtils.isNotEmpty(_baseAddress.getState()))
                choices.add(_baseAddress.getState());
            if (StringUtils.isNotEmpty(_baseAddress.getPostalCode()))
                choices.add(_baseAddress.getPostalCode());
        }

        return choices;
    }

    public static boolean isEmpty(BuyerInfo information){
        // Anything that is not a BusinessInfo, null included, counts as empty.
        if(information == null || !(information instanceof BusinessInfo))
            return true;

        BusinessInfo info = (BusinessInfo) information;
        // Empty only when every field below is null, with the business name and email also allowed
        // to hold their default placeholders; an empty string counts as content, e.g. a fax of
        // empty text already makes the result false.
        return info == null ||
                !(
                        info._baseAddress != null ||
                                info._customValue != null ||
                                info._fax != null ||
                                info._firstName != null ||
                                info._lastName != null ||
                                info._phone != null ||
                                (info._website != null) ||
                                (info._businessName != null && !info._businessName.equals(defaultCompany)) ||
                                (info._email != null && !info._email.equals(defaultEmail))
                );
    }

    @Override
    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    @Override
    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        this._lastName = lastName;
    }

    @Override
    public String getBusinessName() {
        return _businessName;
    }

    @Override
    public void setBusinessName(String businessName) {
        this._businessName = businessName;
    }


    @Override
    public Shipping getShipping() {
        return _shipping;
    }

    @Override
    public void setShipping(final Shipping shipping) {
        _shipping = shipping;
    }

    @Override
    public void setReceiptPreferenceToken(final String receiptPrefToken) {
        _receiptPrefToken = receiptPrefToken;
    }

    @Override
    public String getReceiptPreferenceToken() {
        return _receiptPrefToken;
    }

    @Override
    public String getReceiptCustomerId() {
        return _receiptCustomerId;
    }

    @Override
    public void setReceiptCustomerId(final String receiptCustomerId) {
        _receiptCustomerId = receiptCustomerId;
    }

    @Override
    public String getPhone() {
        return _phone;
    }

    @Override
    public void setPhone(final String phone) {
        this._phone = phone;
    }

    @Override
    public void setPhoneCallingCode(final String phoneCallingCode) {
        this._phoneCallingCode = phoneCallingCode;
    }

    @Override
    public String getPhoneCallingCode() {
        return _phoneCallingCode;
    }

    @Override
    public void setMaskedPhone(final String maskedPhone) {
        _maskedPhone = maskedPhone;
    }

    @Override
    public String getMaskedPhone() {
        return _maskedPhone;
    }

    @Override
    public boolean isPayPalUser() {
        return false;
    }

    @Override
    public String getFullName() {
        // Plain concatenation: a null part appears as the text null, so a first name with no last
        // name gives that name, a space and null.
        return _firstName + " " + _lastName;
    }

    @Override
    public void setFullName(String firstName, String lastName) {
        this._firstName = firstName;
        this._lastName = lastName;
    }

    public String getFax() {
        return _fax;
    }

    public void setFax(String fax) {
        this._fax = fax;
    }

    public String getWebsite() {
        return _website;
    }

    public void setWebsite(String website) {
        this._website = website;
    }

    public String getCustomValue() {
        return _customValue;
    }

    public void setCustomValue(String customValue) {
        this._customValue = customValue;
    }

    @Override
    public Address getBillingAddress() {
        // The same address object that getChoices reads and isEmpty checks.
        return _baseAddress;
    }

    @Override
    public void setBillingAddress(Address address) {
        this._baseAddress = address;
    }

    @Override
    public String getEmail() {
        return _email;
    }

    @Override
    public void setEmail(final String email) {
        this._email = email;
    }

    @Override
    public String getMaskedEmail() {
        return _maskedEmail;
    }

    @Override
    public void setMaskedEmail(String maskedEmail) {
        this._maskedEmail = maskedEmail;
    }

    public static final class Converter {
        public static final Bundle toBundle(BusinessInfo businessInfo) {
            Bundle bundle = new Bundle();

            // The class name is the key, so fromBundle must get a bundle filled by toBundle.
            bundle.putSerializable(BusinessInfo.class.getName(), businessInfo);

            return bundle;
        }

        public static final BusinessInfo fromBundle(Bundle bundle) {
            // A bundle without that key gives null, since Bundle.getSerializable returns null for
            // a missing key.
            return (BusinessInfo) bundle.getSerializable(BusinessInfo.class.getName());
        }
    }
    /**
     * Key strings for business info in JSON, including separate merchantEmail and payerEmail keys.
     */
    public static final class JSONKeys {
        public static final String firstName          = "firstName";
        public static final String lastName           = "lastName";
        public static final String businessName       = "businessName";
        public static final String merchantEmail      = "merchantEmail";
        public static final String payerEmail         = "payerEmail";
        public static final String phone              = "phone";
        public static final String fax                = "fax";
        public static final String website            = "website";
        public static final String customValue        = "customValue";
        public static final String address            = "address";
    }
}
