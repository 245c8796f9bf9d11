/*
 * Contract for an order entry tab that can be put into a given Mode.
 */
package com.paypal.here.activities.charge.orderentry;

public interface IOrderEntryTab {

    void setMode(Mode mode);
}
