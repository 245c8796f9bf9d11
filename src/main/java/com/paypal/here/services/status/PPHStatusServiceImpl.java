/*
 * Ties the chosen API server to the payment SDK and to request interception. setAPIServer hands
 * the URL first to the base class, then to PayPalHereSDKPrivate with an application id from
 * ServerURLDB and the user's chosen EMV update repository, and finally switches one
 * FakeServerRequestInterceptor on or off in the shared RequestInterceptorDispatcher. Both enable
 * and disable pass that same instance, built once in the constructor. The other checks read device
 * traits and the active screen.
 */
package com.paypal.here.services.status;

import android.content.Context;
import android.content.pm.PackageManager;

import com.paypal.android.base.commons.app.PPAppStatusService;
import com.paypal.here.MyApp;
import com.paypal.here.ServerURLDB;
import com.paypal.here.communication.debug.FakeServerRequestInterceptor;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceUpdateActivity;
import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;
import com.paypal.merchantcore.services.RequestInterceptorDispatcher;
import com.paypal.merchantcore.services.networking.debug.ResponseProvider;
import com.paypal.networking.ServiceRequestInterceptor;

public class PPHStatusServiceImpl extends PPAppStatusService implements PPHStatusService {

    private final FakeServerRequestInterceptor _fakeServerRequestInterceptor;
    private final AppConfigurationContext _appConfigurationContext;
    private final RequestInterceptorDispatcher _requestInterceptorDispatcher;
    
    public PPHStatusServiceImpl(Context context, AppConfigurationContext appConfigurationContext, RequestInterceptorDispatcher interceptorDispatcher, String appLocalVersion) {
        super(context, appLocalVersion);
        _appConfigurationContext = appConfigurationContext;
        _requestInterceptorDispatcher = interceptorDispatcher;
        // Built once around this service and a ResponseProvider over the context, so every later
        // register or unregister targets the same object.
        _fakeServerRequestInterceptor = new FakeServerRequestInterceptor(this, appConfigurationContext, new ResponseProvider(context));
    }

    @Override
    public void setAPIServer(String server) {
        // The base class is updated before the SDK and the interceptor are reconfigured.
        super.setAPIServer(server);
        setServerFromString(server);
    }

    private void setServerFromString(String serverUrl) {
        PayPalHereSDKPrivate.setServerUrl(serverUrl, ServerURLDB.getApplicationID(serverUrl));
        PayPalHereSDKPrivate.setEMVConfigServer(MyApp.getLastUserSelectedEmvSoftwareUpdateRepo());
        // Interception turns on when the server is "Fake" in any letter case, or when request
        // capture is on for any server; either way SDKFeatureMap is reinitialized after
        // registering.
        if ("Fake".equalsIgnoreCase(serverUrl) || _appConfigurationContext.getRequestCaptureStatus()){
            enableFakeServerRequestInterceptor();
            SDKFeatureMap.getInstance().initialize();
        } else {
            // Any other server with capture off removes the fake interceptor.
            disableFakeServerRequestInterceptor();
        }
    }

    @Override
    public boolean isDemoMode() {
        return false;
    }

    @Override
    public boolean isSoftwareUpdateInProgress() {
        // True only while the active screen is the EMV device update activity.
        return (getActiveScreen() instanceof EMVDeviceUpdateActivity);
    }

    @Override
    public boolean isRunningOnTablet() {
        return MyApp.isTablet();
    }

    @Override
    public boolean isBarcodeAllowed() {
        // A tablet is required in both branches: a real tablet also needs the autofocus camera
        // feature, while a tablet emulator passes without it, and a phone always gets false.
        return (DeviceUtils.isEmulator() && MyApp.isTablet()) || (MyApp.isTablet() && _context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS));
    }

    @Override
    public void enableFakeServerRequestInterceptor() {
        registerRequestInterceptor(_fakeServerRequestInterceptor);
    }

    @Override
    public void disableFakeServerRequestInterceptor() {
        unregisterRequestInterceptor(_fakeServerRequestInterceptor);
    }

    @Override
    public void registerRequestInterceptor(ServiceRequestInterceptor interceptor) {
        _requestInterceptorDispatcher.registerInterceptor(interceptor);
    }

    @Override
    public void unregisterRequestInterceptor(ServiceRequestInterceptor interceptor) {
        _requestInterceptorDispatcher.unregisterInterceptor(interceptor);
    }
}
