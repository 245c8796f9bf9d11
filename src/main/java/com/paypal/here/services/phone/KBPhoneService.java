/*
 * Android-backed PhoneService covering dialing, call state, email, accounts, network checks,
 * camera, airplane mode and NFC availability. The network checks all read the ConnectivityManager
 * fetched once in the constructor. isOnFastConnection combines isConnected with the type and
 * subtype table in isConnectionFast. The other queries fetch their system service on each call.
 * sendEmail needs an Activity context because it starts a chooser for a result.
 */
package com.paypal.here.services.phone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.util.SystemUtils;
import com.paypal.here.util.Toaster;

import java.util.Arrays;
import java.util.List;

public class KBPhoneService implements PhoneService {

    /**
     * Local copies of the TelephonyManager subtype numbers with these names, used as cases in
     * isConnectionFast.
     */
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    public static final int NETWORK_TYPE_LTE = 13;

    private final Context _context;

    private ConnectivityManager _connectivityManager;

    public KBPhoneService(Context context) {
        this._context = context;
        _connectivityManager = (ConnectivityManager)context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void call(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call
        // directly.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        _context.startActivity(intent);
    }

    @Override
    public boolean isOnCall() {
        TelephonyManager manager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook means a call is dialing, active or on hold; a phone that is only ringing
        // reports a different state, so this gives false.
        return manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public boolean sendEmail(String subject, String body, String[] recipients, Context context)
    {
        // All recipients go into one mailto URI, so ACTION_SENDTO offers only apps that handle
        // mailto.
        final Uri recipientsUri = generateRecipientsUri(Arrays.asList(recipients));
        final Intent intent = new Intent(Intent.ACTION_SENDTO, recipientsUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // A context that isn't an Activity fails this cast with ClassCastException, which the
        // catch below does not handle.
        final Activity activity = (Activity) context;

        try {
            // The request code given here comes back to the Activity's onActivityResult. Returning
            // true means the chooser was started, not that mail was sent.
            activity.startActivityForResult(
                    Intent.createChooser(intent, context.getResources().getString(R.string.FeedbackScreen_Sending)),
                    1029);

            return true;
        }
        catch (ActivityNotFoundException e)
        {
            // When nothing can handle the intent, the user gets a short error toast and the method
            // returns false.
            Toaster.shortToast(context.getString(R.string.err_10001), context);
        }
        return false;
    }

    /**
     * Joins recipients with commas and no trailing separator: ["r1", "r2"] becomes "r1,r2", and an
     * empty list gives a mailto URI with an empty address part.
     */
    private static Uri generateRecipientsUri(List<String> recipients) {
        StringBuilder concatenatedRecipients = new StringBuilder();

        for(int i = 0; i < recipients.size(); i++) {
            if(i > 0) {
                concatenatedRecipients.append(",");
            }

            concatenatedRecipients.append(recipients.get(i));
        }
        return Uri.fromParts("mailto", concatenatedRecipients.toString(), null);
    }

    @Override
    public String getPhoneNumber() {
        TelephonyManager manager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
        String val = manager.getLine1Number();
        // getLine1Number returns null when the number is unknown; callers get an empty string
        // instead.
        if (val == null)
            val = "";
        return val;
    }

    @Override
    public List<Account> getAccounts() {
        AccountManager manager = AccountManager.get(_context);
        Account[] allAccounts = manager.getAccounts();
        // Arrays.asList wraps the array in a fixed-size list, so callers can't add or remove
        // entries.
        return Arrays.asList(allAccounts);
    }

    public boolean isConnected()
    {
        // If we are mocking the server, we should return that we are connected
        if(MyApp.isFakeServer())
        {
            return true;
        }
        else
        {
            NetworkInfo pwrInfo = _connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting also counts. With no active network the result is
            // false.
            return pwrInfo != null && pwrInfo.isConnectedOrConnecting();
        }
    }

    public boolean isOnFastConnection() {
        NetworkInfo pwrInfo = _connectivityManager.getActiveNetworkInfo();

        // The null check runs first so getType is never called on null. Under the fake server
        // isConnected is true, which leaves the result to the type and subtype test.
        return pwrInfo != null && isConnected() && isConnectionFast(pwrInfo.getType(),pwrInfo.getSubtype());
    }

    public boolean isConnectedToWifi() {
        NetworkInfo pwrInfo = _connectivityManager.getActiveNetworkInfo();

        if(pwrInfo == null) {
            return false;
        }

        // Only the active network's type is read; its connection state is not checked here.
        return isOnWifi(pwrInfo.getType());
    }

    public boolean isConnectedToMobile() {
        NetworkInfo pwrInfo = _connectivityManager.getActiveNetworkInfo();

        if(pwrInfo == null) {
            return false;
        }

        return isOnMobile(pwrInfo.getType());
    }

    /**
     * Wi-Fi always counts as fast. Mobile depends on the subtype: LTE (13) gives true and EDGE
     * gives false. Unknown or unlisted subtypes, and any other network type, give false.
     */
    private boolean isConnectionFast(int type, int subType) {
        if (isOnWifi(type)) {
            return true;
        } else if (isOnMobile(type)) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true; // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true; // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false; // ~ 100 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true; // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true; // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true; // ~ 1-23 Mbps
                case NETWORK_TYPE_EHRPD:
                    return true; // ~ 1-2 Mbps
                case NETWORK_TYPE_HSPAP:
                    return true; // ~ 10-20 Mbps
                case NETWORK_TYPE_LTE:
                    return true; // ~ 10+ Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true; // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true; // ~ 5 Mbps
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false; // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    private boolean isOnMobile(int type) {
        return type == ConnectivityManager.TYPE_MOBILE;
    }

    private boolean isOnWifi(int type) {
        return type == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public boolean isCameraAvailable() {
        try {
            // Opening the default camera shows that one exists and is free, and it is released at
            // once. Camera.open throws RuntimeException when the camera is busy or can't be
            // reached. It returns null when there is no back-facing camera, and the
            // NullPointerException from release is also a RuntimeException, so each of these cases
            // returns false.
            Camera.open().release();
            return true;
        } catch (final RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean isAirplaneModeOn() {
        return SystemUtils.isAirplaneModeOn(_context);
    }

    @Override
    public boolean isTapAndPayEnabled() {
        // The result stays false when the NFC service is missing, on API levels below 19, when
        // there is no adapter, or when NFC is off.
        NfcManager nfcManager = (NfcManager) _context.getSystemService(Context.NFC_SERVICE);
        boolean tapAndPayLaunchable = false;
        if (nfcManager != null) {
            NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

            // Check for host card emulation.
            if (Build.VERSION.SDK_INT >= 19) {
                // All three conditions must hold. The adapter null check comes first, so isEnabled
                // is never called on null.
                tapAndPayLaunchable = nfcAdapter != null && nfcAdapter.isEnabled() && _context.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
            }
        }
        return tapAndPayLaunchable;
    }
}
