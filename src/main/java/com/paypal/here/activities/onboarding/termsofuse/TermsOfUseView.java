/*
 * Displays the terms page in a JavaScript-enabled WebView, keeping a progress layout up until the
 * page finishes and then showing the terms container. Clicks on agree and cancel, along with page
 * finish and page error, all become view events for the listener the controller sets.
 */
package com.paypal.here.activities.onboarding.termsofuse;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class TermsOfUseView extends BindingView<TermsOfUseModel> implements TermsOfUse.View {
    private WebView webView;
    private LinearLayout progressBar;
    private FrameLayout termsContainer;

    public TermsOfUseView() {
        super(R.layout.terms_of_use);
    }

    @Override
    protected void initLayout() {

        final Button agreeButton = findViewById(R.id.agree_button, Button.class);
        final Button cancelButton = findViewById(R.id.cancel, Button.class);
        webView = findViewById(R.id.webview, WebView.class);
        progressBar = findViewById(R.id.progress_bar, LinearLayout.class);
        termsContainer = findViewById(R.id.t_o_u_container, FrameLayout.class);

        TextView title = findViewById(R.id.title_text, TextView.class);
        title.setText(_parent.getResources().getString(R.string.TermsAndConditions));
        agreeButton.setOnClickListener(new agreeListener());
        cancelButton.setOnClickListener(new cancelListener());

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting termsOfUseClient sends the WebView's page-finished and error callbacks to the
        // handlers below, which drive the progress display and the page events.
        webView.setWebViewClient(new termsOfUseClient());
    }

    @Override
    public void loadWebsite() {
        // Reads the address the controller stored in the model; the presenter calls loadWebsite
        // once the view is initialized.
        String url = _model.termsSite.value();

        webView.loadUrl(url);
    }

    public class termsOfUseClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url){
            // Only a finished page swaps the progress layout for the terms; onReceivedError itself
            // changes no visibility.
            progressBar.setVisibility(View.GONE);
            termsContainer.setVisibility(View.VISIBLE);
            notifyViewListener(TermsOfUseView.this, ViewEvents.PAGE_LOADED);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            super.onReceivedError(view, errorCode, description, failingUrl);
            // TermsOfUseController acts only on ACCEPT and CANCEL, so PAGE_ERROR and PAGE_LOADED
            // reach it without effect.
            notifyViewListener(TermsOfUseView.this, ViewEvents.PAGE_ERROR);
        }
    }

    class cancelListener implements View.OnClickListener {
        private cancelListener() {
        }

        @Override
        public void onClick(android.view.View v) {
            notifyViewListener(TermsOfUseView.this, ViewEvents.CANCEL);
        }
    }

    class agreeListener implements View.OnClickListener {
        private agreeListener() {
        }

        @Override
        public void onClick(android.view.View v) {
            notifyViewListener(TermsOfUseView.this, ViewEvents.ACCEPT);
        }
    }
}
