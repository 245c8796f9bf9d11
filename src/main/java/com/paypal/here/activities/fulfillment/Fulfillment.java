/*
 * Declares the contract and shared keys for the fulfillment web flow. The model adds a back URL
 * and a host and protocol pair on top of the order-confirmation and web-view models. The string
 * constants name stored preferences and URL templates.
 */
package com.paypal.here.activities.fulfillment;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.here.activities.fulfillment.confirmation.OrderReaderConfirmation;
import com.paypal.here.activities.webview.IWebViewModel;

public interface Fulfillment {

    interface Model extends OrderReaderConfirmation.Model, IWebViewModel {

        Property BACK_URL = Property.withName("BACK_URL");
        Property HOST = Property.withName("HOST");
        Property PROTOCOL = Property.withName("PROTOCOL");

        void setBackUrl(String url);
        String getBackUrl();

        void setGorillaHost(String host);
        void setGorillaProtocol(String protocol);

        Optional<String> getGorillaHost();
        Optional<String> getGorillaProtocol();
    }

    String HOST = "host";
    String HOST_V2 = "hostv2";
    String PROTOCOL = "protocol";
    String SLIM_TOKEN = "slim_token";

    String SANDBOX_MAGENTO_URL_UK = "https://preprod.shop.example/uk/en/paypalsso/index/authenticate/";
    String SANDBOX_MAGENTO_URL_HOST_UK = "preprod.shop.example";
    /**
     * MessageFormat fills {0} with the protocol and {1} with the host, so https and
     * preprod.shop.example give the sandbox UK address above.
     */
    String MAGENTO_URL_UK = "{0}://{1}/uk/en/paypalsso/index/authenticate/";
    String GORILLA_URL_PATH = "/uk/en/checkout/cart";

    String MAGENTO_URL_US = "{0}://{1}/uat/us/en";

    String MAGENTO_URL_PROTOCOL_UK = "https";
}
