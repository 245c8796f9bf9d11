/*
 * Checks that logging in again resets the SDK's signature threshold from the merchant's own
 * setting, replacing a value left from before.
 */
package com.paypal.here.services.merchant;

import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.activities.MerchantSession;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.SDKCore;

import java.math.BigDecimal;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchantServiceImplTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void logInHandsTheMerchantsSignatureSettingToTheSdk() {
        AppDriver app = MerchantSession.logIn();
        // what a merchant with optional signatures left on this device
        PayPalHereSDK.setSignatureThresholdValue(new BigDecimal("50"));
        // the example merchant asks for every signature
        MerchantSession.logInAgain(app);
        // compareTo ignores scale, so any zero counts. Zero replaced the 50 set above.
        assertEquals(0, BigDecimal.ZERO.compareTo(SDKCore.getSignatureThreshold()));
    }
}
