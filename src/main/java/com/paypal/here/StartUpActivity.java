/*
 * Launch entry point that starts tracking, reads the launching intent's data URI for a third-party
 * request, opens the charge screen or the splash screen, then finishes itself in every case. The
 * URI host picks the action: takePayment builds and validates an invoice, while itemLibrary and
 * import pass the URI to two different item-import calls on the integration service. A logged-in
 * merchant with a recognized host goes straight to ChargeActivity with the show-invoice action;
 * otherwise the splash screen receives the URI.
 */
package com.paypal.here;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.paypal.android.base.commons.validation.Errors;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.splash.SplashController;
import com.paypal.here.commons.Constants;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyIntegrationService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyInvoice;
import com.paypal.here.util.Toaster;

public class StartUpActivity extends Activity {

    /**
     * Compared case-sensitively against the URI host, so a URI whose host is TakePayment is not
     * recognized.
     */
    public static final String TAKE_PAYMENT = "takePayment";
    public static final String ITEM_LIBRARY = "itemLibrary";
    public static final String IMPORT       = "import";

    /**
     * Set in onCreate before handleThirdPartyIntegration runs; each handler depends on it.
     */
    private ThirdPartyIntegrationService _thirdPartyIntegrationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DomainServices servicesProvider = MyApp.getDomainServices();
        _thirdPartyIntegrationService = servicesProvider.thirdPartyIntegrationService;

        startReporting(servicesProvider);

        final boolean thirdPartyIntegrated = handleThirdPartyIntegration();

        // A takePayment URI whose invoice fails validation still counts as handled, so a logged-in
        // merchant still reaches ChargeActivity after the invoice is discarded.
        if (servicesProvider.merchantService.isMerchantLoggedIn() && thirdPartyIntegrated) {
            final Intent mainActivityLaunch = new Intent(this, ChargeActivity.class);
            mainActivityLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivityLaunch.setAction(Constants.Actions.SHOW_THIRDPARTY_INVOICE.getAction());
            startActivity(mainActivityLaunch);
        } else {
            // When this activity sits on top of an existing task and no host was recognized,
            // nothing is started and finish simply returns to the activity beneath.
            if(isTaskRoot() || thirdPartyIntegrated){
                final Intent splashActivityLaunch = new Intent(this, SplashController.class);
                // The original URI is forwarded unchanged, including one with an unrecognized
                // host.
                splashActivityLaunch.setData(getIntent().getData());
                startActivity(splashActivityLaunch);
            }
        }
        finish();
    }

    /**
     * Handle third party integration.
     *
     * @return true if the third party integration uri was one of our supported uris, false otherwise
     */
    private boolean handleThirdPartyIntegration() {
        final Uri uri = getIntent().getData();
        if (uri != null) {
            final String host = uri.getHost();
            if (TAKE_PAYMENT.equals(host)) {
                handleThirdPartyInvoice(uri);
                return true;
            } else if (ITEM_LIBRARY.equals(host)) {
                handleItemLibrary(uri);
                return true;
            } else if (IMPORT.equals(host)) {
                handleItems(uri);
                return true;
            }
        } else {
            return false;
        }
        // Reached for a non-null URI with an unrecognized host; a null URI returns false above.
        return false;
    }

    private void handleItems(Uri uri) {
        _thirdPartyIntegrationService.importItemsFromThirdPartyInventory(uri);
    }

    private void handleItemLibrary(Uri uri) {
        _thirdPartyIntegrationService.importItemsFromThirdPartyInventoryUrl(uri);
    }

    protected void handleThirdPartyInvoice(final Uri uri) {
        ThirdPartyInvoice invoice = _thirdPartyIntegrationService.createFromURI(uri);

        Errors errors = ThirdPartyInvoice.Tools.isValid(invoice, this);

        if (errors.hasErrors()) {

            StringBuilder message = new StringBuilder(getString(R.string.InvoiceDetailLookupError)).append("\n");
            // Only the first validation error is shown, after a generic lookup-error line.
            message.append(errors.getErrors().get(0).getMessage()).append("\n");

            // The invalid invoice is discarded before the toast, so ChargeActivity will not find
            // it.
            _thirdPartyIntegrationService.discardThirdPartyInvoice();

            Toaster.longToast(message.toString(), this);
        }
    }

    private void startReporting(final DomainServices servicesProvider){
        // Defaults to true when the preference is missing; this method only reads it.
        boolean firstStart = SharedPreferenceUtil.getBooleanPreference(MyApp.getAppContext(), "firststartup", true);
        servicesProvider.trackingDispatcher.startTracking(firstStart);
    }
}
