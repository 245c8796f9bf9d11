/*
 * Answers feature-permission questions for a merchant from three inputs fixed at construction: a
 * list of unavailable feature codes, a feature map of available features and readers, and the
 * merchant country. Most can methods return true unless their code appears in the unavailable
 * list. Some are decided by country alone, and others by whether a name is in the feature map's
 * feature or reader list. Composite answers such as canAcceptCard, canViewSalesActivity and
 * supportsChipAndPin combine the simpler checks.
 */
package com.paypal.here.domain.merchant;

import com.paypal.android.base.domain.Country;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.ProductFeatures;
import com.paypal.merchant.sdk.domain.CardIssuer;

import java.util.List;

/**
 * Implementation of {@link AvailableFeatures} interface.
 */
public class PriviliegesImpl implements AvailableFeatures {

    private final FeatureMap _featureMap;
    /**
     * Every code check calls contains on this directly, so it must be non-null; matching uses
     * String.equals and is case-sensitive.
     */
    private final List<String> _unavailableFeatures;
    private final Country _merchantCountry;

    /**
     * Constructor for give feature map and unavailable feature list
     * 
     * @param fMap
     * @param unavailableFeatures
     * @param merchantCountry
     */
    public PriviliegesImpl(FeatureMap fMap, List<String> unavailableFeatures, Country merchantCountry) {
        _featureMap = fMap;
        _unavailableFeatures = unavailableFeatures;
        _merchantCountry = merchantCountry;
    }

    @Override
    public FeatureMap getFeatureMap() {
        return _featureMap;
    }

    @Override
    public boolean canAcceptCard(CardIssuer card) {
        // A null card is rejected, AMEX and DISCOVER are gated by their own codes, and every other
        // issuer is accepted. For example, Visa gives true even when AMEX is listed as
        // unavailable.
        boolean allowed = card != null;

        // Check if this is a particular card that may be disabled if unavailable
        if (allowed && card.equals(CardIssuer.AMEX)) {
            allowed = canAcceptAMEX();
        } else if (allowed && card.equals(CardIssuer.DISCOVER)) {
            allowed = canAcceptDiscover();
        }

        return allowed;
    }

    @Override
    public List<String> getUnavailableFeatures() {
        return _unavailableFeatures;
    }

    @Override
    public boolean canEditProfile() {
        return !_unavailableFeatures.contains("MPROF");
    }

    @Override
    public boolean canRequestMoneyAndManageInvoices() {
        // The code ALL gates only this answer; it does not disable the other checks.
        return !_unavailableFeatures.contains("ALL");
    }

    @Override
    public boolean canDoFullRefund() {
        return !_unavailableFeatures.contains("REF");
    }

    @Override
    public boolean canDoPartialRefund() {
        return !_unavailableFeatures.contains("PREF");
    }

    @Override
    public boolean canViewSalesActivity() {
        // True if either viewing the balance or a full refund is allowed; it is false only when
        // both VBAL and REF are listed.
        return canViewBalance() || canDoFullRefund();
    }

    @Override
    public boolean canViewProfile() {
        return !_unavailableFeatures.contains("VPRF");
    }

    @Override
    public boolean canViewBalance() {
        return !_unavailableFeatures.contains("VBAL");
    }

    @Override
    public boolean canWithdrawFunds() {
        return !_unavailableFeatures.contains("WDRW");
    }

    @Override
    public boolean canSwipeCard() {
        return !_unavailableFeatures.contains("CCSW");
    }

    @Override
    public boolean canScanCard() {
        // AU merchants can never scan a card, whatever the list holds.
        return !_merchantCountry.getCode().equals("AU") && !_unavailableFeatures.contains("CCIMG");
    }

    @Override
    public boolean canKeyInCard() {
        return !_unavailableFeatures.contains("CCKY");
    }

    @Override
    public boolean canAcceptAMEX() {
        return !_unavailableFeatures.contains("AMEX");
    }

    @Override
    public boolean canAcceptDiscover() {
        return !_unavailableFeatures.contains("DISC");
    }

    /**
     * Decided by country alone; the unavailable list is not consulted.
     */
    @Override
    public boolean canAcceptMaestro() {
        // Only UK Merchants can accept maestro
        return "GB".equals(_merchantCountry.getCode());
    }

    @Override
    public boolean canAcceptCheck() {
        String merchantCountryCode = _merchantCountry.getCode();
        // Also decided by country alone; canScanCheck gates check scanning separately through MCC.
        return "GB".equals(merchantCountryCode) || "US".equals(merchantCountryCode);
    }

    @Override
    public boolean canScanCheck() {
        return !_unavailableFeatures.contains("MCC");
    }

    @Override
    public boolean supportsChipAndPin() {
        // Either chip reader model in the reader list is enough.
        return canUseM003Reader() || canUseM010Reader();
    }

    @Override
    public boolean supportAudioReader() {
        return canUseAudioReader();
    }

    @Override
    public boolean supportsChipAndAudioReaders() {
        return supportAudioReader() && supportsChipAndPin();
    }

    @Override
    public boolean canManageUsers() {
        return !_unavailableFeatures.contains("USRMNG");
    }

    @Override
    public boolean canEditSoftDescriptor() {
        // When the map holds a value, it is cast to String and parsed, so only "true" in any
        // letter case gives true. With no value the answer defaults to true.
        return _featureMap.getValue(ProductFeatures.soft_descriptor).hasValue()
                ? Boolean.valueOf((String) _featureMap.getValue(ProductFeatures.soft_descriptor).getValue())
                .booleanValue() : true;
    }

    @Override
    public boolean canEditReturnPolicy() {
        // Same parse-or-default-to-true rule as canEditSoftDescriptor.
        return _featureMap.getValue(ProductFeatures.return_policy).hasValue()
                ? Boolean.valueOf((String) _featureMap.getValue(ProductFeatures.return_policy).getValue())
                .booleanValue() : true;
    }

    @Override
    public boolean canAcceptContactless() {
        // Matches against the enum constant's name, so list entries must spell it exactly.
        return _featureMap.getAvaliableFeatureList().contains(ProductFeatures.contactless.name());
    }

    @Override
    public boolean canAcceptContactlessTipping() {
        return _featureMap.getAvaliableFeatureList().contains(ProductFeatures.contactless_tipping.name());
    }

    @Override
    public boolean canOrderMultiCardReaders() {
        return !_unavailableFeatures.contains("MOCR");
    }

    @Override
    public boolean canUseAudioReader() {
        return _featureMap.getAvaliableReaderList().contains(ProductFeatures.audio.name());
    }

    @Override
    public boolean canUseM010Reader() {
        return _featureMap.getAvaliableReaderList().contains(ProductFeatures.m010.name());
    }

    @Override
    public boolean canUseM003Reader() {
        return _featureMap.getAvaliableReaderList().contains(ProductFeatures.m003.name());
    }

    @Override
    public boolean canOnlyUseOneReader() {
        // True when the reader list has exactly one entry, whichever reader it is; an empty list
        // gives false.
        return _featureMap.getAvaliableReaderList().size() == 1;
    }
}
