/*
 * Plain stand-in for the Adjust SDK's com.adjust.sdk.AdjustEvent (ad attribution is a service
 * that isn't rebuilt): the event's values are accepted and not used.
 */
package com.adjust.sdk;

public class AdjustEvent {

    public AdjustEvent(String eventToken) {
    }

    public void setRevenue(double revenue, String currency) {
    }

    public void addCallbackParameter(String key, String value) {
    }
}
