/*
 * Holds either one merchant account id or a list of merchants, depending on which constructor
 * built it, and leaves the other field null.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.Merchant;

import java.util.ArrayList;

public class ActiveMerchantsInfo {
    private ArrayList<String> mMerchantAccountIds;
    private ArrayList<Merchant> mMerchantsList;

    public ActiveMerchantsInfo(String merchantId) {
        this.mMerchantAccountIds = new ArrayList<String>();
        this.mMerchantAccountIds.add(merchantId);
    }

    public ActiveMerchantsInfo(ArrayList<Merchant> merchantsList) {
        this.mMerchantsList = merchantsList;
    }

    public String getMerchantId() {
        // Returns null when the object was built from a merchant list, because the id list is then
        // never created.
        return this.mMerchantAccountIds == null || this.mMerchantAccountIds.isEmpty() ? null : this.mMerchantAccountIds.get(0);

    }

    public ArrayList<Merchant> getMerchantsList() {
        return this.mMerchantsList;
    }
}
