/*
 * Declares the contract for a merchant's checkout configuration. Some values only have getters,
 * such as product settings, support number, tax decimal places and the transaction limits. Others
 * are preferences with paired setters, such as tips, discounts, signatures, check-in, checkout
 * type, login type, logo and accepted payment methods. The interface holds no state; callers read
 * limits and flags through the getters and change preferences through the setters.
 */
package com.paypal.here.domain.merchant;

import android.graphics.drawable.Drawable;

import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface MerchantSettings {
    public enum CheckoutType {
        NONE, SINGLE_ITEM, MULTI_ITEM;
        /**
         * Returns true only for SINGLE_ITEM. Because equals is called on the constant and not on
         * type, a null type gives false instead of throwing.
         */
        public static boolean isSingleItem(CheckoutType type) {
            return SINGLE_ITEM.equals(type);
        }
    }

    /**
     * Keyed by setting name; the implementation looks up entries such as SupportNumber, MaxTxnAmt
     * and OptSigMax in this map.
     */
    public Map<String, MerchantInitialize.ProductSettings> getProductSettings();

    public boolean isTaxIdSupported();

    public String getSupportNumber();

    public Integer getTaxDecimalization();

    /**
     * Read counterpart of setOverrideAddress; it has no is prefix, unlike the other boolean
     * getters.
     */
    public boolean overrideAddress();

    public void setOverrideAddress(boolean override);

    public boolean isDiscountEnabled();

    public boolean isTipEnabled();

    public boolean isCheckinEnabled();

    public void setCheckinEnabled(boolean isCheckinEnabled);

    public boolean shouldDisplayPostalCodeForKeyIn();

    public Tip.Type getTipType();

    public String getLogoUrl();

    public List<Tip> getAmountTipValues();

    public List<Tip> getPercentTipValues();

    public boolean isSignatureRequired();

    public boolean isSignatureOptionAvailable();

    public CheckoutType getCheckoutType();

    public void setDiscountEnabled(boolean isDiscountEnabled);

    public void setTipEnabled(boolean enabled);

    public void setTipType(Tip.Type tipTypePref);

    public void setAmountTipValues(List<Tip> amountTips);

    public void setPercentTipValues(List<Tip> percentTips);

    public void setSignatureRequired(boolean isSignatureRequired);

    public void setSignatureOptionAvailable(boolean isSignatureOptionAvailable);

    public void setCheckoutType(CheckoutType checkoutType);

    public void setLoginType(LoginType loginType);

    public LoginType getLoginType();

    public void setLogoUrl(String url);

    public BigDecimal getMaxTransactionAmount();

    public BigDecimal getMinTransactionAmount();

    public BigDecimal getMaxCheckScanAmount();

    public BigDecimal getMaxCheckinAmount();

    public int getMaxTransactionAmountDigits();

    public BigDecimal getOptionalSignatureMaxAmount();

    public void setTempLogoDrawable(Drawable tempLogoDrawable);

    public Drawable getTempLogoDrawable();

    public void setAcceptedPaymentMethods(List<PaymentMethod> paymentMethods);

    public List<PaymentMethod> getAcceptedPaymentMethods();

}
