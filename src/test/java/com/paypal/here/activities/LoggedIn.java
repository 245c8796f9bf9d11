package com.paypal.here.activities;

import android.os.Looper;

import com.paypal.here.MyApp;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.here.services.newlogin.oauth.AuthenticationServiceImpl;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;

import org.robolectric.Shadows;

import java.util.List;

import localserver.LocalServer;

/**
 * Test helper: the example US merchant logged in on the local server, as the login screen does it
 * (password authentication, then merchant initialize), for the screens that need a merchant. The
 * login screen reads the feature map first; that step is left out here.
 */
public final class LoggedIn {

    public static void start() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
        final IMerchantService merchants = MyApp.getDomainServices().merchantService;
        new AuthenticationServiceImpl(MerchantManagerImpl.getInstance()).doPasswordAuthentication(
                "merchant@example.com", "password1", new AuthenticationService.AuthenticationCallBack() {
                    @Override
                    public void onAuthenticationComplete() {
                        merchants.doMerchantInitialize(new DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>>() {
                            @Override
                            public void onSuccess(IMerchant merchant) {
                            }

                            @Override
                            public void onError(PPError<PPError.BasicErrors> error) {
                            }
                        });
                    }

                    @Override
                    public void showPreLoginAlert(List<String> alerts) {
                    }

                    @Override
                    public void onAuthenticationFailure(PPError<AuthenticationService.AuthenticationErrors> error) {
                    }

                    @Override
                    public void onAuthenticationChallangeCallBack() {
                    }

                    @Override
                    public void onTwoFactorAuthenticationRequired(AuthenticationResponseDTO authResponse) {
                    }
                });
        long end = System.currentTimeMillis() + 20000;
        // merchant initialize also keeps the preferences it stored as the base of later changes
        while (!loggedIn(merchants) && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!loggedIn(merchants)) {
            throw new IllegalStateException("no log-in on the local server");
        }
    }

    private static boolean loggedIn(IMerchantService merchants) {
        return merchants.getMerchantContext() != null && merchants.getMerchantContext().getMerchantPreferences() != null;
    }

    public static void stop() {
        LocalServer.stop();
    }
}
