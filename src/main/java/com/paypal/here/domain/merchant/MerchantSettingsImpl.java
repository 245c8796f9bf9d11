/*
 * Implements the merchant settings contract, keeping the mutable preferences in plain fields.
 * Limits and flags are derived on each call from a product settings map and the merchant's
 * country. Each limit getter looks up a named entry in the map and parses it when present;
 * otherwise it falls back to a country-based constant or a sentinel value. getMaxCheckinAmount and
 * getMaxTransactionAmountDigits both call getMaxTransactionAmount, so its fallback rules shape
 * theirs too. Nothing is cached, and the map reference is stored as given, so later changes to
 * that map object show in later calls.
 */
package com.paypal.here.domain.merchant;

import android.graphics.drawable.Drawable;

import com.paypal.android.base.Logging;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.commons.Constants;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MerchantSettingsImpl implements MerchantSettings {

    /**
     * getTaxDecimalization and the fallback branches call methods on this directly, so it must be
     * non-null.
     */
    private final Country _merchantCountry;
    private boolean _overrideAddress;

    /**
     * getSupportNumber checks this for null, but every other getter that reads it calls get
     * directly, so those need it non-null.
     */
    private final Map<String, MerchantInitialize.ProductSettings> _productSettings;

    private boolean _isDiscountEnabled;
    private boolean _isTipEnabled;
    private boolean _isCheckinEnabled;
    private boolean _isSignatureRequired;
    private boolean _isSignatureOptional;
    /**
     * Starts as PERCENT with empty lists from Collections, which reject add, until the setters
     * replace them.
     */
    private Tip.Type _tipType = Tip.Type.PERCENT;
    private List<Tip> _amountTips = Collections.<Tip> emptyList();
    private List<Tip> _percentTips = Collections.<Tip> emptyList();
    private String _url;

    private LoginType _loginType;

    /**
     * Stays NONE until setCheckoutType is called.
     */
    private CheckoutType _checkoutType = CheckoutType.NONE;

    private Drawable _tempLogoDrawable;

    private List<PaymentMethod> _acceptedPaymentMethods;

    public MerchantSettingsImpl(Map<String, MerchantInitialize.ProductSettings> productSettings, Country merchantCountry) {
        _productSettings = productSettings;
        _merchantCountry = merchantCountry;
    }

    @Override
    public Map<String, MerchantInitialize.ProductSettings> getProductSettings() {
        return _productSettings;
    }

    @Override
    public boolean isTaxIdSupported() {
        return Constants.SUPPORTS_TAX_ID.contains(_merchantCountry.getCode());
    }

    @Override
    public String getSupportNumber() {
        String phoneNumber = null;

        // Returns null when there is no map or no SupportNumber entry. Only plain spaces are
        // replaced, not tabs, so "123 456" becomes "123-456".
        if (_productSettings != null && _productSettings.containsKey("SupportNumber")) {
            MerchantInitialize.ProductSettings setting = _productSettings.get("SupportNumber");
            phoneNumber = setting.getValue();

            // Replace any whitespaces with a hyphen
            phoneNumber = phoneNumber.replaceAll(" ", "-");
        }

        return phoneNumber;
    }

    @Override
    public Integer getTaxDecimalization() {
        // Three decimal places for US and JP merchants and two for every other country. The check
        // builds new Country objects, so it depends on Country.equals matching by code.
        return _merchantCountry.equals(new Country("US")) || _merchantCountry.equals(new Country("JP")) ? 3 : 2;
    }

    @Override
    public boolean overrideAddress() {
        return _overrideAddress;
    }

    @Override
    public void setOverrideAddress(boolean override) {
        _overrideAddress = override;
    }

    public void setTempLogoDrawable(Drawable drawable) {
        _tempLogoDrawable = drawable;
    }

    public Drawable getTempLogoDrawable() {
        return _tempLogoDrawable;
    }

    @Override
    public boolean isDiscountEnabled() {
        return _isDiscountEnabled;
    }

    @Override
    public boolean isTipEnabled() {
        return _isTipEnabled;
    }

    @Override
    public Tip.Type getTipType() {
        return _tipType;
    }

    @Override
    public List<Tip> getAmountTipValues() {
        return _amountTips;
    }

    @Override
    public List<Tip> getPercentTipValues() {
        return _percentTips;
    }

    public void setPercentTipValues(List<Tip> percentTipValues) {
        _percentTips = percentTipValues;
    }

    @Override
    public boolean isSignatureRequired() {
        return _isSignatureRequired;
    }

    @Override
    public boolean isSignatureOptionAvailable() {
        return _isSignatureOptional;
    }

    /**
     * Whatever the parameter name says, this sets the flag that isSignatureOptionAvailable
     * returns.
     */
    public void setSignatureOptionAvailable(boolean isSignatureRequiredDefault) {
        _isSignatureOptional = isSignatureRequiredDefault;
    }

    @Override
    public CheckoutType getCheckoutType() {
        return _checkoutType;
    }

    @Override
    public boolean isCheckinEnabled() {
        return _isCheckinEnabled;
    }

    @Override
    public void setCheckinEnabled(boolean isCheckinEnabled) {
        _isCheckinEnabled = isCheckinEnabled;
    }

    @Override
    public boolean shouldDisplayPostalCodeForKeyIn() {
        boolean isDisplay = true;
        // NOTE: default value of PROPERTY_NAME(PostalCodeForKeyIn) means display postal code for key-in.
        final String PROPERTY_NAME = "PostalCodeForKeyIn";

        // A missing entry or a null value keeps the default of true. Any other value shows the
        // field only if it equals "yes" ignoring case, so "No" or an empty value hides it.
        MerchantInitialize.ProductSettings setting = _productSettings.get(PROPERTY_NAME);
        if (setting != null && setting.getValue() != null) {
            isDisplay = setting.getValue().equalsIgnoreCase("yes");
        }

        Logging.d(Logging.LOG_PREFIX, "PropertySetting(" + PROPERTY_NAME + ") : " + isDisplay);

        return isDisplay;
    }

    public LoginType getLoginType() {
        return _loginType;
    }

    public void setLoginType(LoginType loginType) {
        _loginType = loginType;
    }

    @Override
    public void setCheckoutType(CheckoutType checkoutType) {
        _checkoutType = checkoutType;
    }

    @Override
    public void setSignatureRequired(boolean isSignatureRequired) {
        _isSignatureRequired = isSignatureRequired;
    }

    public void setAmountTipValues(List<Tip> amountTipValues) {
        _amountTips = amountTipValues;
    }

    @Override
    public void setTipType(Tip.Type tipType) {
        _tipType = tipType;
    }

    @Override
    public void setTipEnabled(boolean enabled) {
        _isTipEnabled = enabled;
    }

    @Override
    public void setDiscountEnabled(boolean enabled) {
        _isDiscountEnabled = enabled;
    }

    @Override
    public void setLogoUrl(String logoUrlValue) {
        _url = logoUrlValue;
    }

    public String getLogoUrl() {
        return _url;
    }

    @Override
    public BigDecimal getMaxTransactionAmount() {
        BigDecimal maxTransactionAmount = BigDecimal.ZERO;

        // A present entry is parsed as-is, and the country fallback is used only when the key is
        // missing. For example, a JP merchant with no MaxTxnAmt gets the JP cap from MAX_CHARGE. A
        // GB merchant falls through to the US cap, since GB has no branch here.
        MerchantInitialize.ProductSettings setting = _productSettings.get("MaxTxnAmt");
        if (setting != null) {
            maxTransactionAmount = BigDecimalUtils.formatAsBigDecimal(setting.getValue());
        } else {
            Logging.e(Logging.LOG_PREFIX, "Error Getting Maximum Amount");

            // Country codes are compared ignoring case.
            String country = _merchantCountry.getCode();
            if (country.equalsIgnoreCase("AU")) {
                maxTransactionAmount = BigDecimalUtils.formatAsAmount(Constants.MAX_CHARGE.get("AU"));
            } else if(country.equalsIgnoreCase("JP")) {
                maxTransactionAmount = BigDecimalUtils.formatAsAmount(Constants.MAX_CHARGE.get("JP"));
            } else if(country.equalsIgnoreCase("HK")) {
                maxTransactionAmount = BigDecimalUtils.formatAsAmount(Constants.MAX_CHARGE.get("HK"));
            } else if(country.equalsIgnoreCase("CA")) {
                maxTransactionAmount = BigDecimalUtils.formatAsAmount(Constants.MAX_CHARGE.get("CA"));
            }
            else {
                maxTransactionAmount = BigDecimalUtils.formatAsAmount(Constants.MAX_CHARGE.get("US"));
            }
        }

        return maxTransactionAmount;
    }

    @Override
    public BigDecimal getMinTransactionAmount() {
        BigDecimal minTransactionAmount = BigDecimal.ZERO;

        // Unlike the maximum, GB has its own fallback here; any country not listed uses the US
        // minimum.
        MerchantInitialize.ProductSettings setting = _productSettings.get("MiniCCTxnAmt");
        if (setting != null) {
            minTransactionAmount = BigDecimalUtils.formatAsBigDecimal(setting.getValue());
        } else {
            Logging.e(Logging.LOG_PREFIX, "Error Getting Minimum Amount");

            String country = _merchantCountry.getCode();
            if (country.equalsIgnoreCase("AU")) {
                minTransactionAmount = Constants.MIN_CARD_AU;
            } else if(country.equalsIgnoreCase("JP")) {
                minTransactionAmount = Constants.MIN_CARD_JP;
            } else if(country.equalsIgnoreCase("HK")) {
                minTransactionAmount = Constants.MIN_CARD_HK;
            }else if(country.equalsIgnoreCase("CA")) {
                minTransactionAmount = Constants.MIN_CARD_CA;
            } else if(country.equalsIgnoreCase("GB")) {
                minTransactionAmount = Constants.MIN_CARD_GB;
            }
            else {
                minTransactionAmount = Constants.MIN_CARD_US;
            }
        }

        return minTransactionAmount;
    }

    @Override
    public int getMaxTransactionAmountDigits() {
        // Formats the maximum amount, strips every non-digit and counts what is left. For example,
        // if formatting gives "3,000.00", the remaining "300000" gives 6.
        return BigDecimalUtils.formatAsString(getMaxTransactionAmount()).replaceAll("\\D", "").length();
    }

    @Override
    public BigDecimal getOptionalSignatureMaxAmount() {
        // A missing OptSigMax entry gives zero.
        MerchantInitialize.ProductSettings setting = _productSettings.get("OptSigMax");
        BigDecimal optionalSignatureMaxAmount;

        if (setting != null) {
            optionalSignatureMaxAmount = BigDecimalUtils.formatAsBigDecimal(setting.getValue());
        } else {
            Logging.e(Logging.LOG_PREFIX, "Error Getting Optional SignSignature Maximum Amount");

            optionalSignatureMaxAmount = BigDecimal.ZERO;
        }

        return optionalSignatureMaxAmount;
    }

    @Override
    public BigDecimal getMaxCheckScanAmount() {
        BigDecimal maxCheckScanAmount;

        // Returns -1 both for the literal "NA" and when the entry or its value is missing, so
        // callers cannot tell these cases apart. The NA check is case-sensitive.
        MerchantInitialize.ProductSettings setting = _productSettings.get("MaxChkScanAmt");
        if (setting != null && setting.getValue() != null) {
            if (setting.getValue().equals("NA")) {
                Logging.i(Logging.LOG_PREFIX, "Maximum Check Scan Amount Not Applicable");
                maxCheckScanAmount = BigDecimal.valueOf(-1.0);
            } else {

                maxCheckScanAmount = BigDecimalUtils.formatAsBigDecimal(setting.getValue());
            }
        } else {
            Logging.e(Logging.LOG_PREFIX, "Error Getting Maximum Check Scan Amount");

            maxCheckScanAmount = BigDecimal.valueOf(-1.0);
        }

        return maxCheckScanAmount;
    }

    @Override
    public BigDecimal getMaxCheckinAmount() {
        BigDecimal maxCheckinAmount;
        // Fetched first because it is the cap in one branch and the default in the other.
        BigDecimal maxTxnAmount = getMaxTransactionAmount();

        MerchantInitialize.ProductSettings setting = _productSettings.get("MaxCkinTxnAmt");
        if (setting != null && setting.getValue() != null) {
            // The max check in amount is not allowed to over the max txn amount
            maxCheckinAmount = BigDecimalUtils.formatAsBigDecimal(setting.getValue());
            // The configured amount is kept only when it is strictly below the maximum transaction
            // amount; an equal or larger value is replaced by that maximum. For example, with a
            // maximum of 3000, a setting of 5000 gives 3000 and 500 gives 500. The comparison goes
            // through doubles.
            if (!(maxTxnAmount.doubleValue() > maxCheckinAmount.doubleValue())) {
                maxCheckinAmount = maxTxnAmount;
            }
        } else {
            // The default max check in amount is the max txn amount
            maxCheckinAmount = maxTxnAmount;
        }

        return maxCheckinAmount;
    }

    @Override
    public void setAcceptedPaymentMethods(List<PaymentMethod> acceptedPaymentMethods) {
        _acceptedPaymentMethods = acceptedPaymentMethods;
    }

    @Override
    public List<PaymentMethod> getAcceptedPaymentMethods() {
        return _acceptedPaymentMethods;
    }

}
