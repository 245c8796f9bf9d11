/*
 * Plain stand-in for Google Play services' com.google.android.gms.common.api.Api (Google services
 * aren't rebuilt): an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public class Api {
}
