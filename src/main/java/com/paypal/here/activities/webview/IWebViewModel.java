/*
 * Contract for a web page binding model. Property keys name the observable values for URL, title,
 * client and post data, with setters and getters for each. Request logging comes from the
 * inherited logging interface. Optional getters report an unset value as absent.
 */
package com.paypal.here.activities.webview;

import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public interface IWebViewModel extends IBindingModel, IWebViewLoggingModel {
	/**
	 * Listeners compare these keys with event.propertyKey to tell which value changed.
	 */
	public final static Property URL = Property.withName("URL");
	public final static Property TITLE = Property.withName("TITLE");
	public final static Property WEBVIEWCLIENT = Property.withName("WEBVIEWCLIENT");
	public final static Property POST_DATA = Property.withName("POST_DATA");

	/**
	 * Holds the target URL and the request body that a POST sends together.
	 */
	public static class PostData {
		public final String url;
		public final String data;

		public PostData(String url, String data) {
			this.url = url;
			this.data = data;
		}
	}

	public void setUrl(String url);

	public String getUrl();

	public void setPostData(PostData postData);

	public Optional<PostData> getPostData();

	public void setTitle(String title);

	public Optional<String> getTitle();

	public void setWebViewClient(WebViewClient webViewClient);

	public WebViewClient getWebViewClient();
}
