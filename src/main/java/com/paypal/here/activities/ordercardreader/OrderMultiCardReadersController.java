/*
 * Points the onboarding web flow at a card-reader ordering page. getOnboardingUrl picks the
 * replacement-reader or multi-reader path from an intent extra, builds a URL template from the
 * active user's web fulfillment feature, and passes it with the country code and web endpoint to
 * OnboardingUtils. A back press just finishes the screen.
 */
package com.paypal.here.activities.ordercardreader;

import com.paypal.android.base.Logging;
import com.paypal.here.activities.onboarding.mweb.OnboardingController;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.merchant.sdk.internal.service.AllServers;

public class OrderMultiCardReadersController extends OnboardingController {
    /**
     * Returns the URL where the user is to be redirected for onboarding.
     *
     * @return The URL where the user is to be redirected for onboarding
     */
    @Override
    protected String getOnboardingUrl() {
        boolean isOrderReplacementReader = false;
        // Only the presence of the extra matters; its value is never read.
        if(getIntent().hasExtra("orderReplacementReader")) {
            isOrderReplacementReader = true;
        }

        IMerchant activeUser = _merchantService.getActiveUser();
        String urlTemplate = null;
        if(isOrderReplacementReader) {
            urlTemplate = buildUrlTemplate(OnboardingUtils.ORDER_REPLACEMENT_READER_PARAM);
        } else {
            urlTemplate = buildUrlTemplate(OnboardingUtils.ORDER_CARD_READERS_PARAM);
        }

            // The country code is null when there is no active user or when the user has no
            // details.
            String countryCode = activeUser != null
                    && activeUser.getUserDetails() != null ? activeUser
                    .getCountry().getCode() : null;

            // Removes every occurrence of webapps/ from the base onboarding URL.
            String webEndPoint = AllServers
                    .getUrlForApi("BaseOnboardingUrl").replace("webapps/", "");
        String url = null;
        if(isOrderReplacementReader) {
            url = OnboardingUtils.getReplacementReaderUrl(webEndPoint, urlTemplate,
                    countryCode);
        } else {
            url = OnboardingUtils.getFulfillmentUrl(webEndPoint, urlTemplate,
                    countryCode);
        }
            Logging.d(Logging.LOG_PREFIX, url);
            return url;
    }

    private String buildUrlTemplate(String param) {
        FeatureMap featureMap = _merchantService.getActiveUser()
                .getAvailableFeatures().getFeatureMap();
        // The template starts with the literal {0}, and the parameter is joined with & when the
        // fulfillment path already contains ?, otherwise with ?, so /buy?x=1 becomes
        // {0}/buy?x=1&param and /buy becomes {0}/buy?param.
        return "{0}"
                + featureMap.getWebFulfillment()
                + (featureMap.getWebFulfillment().indexOf("?") != -1 ? "&" : "?")
                + param;
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
