/*
 * Drives the signature settings screen. On start it fills an empty model from the active merchant
 * and the per-country threshold table. When the view reports the switch flipped, it pushes the
 * model's new value to the merchant service and logs an On or Off link. On stop it stores merchant
 * preferences. Page and error reporting are left empty here; the page name comes from the
 * reporting descriptor.
 */
package com.paypal.here.activities.signaturesettings;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.BaseUISupport.PerCountryData;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

public class SignatureSettingsPresenter extends AbstractPresenter<SignatureSettings.View, SignatureSettingsModel, SignatureSettings.Controller> implements SignatureSettings.Presenter, FPTIInstrumentation {

    private final IMerchantService _merchantService;
    private final IMerchant _merchant;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    protected SignatureSettingsPresenter(SignatureSettingsModel model, SignatureSettings.View view, SignatureSettings.Controller controller, DomainServices domainServices) {
        super(model, view, controller);

        _merchantService = domainServices.merchantService;
        // The active user is captured once at construction, so this presenter keeps using that
        // merchant.
        _merchant = _merchantService.getActiveUser();
        _trackingServiceDispatcher = domainServices.trackingDispatcher;
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard keeps a restart, such as onStop followed by onStart after a toggle, from
        // overwriting values already in the model.
        if(_model.isEmpty()) {
            _model.country.set(_merchant.getCountry());
            // Currency is set before the threshold, which the view relies on when it formats the
            // threshold label.
            _model.currency.set(_merchant.getMerchantCurrency());
            // The threshold comes from the country table, not from the merchant's own settings.
            _model.signatureThreshold.set(PerCountryData.getCountrySignatureThresholdAmount(_merchant.getCountry()));
            _model.signatureOn.set(_merchant.getMerchantSettings().isSignatureRequired());
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, whether or not the switch changed.
        _merchantService.storeMerchantPreferences();
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);
        if(event.type == SignatureSettings.SignatureSettingsActions.SIGNATURE_REQUIREMENT_SWITCHED) {
            // Reads the model rather than the event, because the view sets signatureOn before it
            // notifies.
            _merchantService.setSignatureRequired(_model.signatureOn.value());

            reportSwitchToggled();
        }
    }

    /**
     * The link follows the new state: true logs SignatureSettingsOn, false logs
     * SignatureSettingsOff.
     */
    private void reportSwitchToggled() {
        if(_model.signatureOn.value()) {
            this.reportLinkClick(Links.SignatureSettingsOn);
        } else {
            this.reportLinkClick(Links.SignatureSettingsOff);
        }
    }

    @Override
    public void reportPageView(Pages pages) {

    }

    @Override
    public void reportErrorPageView(Errors errors) {

    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingServiceDispatcher.logLink(links);
    }
}
