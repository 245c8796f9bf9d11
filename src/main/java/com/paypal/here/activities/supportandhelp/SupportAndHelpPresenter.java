/*
 * Drives the support and help screen. It reads the active merchant once, at construction. When the
 * view is initialized, it hides learn-more for unsupported countries, builds the three FAQ URLs
 * into the model, then asks the controller to open any requested section. Section clicks update
 * the view's highlight and then navigate through the controller, so the same calls work with
 * either controller. Contact support opens a dialog through the view, using the merchant and the
 * tracking dispatcher.
 */
package com.paypal.here.activities.supportandhelp;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

import java.util.Locale;

public class SupportAndHelpPresenter extends AbstractPresenter<SupportAndHelp.View,
        SupportAndHelpModel, SupportAndHelp.Controller> implements SupportAndHelp.Presenter {

    public SupportAndHelpPresenter(final SupportAndHelpModel model, final SupportAndHelp.View view,
                             final SupportAndHelp.Controller controller,
                             IMerchantService merchantService,
                             TrackingServiceDispatcher trackingServiceDispatcher) {
        super(model, view, controller);
        _merchantService = merchantService;
        // The merchant is captured once here; the country code and features are later read from
        // this same object.
        _merchant = _merchantService.getActiveUser();
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initComponents() {
        // nothing to do
    }

    protected IMerchant _merchant;

    protected IMerchantService _merchantService;

    protected TrackingServiceDispatcher _trackingServiceDispatcher;

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // Only show the learn more button for AU, US and GB merchants
        String payerCountryCode = _merchant.getUserDetails().getPayerCountryCode();
        // The check is case-sensitive, so only exactly "AU", "US" or "GB" keeps the learn-more
        // entry visible.
        if (!payerCountryCode.equals("AU") && !payerCountryCode.equals("US") && !payerCountryCode.equals("GB")) {
            _view.hideLearnMore();
        }

        // The URLs are built before launchToSpecificSection because the navigation it triggers
        // reads them from the model.
        generateHelpUrls();

        _controller.launchToSpecificSection();
    }

    @Override
    public void processViewEvent(final ViewEvent e) {
        // nothing to do
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        // nothing to do
    }

    @Override
    public void onTopFaqsClicked() {
        _view.onTopFaqsSelected();
        _controller.goToTopFaqs();
    }

    @Override
    public void onBusinessSetupClicked() {
        _view.onBusinessSetupSelected();
        _controller.goToBusinessSetup();
    }

    @Override
    public void onTakingPaymentsClicked() {
        _view.onTakingPaymentsSelected();
        _controller.goToTakingPayments();
    }

    @Override
    public void onContactCustomerServiceClicked() {
        _view.launchContactCustomerSupport(_merchant, _trackingServiceDispatcher);
    }

    @Override
    public void onSendFeedbackClicked() {
        _controller.launchSendFeedback();
    }

    @Override
    public void onLegalAgreementsClicked() {
        // Legal agreements has no list entry to highlight, so in multi-pane mode the view only
        // clears the previous highlight.
        _controller.goToLegalAgreements();
        _view.onLegalAgreementsSelected();
    }

    @Override
    public void onLearnMoreClicked() {
        // The raw payer country code is passed on, and the controller maps it to a page.
        _controller.goToLearnMoreForCountry(_merchant.getUserDetails().getPayerCountryCode());
    }

    /**
     * This method will generate the Urls required for the faq pages given the user information
     */
    private void generateHelpUrls() {
        // Read these once to avoid having to make these api calls multiple times
        final String language = Locale.getDefault().getLanguage();
        String countryCode = _merchant.getUserDetails().getPayerCountryCode();
        // Chip-and-PIN and reader support flags are read once and shared by all three URLs.
        final boolean hasChipAndPin = _merchant.getAvailableFeatures().supportsChipAndPin();
        final boolean usesM010 = _merchant.getAvailableFeatures().canUseM010Reader();
        final boolean usesM003 = _merchant.getAvailableFeatures().canUseM003Reader();

        // The three URLs differ only in the section key, here top_faqs; the localhost flag and
        // address from the merchant context are passed through to the generator.
        _model.topFaqsUrl.set(GenericFaqWebView.generateUrls(language, countryCode,
                _merchantService.getMerchantContext().useLocalhostForFaqs(),
                _merchantService.getMerchantContext().getFaqLocalHostIp(),
                hasChipAndPin, usesM010, usesM003, "top_faqs"));
        _model.businessSetupUrl.set(GenericFaqWebView.generateUrls(language, countryCode,
                _merchantService.getMerchantContext().useLocalhostForFaqs(),
                _merchantService.getMerchantContext().getFaqLocalHostIp(),
                hasChipAndPin, usesM010, usesM003, "biz_setup"));
        _model.takingPaymentsUrl.set(GenericFaqWebView.generateUrls(language, countryCode,
                _merchantService.getMerchantContext().useLocalhostForFaqs(),
                _merchantService.getMerchantContext().getFaqLocalHostIp(),
                hasChipAndPin, usesM010, usesM003, "taking_payments"));
    }
}
