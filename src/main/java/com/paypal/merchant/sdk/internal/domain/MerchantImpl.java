/*
 * Holds a merchant's profile, limits, preferences and allowed payment types on top of the user
 * fields inherited from PayPalUserImpl. The constructor sets fixed defaults and an internal name
 * taken from the device's Android ID when one exists. setMerchantStatusInfo and
 * setUnavailableFeatures both append to one shared list of allowed payment types, and the
 * payment-device checks read that list through a copy. Statement name and tax ID are cached here
 * and refreshed only inside the callbacks of the MerchantServiceImpl requests made by
 * saveMerchantPreferences and getMerchantPreferences.
 */
package com.paypal.merchant.sdk.internal.domain;

import android.provider.Settings;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.MerchantPrivilege;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentLimits;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.MerchantServiceImpl;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

public class MerchantImpl extends PayPalUserImpl implements Merchant {

    public static final String USE_DISCOUNTS = "UseDiscounts";
    public static final String EXCLUSIVE_TAX = "ExclusiveTax";
    public static final String ADD_TAX = "AddTax";
    public static final String ALLOW_TIPS = "AllowTips";
    public static final String TIP_AS_AMOUNT = "TipAsAmount";
    public static final String CHECKIN_ENABLED = "CheckinEnabled";
    public static final String ITEM_MODE = "ItemMode";
    public static final String SIGNATURE_OPTIONAL = "SignatureOptional";
    /**
     * Preference key whose value getReferrerCode looks up in the map passed to setPreferences.
     */
    public static final String PPH_PARTNER = "PPH_Partner";

    private String mBusinessName;
    private String mInternalName;
    private String mLogoUrl;
    private MobilityTypeEnum mMobilityType;
    private AvailabilityTypeEnum mAvailabilityType;
    private Address mAddress;
    /**
     * Filled by setMerchantStatusInfo and setUnavailableFeatures and never cleared in this class,
     * so calling either of them again adds its entries again.
     */
    private List<AvailablePaymentTypes> mAvailablePaymentTypes = new ArrayList<>(); // available payment types
    private List<String> mUnavailableFeatures = new ArrayList<>();
    private PaymentLimits mPaymentLimits;
    private CheckedInMerchantLocation mCheckedInMerchantLocation;
    /**
     * Null until setPreferences runs; getReferrerCode checks for that before reading it.
     */
    private HashMap<String, String> mPreferences;
    /**
     * Copied from MerchantStatus as the last step of setMerchantStatusInfo, so it stays null
     * before that call.
     */
    private String mParsedMerchantStatus;
    /**
     * This field and mVATID are updated only by the preference request callbacks below.
     */
    private String mCCStatementName;
    private String mVATID;
    private String mUniqueMerchantId;
    private MerchantPrivilege mMerchantPrivilege;

    private Currency mMerchantCurrency;
    private GratuityTypeEnum mGratuityType;

