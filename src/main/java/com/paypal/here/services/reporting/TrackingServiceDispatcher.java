/*
 * Fans out every tracking call to three analytics services (Crittercism, Adjust and FPTI) by
 * looping over _serviceList, which holds all three while tracking is enabled and is empty while it
 * is disabled. The constructor builds the reporting context and services, registers for app and
 * activity lifecycle events, and subscribes to the app configuration so that modelChanged can
 * empty or refill the list at runtime. SDK tracking callbacks are converted into core reporting
 * objects and sent through the same loops. Login and logout arrive through the inner
 * LifecycleListener. Listener registration goes only to the FPTI service.
 */
package com.paypal.here.services.reporting;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.context.MemoryVariableRepository;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.domain.reporting.CrittercismNetworkEventReporter;
import com.paypal.here.domain.reporting.ErrorAdapter;
import com.paypal.here.domain.reporting.LinkAdapter;
import com.paypal.here.domain.reporting.PPHErrorReporter;
import com.paypal.here.domain.reporting.PageAdapter;
import com.paypal.here.domain.reporting.TrackingContext;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.fpti.FPTIService;
import com.paypal.here.util.AppUtils;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.tracking.LinkImpl;
import com.paypal.merchant.sdk.internal.tracking.PageErrorImpl;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchantcore.reporting.Event;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.ReportingContext;

import java.util.ArrayList;
import java.util.List;

public class TrackingServiceDispatcher implements ModelEventListener, TrackingService {

    private static final String LOG_TAG = TrackingServiceDispatcher.class.getName();

    private PPHErrorReporter _pphErrorReporter;

    /**
     * The three service fields are filled by the overridable factory methods during construction.
     * _fptiService is also the only target of addListener and removeListener.
     */
    public TrackingService _crittercismService;

    public TrackingService _adjustService;

    public TrackingService _fptiService;

    public ReportingContext _reportingContext;

    private final Context _context;

    private final TrackingContext _trackingContext;

    private final ApplicationServices _applicationServices;

    private final IMerchantService _merchantService;

    /**
     * This is the live fan-out list that every log and lifecycle method iterates. It is emptied
     * while tracking is disabled, so those calls then reach no service.
     */
    private List<TrackingService> _serviceList;

    private final List<TrackingService> _serviceListCopy;

    private final AppConfigurationContext _appConfigurationContext;

    public TrackingServiceDispatcher(Context context, ApplicationServices applicationServices,
                                     AppConfigurationContext appConfigurationContext,
                                     IMerchantService merchantService) {
        super();
        // _context must be set before getReportingContext runs, because that method reads it for
        // the version, carrier and display details.
        _context = context;
        _appConfigurationContext = appConfigurationContext;
        _reportingContext = getReportingContext();
        _applicationServices = applicationServices;
        _merchantService = merchantService;

        // The factory calls rely on the fields assigned above. The Crittercism factory reads
        // _applicationServices, and the FPTI factory reads _reportingContext, _applicationServices
        // and _merchantService, so moving these calls earlier would pass nulls.
        _crittercismService = getCrittercismService();
        _adjustService = getAdjustService();
        _fptiService = getFPTIService();
        _trackingContext = new TrackingContext(new MemoryVariableRepository());
        // Login and logout from the app status service reach this dispatcher through
        // LifecycleListener and then fan out to whichever services are enabled.
        AppStatusService.AppLifecycleListener appLifecycleListener = new LifecycleListener();
        applicationServices.appStatusService.addAppLifecycleListener(appLifecycleListener);
        applicationServices.appStatusService.addActivityLifecycleCallbacks(new PphReportingActivityListener(this));

        _serviceList = new ArrayList<>();
        _serviceList.add(_crittercismService);
        _serviceList.add(_adjustService);
        _serviceList.add(_fptiService);
        // Full set of services, restored when tracking is re-enabled
        _serviceListCopy = new ArrayList<>(_serviceList);

        // Registering as a model listener lets modelChanged toggle the list later. When tracking
        // starts disabled, the services are still created and the listeners still registered; only
        // the fan-out list is emptied.
        appConfigurationContext.addListener(this);
        if (!appConfigurationContext.isTrackingEnabled()) {
            _serviceList.clear();
        }
    }

