package com.paypal.here.services.merchant;

import static org.junit.Assert.assertEquals;

import com.paypal.here.activities.LoggedIn;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.SDKCore;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchantServiceImplTest {

    @After
    public void stopServer() {
        LoggedIn.stop();
    }

    @Test
    public void logInHandsTheMerchantsSignatureSettingToTheSdk() throws Exception {
        // what a merchant with optional signatures left on this device
        PayPalHereSDK.setSignatureThresholdValue(new BigDecimal("50"));
        // the example merchant asks for every signature
        LoggedIn.start();
        assertEquals(0, BigDecimal.ZERO.compareTo(SDKCore.getSignatureThreshold()));
    }
}
