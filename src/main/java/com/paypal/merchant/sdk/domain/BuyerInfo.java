/*
 * Describes the buyer of an invoice: contact details, masked copies of email and phone, receipt
 * identifiers, billing address and shipping, mostly as getter and setter pairs. A Builder fills
 * the same contact and receipt fields in one chain; shipping has no Builder setter and goes in
 * through setShipping on the built object.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Shipping;

/**
 * The buyer (customer) of an invoice, and where the receipt goes.
 */
public interface BuyerInfo {

    String getEmail();

    void setEmail(String email);

    String getFirstName();

    String getLastName();

    String getFullName();

    /**
     * Both name parts are set at once; first and last names have no separate setters, and
     * getFullName reads back the combined form.
     */
    void setFullName(String firstName, String lastName);

    String getBusinessName();

    void setBusinessName(String businessName);

    String getPhone();

    void setPhone(String phone);

    String getPhoneCallingCode();

    void setPhoneCallingCode(String phoneCallingCode);

    String getMaskedEmail();

    void setMaskedEmail(String maskedEmail);

    String getMaskedPhone();

    void setMaskedPhone(String maskedPhone);

    String getReceiptCustomerId();

    void setReceiptCustomerId(String receiptCustomerId);

    String getReceiptPreferenceToken();

    void setReceiptPreferenceToken(String receiptPreferenceToken);

    Address getBillingAddress();

    void setBillingAddress(Address address);

    Shipping getShipping();

    void setShipping(Shipping shipping);

    boolean isPayPalUser();

    public interface Builder {
        Builder setEmail(String email);

        Builder setFullName(String firstName, String lastName);

        Builder setBusinessName(String businessName);

        Builder setPhoneNumber(String phone);

        Builder setPhoneCallingCode(String phoneCallingCode);

        Builder setMaskedEmail(String maskedEmail);

        Builder setMaskedPhone(String maskedPhone);

        Builder setReceiptCustomerId(String receiptCustomerId);

        Builder setReceiptPreferenceToken(String receiptPreferenceToken);

        Builder setBillingAddress(Address address);

        BuyerInfo build();
    }
}
