package com.paypal.here.util;

import com.paypal.here.domain.merchant.IMerchant;

/**
 * Builds a customer's display name in the order used in the merchant's country: family name first
 * in Japan, given name first elsewhere.
 */
public final class NameUtils {

    private static final String FAMILY_NAME_FIRST_COUNTRY = "JP";

    private NameUtils() {
    }

    public static String formatName(String firstName, String lastName, IMerchant merchant) {
        return formatCustomerNameForInvoiceTxn(firstName, lastName, merchant.getCountry().getCode());
    }

    /**
     * A missing part is left out, so "Ann" and "" give "Ann".
     */
    public static String formatCustomerNameForInvoiceTxn(String firstName, String lastName, String countryCode) {
        String first = firstName == null ? "" : firstName.trim();
        String last = lastName == null ? "" : lastName.trim();
        String name = FAMILY_NAME_FIRST_COUNTRY.equalsIgnoreCase(countryCode) ? last + " " + first : first + " " + last;
        return name.trim();
    }
}
