/*
 * Runs the fulfillment web flow on top of the onboarding controller. It builds the start URL from
 * a stored host override, the base fulfillment URL and the active merchant's country, then reacts
 * to commands from the page. A handoff command stores the handoff info, installs any session token
 * it carries and closes the screen. Back is switched off at start, so a back press finishes the
 * screen unless the back flag is turned on or handleGoBack is overridden.
 */
package com.paypal.here.activities.fulfillment;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.onboarding.mweb.OnboardingController;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.onboarding.HandoffInfo;
import com.paypal.here.domain.onboarding.OnboardingAction;
import com.paypal.here.domain.onboarding.OnboardingCommand;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(OrderCardReaderReportingDescriptor.class)
public class FulfillmentController extends OnboardingController {

    @Override
    public void initComponents() {
        super.initComponents();

        // disable back / cancel buttons
        _model.setIsBackAvailable(false);
        _model.setIsCancelAvailable(false);
    }

    @Override
    protected String getOnboardingUrl() {
        String url;

        String baseUrl = OnboardingUtils.FULFILLMENT_URL;

        // With no saved override the host is an empty string, which getFulfillmentUrl receives as
        // is.
        String hostV2 = SharedPreferenceUtil.getStringPreference(this, Fulfillment.HOST_V2, "");

        IMerchant merchant = _merchantService.getActiveUser();

        // With no active user, or a user without details, the country code passed on is null.
        String countryCode = merchant != null && merchant.getUserDetails() != null
                ? merchant.getCountry().getCode() : null;

        url = OnboardingUtils.getFulfillmentUrl(hostV2, baseUrl, countryCode);
        Logging.d("AAPH", url);

        return url;
    }

    /*
     * Stores the handoff info and any new session token sent with it,
     * then closes the screen.
     */
    @Override
    @OnboardingCommand(commandName = OnboardingAction.HANDOFF)
    protected void handleHandoff(String handoffString) {
        final HandoffInfo handOffInfo = HandoffInfo.Tools.createNew(handoffString);
        if (handOffInfo != null) {
            _model.setHandOffInfo(handOffInfo);

            // Only a non-empty token replaces the session token; the merchant service is then told
            // to pick it up for the re-login.
            if (StringUtils.isNotEmpty(handOffInfo.authToken)) {
                TokenManager.setSessionToken(handOffInfo.authToken);
                _merchantService.updateSessionTokenOnReLogin();
            }

            // Runs only when the handoff string parsed into a HandoffInfo; otherwise the screen
            // stays open.
            showNextPage();
        }
    }

    @Override
    protected void loadCommands() {
        // Fills the inherited command map with what OnboardingUtils finds for this class, which is
        // how the handoff command reaches handleHandoff.
        _commandMap.putAll(OnboardingUtils.loadCommands(this, FulfillmentController.class));
    }

    /**
     * Subclasses can override this to go elsewhere after a handoff; here it just closes the
     * screen.
     */
    protected void showNextPage() {
        finish();
    }

    @Override
    public void onBackPressed() {

        if(handleGoBack()) {
            super.onBackPressed();
        }
        else {
            finish();
        }
    }

    /**
     * Called in {@link #onBackPressed()}, can be overridden by a subclass to add custom handling.
     * @return {@code true} if the default back handling should run, {@code false} to finish the screen
     * */
    protected boolean handleGoBack() {
        return _model.isBackAvailable();
    }
}
