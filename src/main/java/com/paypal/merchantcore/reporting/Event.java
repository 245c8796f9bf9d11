package com.paypal.merchantcore.reporting;

/**
 * A interface event. It is used for reporting to the Analytics service and should not be
 * instanced directly.
 * <p/>
 *
 */
public interface Event {
}
