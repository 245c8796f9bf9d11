/*
 * Lazy singleton that keeps SDKCore's device compatibility model current and tells registered
 * listeners when the download attempt ends. fetchDeviceCompatibilityMap installs a model from the
 * stored list at once and asks SDKServiceImpl for the list, passing the stored last-modified date.
 * Its callback stores a non-empty answer, rebuilds the model and then runs onCheckFinished.
 */
package com.paypal.merchant.sdk.internal.compatibility;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.SDKServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DeviceCompatibilityService}: the model is built at once from the stored list, then the
 * list is downloaded (only when changed since the last download), stored and the model rebuilt.
 */
public class DeviceCompatibilityServiceImpl implements DeviceCompatibilityService {

    private static final String LOG_TAG = DeviceCompatibilityServiceImpl.class.getSimpleName();
    /**
     * Preference key whose value is sent with the download request; this class only reads it,
     * getting "" when it is absent.
     */
    private static final String SUPPORTED_PHONE_LIST_MODIFIED_DATE = "supportedPhoneListModifiedDate";
    private static DeviceCompatibilityServiceImpl sInstance;

    private final List<CompatibilityCheckListener> mListeners = new ArrayList<CompatibilityCheckListener>();
    /**
     * Set once the first download callback has run and never reset, so a later fetch still reports
     * true while it runs.
     */
    private boolean mCheckFinished = false;

    private DeviceCompatibilityServiceImpl() {
    }

    public static synchronized DeviceCompatibilityServiceImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceCompatibilityServiceImpl();
        }
        return sInstance;
    }

    public void fetchDeviceCompatibilityMap() {
        // The stored list is used right away, so callers have a model before the network answer
        // arrives, or without one.
        SDKCore.setDeviceCompatibilityModel(DeviceCompatibilityFactory.createDeviceCompatibility());
        String lastModifiedDate = SDKUtils.getPreference(DeviceCompatibilityFactory.PREFERENCES, SUPPORTED_PHONE_LIST_MODIFIED_DATE, "");
        SDKServiceImpl.getInstance().getDeviceCompatibilityMap(new ServiceCallback<String>() {
            @Override
            public void invoke(String phoneList) {
                // An empty answer (not modified, or no network) keeps the stored list.
                if (StringUtil.isNotEmpty(phoneList)) {
                    SDKUtils.setPreference(DeviceCompatibilityFactory.PREFERENCES, DeviceCompatibilityFactory.SUPPORTED_PHONE_LIST, phoneList);
                    SDKCore.setDeviceCompatibilityModel(DeviceCompatibilityFactory.createDeviceCompatibility());
                } else {
                    Logging.d(LOG_TAG, "No new compatibility list; the stored one stays in use");
                }
                onCheckFinished();
            }
        }, lastModifiedDate);
    }

    private void onCheckFinished() {
        mCheckFinished = true;
        // Listeners are copied and the list cleared before any is called, so each is told once. A
        // listener that registers again from its callback waits for the next check.
        List<CompatibilityCheckListener> listeners = new ArrayList<CompatibilityCheckListener>(mListeners);
        mListeners.clear();
        for (CompatibilityCheckListener listener : listeners) {
            listener.onCompatibilityCheckFinished();
        }
    }

    /**
     * Listeners are told once, when the running check finishes.
     */
    @Override
    public void registerCompatibilityListener(CompatibilityCheckListener listener) {
        // Null and already-registered listeners are ignored. One registered after a check has
        // finished is not called until a later fetch completes.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public boolean hasCompatibilityCheckFinished() {
        return mCheckFinished;
    }
}
