package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Tip;

import java.util.Date;

/**
 * A customer who checked in (opened a tab) at the merchant's location. Clients sort by check-in
 * time, the most recent first.
 */
public interface CheckedInClient extends Comparable<CheckedInClient> {

    /**
     * @return the id of the check-in (tab), which a check-in payment names
     */
    String getCheckInId();

    /**
     * @return the customer's id
     */
    String getClientId();

    String getClientsName();

    String getPhotoUrl();

    CheckedInClientStatus getStatus();

    Date getCreatedDate();

    Date getExpiresDate();

    Date getUpdatedDate();

    /**
     * @return the tip the customer chose for the tab, or null
     */
    Tip getTip();

    CheckedInClient copy();
}
