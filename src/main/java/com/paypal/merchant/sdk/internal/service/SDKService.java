package com.paypal.merchant.sdk.internal.service;

/**
 * Fetches the SDK's remote configuration: the feature map and the device compatibility map.
 */
public interface SDKService {

    void getFeatureMap(ServiceCallback<String> callback);

    void getDeviceCompatibilityMap(ServiceCallback<String> callback, String lastModifiedDate);
}
