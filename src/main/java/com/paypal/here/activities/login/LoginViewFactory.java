/*
 * Builds a LoginView whose layout setup also connects the feature-map WebView to the given
 * FeatureMapService through a bridge JavaScript processor. Callers must use the static factory,
 * because the constructor is private.
 */
package com.paypal.here.activities.login;

import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.paypal.here.R;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.util.js.BridgeJavaScriptProcessor;

public class LoginViewFactory {

    private LoginViewFactory()
    {

    }

    public static LoginView createLoginView(final ActionBarActivity activity, final FeatureMapService featureMapService)
    {
        // The anonymous subclass captures featureMapService, so the service is only given its
        // processor when the view's initLayout runs, not when this method returns.
        return new LoginView(activity)
        {
            @Override
            public void initLayout()
            {
                super.initLayout();
                WebView featureMapWebView = findViewById(R.id.featuremapWebview, WebView.class);
                BridgeJavaScriptProcessor bridgeJavaScriptProcessor = new BridgeJavaScriptProcessor(featureMapWebView);
                featureMapService.setJavaScriptProcessor(bridgeJavaScriptProcessor);
            }
        };
    }

}
