package com.paypal.here.activities.webview;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class WebViewController extends DefaultController<IWebViewModel> {

	protected GenericWebView webView;

	public WebViewController() {
		// We do not check to require session.
		_isLoggedInSession = false;
	}

	@Override
	public void initComponents() {
		_model = getModel(WebViewModel.class);
		// Extras and the action bar are applied only to an empty model, so an existing model keeps
		// its URL and title.
		if (_model.isEmpty()) {
			Optional<String> url = getExtra(Extra.URL);
			if (url.hasValue()) {
				_model.setUrl(url.getValue());
			}

			Optional<String> title = getExtra(Extra.TITLE);
			ActionBar actionBar = getSupportActionBar();

			// Without a TITLE extra the back bar is still created, with an empty title.
			if (title.hasValue()) {
				_model.setTitle(title.getValue());
				ActionBarFactory.createBackTitle(this, title.getValue(), actionBar);
			} else {
				ActionBarFactory.createBackTitle(this,"",actionBar);
			}


		}
		// Replaced on every call so onPageFinished reaches the view created below.
		_model.setWebViewClient(new GenericWebViewClient());

		webView = ViewFactory.createView(GenericWebView.class, this, _model, this);

		setContentView(webView.getView());
	}

	private Optional<String> getExtra(Extra extra) {
		Intent intent = getIntent();
		// Extras are keyed by the enum constant's name, for example "URL".
		return intent.hasExtra(extra.name()) ? Optional.of(intent.getStringExtra(extra.name())) : Optional.<String>absent();
	}

	public enum Extra {
		URL,
		TITLE
	}

	/**
	 * Check if the back button was pressed, and if there is web history
	 * go back one page in the history instead of back to the android layout
	 * behind this one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back steps through web history first; default handling runs only when there is no page
		// to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * An internal class that hides the progress bar once a page has finished loading.
	 */
	class GenericWebViewClient extends WebViewClient {
		/**
		 * Hides the progress bar and shows the page once loading finishes.
		 */
		private GenericWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.hideProgressBar();
		}
	}

	/**
	 * Check if the web client can go back to a previous page.
	 */
	protected boolean canGoBack() {
		return webView.canGoBack();
	}
}
