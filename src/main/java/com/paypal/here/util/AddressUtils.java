/*
 * Builds the centered header block for a printed receipt: the merchant's business name, then the
 * current address laid out by the payer country code, then the phone number if there is one, then
 * a closing line. Each piece goes through PrinterTextFormatter with the same wideReceipt flag, so
 * the whole block matches one receipt width. Japan is split again by the language of the
 * merchant's country locale, and Australia also adds the business tax id.
 */
package com.paypal.here.util;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.printing.PrinterTextFormatter;
import com.paypal.merchant.sdk.domain.Address;

/**
 * Utils for formatting the merchant's business name and address for printing
 */
public class AddressUtils {

    public static String getBusinessNameAndAddress(IMerchant merchant, boolean wideReceipt) {
        // The code is compared with equalsIgnoreCase, so the user details and the payer country
        // code must be non-null. The current address is also dereferenced in every branch.
        String payerCountryCode = merchant.getUserDetails().getPayerCountryCode();
        Address currentAddress = merchant.getCurrentAddress();

        StringBuilder businessNameAndAddress = new StringBuilder(
                PrinterTextFormatter.centerAlign(merchant.getUserDetails().getBusinessName(), wideReceipt));
        if (payerCountryCode.equalsIgnoreCase("JP")) {
            if (merchant.getCountry().getLocale().getLanguage().equalsIgnoreCase("ja")) {
                // Japan postal code + prefecture + city + street + building
                businessNameAndAddress.append(
                        PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getPostalCode(), wideReceipt));
                // The joined string always holds the separator, so this line is never empty even
                // when both parts are.
                businessNameAndAddress.append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(
                        currentAddress.getState() + " " + currentAddress.getCity(), wideReceipt));
                businessNameAndAddress
                        .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine1(), wideReceipt));
                businessNameAndAddress
                        .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine2(), wideReceipt));
            } else {
                // Building + street +city + prefecture + postal code
                businessNameAndAddress
                        .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine2(), wideReceipt));
                businessNameAndAddress
                        .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine1(), wideReceipt));
                businessNameAndAddress.append(
                        PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getCity() + ", " + currentAddress.getState() + " " + currentAddress.getPostalCode(), wideReceipt));
            }
        } else if (payerCountryCode.equalsIgnoreCase("AU")) {
            // Street Address + Suburb + Postcode + ABN
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine1(), wideReceipt));                    businessNameAndAddress.append(
                    PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine2(), wideReceipt));
            // For Australia, city and postcode share one line, e.g. "Sydney 2000".
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getCity() + " " + currentAddress.getPostalCode(), wideReceipt));

            // The tax id line is added only when an id is present. Its label is read from string
            // resources through the application context held by MyApp.
            if (StringUtils.isNotEmpty(merchant.getBusinessTaxId())) {
                businessNameAndAddress.append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(MyApp.getContext().getResources()
                            .getString(R.string.AustralianBusinessNumber) +
                            " " + merchant.getBusinessTaxId(), wideReceipt));

            }
        } else if (payerCountryCode.equalsIgnoreCase("HK")) {
            // Building + street + city + region being used here
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine1(), wideReceipt));                   businessNameAndAddress.append(
                    PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine2(), wideReceipt));
            // For Hong Kong, city and state each get their own line, and there is no postal code.
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getCity(), wideReceipt));
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getState(), wideReceipt));
        } else if (payerCountryCode.equalsIgnoreCase("GB")) {
            // Address line1 + line2 + city + postal code
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine1(), wideReceipt));                           businessNameAndAddress.append(
                    PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine2(), wideReceipt));
            // For GB, city and postal code share one line and no state is printed.
            businessNameAndAddress
                    .append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getCity() + " " + currentAddress.getPostalCode(), wideReceipt));
        } else {
            // Default format, as used for the US.
            businessNameAndAddress.append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine1(), wideReceipt));
            // Any other code, including an empty one, uses this layout, ending with "city, state
            // postcode".
            businessNameAndAddress.append(
                    PrinterTextFormatter.addLineIfNotEmptyAndCenter(currentAddress.getLine2(), wideReceipt));
            businessNameAndAddress.append(PrinterTextFormatter
                    .addLineIfNotEmptyAndCenter(
                            currentAddress.getCity() + ", " + currentAddress.getState() + " " + currentAddress.getPostalCode(), wideReceipt));
        }

		String phone = merchant.getPhoneNumber();
		// An empty or missing phone number adds nothing, so no blank line appears in its place.
		if (StringUtils.isNotEmpty(phone)) {
			businessNameAndAddress.append(PrinterTextFormatter.addLineIfNotEmptyAndCenter(phone, wideReceipt));
		}
        businessNameAndAddress.append(PrinterTextFormatter.addOneLine(wideReceipt));

        return businessNameAndAddress.toString();
    }
}
