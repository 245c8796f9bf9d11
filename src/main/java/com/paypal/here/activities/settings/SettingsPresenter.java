/*
 * Connects the settings model to the merchant, tax and printing services, and turns view events
 * and row clicks into navigation through Settings.Controller. initComponents loads the model and
 * registers this presenter as a tax-change listener and a merchant-settings listener. onDestroy
 * removes both, so the two must stay paired. The model is reloaded on every resume and preferences
 * are stored on every stop. Listener callbacks update single flags when settings change elsewhere,
 * and discount toggles are written to the merchant service and reported as link clicks.
 */
package com.paypal.here.activities.settings;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.BaseUISupport.PerCountryData;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.ProductFeatures;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxChangeListener;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.merchant.sdk.PayPalHereSDK;

import java.util.List;

public class SettingsPresenter extends AbstractPresenter<Settings.View, SettingsModel, Settings.Controller> implements
        Settings.Presenter,
        IMerchantService.SettingsListener,
        FPTIInstrumentation,
        ITaxChangeListener {

    private final IMerchantService _merchantService;
    /**
     * Fixed at construction; later reads use this reference rather than asking the service again.
     */
    private final IMerchant _merchant;

    private final ITaxService _taxService;

    private final PrintingService _printingService;

    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    protected SettingsPresenter(SettingsModel model, Settings.View view, Settings.Controller controllerHook,
                                DomainServices domainServices, ApplicationServices applicationServices) {

        super(model, view, controllerHook);

        _merchantService = domainServices.merchantService;
        // Called before any listener is registered, so an active user must already exist when the
        // presenter is created.
        _merchant = _merchantService.getActiveUser();

        _taxService = domainServices.taxService;
        _printingService = applicationServices.printerService;

        _trackingServiceDispatcher = domainServices.trackingDispatcher;
    }

    @Override
    public void initComponents() {
        initModel();
        _taxService.registerOnChangeListener(this);
        _merchantService.addSettingsListener(this);
    }

    private void initModel() {
        // Currency and country are written only on the first load. Every value below is
        // overwritten on each call, including the call made from onResume.
        if (_model.isEmpty()) {
            _model.currency.set(_merchant.getMerchantCurrency());
            _model.country.set(_merchant.getCountry());
        }

        _model.taxEnabled.set(_taxService.isTaxEnabled());
        _model.defaultTaxRate.set(_taxService.getDefaultTaxRate());
        MerchantSettings settings = _merchant.getMerchantSettings();

        _model.tipEnabled.set(settings.isTipEnabled());
        _model.discountEnabled.set(settings.isDiscountEnabled());
        _model.checkinEnabled.set(settings.isCheckinEnabled());
        _model.printingEnabled.set(_printingService.isPrintingEnabledInSettings());
        _model.signatureEnabled.set(settings.isSignatureRequired());
        _model.signatureOptionEnabled.set(settings.isSignatureOptionAvailable());
        AvailableFeatures features = _merchant.getAvailableFeatures();
        FeatureMap map = features.getFeatureMap();
        // Both checks must pass. For example, if canManageUsers is true but the map has no
        // web_manage_users value, the flag is false.
        boolean canManageUsers = features.canManageUsers() && map.getValue(ProductFeatures.web_manage_users).hasValue();
        _model.manageUsers.set(canManageUsers);
    }

    @Override
    public void modelChanged(ModelChangeEvent modelProperty) {
        // nothing to do
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);

        final EventType type = event.type;

        if (type == Settings.View.SettingsActions.DISCOUNT_SWITCHED) {
            // Writes the model's current discount flag to the merchant service, then reports
            // either the on link or the off link.
            _merchantService.setDiscountEnabled(_model.discountEnabled.value());
            reportDiscountToggled();
        } else if (type == Settings.View.SettingsActions.CHECKIN_PRESSED) {
            // On tablets this call does nothing, because the multi-pane goToCheckin is empty.
            _controller.goToCheckin();
        } else if (type == Settings.View.SettingsActions.MANAGE_USERS) {
            // On both layouts this ends in SettingsController, since the multi-pane controller
            // forwards the call.
            _controller.goToMultiUserSetup();
        }
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        // Tax is marked as selected first, matching the tablet setup, which opens the tax section.
        _view.onTaxSelected();
    }

    @Override
    public void onStop() {
        // Preferences are stored on every stop, whether or not anything changed.
        super.onStop();
        // persist the merchant preferences when leaving the screen
        _merchantService.storeMerchantPreferences();
    }

    public void onResume() {
        super.onResume();
        // Reloading here picks up values changed in section screens while this one was in the
        // background.
        initModel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so that the services stop calling a presenter that has been
        // destroyed.
        _taxService.removeOnChangeListener(this);
        _merchantService.removeSettingsListener(this);
    }

    private void reportDiscountToggled() {
        if (_model.discountEnabled.value()) {
            reportLinkClick(Links.UserSettingsDiscountOn);
        } else {
            reportLinkClick(Links.UserSettingsDiscountOff);
        }
    }

    @Override
    public void setSignatureEnabled(boolean enabled) {
        _merchantService.setSignatureRequired(enabled);
    }

    public void onTaxClicked() {
        // Each click handler navigates first and then updates the selection highlight in the view.
        _controller.goToTax();
        _view.onTaxSelected();
    }

    public void onTipClicked() {
        _controller.goToTipping();
        _view.onTipSelected();
    }

    public void onPrinterClicked() {
        _controller.goToPrinterDrawer();
        _view.onPrintersSelected();
    }

    public void onSignatureClicked() {
        _controller.goToSignature();
        _view.onSignatureSelected();
    }

    @Override
    public void reportPageView(Pages page) {
        // NOOP
    }

    @Override
    public void reportErrorPageView(Errors clientError) {
        // NOOP
    }

    @Override
    public void reportLinkClick(Links link) {
        // Link clicks are the only events sent to tracking; page views and error views are
        // ignored.
        _trackingServiceDispatcher.logLink(link);
    }

    /**
     * ITaxChangeListener implementation
     */

    @Override
    public void onTaxRateListChanged(List<TaxRate> revisedTaxRates) {
        // nothing to do
    }

    @Override
    public void onTaxRateUpdated(TaxRate previous, TaxRate updated) {
        // nothing to do
    }

    @Override
    public void onTaxRateRemoved(TaxRate removed) {
        // nothing to do
    }

    @Override
    public void onTaxIncludedInPriceStateChanged(boolean enabled) {
        // nothing to do
    }

    @Override
    public void onTaxEnabledStateChanged(boolean enabled) {
        // Ignores the enabled argument and reads the current state back from the tax service.
        _model.taxEnabled.set(_taxService.isTaxEnabled());
    }

    // IMerchantService.SettingsListener Methods

    @Override
    public void onSettingsChanged(IMerchantService.SettingsEvent event) {
        // Only tip, signature-required and printing events update the model; any other event type
        // is ignored.
        EventType type = event.type;

        if (IMerchantService.SettingsEventType.TIP_TOGGLE.equals(type)) {
            _model.tipEnabled.set(_merchant.getMerchantSettings().isTipEnabled());
        } else if (IMerchantService.SettingsEventType.SIGNATURE_REQUIRED_CHANGED.equals(type)) {
            // A change to the signature-required setting also pushes this merchant's per-country
            // signature threshold to the SDK.
            _model.signatureEnabled.set(_merchant.getMerchantSettings().isSignatureRequired());
            
            // handle the changes to the signature threshold on the settings page
            PayPalHereSDK.setSignatureThresholdValue(PerCountryData.getSignatureThresholdAmount(_merchant));
        } else if (IMerchantService.SettingsEventType.PRINTING_SETTINGS_CHANGED.equals(type)) {
            // The printing flag is read back from the printing service, not from the merchant
            // settings.
            _model.printingEnabled.set(_printingService.isPrintingEnabledInSettings());
        }
    }
}
