/*
 * Contract for running JavaScript and delivering a named function's string result asynchronously
 * through a callback.
 */
package com.paypal.here.util.js;

import com.paypal.android.base.commons.lang.Action;

public interface JavaScriptProcessor {

    void getDataFromJS(String javascript, String functionName, Object[] functionParams, String featureToCheck, Class<?> responseTypeClass, Action<Void, String> callback);

}
