package com.paypal.merchant.sdk.domain;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

public interface Merchant extends PayPalUser {

	/**
	 * These constants are used by their names as they stand; no separate wire name is attached.
	 */
	public static enum AvailablePaymentTypes {
		None,
		Card,
		Checkin,
		Chip,
		Contactless_MSD,
		Contactless_EMV
	}
    /**
     * Each constant carries a lowercase wire name used for reverse lookup by getEnum.
     */
    public static enum AvailabilityTypeEnum {

        OPEN ("open"),
        CLOSED ("closed");

        private String name;

        // Reverse-lookup map for getting an availability type from its name
        private static HashMap<String, AvailabilityTypeEnum> nameAndEnumMap = new HashMap<String, AvailabilityTypeEnum>();
        /**
         * Runs after the constants are built, so both names are in the map once the enum is
         * loaded.
         */
        static
        {
            for (AvailabilityTypeEnum ate : EnumSet.allOf(AvailabilityTypeEnum.class))
            {
                nameAndEnumMap.put(ate.getName(), ate);
            }
        }

        private AvailabilityTypeEnum(String value) {
            this.name = value;
        }

        public static AvailabilityTypeEnum getEnum(String value)
        {
            // Exact, case-sensitive lookup. Anything else, including null or "Closed", falls back
            // to OPEN rather than null.
            return nameAndEnumMap.containsKey(value) ? nameAndEnumMap.get(value) : OPEN;
        }

        public String getName() {
            return name;
        }

    }

    public static enum MobilityTypeEnum {
        MOBILE ("mobile"),
        FIXED ("fixed");

        private String name;

        // Reverse-lookup map for getting a mobility type from its name
        private static HashMap<String, MobilityTypeEnum> nameAndEnumMap = new HashMap<String, MobilityTypeEnum>();
        /**
         * Runs after the constants are built, so both names are in the map once the enum is
         * loaded.
         */
        static
        {
            for (MobilityTypeEnum mte : EnumSet.allOf(MobilityTypeEnum.class))
            {
                nameAndEnumMap.put(mte.getName(), mte);
            }
        }

        private MobilityTypeEnum(String value) {
            this.name = value;
        }

        public static MobilityTypeEnum getEnum(String value)
        {
            // An unmatched or null name defaults to MOBILE, so "Fixed" with a capital F gives
            // MOBILE.
            return nameAndEnumMap.containsKey(value) ? nameAndEnumMap.get(value) : MOBILE;
        }

        public String getName() {
            return name;
        }

    }

    public static enum GratuityTypeEnum {
        STANDARD, /* Standard gratuity is a percentage addition at the time of payment. */
        NONE /* Stand gratuity is "none". */
    }

	public List<AvailablePaymentTypes> getAllowedPaymentTypes();
	public boolean isAllowedToTakePaymentThroughAudioJackDevice();
	public boolean isAllowedToTakePaymentThroughBluetoothDevice();

    /**
     * @return merchant's DBA business name
     */
    String getBusinessName();

    /**
     * @param businessName merchant's DBA business name
     */
    void setBusinessName(String businessName);

    /**
     * @return merchant internal name
     */
    String getInternalName();

    /**
     * @param internalName merchant internal name
     */
    void setInternalName(String internalName);


    /**
     * @return The opened or closed status of the business
     */
    AvailabilityTypeEnum getAvailabilityType();

    /**
     * @param availabilityType The opened or closed status of the business
     */
    void setAvailabilityType(AvailabilityTypeEnum availabilityType);

    /**
     * Whether the business is mobile or fixed location.
     * @return Returns mobile type
     */
    MobilityTypeEnum getMobilityType();

    /**
     * Whether the business is mobile or fixed location.
     * @param mobilityType Set whether the business is mobile or fixed location.
     */
    void setMobilityType(MobilityTypeEnum mobilityType);

    /**
     * @return  Merchant ID of the business
     */
    public String getMerchantId();

    /**
     * Set the current merchants ID
     * @param merchantId
     */
    public void setMerchantId(String merchantId);

    /**
     * @return String logo url for the business
     */
    String getLogoUrl();

    /**
     * @param logoUrl logo url for the business
     */
    void setLogoUrl(String logoUrl);

    /**
     * @return Address holding the merchant's current location
     */
    Address getCurrentAddress();

    /**
     * @param address set merchant current address
     */
    void setAddress(Address address);

    /**
     * @param merchantCurrency
     */
    void setMerchantCurrency(java.util.Currency merchantCurrency);

    java.util.Currency getMerchantCurrency();

    /**
     * @return Checked in merchant location
     */
    CheckedInMerchantLocation getCheckedInMerchant();

    void setUnavailableFeatures(List<String> unavailablePaymentTypes);

    /*
        @return Max and min values relating to payment amount imposed by the business.
     */
    PaymentLimits getPaymentLimits();

    /*
        The tax id of the business.
        @return Tax Id
     */
    String getTaxID();

    /**
     * @return Name shown on the credit card statement
     */
    String getCCStatementName();

    /**
     * @return Referrer code of the merchant
     */
    String getReferrerCode();

    /**
     * Merchant status
     * @return The current status of merchant
     */
    String getMerchantStatus();

    public MerchantPrivilege getMerchantPrivilege();

    /*
        Propagate local preferences to PayPal server.
        @param handler will be fired with the result when
        the request returns.
    */
    public void saveMerchantPreferences(MerchantPreferences preferences,
            DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler);

    /*
        This call returns all merchant preferences
        @param handler will be fired with the MerchantPreferences.
    */
    public void getMerchantPreferences(
            DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>> handler);

    /*  Merchant Preferences
        Encapsulates a variety of Merchant state.
    */
    public static interface MerchantPreferences {
       public String getCCStatementName();
       public String getVATID();
    }

}
