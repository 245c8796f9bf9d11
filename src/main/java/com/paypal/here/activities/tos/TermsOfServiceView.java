/*
 * Shows the terms page in a WebView inside the large screen template and turns WebView callbacks
 * into view events for the presenter. A finished page and an SSL error both send
 * LOADING_COMPLETED, so the presenter dismisses the loading dialog in either case. The accept
 * button sends NEXT_PRESSED. The loading dialog is built through PPHDialog and closed with its
 * static dismiss call.
 */
package com.paypal.here.activities.tos;

import android.net.http.SslError;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;

public class TermsOfServiceView extends BindingView<TermsOfServiceModel> implements TermsOfService.View {

    private Button _doneBtn;

    public TermsOfServiceView() {
        super(R.layout.screen_template_large);

    }
    @Override
    protected void initLayout() {
        ViewStub contentStub = findViewById(R.id.content_stub, ViewStub.class);
        // The terms layout has to be inflated into the stub before the lookups below, or the done
        // button and the WebView would not be found.
        contentStub.inflate(_inflater, R.layout.tos);

        super.initLayout();

        _doneBtn = findViewById(R.id.done_btn, Button.class);

        final WebView myWebView = findViewById(R.id.tos, WebView.class);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setBackgroundColor(0);


        WebSettings settings = myWebView.getSettings();
        // Overview mode together with a wide viewport zooms the page out so that its full width
        // fits on the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        myWebView.loadUrl("https://cms.example/jp/cgi-bin/?cmd=_render-content&content_ID=ua/AppText_Customer&locale.x=jp");

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Logging.d("WEBVIEWLOG", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId()
                );
                // Returning true marks the console message as handled, so it is logged only
                // through Logging.d.
                return true;
            }

        });

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                notifyViewListener(TermsOfServiceView.this, TermsOfService.View.TermsOfServiceActions.LOADING_COMPLETED);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Hide the accept button when the terms page cannot be loaded securely
                notifyViewListener(TermsOfServiceView.this, TermsOfService.View.TermsOfServiceActions.LOADING_COMPLETED);
                _doneBtn.setVisibility(View.INVISIBLE);
                // The default WebViewClient handling cancels the load, so the page is not shown
                // after an SSL error. LOADING_COMPLETED is sent first so that the loading dialog
                // still gets dismissed.
                super.onReceivedSslError(view, handler, error);
            }
        });

        _doneBtn.setOnClickListener(new OnAcceptTermsClicked());
    }



    @Override
    public void hideLoadingDialog() {
        PPHDialog.dismiss();
    }

    @Override
    public void showLoadingDialog() {
        // The dialog cannot be cancelled, so it stays up until hideLoadingDialog runs after a page
        // event.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_parent);
        builder.setTitle(_parent.getString(R.string.Loading));
        builder.setShowProgressBar(true);
        builder.setCancelable(false);
        builder.show();
    }

    class OnAcceptTermsClicked implements View.OnClickListener {
        private OnAcceptTermsClicked() {
        }

        @Override
        public void onClick(View v) {
            notifyViewListener(TermsOfServiceView.this, TermsOfService.View.TermsOfServiceActions.NEXT_PRESSED);
        }
    }

}
