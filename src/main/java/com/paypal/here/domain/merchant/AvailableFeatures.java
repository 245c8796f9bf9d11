package com.paypal.here.domain.merchant;

import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.merchant.sdk.domain.CardIssuer;

import java.util.List;

/**
 * Per-merchant capability flags and the FeatureMap they come with. MerchantContext reads several
 * of these to decide which screens to offer.
 */
public interface AvailableFeatures {

    public boolean canViewBalance();

    public boolean canWithdrawFunds();

    /**
     * Return the <code>FeatureMap</code> for this <code>IMerchant</code>.
     *
     * @return the merchant's <code>FeatureMap</code>
     */
    public FeatureMap getFeatureMap();

    /**
     * Return the list of currently unavailable features.
     *
     * @return list of unavailable features.
     */
    List<String> getUnavailableFeatures();

    /** Convenience methods to check for particular features **/

    public boolean canSwipeCard();

    public boolean canScanCard();

    public boolean canKeyInCard();

    public boolean canUseAudioReader();

    public boolean canUseM003Reader();

    boolean canUseM010Reader();

    public boolean canOnlyUseOneReader();

    boolean canAcceptDiscover();
    boolean canAcceptMaestro();

    /**
     * MerchantContext.isFirstTimeSetupOverlayRequired needs this and a non-null web manage users
     * entry in the feature map.
     */
    public boolean canManageUsers();

    public boolean canRequestMoneyAndManageInvoices();

    public boolean canViewProfile();

    public boolean canEditProfile();

    public boolean canEditSoftDescriptor();

    public boolean canViewSalesActivity();

    public boolean supportAudioReader();

    public boolean canScanCheck();

    /**
     * MerchantContext.isFirstTimeSetupOverlayRequired needs this and a non-null web fulfillment
     * entry in the feature map.
     */
    boolean canOrderMultiCardReaders();

    /**
     * Checks if particular card type can be accepted
     *
     * @param cardIssuer the card type.
     *
     * @return true or false.
     */
    boolean canAcceptCard(CardIssuer cardIssuer);

    /**
     * Checks if contactless payments can be accepted.
     *
     * @return true or false.
     */
    boolean canAcceptContactless();

    /**
     * Checks if contactless tipping can be accepted.
     * @return true or false.
     */
    boolean canAcceptContactlessTipping();


    /**
     * Checks if check payments can be accepted.
     *
     * @return true of false.
     */
    boolean canAcceptCheck();

    /**
     * Check if full refund is supported.
     * @return true or false.
     */
    boolean canDoFullRefund();

    /**
     * Check if partial refund is supported
     * @return true or false,
     */
    boolean canDoPartialRefund();

    /**
     * Check if merchant can accept American Express card payments.
     * @return true of false.
     */
    boolean canAcceptAMEX();

    /**
     * Checks if chip and audio readers are supported.
     * @return true or false.
     */
    boolean supportsChipAndAudioReaders();

    /**
     * Check if chip and PIN are supported.
     * @return true or false.
     */
    boolean supportsChipAndPin();

    boolean canEditReturnPolicy();
}
