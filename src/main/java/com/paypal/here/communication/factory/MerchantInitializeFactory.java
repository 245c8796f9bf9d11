package com.paypal.here.communication.factory;

import com.paypal.here.communication.response.MerchantInitializeResponse;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeRequest;

/**
 * Factory for merchant initialize requests and responses
 */
public class MerchantInitializeFactory
{

    /**
     * Returns the merchant initialize request
     * @return the corresponding request
     */
    public static MerchantInitializeRequest getRequest()
    {
        // A new request on every call. Instances are not shared.
        return new MerchantInitializeRequest();
    }

    /**
     * Returns the merchant initialize response
     * @return the corresponding response
     */
    public static MerchantInitializeResponse getResponse(IInventoryService service)
    {
        // A new response on every call, bound to the given inventory service.
        return new MerchantInitializeResponse(service);
    }
}
