/*
 * Sends page views, page errors and links to the shared FPTI reporter, first refreshing its
 * location from the location service whenever one is available. In debug builds, each logged item
 * is also turned into a readable label and passed to the registered tracking listeners. Login
 * reports the active merchant's payer ID, country, login type and session token, and logout is
 * forwarded as is. Null pages, errors and links are skipped after the location refresh.
 */
package com.paypal.here.services.reporting.fpti;

import android.location.Location;

import com.paypal.android.base.TokenManager;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.AbstractTrackingService;
import com.paypal.here.services.reporting.TrackingListener;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.ReportingContext;
import com.paypal.merchantcore.services.reporting.fpti.service.FPTI;
import com.paypal.merchantcore.services.reporting.fpti.service.FPTIImpl;
import com.paypal.networking.NetworkEnvironment;

import java.util.Map;

public class FPTIService extends AbstractTrackingService {

    private FPTI _fpti;
    private LocationService _locationService;
    private IMerchantService _merchantService;

    public FPTIService(ReportingContext reportingContext, LocationService locationService,
                       IMerchantService merchantService, NetworkEnvironment networkEnvironment) {
        // The FPTI instance comes from FPTIImpl.getInstance and is initialised here with the
        // reporting context and network environment. Every FPTIService that is built runs init
        // again on whatever that call returns.
        _fpti = FPTIImpl.getInstance();
        _fpti.init(reportingContext, networkEnvironment);
        _locationService = locationService;
        _merchantService = merchantService;
    }

    /**
     * Location is refreshed before the null check, so even a null page updates the coordinates.
     * Apart from that, a null page is ignored.
     */
    @Override
    public void logPageView(Page page) {
        updateLocationIfAvaliable();
        if (page != null) {
            _fpti.logEvent(page);
            dispatchPage(page);
        }
    }

    /**
     * Builds a debug-only label for listeners. For example, page "Charge" with side-loader app ID
     * "abc" and card serial "123" becomes "Charge|abc", then a newline, the card serial attribute
     * name, "-" and "123". A transaction ID is appended only when no card serial is present.
     */
    private void dispatchPage(Page page) {
        if (MyApp.isDebug()) {
            String pageName = page.getFullPageName();
            Map<String, String> additionalInfo = page.getAdditionalInfo();
            String creditCardSerial = additionalInfo.get(TrackingService.TrackingAttributes.CREDIT_CARD_SERIAL
                    .getAttrName());
            String transactionID = additionalInfo.get(TrackingService.TrackingAttributes.TRANSACTION_ID
                    .getAttrName());
            String sideLoaderAppID = additionalInfo.get(TrackingService.TrackingAttributes.SIDELOADER_APP_ID
                    .getAttrName());

            if (StringUtils.isNotEmpty(sideLoaderAppID)) {
                pageName += "|" + sideLoaderAppID;
            }
            if (StringUtils.isNotEmpty(creditCardSerial)) {
                pageName += "\n" + TrackingService.TrackingAttributes.CREDIT_CARD_SERIAL.getAttrName() + "-"
                        + creditCardSerial;
            } else if (StringUtils.isNotEmpty(transactionID)) {
                pageName += "\n" + TrackingService.TrackingAttributes.TRANSACTION_ID.getAttrName() + "-"
                        + transactionID;
            }
            for (TrackingListener trackingListener : _listeners) {
                trackingListener.onPageView(pageName);
            }
        }

    }

    @Override
    public void logErrorPageView(com.paypal.merchantcore.reporting.Error error) {
        updateLocationIfAvaliable();
        if (error != null) {
            _fpti.logEvent(error);
            dispatchError(error);
        }
    }

    /**
     * Labels an error as its full page name, "|", then the error name, and sends the label through
     * onPageView, the same callback used for pages.
     */
    private void dispatchError(com.paypal.merchantcore.reporting.Error error) {
        if (MyApp.isDebug()) {
            for (TrackingListener trackingListener : _listeners) {
                trackingListener.onPageView(error.getPage().getFullPageName() + "|"
                        + error.getName());
            }
        }
    }

    @Override
    public void logLink(Link link) {
        updateLocationIfAvaliable();
        if (link != null) {
            _fpti.logEvent(link);
            dispatchLink(link);
        }
    }

    private void dispatchLink(Link link) {
        if (MyApp.isDebug()) {
            for (TrackingListener trackingListener : _listeners) {
                trackingListener.onLink(link.getPage().getFullPageName() + "|" + link.getName());
            }
        }
    }

    /**
     * A null location leaves the coordinates previously set on _fpti untouched. Latitude and
     * longitude are sent as decimal strings produced by String.valueOf.
     */
    private void updateLocationIfAvaliable() {
        Location location = _locationService.getCurrentLocation();
        if (location != null) {
            _fpti.setLocation(String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Expects an active user with a country, and a merchant login type. Reports whether the login
     * was by email, along with the payer ID, the country code and the session token from
     * TokenManager.
     */
    @Override
    public void onLogin() {
        String payerID = _merchantService.getActiveUser().getPayerId();
        String countryCode = _merchantService.getActiveUser().getCountry().getCode();
        boolean emailLogin = _merchantService.getMerchantLoginType().getLoginType()
                .equals(LoginType.Email);
        String sessionToken = TokenManager.getSessionToken();
        _fpti.logLogin(emailLogin, payerID, countryCode, sessionToken);
    }

    @Override
    public void onLogout() {
        _fpti.logLogout();
    }

}
