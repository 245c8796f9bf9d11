/*
 * Shows the multi-user management web page by reusing the onboarding web flow. It hides the page
 * title, removes side padding on tablets, swaps in ManageUsersView as the view, and builds the
 * start URL from the active merchant's feature map. Pressing back simply closes the activity.
 */
package com.paypal.here.activities.settings;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.onboarding.mweb.OnboardingController;
import com.paypal.here.activities.onboarding.mweb.OnboardingView;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class ManageUsersController extends OnboardingController {

    @Override
    public void initComponents() {
        super.initComponents();

        ActionBarFactory.createBackTitle(this, getString(R.string.multi_user_setup_title),
                getSupportActionBar());
        // The action bar set up just above already shows the screen title, so the model's own
        // title is hidden.
        _model.setTitleVisibility(false);

        if (MyApp.isTablet()) {
            // Side padding is only turned off on tablets; phones keep the inherited layout.
            _model.setSidePaddingVisibility(false);
        }
    }

    @Override
    protected OnboardingView getView() {
        return ViewFactory.createView(ManageUsersView.class, this, _model, this);
    }

    /**
     * Creates the initial url for the manage multi users view.
     * @return a url built from the merchant's feature map
     */
    @Override
    protected String getOnboardingUrl(){
        String url;

        // the current merchant pointer
        final IMerchant currentUser = _merchantService.getActiveUser();

        final FeatureMap featureMap = currentUser.getAvailableFeatures().getFeatureMap();

        // the manage users url with the multi user parameter appended
        final String manageMultiUserUrlExtension = featureMap.getWebManageUsers() +
                (featureMap.getWebManageUsers().indexOf("?") != -1 ? "&" : "?") +
                OnboardingUtils.MANAGE_MULTI_USERS_PARAM;

        // The separator depends on whether the manage-users URL already has a query string:
        // "/users" becomes "/users?" plus the parameter, and "/users?a=1" becomes "/users?a=1&"
        // plus the parameter. The result is prefixed with "{0}" and passed with the active user's
        // country code, or null when there are no user details.
        url = OnboardingUtils.getOnboardingSetupUrl(
                "{0}" + manageMultiUserUrlExtension,
                currentUser != null && currentUser.getUserDetails() != null
                        ? currentUser.getCountry().getCode() : null);
        // The URL is logged at debug level under the "AAPH" tag before it is returned.
        Logging.d("AAPH", url);
        return url;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the inherited back handling.
        finish();
    }
}
