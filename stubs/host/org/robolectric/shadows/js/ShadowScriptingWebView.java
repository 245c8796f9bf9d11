/*
 * Stand-in for the JavaScript engine of Android's WebView, which the test host (Robolectric)
 * doesn't have: the scripts of a page loaded from data run in Mozilla Rhino, evaluateJavascript
 * answers the value of its script as a WebView does (as JSON), and the page-load callbacks of the
 * WebViewClient follow each load (Robolectric posts them to the main looper when the load mode is
 * success, which each load sets first). Pages loaded by URL are only recorded, as Robolectric does.
 * capturePicture answers a blank picture (the host neither lays out nor draws a page) of the
 * window's width and the view's least height.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package org.robolectric.shadows.js;

import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowScriptingWebView extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);

    private Scriptable scope;

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadData(data, mimeType, encoding);
        load(data);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        load(data);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        final String value = run(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script);
        if (callback != null) {
            onMainLooper(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(value);
                }
            });
        }
    }

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        picture.beginRecording(realView.getRootView().getWidth(), realView.getMinimumHeight());
        picture.endRecording();
        return picture;
    }

    private void load(String page) {
        scope = null;
        Matcher scripts = SCRIPT.matcher(page);
        while (scripts.find()) {
            run(scripts.group(1));
        }
    }

    /**
     * Runs a script in the page's scope and gives its value as JSON ("null" when it has none). A
     * script that fails stops there, as in a browser, and gives "null".
     */
    private String run(String script) {
        Context context = Context.enter();
        try {
            context.setOptimizationLevel(-1);
            if (scope == null) {
                scope = context.initStandardObjects();
            }
            Object value = context.evaluateString(scope, script, "page", 1, null);
            if (value == null || value instanceof Undefined) {
                return "null";
            }
            return String.valueOf(NativeJSON.stringify(context, scope, value, null, null));
        } catch (RhinoException e) {
            System.err.println("JavaScript: " + e.getMessage());
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
