/*
 * Translates error-code strings into Android string resource ids for user-facing error messages,
 * and reports whether a Wi-Fi or mobile data network is connected. A static table, filled once
 * when the class loads, backs localizedString, and any code not in that table falls back to the
 * general exception message. hasDataConnection asks the connectivity system service afresh on each
 * call, so it needs a live Context. The private constructor throws, so the class offers only its
 * static methods.
 */
package com.paypal.here.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.paypal.here.R;

import java.util.HashMap;
import java.util.Map;

// Maps error codes to localized error message resources.
public final class NetworkUtils {

    /**
     * Keys are matched as exact strings, so "1001" without its leading zero, or a code with
     * surrounding spaces, misses and gets the general message. Client-side codes have five digits
     * and server codes six, all in one map; putting an existing key again would replace its
     * earlier message.
     */
    private static final Map<String, Integer> ERROR_MAP = new HashMap<String, Integer>();

    static {
        // Network errors
        ERROR_MAP.put("01001", R.string.MalformedURLError);
        ERROR_MAP.put("01002", R.string.OutOfMemoryError);
        ERROR_MAP.put("01003", R.string.SocketTimeoutError);
        ERROR_MAP.put("01004", R.string.UnsupportedEncodingError);
        ERROR_MAP.put("01005", R.string.ClientProtocolError);
        ERROR_MAP.put("01006", R.string.IOError);
        ERROR_MAP.put("01007", R.string.KeyManagementError);
        ERROR_MAP.put("01008", R.string.NoSuchAlgorithmError);
        ERROR_MAP.put("01009", R.string.KeyStoreError);
        ERROR_MAP.put("01010", R.string.UnrecoverableKeyError);
        ERROR_MAP.put("01011", R.string.NoReplyError);

        // Login errors
        ERROR_MAP.put("01012", R.string.NoCreateAccountKeyError);
        ERROR_MAP.put("01013", R.string.LoginFailureError);
        ERROR_MAP.put("01014", R.string.UnsupportedCountryError);
        ERROR_MAP.put("01015", R.string.UnsupportedCurrencyError);

        // client class exceptions
        ERROR_MAP.put("01016", R.string.NoNetworkAvailableError);
        ERROR_MAP.put("01017", R.string.HistoryParseError);
        ERROR_MAP.put("01018", R.string.ClassCastError);
        ERROR_MAP.put("01019", R.string.GeneralExceptionError);

        // parser exceptions
        ERROR_MAP.put("01020", R.string.JSONParseError);
        ERROR_MAP.put("01021", R.string.XMLParserConfigError);
        ERROR_MAP.put("01022", R.string.SAXParserError);
        ERROR_MAP.put("01023", R.string.NullPointerError);

        // connection errors
        ERROR_MAP.put("01024", R.string.UnknownHostError);
        ERROR_MAP.put("01025", R.string.ClosedChannelError);
        ERROR_MAP.put("01026", R.string.ConnectionClosedError);
        ERROR_MAP.put("01027", R.string.SocketError);
        ERROR_MAP.put("01028", R.string.EOFError);
        ERROR_MAP.put("01029", R.string.HttpRetryError);
        ERROR_MAP.put("01030", R.string.InterruptedIOError);
        ERROR_MAP.put("01031", R.string.NoHttpResponseError);
        ERROR_MAP.put("01032", R.string.ProtocolError);
        // HashMap lookups ignore insertion order, so putting "01034" before "01033" changes
        // nothing.
        ERROR_MAP.put("01034", R.string.UnparsableServerError);
        ERROR_MAP.put("01033", R.string.SSLError);
        ERROR_MAP.put("01035", R.string.AirplaneModeError);
        ERROR_MAP.put("01036", R.string.BindError);
        ERROR_MAP.put("01037", R.string.HttpHostConnectError);
        ERROR_MAP.put("01038", R.string.ConnectError);
        ERROR_MAP.put("01039", R.string.NoRouteToHostError);
        ERROR_MAP.put("01040", R.string.PortUnreachableError);

        // Mitek errors
        ERROR_MAP.put("01041", R.string.MitekLibraryError);
        ERROR_MAP.put("01042", R.string.MitekExpiredToken);
        ERROR_MAP.put("01043", R.string.MitekIQAFailed);

        ERROR_MAP.put("01044", R.string.MetaRequestPrecondition);

        // server error codes
        ERROR_MAP.put("550024", R.string.MerchantAccountLimited);
        ERROR_MAP.put("570047", R.string.BackDatedInvoice);
        ERROR_MAP.put("580031", R.string.FinalizeTransactionError);
        ERROR_MAP.put("600005", R.string.AccountAlreadyActivated);
        ERROR_MAP.put("600020", R.string.UnsupportedCreditCard);
        ERROR_MAP.put("600025", R.string.DecryptionFailed);
        
        ERROR_MAP.put("600152", R.string.DisabledEMVTerminal);
        
        ERROR_MAP.put("01045", R.string.NetworkTimeoutError);
        ERROR_MAP.put("01046", R.string.PeerUnverifiedError);
    }

    /**
     * Throwing here also stops creation through reflection, which can get past the private
     * modifier.
     */
    private NetworkUtils() throws IllegalAccessException {
        throw new IllegalAccessException("Do not call utility class constructor");
    }

    /**
     * Wi-Fi is checked first, and a connected Wi-Fi network returns true without looking at mobile
     * data. Only these two network types are checked, so a device connected only through another
     * type gets false.
     */
    public static boolean hasDataConnection(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // either network type may be unsupported on the device, in which case it is null
        return (wifiNetwork != null && wifiNetwork.isConnected()) ? true
                : (mobileNetwork != null && mobileNetwork.isConnected());
    }

    /**
     * The containsKey guard matters because get returns null for a missing key, and unboxing that
     * null into the int return value would throw a NullPointerException. For example, "01045"
     * gives NetworkTimeoutError, while "99999" or null gives GeneralExceptionError.
     */
    public static int localizedString(final String code) {
        return ERROR_MAP.containsKey(code) ? ERROR_MAP.get(code) : R.string.GeneralExceptionError;
    }
}