    /**
     * Keeps the reporter so that disableErrorLogger can later unregister that same instance as a
     * request interceptor.
     */
    public void enableErrorLogger(PPHErrorReporter errorLogger) {
        _pphErrorReporter = errorLogger;
        _applicationServices.appStatusService.registerRequestInterceptor(errorLogger);
    }

    /**
     * Does nothing if enableErrorLogger was never called. The stored reference is kept after
     * unregistering.
     */
    public void disableErrorLogger() {
        if (_pphErrorReporter != null) {
            _applicationServices.appStatusService
                    .unregisterRequestInterceptor(_pphErrorReporter);
        }
    }

    /**
     * This interceptor is not stored, so the dispatcher has no matching call that unregisters it.
     */
    @Override
    public void enableNetworkErrorLogger(CrittercismNetworkEventReporter requestInterceptor) {
        _applicationServices.appStatusService.registerRequestInterceptor(requestInterceptor);
    }

    /**
     * These protected factories let a subclass supply other service instances. They run from the
     * constructor, before any subclass field initializers have executed.
     */
    protected TrackingService getCrittercismService() {
        return new CrittercismService(_context, _applicationServices);
    }

    protected TrackingService getAdjustService() {
        return new AdjustService(_context);
    }

    protected TrackingService getFPTIService() {
        return new FPTIService(_reportingContext, _applicationServices.locationService,
                _merchantService, _applicationServices.getNetworkEnvironment());
    }

    /**
     * Listeners go only to the FPTI service, through the field rather than _serviceList, so they
     * are attached even while tracking is disabled.
     */
    @Override
    public void addListener(TrackingListener trackingListener) {
        if (_fptiService != null) {
            _fptiService.addListener(trackingListener);
        }
    }

    @Override
    public void removeListener(TrackingListener trackingListener) {
        if (_fptiService != null) {
            _fptiService.removeListener(trackingListener);
        }
    }

    /**
     * Chooses the device, app and site names from the is_tablet resource, then assembles the
     * context that FPTIService receives at construction.
     */
    private ReportingContext getReportingContext() {
        boolean isCurrentTablet = MyApp.getAppContext().getResources()
                .getBoolean(R.bool.is_tablet);

        String deviceType, appName, siteName;

        if (isCurrentTablet) {
            deviceType = "AndroidTablet";
            appName = "MerchAppAndroidTablet";
            siteName = "MerchApp";
        } else {
            deviceType = "Android";
            appName = "MerchAppAndroid";
            siteName = "MerchApp";
        }

        // Falls back to "n/a" when no login country is known. For example, language "en" with
        // country code "US" gives the locale "en_US", and with no country it gives "en_n/a".
        final String country = MyApp.getLastGoodLoginCountry() == null ? "n/a"
                : MyApp.getLastGoodLoginCountry().getCode();

        final String locale = PlatformUtil.getApplicatonDefaultLocale().getLanguage() + "_"
                + country;

        return new ReportingContext(
                SDKCore.getInstallationGUID(),
                deviceType,
                appName,
                siteName,
                "mobile",
                AppUtils.getVersionName(_context),
                AppUtils.getVersionCode(_context),
                SystemUtils.getCarrierOrDefault(_context),
                "Android",
                android.os.Build.VERSION.RELEASE,
                android.os.Build.MODEL,
                getDisplayResolution(_context),
                "24",
                SDKCore.getAppID(),
                locale,
                AllServers.getUserAgent());
    }

    /**
     * Reports height first, so a display 1920 pixels tall and 1080 pixels wide yields "1920x1080".
     */
    private String getDisplayResolution(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels + "x" + metrics.widthPixels;
    }

    /**
     * The three SDK callbacks convert SDK tracking objects through the adapters and then reuse the
     * regular log methods, so they follow the same enabled list.
     */
    @Override
    public void onLogLink(LinkImpl link) {
        logLink(LinkAdapter.convertSDKLink(link));
    }

