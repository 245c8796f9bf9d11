/*
 * Extends IMerchant with setters, so a holder of this type can change data that IMerchant only
 * exposes for reading. Most setters pair with an IMerchant getter for the same data.
 */
package com.paypal.here.domain.merchant;

import com.paypal.android.base.util.Money;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.Merchant;

import java.util.List;

public interface IMutableMerchant extends IMerchant {

    public void setArtifact(String artifact);

    /**
     * Pairs with getNameOnStatements, despite the different name.
     */
    void setBusinessNameOnStatements(String nameOnStatements);

    void setIsSecondaryUser(boolean isSecondaryUser);

    void setReceiptNote(String receiptNote);

    void setReturnPolicy(String returnPolicy);

    public void setBusinessEmail(String email);

    public void setBusinessTaxId(String taxId);

    public void setBusinessFacebook(String facebook);

    public void setBusinessTwitter(String twitter);

    public void setBusinessWebsite(String website);

    public void setCheckedInCustomers(List<CheckedInClient> checkedInCustomers);

    /**
     * Takes a plain String, while IMerchant.getActionUrl returns Optional<String>.
     */
    public void setActionUrl(String actionUrl);

    public void setPrimaryBalance(Money balance);

    public void setOtherBalances(List<Money> otherBalances);

    public void setFingerPrint(String fingerPrint);

    public void setEmailConfirmed(boolean emailConfirmed);

    /**
     * Pairs with getMerchantSettings.
     */
    public void setSettings(MerchantSettings settings);

    public void setReferrerCode(String referrerCode);

    void setAvailableFeatures(AvailableFeatures availableFeatures);

    void setUserDetails(UserDetails userDetails);

    void setGratuityType(Merchant.GratuityTypeEnum gratuityType);
}
