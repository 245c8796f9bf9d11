/*
 * Shows the account recovery page in a WebView. initLayout sets up a back-title action bar,
 * enables JavaScript, attaches its own client, and loads a URL built from the AccountRecovery
 * endpoint plus a locale country segment. When a page finishes loading, the client hides the
 * progress container and shows the WebView.
 */
package com.paypal.here.activities.passrecover;

import android.net.http.SslError;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;

import com.paypal.here.R;
import com.paypal.here.commons.Constants;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchant.sdk.internal.service.AllServers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ForgotPasswordView extends
        BindingView<ForgotPasswordModel>
        implements ForgotPassword.View {

    final private ActionBarActivity _parentActivity;

    @ViewWithId(R.id.webview)
    private WebView _webView;

    @ViewWithId(R.id.progress_bar_container)
    private LinearLayout _progressBar;

    public ForgotPasswordView(ActionBarActivity activity) {
        super(R.layout.pass_recover);
        _parentActivity = activity;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setupActionBar();
        _webView.getSettings().setJavaScriptEnabled(true);
        // Set before loadUrl so that the first page load already reports its finish to this
        // client.
        _webView.setWebViewClient(new PassRecoverWebViewClient());
        String url = forgotPasswordHelpURL(AllServers.getUrlForApi("AccountRecovery"));
        _webView.loadUrl(url);

    }

    private void setupActionBar(){
        ActionBar actionBar = _parentActivity.getSupportActionBar();
        ActionBarFactory.createBackTitle(getContext(), getContext().getString(R.string.ForgotPasswordButton), actionBar);
    }

    public String forgotPasswordHelpURL(String baseUrl) {
        // Takes the device locale's country, lower-cased, as the path segment; for example a
        // German locale gives de, which is kept only if SUPPORTED_LOCALES lists it.
        String localeCountryLowCase = Locale.getDefault().getCountry().toLowerCase();
        List<String> supportedCountries = Arrays.asList(Constants.SUPPORTED_LOCALES);
        // Fall back to US for unsupported countries
        if (!supportedCountries.contains(localeCountryLowCase)) {
            localeCountryLowCase = "US".toLowerCase();
        }

        // No separator is added before the country, so a base ending in / with country us gives
        // base + us/webapps/accountrecovery/passwordrecovery.
        return baseUrl
                + localeCountryLowCase + "/webapps/accountrecovery/passwordrecovery";
    }

    class PassRecoverWebViewClient extends WebViewClient {
        
        @Override
        public void onReceivedSslError(WebView view , SslErrorHandler handler, SslError error) {
            // Defers to WebViewClient's default handling of certificate errors.
            super.onReceivedSslError(view, handler, error);
        }
        
        @Override
        public void onPageFinished(WebView view, String url){
            // Runs after every finished page, later navigations included, so these visibility
            // changes simply repeat.
            _progressBar.setVisibility(android.view.View.GONE);
            _webView.setVisibility(android.view.View.VISIBLE);

        }
    }
}
