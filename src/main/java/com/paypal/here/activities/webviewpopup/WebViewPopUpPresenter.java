/*
 * Presenter that fills the web-view model from the launching intent and ties page loading to the
 * view. The intent is held from construction until initComponents. That method copies the URL and
 * TITLE string extras into the model, using an empty string for any missing extra. It then
 * installs a WebViewClient that tells the view to hide its progress bar when a page finishes.
 * modelChanged ignores every event.
 */
package com.paypal.here.activities.webviewpopup;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.webview.IWebViewModel;

/**
 * Implementation for {@link WebViewPopUp.Presenter}
 */
public class WebViewPopUpPresenter extends AbstractPresenter<WebViewPopUp.View, IWebViewModel, WebViewPopUp.Controller>
        implements WebViewPopUp.Presenter {
    /**
     * Held only so initComponents can read the extras after construction.
     */
    private final Intent _intent;

    protected WebViewPopUpPresenter(IWebViewModel model, WebViewPopUp.View view, WebViewPopUp.Controller controller, Intent intent) {
        super(model, view, controller);

        _intent = intent;
    }

    @Override
    public void initComponents() {
        getURLFromExtra(_intent);
        getTitleFromExtra(_intent);

        // onPageFinished fires for each finished load, including later navigations inside the
        // page, so hideProgressBar may be called more than once.
        _model.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _view.hideProgressBar();
            }

        });
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    public void getURLFromExtra(Intent intent) {
        Optional<String> url = getExtra(WebViewPopUp.Extra.URL, intent);
        if (url.hasValue()) {
            _model.setUrl(url.getValue());
        } else {
            // A missing extra leaves the model with an empty URL rather than no value.
            _model.setUrl("");
        }
    }

    public void getTitleFromExtra(Intent intent) {
        Optional<String> title = getExtra(WebViewPopUp.Extra.TITLE, intent);
        if (title.hasValue()) {
            _model.setTitle(title.getValue());
        } else {
            // As with the URL, a missing title becomes an empty string.
            _model.setTitle("");
        }
    }

    /**
     * Looks up the key by the constant's name, for example Extra.URL looks up "URL". Presence is
     * decided by hasExtra alone, whatever type the stored value has.
     */
    private Optional<String> getExtra(WebViewPopUp.Extra key, Intent intent) {
        if (intent.hasExtra(key.name())) {
            return Optional.of(intent.getStringExtra(key.name()));
        } else {
            return Optional.absent();
        }
    }
}
