/*
 * Keeps per-merchant app state as ContextVariables held in a ContextVariableRepository through
 * AbstractContext: login count, shown-screen flags, acknowledged alerts and feature overrides.
 * Most keys start with the merchant's payer id or email, so each account on a device gets its own
 * values. The constructor creates every variable with a default, then forces the update notice on
 * and adds one to the login count, so each construction counts as a login. Most setters change the
 * value, save it and notify listeners. A few checks combine stored flags with the merchant's
 * feature map and settings.
 */
package com.paypal.here.domain.merchant;

import com.paypal.android.base.commons.context.AbstractContext;
import com.paypal.android.base.commons.context.ContextVariable;
import com.paypal.android.base.commons.context.ContextVariableRepository;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventType;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.ProductFeatures;

import java.util.HashSet;

public class MerchantContext extends AbstractContext {
    /**
     * Shared placeholder built by the private constructor, so it has no merchant and none of the
     * ContextVariables are created.
     */
    public static MerchantContext empty = new EMPTY();
    /**
     * Supplies the key prefix, the country used for the tutorials default, and the feature map and
     * settings read by the checks below.
     */
    private final IMerchant _merchant;
    private ContextVariable _loginCount;
    private ContextVariable _manualEntryRiskMessage;
    private ContextVariable _swUpdateNotificationRequired;
    private ContextVariable _loginCheckinNoteStatus;
    private ContextVariable _toggleCheckinNoteStatus;
    private ContextVariable _firstTimeSetupOverlayShown;
    private ContextVariable _merchantReportsEnabled;
    private ContextVariable _swiperMailerScreenShown;
    private ContextVariable _merchantsAvailableReaders;
    private ContextVariable _merchantPreferences;
    private ContextVariable _acknowledgedAppAlert;
    private ContextVariable _useLocalhostForFaqs;
    private ContextVariable _faqLocalHostIp;
    private ContextVariable _orderNewReaderShown;
    private ContextVariable _emvTutorialsEnabled;
    private ContextVariable _itemCategoriesEnabled;

