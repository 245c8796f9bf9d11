package com.paypal.merchant.sdk.internal.domain;

/**
 * A link of a REST response: where a related call goes (href), what it is (rel) and its HTTP
 * method.
 */
public interface HATEOASLinks {

    String getHref();

    String getRel();

    String getMethod();
}
