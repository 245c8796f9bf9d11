/*
 * Contract for fetching the remote feature map with a completion callback, fetching an alert
 * message by ID, and listing applicable alert IDs of severity zero or one.
 */
package com.paypal.here.services.featuremap;

import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

public interface IFeatureMap {

    interface FeatureMapServiceCallback {
        void invoke();
    }

    void getFeatureMap(final FeatureMapServiceCallback callback);

    void getAppAlertMessage(String messageID, DefaultResponseHandler<String, PPError<PPError.BasicErrors>> callback);

    List<String> getAlertsWithSeverityZero();

    List<String> getAlertsWithSeverityOne();
}