    public MerchantContext(IMerchant merchant, ContextVariableRepository repo) {
        super(repo);
        _merchant = merchant;

        // The key prefix is the payer id when user details carry one, else the email. With
        // neither, string concatenation gives the prefix "null". Example: payer id ABC makes the
        // login count key ABCLOGIN_COUNT.
        String emailForMerchant = _merchant.getEmail();
        if (_merchant.getUserDetails() != null && _merchant.getUserDetails().getPayerId() != null) {
            emailForMerchant = _merchant.getUserDetails().getPayerId();
        }

        // Each key is the prefix plus a Variables constant name, paired with a default and a value
        // class. The getters cast getValue to that class, so a type changed here must match them.
        _loginCount = newVariable(emailForMerchant + Variables.LOGIN_COUNT.name(), 0, Integer.class);
        _manualEntryRiskMessage = newVariable(emailForMerchant + Variables.MANUAL_ENTRY_RISK_MSG.name(), false, Boolean.class);
        _swUpdateNotificationRequired = newVariable(emailForMerchant + Variables.SW_UPDATE_NOTIFICATION.name(), true, Boolean.class);
        _loginCheckinNoteStatus = newVariable(emailForMerchant + Variables.LOGIN_CHECKIN_NOTE.name(), true, Boolean.class);
        _toggleCheckinNoteStatus = newVariable(emailForMerchant + Variables.TOGGLE_CHECKIN_NOTE.name(), true, Boolean.class);
        _firstTimeSetupOverlayShown = newVariable(emailForMerchant + Variables.FIRST_TIME_SETUP_OVERLAY.name(), false, Boolean.class);
        _merchantReportsEnabled = newVariable(emailForMerchant + Variables.MERCHANT_REPORTS_ENABLED.name(), false, Boolean.class);
        _swiperMailerScreenShown = newVariable(emailForMerchant + Variables.SWIPER_MAILER_SCREEN_SHOWN.name(), false, Boolean.class);
        //default to 0
        _merchantsAvailableReaders = newVariable(emailForMerchant + Variables.REMAINING_FREE_READERS.name(), 0, Integer.class);
        _merchantPreferences = newVariable(emailForMerchant + Variables.MERCHANT_PREFERENCES.name(), "", String.class);
        // Stored under the raw HashSet class, so the alert methods cast the value back to
        // HashSet<String>.
        _acknowledgedAppAlert = newVariable(emailForMerchant + Variables.ACK_APP_ALERT.name(), new HashSet<String>(), HashSet.class);
        // Reset to an empty set if no stored value could be read.
        if (_acknowledgedAppAlert.getValue() == null) {
            _acknowledgedAppAlert.setValue(new HashSet<String>());
        }
        _useLocalhostForFaqs = newVariable(emailForMerchant + Variables.USE_LOCALHOST_FOR_FAQS.name(), false, Boolean.class);
        _faqLocalHostIp = newVariable(emailForMerchant + Variables.FAQ_LOCAL_HOST_IP.name(), "", String.class);
        _orderNewReaderShown = newVariable(emailForMerchant + Variables.ORDER_NEW_READER_SHOWN.name(), false, Boolean.class);

        // enable the emv-tutorials in US by default
        if (_merchant.getCountry().getCode().equals("US")) {
            // This key has no prefix, so every merchant on the device shares one tutorials value.
            // Only the default depends on the country code.
            _emvTutorialsEnabled = newVariable(Variables.EMV_TUTORIALS.name(), true, Boolean.class);
        } else {
            _emvTutorialsEnabled = newVariable(Variables.EMV_TUTORIALS.name(), false, Boolean.class);
        }

        // The categories default is on for tablets and off otherwise, keyed per merchant.
        if (MyApp.isTablet()) {
            _itemCategoriesEnabled = newVariable(emailForMerchant + Variables.CATEGORIES_ENABLED.name(), true, Boolean.class);
        } else {
            _itemCategoriesEnabled = newVariable(emailForMerchant + Variables.CATEGORIES_ENABLED.name(), false, Boolean.class);
        }

        // Runs and saves on every construction, replacing any stored false, so each new context
        // starts with the update notice required.
        setIsSwUpdateNotificationRequired(true);
        // Must come after the variables are created. With the default 0, the first context for a
        // merchant stores 1.
        increaseLoginCount();
    }

    /**
     * Used only by EMPTY. It leaves every variable field null.
     */
    private MerchantContext() {
        super(new ContextVariableRepository());
        _merchant = null;
    }

    /**
     * The constructor has already added one, so the first context for a merchant sees 1 and
     * returns true, and the second sees 2 and returns false. After clearMerchantData sets the
     * count to 0, the next context counts as first again.
     */
    public boolean isFirstTimeLogin() {
        return ((Integer) _loginCount.getValue()).intValue() < 2;
    }

    /**
     * Saves immediately after adding one.
     */
    private void increaseLoginCount() {
        int result = ((Integer) _loginCount.getValue()).intValue() + 1;
        _loginCount.setValue(result);
        save(_loginCount);
    }

    public HashSet<String> getAcknowledgedAppAlerts() {
        return (HashSet<String>) _acknowledgedAppAlert.getValue();
    }

    /**
     * A duplicate id leaves the set as it was, but the set is still saved and listeners are still
     * notified. The event carries the whole set and the added id.
     */
    public void setAcknowledgedAppAlert(String alertId) {
        HashSet<String> alertsValue = (HashSet<String>) _acknowledgedAppAlert.getValue();
        if (!alertsValue.contains(alertId)) {
            alertsValue.add(alertId);
        }
        _acknowledgedAppAlert.setValue(alertsValue);
        save(_acknowledgedAppAlert);
        notifyListeners(new ModelChangeEvent(this, Variables.ACK_APP_ALERT,
                _acknowledgedAppAlert.getValue(), alertId, ModelEventType.CHANGED));
    }

