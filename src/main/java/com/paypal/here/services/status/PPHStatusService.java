/*
 * Adds to the app status contract a check for a running reader software update, a barcode
 * availability check, and calls to add or remove request interceptors, including a fake-server
 * interceptor that can be switched on or off.
 */
package com.paypal.here.services.status;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.networking.ServiceRequestInterceptor;

public interface PPHStatusService extends AppStatusService {

    @Override
    boolean isAppUpdateRequired();

    @Override
    void setIsAppUpdateRequired(boolean isAppUpdateRequired);

    boolean isSoftwareUpdateInProgress();

    boolean isBarcodeAllowed();

    void enableFakeServerRequestInterceptor();

    void disableFakeServerRequestInterceptor();

    void registerRequestInterceptor(ServiceRequestInterceptor requestInterceptor);

    void unregisterRequestInterceptor(ServiceRequestInterceptor requestInterceptor);
}
