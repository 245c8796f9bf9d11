/*
 * Tracking link contract that adds a name and a page to the SDK Link type.
 */
package com.paypal.here.domain.reporting;

public interface Link extends com.paypal.merchant.sdk.tracking.Link {

    public String getName();
    public Page getPage();

}
