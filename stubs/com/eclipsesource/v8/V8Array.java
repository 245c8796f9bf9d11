/*
 * Plain stand-in for J2V8's com.eclipsesource.v8.V8Array, the JavaScript arguments that the
 * engine hands to JavaCallback and JavaVoidCallback (a JavaScript engine isn't rebuilt; the
 * served J2V8 is a native AAR whose callbacks have another form than these). Nothing here runs
 * scripts, so none is ever made.
 */
package com.eclipsesource.v8;

public class V8Array {

    private V8Array() {
    }
}
