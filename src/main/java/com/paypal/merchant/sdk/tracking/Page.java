package com.paypal.merchant.sdk.tracking;

/**
 * A page (screen) the SDK reports a view of. Pages form a tree through their parent.
 */
public interface Page {

    String getPageName();

    Page getParent();
}