    public void setManaulEntryRiskMessageShown() {
        saveManaulEntryRiskMessageState(true);
    }

    public void unsetManaulEntryRiskMessageShown() {
        saveManaulEntryRiskMessageState(false);
    }

    /**
     * Shared by the set and unset methods. The event's first value is read after setValue, so it
     * already equals value.
     */
    private void saveManaulEntryRiskMessageState(boolean value) {
        _manualEntryRiskMessage.setValue(value);
        save(_manualEntryRiskMessage);
        notifyListeners(new ModelChangeEvent(this, Variables.MANUAL_ENTRY_RISK_MSG,
                _manualEntryRiskMessage.getValue(), value, ModelEventType.CHANGED));
    }

    public boolean isManaulEntryRiskMessageShown() {
        return (boolean) _manualEntryRiskMessage.getValue();
    }

    public void setWhatsNewScreenShown() {
    }

    /**
     * Always true, and the setter above does nothing, so anything gated on this check treats the
     * screen as already shown.
     */
    public boolean isWhatsNewScreenShown() {
        return true;
    }

    public boolean isTutorialsEnabled() {
        return (Boolean) _emvTutorialsEnabled.getValue();
    }

    /**
     * Writes the unprefixed tutorials key, so the change applies to every merchant on the device.
     */
    public void setTutorialsEnabled(boolean enabled) {
        _emvTutorialsEnabled.setValue(enabled);
        save(_emvTutorialsEnabled);
        notifyListeners(new ModelChangeEvent(this, Variables.EMV_TUTORIALS,
                _emvTutorialsEnabled.getValue(), enabled, ModelEventType.CHANGED));
    }

    public void setFirstTimeSetupOverlayShown() {
        _firstTimeSetupOverlayShown.setValue(true);
        save(_firstTimeSetupOverlayShown);
        notifyListeners(new ModelChangeEvent(this, Variables.FIRST_TIME_SETUP_OVERLAY,
                _firstTimeSetupOverlayShown.getValue(), true, ModelEventType.CHANGED));
    }

    /**
     * True only when all of these hold: the login check-in note is not required, the overlay was
     * never marked shown, and the feature map allows both multi-reader ordering and user
     * management with their web links present. Example: if every condition holds except
     * getWebManageUsers returning null, decomManageUsersAvailable is false and the result is
     * false.
     */
    public boolean isFirstTimeSetupOverlayRequired() {
        final FeatureMap featureMap = _merchant.getAvailableFeatures().getFeatureMap();

        final boolean decomColorReaderAvailable = _merchant.getAvailableFeatures().canOrderMultiCardReaders() &&
                featureMap.getWebFulfillment() != null;
        final boolean decomManageUsersAvailable = _merchant.getAvailableFeatures().canManageUsers() && featureMap.getWebManageUsers() != null;
        final boolean decomFirstTimeOverlayAvailable = decomColorReaderAvailable && decomManageUsersAvailable;

        return !isLoginCheckinNoteRequired(_merchant) &&
                !(boolean) _firstTimeSetupOverlayShown.getValue() && decomFirstTimeOverlayAvailable;
    }

    // Sets the checkin note status to false without persisting it.
    public void setCheckinNoteNotRequired() {
        _toggleCheckinNoteStatus.setValue(false);
        notifyListeners(new ModelChangeEvent(this, Variables.TOGGLE_CHECKIN_NOTE,
                _toggleCheckinNoteStatus.getValue(), true, ModelEventType.CHANGED));
    }

    /**
     * Needs a missing logo URL, enabled check-in, and the toggle note flag still true.
     */
    public boolean isCheckinNoteRequired(IMerchant merchant) {
        // Takes the merchant as an argument instead of using _merchant. The logo test runs first,
        // so settings are read only when the logo URL is empty.
        return StringUtils.isEmpty(merchant.getLogoUrl()) &&
                merchant.getMerchantSettings().isCheckinEnabled() &&
                (Boolean) _toggleCheckinNoteStatus.getValue();
    }

