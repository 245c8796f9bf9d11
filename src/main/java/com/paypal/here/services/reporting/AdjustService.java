/*
 * Sends selected app events to the Adjust SDK. The constructor maps internal event names to Adjust
 * event tokens, and startTracking initializes Adjust in sandbox or production mode depending on
 * MyApp.isDebug(). Each overridden hook picks an event name, either fixed or taken from the caller
 * in logPaymentComplete, and funnels it through sendTrackingEvent. That method looks up the token
 * and attaches revenue or callback parameters before calling Adjust.trackEvent. onPause and
 * onResume pass the activity lifecycle on to Adjust.
 */
package com.paypal.here.services.reporting;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

import java.util.HashMap;
import java.util.Map;

public class AdjustService extends AbstractTrackingService {

    private final Context _context;

    /**
     * Keys are the names used by sendTrackingEvent callers; values are the tokens Adjust receives.
     */
    private final Map<String, String> _eventMap;

    public AdjustService(final Context context) {
        _context = context;

        _eventMap = new HashMap<>();
        _eventMap.put("Launch", "7q3ya5");
        _eventMap.put("MerchantPhotoAdded", "3oxifr");
        _eventMap.put("DevicePurchaseEnd", "lpbizj");
        _eventMap.put("RegistrationStart", "j881id");
        _eventMap.put("RegistrationEnd", "rodq2z");
        _eventMap.put("SignIn", "drcaye");
        _eventMap.put("Key", "rnn8g5");
        _eventMap.put("Chippinsign", "mizwh2");
        _eventMap.put("Chipsign", "48v695");
        _eventMap.put("Chippin", "3wjub1");
        _eventMap.put("Swipe", "mo4myx");
        _eventMap.put("Cash", "oufy6l");
        _eventMap.put("Invoice", "8x0z56");
        _eventMap.put("Check", "z6r3va");
        _eventMap.put("Checkin", "ghlj1r");
        _eventMap.put("TransferFundsComplete", "icwwd6");
    }

    @Override
    public void startTracking(final boolean isNewOnboardingFlow) {
        final String environment = MyApp.isDebug() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(_context, "YOUR_ADJUST_APP_TOKEN", environment);
        Adjust.onCreate(config);
    }

    @Override
    public void logPageView(Page pageView) {
        // Only the Splash page is reported, as "Launch"; every other page is ignored.
        if (pageView.equals(Pages.Splash)) {
            sendTrackingEvent("Launch", "", "", "");
        }
    }

    @Override
    public void logLink(Link link) {
        // Only the MerchantPhotoAdded link is reported; all other links are dropped.
        if (link.equals(Links.MerchantPhotoAdded)) {
            sendTrackingEvent("MerchantPhotoAdded", "", "", "");
        }
    }

    @Override
    public void logPaymentComplete(final String eventName, final String itemDescription,
                                   final String itemValue, final String transactionId) {
        // eventName is used directly as the map key. The other three arguments fill
        // sendTrackingEvent's amount, currency and callbackParameter slots in that order.
        sendTrackingEvent(eventName, itemDescription, itemValue, transactionId);
    }

    @Override
    public void logDeviceOrdered(final String cartQuantityString) {
        // The quantity goes into the amount slot with an empty currency, so it is recorded as a
        // "quantity" callback parameter rather than as revenue.
        sendTrackingEvent("DevicePurchaseEnd", cartQuantityString, "", "");
    }

    @Override
    public void logOnboardingStep(boolean isEnd) {
        // false marks the start of onboarding and true marks its end, giving two distinct Adjust
        // events.
        if (!isEnd) {
            sendTrackingEvent("RegistrationStart", "", "", "");
        } else {
            sendTrackingEvent("RegistrationEnd", "", "", "");
        }
    }

    @Override
    public void onLogin() {
        sendTrackingEvent("SignIn", "", "", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    /**
     * The amount and currency decide how the amount is reported. If both are non-empty, revenue is
     * set, with the amount parsed by Double.valueOf, which throws NumberFormatException on
     * non-numeric text. An amount alone becomes a "quantity" parameter, and an empty amount adds
     * neither. Example: ("Cash", "12.50", "USD", "P1") sets revenue 12.5 USD plus payerID=P1,
     * while ("DevicePurchaseEnd", "3", "", "") only adds quantity=3.
     */
    private void sendTrackingEvent(String eventName, String amount, String currency, String callbackParameter) {
        String eventToken = _eventMap.get(eventName);
        AdjustEvent event = new AdjustEvent(eventToken);
        if (StringUtils.isNotEmpty(amount) && StringUtils.isNotEmpty(currency)) {
            event.setRevenue(Double.valueOf(amount), currency);
        }
        if (StringUtils.isNotEmpty(amount) && StringUtils.isEmpty(currency)) {
            event.addCallbackParameter("quantity", amount);
        }
        if (StringUtils.isNotEmpty(callbackParameter)) {
            event.addCallbackParameter("payerID", callbackParameter);
        }
        Adjust.trackEvent(event);
    }
}
