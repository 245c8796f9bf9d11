/*
 * Tracking error contract that adds a name and an owning page to the SDK PageError type.
 */
package com.paypal.here.domain.reporting;

import com.paypal.merchant.sdk.tracking.PageError;

public interface Error extends PageError {

    public String getName();

    public Page getPage();

}