    /**
     * Saves without notifying listeners, as do setMerchantPreferences and
     * setSwiperMailerScreenShown.
     */
    public void setRemainingReaders(int readerCount) {
        _merchantsAvailableReaders.setValue(readerCount);
        save(_merchantsAvailableReaders);
    }

    public void setMerchantPreferences(String preferences) {
        _merchantPreferences.setValue(preferences);
        save(_merchantPreferences);
    }

    public String getMerchantPreferences() {
        return (String) _merchantPreferences.getValue();
    }

    /**
     * Unboxes the stored Integer, whose default is 0.
     */
    public int getRemainingReaders() {
        return (int) _merchantsAvailableReaders.getValue();
    }

    public void setSwiperMailerScreenShown(boolean shown) {
        _swiperMailerScreenShown.setValue(shown);
        save(_swiperMailerScreenShown);
    }

    public boolean isSwiperMailerScreenShown() {
        return (boolean) _swiperMailerScreenShown.getValue();
    }

    /**
     * Like setCheckinNoteNotRequired, this skips save. It feeds isLoginCheckinNoteRequired, which
     * isFirstTimeSetupOverlayRequired uses to hold the overlay back.
     */
    public void setLoginCheckinNoteNotRequired() {
        _loginCheckinNoteStatus.setValue(false);
        notifyListeners(new ModelChangeEvent(this, Variables.LOGIN_CHECKIN_NOTE,
                _loginCheckinNoteStatus.getValue(), true, ModelEventType.CHANGED));
    }

    /**
     * Same test as isCheckinNoteRequired but on the login flag, so the two notes are dismissed
     * separately.
     */
    public boolean isLoginCheckinNoteRequired(IMerchant merchant) {
        return StringUtils.isEmpty(merchant.getLogoUrl()) &&
                merchant.getMerchantSettings().isCheckinEnabled() &&
                (Boolean) _loginCheckinNoteStatus.getValue();
    }

    /**
     * Resets only the login count, risk message, update notice, overlay flag and acknowledged
     * alerts, and saves each one after all are set. Other variables keep their values, and no
     * listeners are notified.
     */
    public void clearMerchantData() {
        _loginCount.setValue(0);
        _manualEntryRiskMessage.setValue(false);
        _swUpdateNotificationRequired.setValue(true);
        _firstTimeSetupOverlayShown.setValue(false);
        _acknowledgedAppAlert.setValue(new HashSet<String>());
        save(_loginCount);
        save(_manualEntryRiskMessage);
        save(_swUpdateNotificationRequired);
        save(_firstTimeSetupOverlayShown);
        save(_acknowledgedAppAlert);
    }

    public void setIsSwUpdateNotificationRequired(boolean isUpgradeScreenRequired) {
        _swUpdateNotificationRequired.setValue(isUpgradeScreenRequired);
        save(_swUpdateNotificationRequired);
        notifyListeners(new ModelChangeEvent(this, Variables.SW_UPDATE_NOTIFICATION,
                isUpgradeScreenRequired, true, ModelEventType.CHANGED));
    }

    public boolean isSwUpdateNotificationRequired() {
        return (Boolean) _swUpdateNotificationRequired.getValue();
    }

    /**
     * The feature flag counts only when merchant_reports has a value that Boolean.parseBoolean
     * reads as true, ignoring case. The stored override can turn reports on but never off.
     * Example: "TRUE" enables reports, "1" does not, and with no value the override decides.
     */
    public boolean areMerchantReportsEnabled() {
        final FeatureMap featureMap = _merchant.getAvailableFeatures().getFeatureMap();
        boolean featureEnabled = featureMap.getValue(ProductFeatures.merchant_reports).hasValue() &&
                Boolean.parseBoolean((String) featureMap.getValue(ProductFeatures.merchant_reports).getValue());
        boolean override = (Boolean) _merchantReportsEnabled.getValue();
        return featureEnabled || override;
    }

