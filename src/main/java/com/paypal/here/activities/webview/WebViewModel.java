/*
 * Stores each value in the inherited BindingModel under the interface's property keys and casts it
 * back on read. Title and post data come back wrapped in Optional, where null means unset. Logged
 * request URLs accumulate in a separate buffer.
 */
package com.paypal.here.activities.webview;

import android.text.TextUtils;
import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;

public class WebViewModel extends BindingModel implements IWebViewModel {
	/**
	 * Kept outside the property map; it only grows, since nothing in this class clears it.
	 */
	private final StringBuilder _mwebRequests = new StringBuilder();

	@Override
	public void setUrl(final String url) {
		setValue(URL, url);
	}

	@Override
	public String getUrl() {
		return (String) getValue(URL);
	}

	@Override
	public void setPostData(IWebViewModel.PostData postData) {
		setValue(POST_DATA, postData);
	}

	@Override
	public Optional<PostData> getPostData() {
		// Null when post data was never set or was set to null, which yields absent.
		PostData postData = (PostData) getValue(POST_DATA);
		if (postData == null) {
			return Optional.absent();
		}
		return Optional.of(postData);
	}

	@Override
	public void setTitle(String title) {
		setValue(TITLE, title);
	}

	@Override
	public Optional<String> getTitle() {
		String title = (String) getValue(TITLE);
		if (title == null) {
			return Optional.absent();
		} else {
			return Optional.of(title);
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		setValue(WEBVIEWCLIENT, client);
	}

	@Override
	public WebViewClient getWebViewClient() {
		return (WebViewClient) getValue(WEBVIEWCLIENT);
	}

	@Override
	public void logRequest(String url) {
		// Null or empty URLs are skipped, and each entry is framed by newlines, so logging "a"
		// then "b" gives "\na\n\nb\n".
		if (!TextUtils.isEmpty(url)) {
			_mwebRequests.append("\n").append(url).append("\n");
		}
	}

	@Override
	public String getLog() {
		return _mwebRequests.toString();
	}

}
