package com.paypal.merchant.sdk.tracking;

/**
 * A tap on a named control of a page.
 */
public interface Link {

    String getName();

    Page getPage();
}
