/*
 * Shows the onboarding web page and the native chrome around it, reacting to model property
 * changes. initLayout inflates the content into a stub and configures the WebView. It also exposes
 * the model's onboarding interface to page script as "ppAndroid", loads the onboarding URL and
 * installs the console and page clients. Afterwards modelChanged dispatches on the changed
 * property key. Response properties load the model's javascript: callback URLs into the WebView,
 * and the other properties toggle the header, padding, action bar and web view visibility.
 * Callback and onboarding URLs loaded here are also recorded in the model's request log when debug
 * is on.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.graphics.Color;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.activities.onboarding.mweb.IOnboardingModel.Properties;
import com.paypal.here.ui.views.HeaderView;

public class OnboardingView extends BindingView<IOnboardingModel> {
    /**
     * Prints the page's html element markup to the console, where the chrome client below copies
     * it into the model's console log.
     */
    public static final String LOG_MARKUP = "javascript: (function() {console.log(document.getElementsByTagName('html')[0].innerHTML)})()";
    private LinearLayout progressBar;
    private Button _btnDone;
    public WebView webView;
    private LinearLayout _actionBar;
    private HeaderView _header;
    private View _leftPadding;
    private View _rightPadding;
    private View _topPadding;
    private View _bottomPadding;


    public OnboardingView() {
        super(R.layout.layout_onboarding);
    }

    @Override
    protected void initLayout() {
        ViewStub viewStub = findViewById(R.id.content_stub, ViewStub.class);
        // The content has to be inflated into the stub first, or the lookups that follow would not
        // find the web view and its siblings.
        viewStub.inflate(_inflater, R.layout.onboarding);
        webView = findViewById(R.id.onboardingwebview, WebView.class);
        progressBar = findViewById(R.id.progress_bar, LinearLayout.class);
        _actionBar = findViewById(R.id.done_bar, LinearLayout.class);
        _btnDone = findViewById(R.id.done_btn, Button.class);
        _header = findViewById(R.id.header, HeaderView.class);
        _leftPadding = findViewById(R.id.onboarding_padding_left, View.class);
        _rightPadding = findViewById(R.id.onboarding_padding_right, View.class);
        _topPadding = findViewById(R.id.onboarding_padding_top, View.class);
        _bottomPadding = findViewById(R.id.onboarding_padding_bottom, View.class);
        

        // Turns off saving passwords and form data entered on the onboarding pages.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript is needed by the page itself and by every javascript: callback URL loaded
        // later.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        
        // Registered before the first load so the first page already sees the ppAndroid object.
        webView.addJavascriptInterface(_model.getOnboardingInterface(), "ppAndroid");
        String url = _model.getOnboardingUrl();
        webView.loadUrl(url);
        logRequest(url);
        
        // Every console message goes to logcat with its line and source; only in debug is it also
        // copied into the model, and returning true marks it as handled.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                Logging.d("WEBVIEWLOG", message + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                if (_model.isDebug())
                    _model.logConsoleMessage(message);
                return true; 
            }
        });

        // A custom page client is installed only if the model holds one; otherwise the WebView
        // keeps its default handling.
        Optional<WebViewClient> vClient = ((IOnboardingModel)_model).getWebViewClient();
        if(vClient.hasValue()){
        	webView.setWebViewClient(vClient.getValue());
        }
    }
    
    /**
     * This only hides the four padding views; nothing here makes them visible again when padding
     * is turned back on.
     */
    public void hidePopUpPadding(){
    	 if(!_model.isPaddingVisible()){
             _rightPadding.setVisibility(View.GONE);
             _leftPadding.setVisibility(View.GONE);
             _topPadding.setVisibility(View.GONE);
             _bottomPadding.setVisibility(View.GONE);
         }
    }


    @Override
    public void modelChanged(ModelChangeEvent event) {
        PropertyKeys propertyKey = event.propertyKey;
        // Keys not matched below are ignored.
        if (propertyKey.equals(Properties.PERSONAL_INFO)){
        	String response = _model.getPersonalInfoResponse();
        	webView.loadUrl(response);
        	logRequest(response);
        }        else if (propertyKey.equals(Properties.ENCODED_IMAGE) ){
        	String response = _model.getPhotoResponse();
        	webView.loadUrl(response);
        	logRequest(response);
        } else if (propertyKey.equals(Properties.ONBOARDING_URL) ) {
        	String url = _model.getOnboardingUrl();
            webView.loadUrl(url);
            logRequest(url);
        } else if (propertyKey.equals(Properties.NAVIGATE)) {
        	handleNavigation();
        } else if (propertyKey.equals(Properties.DIALOG)) {
        	String response = _model.getShowDialogResponse();
        	webView.loadUrl(response);
        	logRequest(response);
        } else if (propertyKey.equals(Properties.NEXT_AVAILABLE)) {
        	boolean isNextVisible = _model.isNextVisible();
        	boolean isNextEnabled = _model.isNextAvailable();
        	if(isNextVisible){
        		_actionBar.setVisibility(View.VISIBLE);
        		_btnDone.setEnabled(isNextEnabled);
        		_btnDone.refreshDrawableState();
        	} else {
        		_actionBar.setVisibility(View.GONE);
        	}
        } else if(propertyKey.equals(Properties.TITLE)) {
        	_header.setOnboardingHeaderTitle(_model.getTitle());
        } else if(propertyKey.equals(Properties.TITLE_VISIBILITY)) {
        	boolean visible = _model.isTitleVisible();
            _header.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        else if(propertyKey.equals(Properties.PADDING_VISIBILITY)) {
        	hidePopUpPadding();
        }
        else if(propertyKey.equals(Properties.WEB_VIEW_VISIBLE)){
            if (_model.isWebViewVisible()) {
                onWebViewVisible();
            }else{
                webView.setVisibility(View.GONE);
                _header.setVisibility(View.GONE);
                _btnDone.setVisibility(View.GONE);
            }
        }

          
    }

	/**
	 * Kept protected so a subclass can change how a navigation result is delivered to the page.
	 */
	protected void handleNavigation() {
		String response = _model.getNavigationResponse();
		webView.loadUrl(response);
		logRequest(response);
	}

    /**
     * Swaps the progress bar for the page once loading is done; the header returns only if the
     * title is meant to be visible.
     */
    private void onWebViewVisible() {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        if (_model.isTitleVisible()){
            _header.setVisibility(View.VISIBLE);
        }

        _btnDone.setVisibility(View.VISIBLE);

        webView.requestFocus(View.FOCUS_DOWN);

        // The console buffer is cleared first, so in debug it starts with the markup dump of the
        // page now shown.
        if (_model.isDebug()) {
            _model.cleanConsoleMessages();
            webView.loadUrl(LOG_MARKUP);
        }
    }

    /**
     * Requests are recorded in the model only in debug builds.
     */
    public void logRequest(String request) {
        if (_model.isDebug())
            _model.logRequest(request);
    }

}
