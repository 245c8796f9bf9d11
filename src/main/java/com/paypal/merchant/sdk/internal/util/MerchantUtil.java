package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;

import java.math.BigDecimal;

/**
 * Merchant level utility class.
 */
public class MerchantUtil {

    /**
     * Return if the active merchant has Online PIN enabled.
     *
     * @return true if the active merchant supports Online PIN
     */
    public static boolean isOnlinePinEnabled() {
        // Requires an active merchant that is a MerchantImpl. A null merchant or any other type
        // fails here.
        return ((MerchantImpl) SDKCore.getActiveMerchant()).isOnlinePinEnabled();
    }

    /**
     * Returns the country code (eg US, UK, AU, JP etc) that the active merchant is registered for,
     * or an empty string if it is not known.
     */
    public static String getActiveMerchantCountryCode() {
        if (SDKCore.getActiveMerchant() != null && SDKCore.getActiveMerchant().getUserCountry() != null) {
            return SDKCore.getActiveMerchant().getUserCountry().getCode();
        } else {
            return "";
        }
    }

    public static String getCurrencyForCountry(Country country) {
        String currency = null;
        // A null country, or any code not listed, gives null. Codes match regardless of case, and
        // both UK and GB map to GBP.
        if (null != country) {
            if (country.getCode().equalsIgnoreCase("US")) {
                currency = "USD";
            } else if (country.getCode().equalsIgnoreCase("UK") || country.getCode().equalsIgnoreCase("GB")) {
                currency = "GBP";
            } else if (country.getCode().equalsIgnoreCase("AU")) {
                currency = "AUD";
            } else if (country.getCode().equalsIgnoreCase("JP")) {
                currency = "JPY";
            } else if (country.getCode().equalsIgnoreCase("HK")) {
                currency = "HKD";
            } else if (country.getCode().equalsIgnoreCase("CA")) {
                currency = "CAD";
            }
        }
        return currency;
    }

    public static boolean isMinSDKVersionCheckSatisfied() {

        boolean isSDKValidForReader = false;
        String sdkVersion = SDKCore.getVersionString();
        String minSupportedVersion = SDKFeatureMap.getInstance().getMinSDKVersion();
        // Just return true, if no minimum version is specified.
        if (StringUtil.isEmpty(minSupportedVersion)) {
            return true;
        }
        // Versions are compared one dot-separated component at a time, with missing components
        // taken as zero. For example "1.10" is newer than "1.9.5", and "1.2" equals "1.2.0".
        String[] sdkParts = sdkVersion.split("\\.");
        String[] minParts = minSupportedVersion.split("\\.");
        int comparison = 0;
        // Any non-digit text in a component makes Integer.valueOf throw
        // NumberFormatException.
        for (int i = 0; comparison == 0 && i < Math.max(sdkParts.length, minParts.length); i++) {
            int sdkPart = i < sdkParts.length ? Integer.valueOf(sdkParts[i]) : 0;
            int minPart = i < minParts.length ? Integer.valueOf(minParts[i]) : 0;
            comparison = sdkPart < minPart ? -1 : (sdkPart > minPart ? 1 : 0);
        }
        Logging.d(Logging.LOG_PREFIX, "isMinSDKVersionCheckSatisfied: sdkVersion: " + sdkVersion + " supportedVersion: " + minSupportedVersion);
        // A version equal to the minimum passes.
        isSDKValidForReader = comparison >= 0;
        return isSDKValidForReader;
    }

    /**
     * This method is used to determine if the session is timed out and needs to be revalidated.
     * Returns true if the response code matches the session timeout code.
     * @param errorCode
     */
    public static boolean isSessionTimeOutError(String errorCode){
        // Null is never a timeout. Only the exact string "520003" counts as one.
        return errorCode != null && errorCode.equals("520003") ;
    }


    /**
     * Checks that whether the invoice could be paid with a tap transaction.
     * This is determined by whether the reader supports it (i.e. has a display), whether the SDK flag to enable it is on
     * and whether the amount is within the contactless limit
     * @param invoiceAmount The amount associated with the invoice
     * @return True if the invoice should be handled as a 'tap' invoice, false otherwise
     */
    public static boolean isThisAContactLessTransaction(BigDecimal invoiceAmount) {

        boolean contactLessOerride = false;

        // Both the reader display and the SDK switch must be on before the limit is read at all.
        if (((CardReaderManagerImpl)PayPalHereSDK.getCardReaderManager()).doesTheReaderHaveADisplay() && SDKCore.isContactLessPaymentsEnabled()) {

            BigDecimal contactLessLimit = SDKFeatureMap.getInstance().getContactlessLimit();

            // With no limit configured the answer is always false. invoiceAmount is read only when
            // a limit exists, and it must then be non-null.
            if (null != contactLessLimit) {

                // Compared as doubles, and an amount equal to the limit still counts as
                // contactless.
                if (contactLessLimit.doubleValue() >= invoiceAmount.doubleValue()) contactLessOerride = true;
            }
        }

        return contactLessOerride;

    }

    public static String getFormattedTotal(BigDecimal total){
       // Needs an active merchant with a currency set.
       return  CurrencyUtil.getCurrencySymbol(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency().getCurrencyCode()) + BigDecimalUtils.formatAsString(total);
    }

    public static boolean isAmountTooLow(BigDecimal amount){
        return isAmountTooLow(amount, PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMinCardChargeAllowed());
    }

    public static boolean isAmountTooHigh(BigDecimal amount){
        return isAmountTooHigh(amount, PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMaxCardChargeAllowed());
    }

    public static boolean isAmountTooLow(BigDecimal amount, BigDecimal minAmount){
        // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 are equal and an amount equal to the
        // minimum is not too low.
        return -1 == amount.compareTo(minAmount);
    }

    public static boolean isAmountTooHigh(BigDecimal amount, BigDecimal maxAmount){
        // True only when amount exceeds the maximum, so the maximum itself is allowed.
        return -1 == maxAmount.compareTo(amount);
    }
}
