/*
 * Contract for building a LoginFacade from a feature map service, networking interface and
 * merchant manager.
 */
package com.paypal.here.services.newlogin.facade;

import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.networking.ServiceInterface;

public interface LoginFacadeFactory {

    LoginFacade create (FeatureMapService service,
                        ServiceInterface serviceInterface,
                        MerchantManager merchantManager);

}
