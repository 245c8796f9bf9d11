package com.paypal.android.base;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.CurrencyUtil;
import com.paypal.android.base.util.SharedPreferenceUtil;

import java.util.Currency;
import java.util.UUID;

/**
 * Static facade over app-wide state. Init must run before any other method, because every accessor
 * dereferences m_env or m_pci, and both start null.
 */
public class Core {
    private Core() {
    } // Ensure private constructor

    private static final String LOG_TAG = Core.class.getSimpleName();

    private static final String INSTALL_GUID = "InstallationGUID";

    private static PerCountryInterface m_pci;
    private static CoreEnvironment m_env = null;

    /**
     * A special method to ensure Core is initialized and also specifies the per country implementation class to use.
     *
     * @param application The application object.
     * @param env         The core environment object (which is app specific).
     * @param use         A class implementing Per Country Interface. This allows alternate per country implementations to be used.
     */
    public static void Init(Application application,
                            CoreEnvironment env,
                            PerCountryInterface use,
                            String defaultCountry) {
        // m_env has to be set before setup_install_guid runs, since that step reaches
        // SharedPreferences through getContext(), which reads m_env.
        m_env = env;
        m_pci = use;

        setup_install_guid();
    }

    private static void setup_install_guid() {
        // A GUID is written only when none is stored, so calling Init again keeps the first value
        // and it persists across launches until the preferences are cleared.
        if (getInstallationGUID() == null) {
            String guid = UUID.randomUUID().toString();
            SharedPreferenceUtil.setPreference(getContext(), INSTALL_GUID, guid);
        }
    }

    /**
     * Returns an installation GUID generated on first use of the app.
     *
     * @return A GUID.
     */
    public static String getInstallationGUID() {
        // The null default is how setup_install_guid tells a first run from later ones.
        return SharedPreferenceUtil.getStringPreference(getContext(), INSTALL_GUID, null);
    }

    /**
     * Returns the per country interface in use.
     *
     * @return The per country interface in use.
     */
    public static PerCountryInterface getPerCountryInterface() {
        return m_pci;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Environment pass through methods. This basically saves app logic from having
    // to work with the app specific environment (or worry about subclassing Core).
    //

    public static String getVersion() {
        return m_env.getVersion();
    }

    public static void setForceUpgradeOnNextMEPDI(boolean forceUpgrade) {
        m_env.setForceUpgradeOnNextMEPDI(forceUpgrade);
    }

    public static Context getContext() {
        return m_env.getContext();
    }

    public static boolean isDebug() {
        return m_env.isDebug();
    }

    public static Currency getDefaultCurrency() {
        return m_pci.getCurrencyForCountry(Core.getCurrentCountry());
    }

    /**
     * The current country is always the per-country default. Nothing else is consulted here.
     */
    public static Country getCurrentCountry() {
        return m_pci.getDefaultCountry();
    }

    public static String getCurrentCurrencyCode() {
        // The currency code comes from the country code rather than from getDefaultCurrency. Both
        // start from the same default country.
        return CurrencyUtil.getCurrencyCodeForCountry(m_pci.getDefaultCountry().getCode());
    }

    public static String getPhonesPhoneNumber(Country country) {
        // Returns the device's line 1 number with the country's dialing prefix stripped, if present.
        TelephonyManager phoneMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null or an empty string. Either is returned unchanged.
        String phone = phoneMgr.getLine1Number();
        if (phone != null) {
            String dialingPrefix = m_pci.getDialingPrefix(country);
            // The number is stripped only when the prefix is non-null and leads the number. With
            // prefix "+1", "+15551234567" becomes "5551234567"; any other number passes through
            // untouched.
            if ((dialingPrefix != null) && (phone.startsWith(dialingPrefix))) {
                phone = phone.substring(dialingPrefix.length());
            }
        }
        return phone;
    }

    public static String getPrefsFile() {
        return m_env.getPrefsFile();
    }

}
