/*
 * Runs a piece of JavaScript in a WebView and returns a named function's result through a
 * callback. getDataFromJS wraps the script in a minimal HTML page and loads it on the main thread;
 * once the page finishes, it calls the function with the given arguments quoted as string
 * literals. From KitKat on, the call goes through evaluateJavascript and the JSON result is
 * reduced to its featureMap field. On older versions the page must report back itself by calling
 * methodCall on the object exposed as Android. Both paths end in JSInterface.methodCall, which
 * stores the result and invokes the callback.
 */
package com.paypal.here.util.js;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeJavaScriptProcessor implements JavaScriptProcessor {
    private static final String LOG_TAG = "PPHSDK";
    private final WebView _webView;
    /**
     * Last result delivered by methodCall, shared by every JSInterface this processor creates.
     */
    private String _result = "";

    public BridgeJavaScriptProcessor(WebView webView) {
        _webView = webView;
    }

    @Override
    public void getDataFromJS(final String javascript, final String functionName, final Object[] functionParams, final String featureToCheck, final Class<?>  responseTypeClass, final Action<Void, String> callback) {
        Logging.d(LOG_TAG, "getDataFromJS");

        // WebView must be used from the main thread, so all setup is posted to the main looper and
        // the method returns before any result exists.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                final String html = "<html>" +
                        "<head>" +
                        "</head>" +
                        "<body>" +
                        "<script type=\"text/javascript\">" +
                        javascript +
                        "</script>" +
                        "</body>" +
                        "</html>";

                _webView.getSettings().setJavaScriptEnabled(true);
                final JSInterface jsInterface = new JSInterface(callback);

                // Older WebViews report the result through the JavaScript bridge instead of evaluateJavascript
                if (!isChromiumWebview())
                    _webView.addJavascriptInterface(
                            jsInterface,
                            "Android");

                final String params = getParams(functionParams);
                // A new client replaces any earlier one, so the function call is made only after
                // this page has loaded.
                _webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Logging.d(LOG_TAG, "onPageFinished");

                        // Arguments are already quoted by getParams; for example, function f with
                        // params a and b gives javascript:f('a','b').
                        String script = "javascript:" + functionName + "(" + params + ")";
                        if (!isChromiumWebview())
                            _webView.loadUrl(script);
                        else
                            _webView.evaluateJavascript(script, jsInterface);
                    }
                });

                // Loads the page built above with no base URL and no history URL.
                _webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    class JSInterface implements ValueCallback<String> {

        private final Action<Void, String> _callback;

        public JSInterface(Action<Void, String> callback) {
            _callback = callback;
        }

        @JavascriptInterface
        public void methodCall(String result) {
            Logging.d(LOG_TAG, "methodCall\n" + result);
            _result = result;
            _callback.invoke(_result);
        }

        @Override
        public void onReceiveValue(String s) {
            Logging.d(LOG_TAG, "onReceiveValue");
            // evaluateJavascript hands back the function's return value as JSON; this unwraps its
            // featureMap field before passing it on.
            methodCall(getFeatureMapFromResponse(s));
        }

        public String getFeatureMapFromResponse(String jsonResponse){
            try {
                JSONObject json = new JSONObject(jsonResponse);
                return json.getString("featureMap");
            } catch (JSONException e) {
                Logging.e(LOG_TAG, "getFeatureMapFromResponse - Failed to parse feature map from\n" + jsonResponse);
            }
            // When the value cannot be parsed as a JSON object with a featureMap field, the raw
            // value is passed on unchanged after logging.
            return jsonResponse;
        }
    }

    /**
     * An empty array gives an empty argument list.
     */
    private String getParams(Object[] p) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < p.length; i++) {
            // Escape so each parameter stays inside its single-quoted JavaScript string literal
            String currentParam = p[i].toString()
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            // Only the last parameter leaves out the trailing comma.
            if (i == p.length - 1)
                stringBuilder.append("'" + currentParam + "'");
            else
                stringBuilder.append("'" + currentParam + "',");
        }

        return stringBuilder.toString();
    }

    public boolean isChromiumWebview() {
        // KitKat is API level 19, the level at which evaluateJavascript became available.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
