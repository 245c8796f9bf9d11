/*
 * Implements the fulfillment model by storing each value in the web-view model's property store
 * under keys from the Fulfillment and order-confirmation interfaces; the Gorilla host and protocol
 * live under HOST and PROTOCOL.
 */
package com.paypal.here.activities.fulfillment;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.activities.webview.WebViewModel;

public class FulfillmentModel extends WebViewModel implements Fulfillment.Model {

    @Override
    public void setOrderId(String orderId) {
        setValue(ORDER_ID, orderId);
    }

    @Override
    public String getOrderId() {
        return getValue(ORDER_ID);
    }

    @Override
    public void setBackUrl(String url) {
        setValue(BACK_URL, url);
    }

    @Override
    public String getBackUrl() {
        return getValue(BACK_URL);
    }

    @Override
    public void setGorillaHost(String host) {
        setValue(HOST, host);
    }

    @Override
    public void setGorillaProtocol(String protocol) {
        setValue(PROTOCOL, protocol);
    }

    @Override
    public Optional<String> getGorillaHost() {
        // Wraps whatever is stored with Optional.of, with no separate presence check here.
        return Optional.of((String) getValue(HOST));
    }

    @Override
    public Optional<String> getGorillaProtocol() {
        return Optional.of((String) getValue(PROTOCOL));
    }
}
