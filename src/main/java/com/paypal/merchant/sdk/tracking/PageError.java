package com.paypal.merchant.sdk.tracking;

/**
 * A named error shown on a page.
 */
public interface PageError {

    String getName();

    Page getPage();
}