    public MerchantImpl(String businessName, String logoUrl, Address merchantAddress, String email, Currency merchantCurrency, String phoneNumber) {
        super(email, phoneNumber);

        // Read first because it decides the internal name; if SDKCore.getContext() returns null,
        // getDeviceId throws NullPointerException and construction fails.
        String deviceId = getDeviceId();
        this.mBusinessName = businessName;
        // A non-null, non-empty Android ID wins; otherwise the business name is used, so a device
        // with no ID gets an internal name equal to businessName.
        this.mInternalName = deviceId != null && !StringUtil.isEmpty(deviceId) ? deviceId : businessName;
        this.mLogoUrl = logoUrl;
        this.mAddress = merchantAddress;
        this.mMerchantCurrency = merchantCurrency;

        // Starting values for every new merchant: mobile, open and no gratuity; callers change
        // them through the setters.
        this.mMobilityType = MobilityTypeEnum.MOBILE;
        this.mAvailabilityType = AvailabilityTypeEnum.OPEN;
        this.mGratuityType = GratuityTypeEnum.NONE;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID read through the SDK's context, which Android may
     * give back as null.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(
                SDKCore.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public PaymentLimits getPaymentLimits() {
        return mPaymentLimits;
    }

    @Override
    public String getBusinessName() {
        return this.mBusinessName;
    }

    @Override
    public void setBusinessName(String businessName) {
        this.mBusinessName = businessName;
    }

    @Override
    public String getLogoUrl() {
        return this.mLogoUrl;
    }

    @Override
    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    @Override
    public Address getCurrentAddress() {
        return this.mAddress;
    }

    @Override
    public void setAddress(Address address) {
        this.mAddress = address;
    }

    @Override
    public Currency getMerchantCurrency() {
        return this.mMerchantCurrency;
    }

    @Override
    public void setMerchantCurrency(Currency merchantCurrency) {
        this.mMerchantCurrency = merchantCurrency;
    }

    @Override
    public CheckedInMerchantLocation getCheckedInMerchant() {
        return mCheckedInMerchantLocation;
    }

    @Override
    public String getInternalName() {
        return this.mInternalName;
    }

    @Override
    public void setInternalName(String internalName) {
        this.mInternalName = internalName;
    }

    @Override
    public MobilityTypeEnum getMobilityType() {
        return this.mMobilityType;
    }

    @Override
    public void setMobilityType(MobilityTypeEnum mobilityType) {
        this.mMobilityType = mobilityType;
    }

    @Override
    public AvailabilityTypeEnum getAvailabilityType() {
        return this.mAvailabilityType;
    }

    @Override
    public void setAvailabilityType(AvailabilityTypeEnum availabilityType) {
        this.mAvailabilityType = availabilityType;
    }

    @Override
    public String getMerchantId() {
        return mUniqueMerchantId;
    }

    @Override
    public void setMerchantId(String id) {
        mUniqueMerchantId = id;
    }

    public void setCheckedInMerchantLocation(CheckedInMerchantLocation checkedInMerchantLocation) {
        this.mCheckedInMerchantLocation = checkedInMerchantLocation;
    }

    @Override
    public MerchantPrivilege getMerchantPrivilege() {
        return mMerchantPrivilege;
    }

    /**
     * Also outside the Merchant interface; getMerchantPrivilege returns null until this is called.
     */
    public void setMerchantPrivilege(MerchantPrivilege mMerchantPrivilege) {
        this.mMerchantPrivilege = mMerchantPrivilege;
    }

    @Override
    public void setUnavailableFeatures(List<String> unavailableFeatures) {
        // Setting as available the payment types as default if not part of unavailableFeatures list
        if (unavailableFeatures != null) {
            // Each feature code absent from the list adds its payment type. For example, a list
            // holding only "ICC" adds Card, Contactless_MSD and Contactless_EMV but not Chip. An
            // empty list adds all four, and a null list adds nothing.
            if (!unavailableFeatures.contains("ICC")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Chip);
            }
            if (!unavailableFeatures.contains("CCSW")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Card);
            }
            if (!unavailableFeatures.contains("CLSMSD")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_MSD);
            }
            if (!unavailableFeatures.contains("CLSEMV")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_EMV);
            }
        }
    }

    @Override
    public String getMerchantStatus() {
        return mParsedMerchantStatus;
    }

    /**
     * Returns a copy of the allowed payment types.
     */
    @Override
    public List<AvailablePaymentTypes> getAllowedPaymentTypes() {
        return new ArrayList<>(mAvailablePaymentTypes);
    }

    /**
     * Expects a non-null MerchantStatus whose getPaymentTypes() is non-null, since both are
     * dereferenced without checks.
     */
    public void setMerchantStatusInfo(final MerchantStatus merchantStatus) {
        // Set the merchant limits
        mPaymentLimits = new PaymentLimitsImpl(merchantStatus);

        // Set which payment types are available for this merchant
        List<String> paymentTypes = merchantStatus.getPaymentTypes();
        // Maps server strings to enum values and skips unknown ones; for example
        // ["card","tab","foo"] adds Card and Checkin only.
        for (String paymentType : paymentTypes) {
            if (paymentType.equals("card")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Card);
            } else if (paymentType.equals("tab")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Checkin);
            } else if (paymentType.equals("chip")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Chip);
            } else if (paymentType.equals("contactless_msd")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_MSD);
            } else if (paymentType.equals("contactless_chip")) {
                mAvailablePaymentTypes.add(AvailablePaymentTypes.Contactless_EMV);
            }
        }
        // No available payment types
        if (mAvailablePaymentTypes.size() <= 0) {
            // None is added only when the whole shared list is still empty, including entries
            // added earlier by setUnavailableFeatures, so a list that already has any entry never
            // gets None here.
            mAvailablePaymentTypes.add(AvailablePaymentTypes.None);
        }

        // Set last, so getMerchantStatus keeps its previous value if anything above throws.
        mParsedMerchantStatus = merchantStatus.getStatus();
    }

    public HashMap<String, String> getPreferences() {
        return mPreferences;
    }

    public void setPreferences(HashMap<String, String> preferences) {
        mPreferences = preferences;
    }

    @Override
    public String getReferrerCode() {
        // Null when no preferences were set or when the map has no PPH_Partner entry.
        return mPreferences != null ? mPreferences.get(PPH_PARTNER) : null;
    }

    @Override
    public boolean isAllowedToTakePaymentThroughAudioJackDevice() {
        // Audio-jack readers are allowed exactly when Card is listed, whether it came from a
        // "card" status entry or from a missing "CCSW" feature code.
        return getAllowedPaymentTypes().contains(AvailablePaymentTypes.Card);
    }

    @Override
    public boolean isAllowedToTakePaymentThroughBluetoothDevice() {
        // Evaluates as (country is AU or US, any letter case) OR Chip listed: a US merchant passes
        // without Chip, while a merchant with no country passes only if Chip is listed.
        return mUserCountry != null && (mUserCountry.getCode().equalsIgnoreCase("AU") ||
                mUserCountry.getCode().equalsIgnoreCase("US")) || getAllowedPaymentTypes()
                .contains(AvailablePaymentTypes.Chip);
    }

    @Override
    public String getCCStatementName() {
        return mCCStatementName;
    }

    @Override
    public String getTaxID() {
        return mVATID;
    }

    @Override
    public void saveMerchantPreferences(final MerchantPreferences merchantPreferences, final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> resultHandler) {
        // Rejects locally, with no request, only when both values are empty; one non-empty value
        // is enough to go on.
        if (StringUtil.isEmpty(merchantPreferences.getCCStatementName()) && StringUtil.isEmpty(merchantPreferences.getVATID())) {
            PPError<PPError.BasicErrors> basicErrorsPPError = new PPError<>(PPError.BasicErrors.Failure);
            resultHandler.onError(basicErrorsPPError);
        } else if (SDKCore.getCredentials() == null) {
            // Without SDK credentials the request is not sent, and the handler gets the same
            // Failure error.
            PPError<PPError.BasicErrors> basicErrorsPPError = new PPError<>(PPError.BasicErrors.Failure);
            resultHandler.onError(basicErrorsPPError);
        } else {
            // resultHandler is called on every path without a null check, so it must not be null.
            MerchantServiceImpl serviceImpl = (MerchantServiceImpl) MerchantServiceImpl.getInstance();
            serviceImpl.saveMerchantPreferences(merchantPreferences.getCCStatementName(), merchantPreferences.getVATID(), new DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Only non-empty values overwrite the cache, so saving just a VAT ID keeps the
                    // statement name cached before.
                    if (!StringUtil.isEmpty(merchantPreferences.getCCStatementName())) {
                        mCCStatementName = merchantPreferences.getCCStatementName();
                    }
                    if (!StringUtil.isEmpty(merchantPreferences.getVATID())) {
                        mVATID = merchantPreferences.getVATID();
                    }
                    resultHandler.onSuccess(result);
                }

                @Override
                public void onError(PPError<PPError.BasicErrors> error) {
                    resultHandler.onError(error);
                }
            });
        }
    }

    @Override
    public void getMerchantPreferences(final DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler) {
        // Unlike saving, this sends the request without checking credentials and accepts a null
        // handler.
        MerchantServiceImpl serviceImpl = (MerchantServiceImpl) MerchantServiceImpl.getInstance();
        serviceImpl.getMerchantPreferences(new DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>>() {
            @Override
            public void onSuccess(MerchantPreferences result) {
                // Both cached values are replaced exactly as returned, even when they are null or
                // empty.
                mCCStatementName = result.getCCStatementName();
                mVATID = result.getVATID();
                if (responseHandler != null) {
                    responseHandler.onSuccess(result);
                }
            }

            @Override
            public void onError(PPError<PPError.BasicErrors> error) {
                if (responseHandler != null) {
                    responseHandler.onError(error);
                }
            }
        });
    }

    /**
     * True only for a user country code of AU or US, compared ignoring case; false while the
     * country is unset.
     */
    public boolean isOnlinePinEnabled() {
        boolean isOnlinePinEnabled = false;
        if (mUserCountry != null) {
            isOnlinePinEnabled = mUserCountry.getCode().equalsIgnoreCase("AU") || mUserCountry.getCode().equalsIgnoreCase("US");
        }

        return isOnlinePinEnabled;
    }

    public GratuityTypeEnum getGratuityType() {
        return mGratuityType;
    }

    public void setGratuityType(GratuityTypeEnum mGratuityType) {
        this.mGratuityType = mGratuityType;
    }
}