    /**
     * Overrides the de-com settings and makes merchant reports activity available.
     */
    public void setMerchantReportsEnabled(boolean status) {
        _merchantReportsEnabled.setValue(status);
        save(_merchantReportsEnabled);
        notifyListeners(new ModelChangeEvent(this, Variables.MERCHANT_REPORTS_ENABLED,
                status, true, ModelEventType.CHANGED));
    }

    public boolean useLocalhostForFaqs() {
        return (Boolean) _useLocalhostForFaqs.getValue();
    }

    public void setUseLocalhostForFaqs(boolean useLocalhostForFaq) {
        _useLocalhostForFaqs.setValue(useLocalhostForFaq);
        save(_useLocalhostForFaqs);
        notifyListeners(new ModelChangeEvent(this, Variables.USE_LOCALHOST_FOR_FAQS,
                !useLocalhostForFaq, useLocalhostForFaq, ModelEventType.CHANGED));
    }

    public void setFaqLocalHostIp(String faqIp) {
        _faqLocalHostIp.setValue(faqIp);
        save(_faqLocalHostIp);
        notifyListeners(new ModelChangeEvent(this, Variables.FAQ_LOCAL_HOST_IP,
                _faqLocalHostIp, faqIp, ModelEventType.CHANGED));
    }

    public String getFaqLocalHostIp() {
        return (String) _faqLocalHostIp.getValue();
    }

    public boolean areItemCategoriesEnabled() {
        return (Boolean) _itemCategoriesEnabled.getValue();
    }

    public void setItemCategoriesEnabled(boolean enabled) {
        _itemCategoriesEnabled.setValue(enabled);
        save(_itemCategoriesEnabled);
        notifyListeners(new ModelChangeEvent(this, Variables.CATEGORIES_ENABLED, enabled,
                true, ModelEventType.CHANGED));
    }

    public boolean isOrderNewReaderShown() {
        return (Boolean) _orderNewReaderShown.getValue();
    }

    /**
     * The event takes the opposite of shown as the previous value.
     */
    public void setOrderNewReaderShown(boolean shown) {
        _orderNewReaderShown.setValue(shown);
        save(_orderNewReaderShown);
        notifyListeners(new ModelChangeEvent(this, Variables.ORDER_NEW_READER_SHOWN,
                !shown, shown, ModelEventType.CHANGED));
    }

    /**
     * Constant names serve as key suffixes and as event property keys. Renaming one changes the
     * stored key, so values saved under the old name are no longer read.
     */
    public enum Variables implements PropertyKeys {
        LOGIN_COUNT,
        SW_UPDATE_NOTIFICATION,
        MANUAL_ENTRY_RISK_MSG,
        LOGIN_CHECKIN_NOTE,
        TOGGLE_CHECKIN_NOTE,
        FIRST_TIME_SETUP_OVERLAY,
        MERCHANT_REPORTS_ENABLED,
        CATEGORIES_ENABLED,
        SWIPER_MAILER_SCREEN_SHOWN,
        REMAINING_FREE_READERS,
        MERCHANT_PREFERENCES,
        ACK_APP_ALERT,
        SESSION_APP_ALERT,
        USE_LOCALHOST_FOR_FAQS,
        USE_CLASSIC_FAQS,
        FAQ_LOCAL_HOST_IP,
        EMV_TUTORIALS,
        ORDER_NEW_READER_SHOWN
    }

    /**
     * Placeholder context with no merchant. The six overrides below throw
     * UnsupportedOperationException.
     */
    public static class EMPTY extends MerchantContext {
        public EMPTY() {
            // Calls the outer class's private constructor, which is allowed because EMPTY is
            // nested inside it.
            super();
        }

        @Override
        public boolean isFirstTimeLogin() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setManaulEntryRiskMessageShown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isManaulEntryRiskMessageShown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setWhatsNewScreenShown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isWhatsNewScreenShown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public HashSet<String> getAcknowledgedAppAlerts() {
            throw new UnsupportedOperationException();
        }
    }
}
