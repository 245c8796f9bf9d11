package com.paypal.here.activities.settings;

import android.os.Build;

import com.paypal.here.activities.onboarding.mweb.OnboardingView;

/**
 * Changes only how the navigation response reaches the web view. evaluateJavascript exists only
 * from API 19 (KitKat).
 */
public class ManageUsersView extends OnboardingView {

    @Override
    protected void handleNavigation() {
        boolean useJavascript = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String navigationResponse = _model.getNavigationResponse();

        // If we're on KitKat or higher, use the evaluateJavascript() method.  Else, just
        // call webView.loadUrl().
        if (useJavascript) {
            webView.evaluateJavascript(navigationResponse, null);
        } else {
            webView.loadUrl(navigationResponse);
        }

        logRequest(navigationResponse);
    }
}
