/*
 * Binds a WebView to an IWebViewModel. On layout setup it finds the web view, its container and a
 * progress layout, turns on JavaScript and wide-viewport overview mode, and installs the model's
 * WebViewClient. It then loads the model's URL, or posts the model's post data when there is no
 * URL. Later URL or POST_DATA changes in the model load the page again. The progress methods
 * switch which of the progress layout and the container is shown.
 */
package com.paypal.here.activities.webview;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class GenericWebView extends BindingView<IWebViewModel> {

	protected WebView _webView;
	protected LinearLayout _progressBar;
	protected FrameLayout _webViewContainer;

	public GenericWebView() {
		super(R.layout.generic_web_view);
	}

	public GenericWebView(int layoutId) {
		super(layoutId);
	}

	@Override
	protected void initLayout() {
		_webView = findViewById(R.id.webview, WebView.class);
		_webViewContainer = findViewById(R.id.webview_container, FrameLayout.class);
		_progressBar = findViewById(R.id.progress_bar, LinearLayout.class);
		String url = _model.getUrl();
		WebSettings webSettings = _webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		_webView.setWebViewClient(_model.getWebViewClient());
		// A non-empty URL takes priority over post data; when neither is set, nothing loads until
		// a model change arrives.
		if (!TextUtils.isEmpty(url)) {
			_webView.loadUrl(url);
		} else if (_model.getPostData().hasValue()) {
			IWebViewModel.PostData postData = _model.getPostData().getValue();
			// String.getBytes() encodes the body with the platform default charset.
			_webView.postUrl(postData.url, postData.data.getBytes());
		}
	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
		// Only URL and POST_DATA changes trigger a load; title or client changes are ignored here.
		if (event.propertyKey.equals(IWebViewModel.URL)) {
			String url = _model.getUrl();
			_webView.loadUrl(url);
		} else if (event.propertyKey.equals(IWebViewModel.POST_DATA)) {
			IWebViewModel.PostData postData = _model.getPostData().getValue();
			_webView.postUrl(postData.url, postData.data.getBytes());
		}
	}

	public boolean canGoBack() {
		return _webView.canGoBack();
	}

	public void goBack() {
		_webView.goBack();
	}

	/**
	 * Each call leaves exactly one of the progress layout and the web container visible.
	 */
	public void hideProgressBar() {
		_progressBar.setVisibility(View.GONE);
		_webViewContainer.setVisibility(View.VISIBLE);
	}

	public void showProgressBar() {
		_progressBar.setVisibility(View.VISIBLE);
		_webViewContainer.setVisibility(View.GONE);
	}


}
