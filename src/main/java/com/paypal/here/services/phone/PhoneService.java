/*
 * Device capability contract implemented by KBPhoneService: dialing, call state, email, accounts,
 * network state, camera, airplane mode and tap-and-pay checks.
 */
package com.paypal.here.services.phone;

import android.accounts.Account;
import android.content.Context;

import java.util.List;

public interface PhoneService {
    void call(String phoneNumber);

    boolean isOnCall();

    boolean sendEmail(String subject, String body, String[] recipients, Context context);

    String getPhoneNumber();

    List<Account> getAccounts();

    boolean isConnected();

    boolean isOnFastConnection();

    boolean isConnectedToWifi();

    boolean isConnectedToMobile();

    boolean isCameraAvailable();

    boolean isAirplaneModeOn();

    boolean isTapAndPayEnabled();
}
