/*
 * Builds a LoginFacade whose proxy holds both an OAuth authentication service and a GMAPI login
 * manager. The two services share the same MerchantManager.
 */
package com.paypal.here.services.newlogin.facade;

import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.newlogin.gmapi.LoginAndProvisioningManagerImpl;
import com.paypal.here.services.newlogin.oauth.AuthenticationServiceImpl;
import com.paypal.here.services.newlogin.proxy.AuthenticationProxy;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.networking.ServiceInterface;

public class LoginFacadeFactoryImpl implements LoginFacadeFactory {

    public LoginFacadeFactoryImpl () {

    }

    @Override
    public LoginFacade create (FeatureMapService featureMapService,
                               ServiceInterface serviceInterface,
                               MerchantManager merchantManager) {

        AuthenticationServiceImpl oAuthAuthenticationService =
                new AuthenticationServiceImpl(merchantManager);

        // Its constructor stores both arguments in static fields, so each create call replaces the
        // ones used by earlier instances.
        LoginAndProvisioningManagerImpl gMAPILoginAuthenticationService =
                new LoginAndProvisioningManagerImpl(merchantManager, serviceInterface);

        // The proxy receives both back ends; the facade later tells it which to use via
        // setAuthenticationMethod.
        AuthenticationProxy proxy =
                new AuthenticationProxy(oAuthAuthenticationService, gMAPILoginAuthenticationService);

        return new LoginFacade(featureMapService, proxy);
    }
}