    @Override
    public void onLogPageView(PageImpl page) {
        logPageView(PageAdapter.convertSDKPage(page));
    }

    @Override
    public void onLogErrorPageView(PageErrorImpl pageError) {
        logErrorPageView(ErrorAdapter.convertSDKError(pageError));
    }

    /**
     * Each log method forwards to every service currently in _serviceList, in insertion order
     * (Crittercism, Adjust, FPTI). An exception from one service stops the loop and reaches the
     * caller, except in logHandledException.
     */
    @Override
    public void logPageView(Page page) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logPageView(page);
        }
    }

    @Override
    public void logErrorPageView(com.paypal.merchantcore.reporting.Error pageError) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logErrorPageView(pageError);
        }
    }

    @Override
    public void logNetworkError(String url, String errorName, String errorContext) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logNetworkError(url, errorName, errorContext);
        }
    }

    @Override
    public void logLink(Link link) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logLink(link);
        }
    }

    @Override
    public void logEvent(Event event, AdditionalReportingInfo additionalReportingInfo) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logEvent(event, additionalReportingInfo);
        }
    }

    /**
     * Only this fan-out catches per-service failures; it logs the message and continues, so one
     * failing service does not keep the rest from receiving the exception.
     */
    @Override
    public void logHandledException(Exception e) {
        for (TrackingService trackingService : _serviceList) {
            try {
                trackingService.logHandledException(e);
            } catch (Exception e1) {
                Logging.e(LOG_TAG, e1.getMessage());
            }
        }
    }

    @Override
    public void beginTransaction(String transactionName) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.beginTransaction(transactionName);
        }
    }

    @Override
    public void endTransaction(String transactionName) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.endTransaction(transactionName);
        }
    }

    @Override
    public void failTransaction(String transactionName) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.failTransaction(transactionName);
        }
    }

    @Override
    public void setUserMetadata(String key, String value) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.setUserMetadata(key, value);
        }
    }

    @Override
    public void logPaymentComplete(String invoiceId, String amount, String currency, String buyerId) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logPaymentComplete(invoiceId, amount, currency, buyerId);
        }
    }

    @Override
    public void logDeviceOrdered(String country) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logDeviceOrdered(country);
        }
    }

    @Override
    public void logOnboardingStep(boolean cancelOnboarding) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.logOnboardingStep(cancelOnboarding);
        }
    }

    @Override
    public void startTracking(boolean isFPTITracking) {
        for (TrackingService trackingService : _serviceList) {
            trackingService.startTracking(isFPTITracking);
        }
    }

    @Override
    public void onLogin() {
        for (TrackingService trackingService : _serviceList) {
            trackingService.onLogin();
        }
    }

    @Override
    public void onLogout() {
        for (TrackingService trackingService : _serviceList) {
            trackingService.onLogout();
        }
    }

    @Override
    public void onPause() {
        for (TrackingService trackingService : _serviceList) {
            trackingService.onPause();
        }
    }

    @Override
    public void onResume() {
        for (TrackingService trackingService : _serviceList) {
            trackingService.onResume();
        }
    }

    /**
     * Reacts only to TRACKING_REQUEST_STATUS changes. Enabling refills the list from
     * _serviceListCopy only when the list is empty, so repeated enable events add no duplicates.
     * Disabling clears the list.
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {
        if (event.propertyKey.equals(AppConfigurationContext.Variables.TRACKING_REQUEST_STATUS)) {
            if (_appConfigurationContext.isTrackingEnabled()) {
                if (_serviceList.isEmpty()) {
                    _serviceList.addAll(_serviceListCopy);
                }
            } else {
                _serviceList.clear();
            }
        }
    }

    /**
     * Forwards app login and logout to the outer dispatcher, so they pass through the current
     * _serviceList like any other call.
     */
    class LifecycleListener implements AppStatusService.AppLifecycleListener {
        private LifecycleListener() {
        }

        @Override
        public void onLogin() {
            TrackingServiceDispatcher.this.onLogin();
        }

        @Override
        public void onLogout() {
            TrackingServiceDispatcher.this.onLogout();
        }
    }
}
