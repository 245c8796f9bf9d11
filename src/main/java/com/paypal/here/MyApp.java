/*
 * Application subclass that boots the shared services at process start and exposes them, along
 * with version, debug flags and stored preferences, through static accessors backed by the
 * instance saved in onCreate. onCreate runs a fixed sequence: read package info to set the version
 * and debug flag, pick the server, initialise Core, load the optional server lists, initialise the
 * SDK, build application and domain services, configure networking, wire the card reader
 * presenter, register click and view factories, and finally add debug-only features. Accessors
 * that reach the context, services or preferences dereference s_instance, so they work only after
 * onCreate has assigned it. On low memory the app clears tokens and restarts at the start-up
 * activity.
 */
package com.paypal.here;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.paypal.android.base.Core;
import com.paypal.android.base.CoreEnvironment;
import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.commands.CommandFactoryMapper;
import com.paypal.android.base.commons.patterns.mvc.commands.DispatchableClickFactory;
import com.paypal.android.base.commons.ui.factories.ComponentFactoryMapper;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.NetworkUtil;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.activities.cardreader.CardReaderDetectionPresenter;
import com.paypal.here.activities.cardreader.CardReaderDetectionView;
import com.paypal.here.activities.hud.EmvHudPresenter;
import com.paypal.here.activities.hud.EmvHudView;
import com.paypal.here.activities.hud.HudConfiguration;
import com.paypal.here.services.ApplicationServiceFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServiceFactory;
import com.paypal.here.services.DomainServices;
import com.paypal.here.ui.views.CartEditTextFactory;
import com.paypal.here.ui.views.CartItemViewFactory;
import com.paypal.here.ui.views.CartTaxItemViewFactory;
import com.paypal.here.ui.views.factories.SalesHistoryItemFactory;
import com.paypal.here.util.ScreenShotUtils;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;
import com.paypal.merchant.ui.hud.HudPresenter;
import com.paypal.merchant.ui.hud.HudView;
import com.paypal.networking.NetworkEnvironmentImpl;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MyApp extends Application {
    public static final String FAKE_SERVER = "Fake";
    public static final String PREFS_FILE = "PayPalBase";
    public static final String PrefsLastGoodLoginCountry = "LastGoodLoginCountry";
    public static final String PrefsLastGoodProductionStage = "LastGoodProductionStage";
    public static final String PrefsIsFirstSwipePlugin = "PrefsIsFirstSwipePlugin";
    public static final String PrefsBondSerialNum = "PrefsBondSerialNum";
    public static final String PrefsBondBatchID = "PrefsBondBatchID";
    private static final String LOG_TAG = "Test App";
    private static final String DidAcceptDataTerms = "did_accept_data_terms";
    private static final String PRODUCTION_SERVER = PayPalHereSDKPrivate.Live;
    private static final String APP_NAME = "PayPalHere";
    private static final String DEFAULT_STAGING_SERVER = "stage2mb024";
    /**
     * Set only by setupDebug from the package's debuggable flag, and false until then.
     */
    private static boolean debug;
    /**
     * This flag and isPrettyPrintMode are only honoured through their getters, which also require
     * debug.
     */
    private static boolean isScreenShotMode = false;
    private static boolean isPrettyPrintMode = false;
    private static MyApp s_instance = null;
    /**
     * Stays null, and s_version_code stays -1, if setupDebug cannot read the package info.
     */
    private static String s_version = null;
    private static int s_version_code = -1;

    private CardReaderDetectionPresenter _cardReaderDetectionPresenter;
    private ApplicationServices _applicationService;
    private DomainServices _domainService;
    private MyCoreEnvironment m_core_env;
    private PphPerCountryInterface m_per_country;

    public static void logoutCurrentUser() {
        TokenManager.clearAllTokens();
    }

    /**
     * Compares the current API server name case-insensitively with "Live". Needs
     * _applicationService, which is built in onCreate.
     */
    public static boolean isLiveServer() {
        return s_instance._applicationService.appStatusService.getAPIServer().equalsIgnoreCase(
                "Live");
    }

    public static boolean isFakeServer() {
        return s_instance._applicationService.appStatusService.getAPIServer().equalsIgnoreCase(
                FAKE_SERVER);
    }

    /**
     * Instead of releasing caches, responds by signing the user out and restarting the app.
     */
    @Override
    public void onLowMemory() {
        Logging.e(Logging.LOG_PREFIX, "LOW MEMOMRY!!!!!!!!!!");
        super.onLowMemory();
        this.handleAppRestart();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, which is
     * also needed to start an activity from a non-activity Context. Together they discard the
     * current back stack, so the user lands on StartUpActivity signed out.
     */
    private void handleAppRestart() {
        MyApp.logoutCurrentUser();
        Intent i = new Intent(this, StartUpActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Restart the application
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that statics used later in onCreate, such as
        // MyCoreEnvironment.getContext, find the instance.
        s_instance = this;

        Context context = getApplicationContext();

        Logging.init(context);

        Fabric.with(this, new Crashlytics());

        m_core_env = new MyCoreEnvironment();
        m_per_country = new PphPerCountryInterface();

        // Must run before the server is chosen, because isDebug reads the flag it sets. A
        // debuggable build starts on DEFAULT_STAGING_SERVER and a release build on
        // PRODUCTION_SERVER.
        setupDebug();
        String InitServer = isDebug() ? getDebugServer() : PRODUCTION_SERVER;
        Core.Init(this, m_core_env, m_per_country, InitServer);

        try {
            // just signalling this is a dependency - will throw exception if it can't be found
            Class.forName("android.os.AsyncTask");
        } catch (Exception ex) {
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }

        // Read in our optional servers from res/raw
        this.initOptionalServers();

        // Initialize the SDK. This must be called before using any SDK function. It starts on the
        // server the app starts on, since it fetches its feature map and compatibility list there.
        PayPalHereSDKPrivate
                .initWithAppData(context, ServerURLDB.getApplicationID(InitServer), InitServer);

        // Domain services are built from the application services, so they must be created second.
        _applicationService = ApplicationServiceFactory.create(context);
        _domainService = DomainServiceFactory.create(context, _applicationService);

        // ** push out events to internal services **//
        PayPalHereSDKPrivate.addInternalTrackingListener(_domainService.trackingDispatcher);

        // Reads _applicationService, so it must follow the service creation above.
        this.initNetworkEnvironment();

        // The presenter takes several domain and application services, so it is wired only after
        // both exist.
        this.setCardReaderDetectionPresenter();
        CommandFactoryMapper.registerFactory(CommandType.CLICK,
                new DispatchableClickFactory(_applicationService.appStatusService));
        this.registerCustomViews();

        // Runs last, so the debug server it selects overrides whatever API server was in effect
        // before.
        this.initDebugFeatures();
    }

    /**
     * Sets up the NetworkEnvironment details
     */
    private void initNetworkEnvironment() {
        // Marks the environment live from the SDK's server state, uses the shared Volley client
        // and sends a fixed user agent.
        NetworkEnvironmentImpl networkEnvironment = _applicationService.getNetworkEnvironment();
        networkEnvironment.setLive(SDKCore.isLiveServer());
        networkEnvironment.setNetworkClient(ServiceInterfaceVolleyImpl.getInstance());
        networkEnvironment.setUserAgent("PPHClient");
    }

    /**
     * Returns at once for non-debuggable builds. In debug it enables logging, wipes and recreates
     * the external folder, attaches both HUD presenters as configuration listeners, allows the
     * software update check, and restores the server stored under "stagingname", defaulting to
     * getServer().
     */
    void initDebugFeatures() {

        if (!isDebug())
            return;
        else {
            //Enables Logging
            Logging.enableLogging();

            //prepares for the given screenshot mode
            this.prepareScreenShotMode();

            // Creates the presenter and connects view to it
            // for hud updates
            final HudView hudView = new HudView(this);
            final HudPresenter hudPresenter = new HudPresenter(hudView);
            final HudConfiguration hudConfig = new HudConfiguration(hudPresenter,
                    _domainService.trackingDispatcher, _applicationService.appStatusService,
                    _applicationService.appConfigurationContext);
            _applicationService.appConfigurationContext.addListener(hudConfig);

            // EMV HUD
            final EmvHudView emvHudView = new EmvHudView(this);
            final EmvHudPresenter emvHudPresenter = new EmvHudPresenter(emvHudView,
                    _applicationService.appConfigurationContext, _domainService.cardReaderService);
            _applicationService.appConfigurationContext.addListener(emvHudPresenter);

            // Allow the Software Update check for testing purposes
            _applicationService.appConfigurationContext.setIsSoftwareUpdateCheckEnabled(true);

            // create an entry for the stored server name
            final String lastGoodServer = SharedPreferenceUtil.getStringPreference(this,
                    "stagingname", getServer());
            // When the stored name is not a configured server, a one-entry server list built from
            // that name is registered so setAPIServer can select it. For example, a stored "qa1"
            // becomes an entry whose URL contains "qa1".
            if (!AllServers.getAllConfiguredServersMap().containsKey(lastGoodServer)) {
                final String lastGoodServerEntry =
                        "{servers:[{name:\"" + lastGoodServer
                                + "\",url:\"https://www." + lastGoodServer + ".stage.example\"}]}";
                AllServers.setOptionalServerList(lastGoodServerEntry);
            }
            _applicationService.appStatusService.setAPIServer(lastGoodServer);
        }
    }

    /**
     * Deletes the whole external folder, including screenshots written by File.saveScreenShot,
     * then recreates it empty. isScreenShotMode can be true here because this runs only in debug
     * builds.
     */
    private void prepareScreenShotMode() {
        // default folder
        java.io.File file = new java.io.File(
                Environment.getExternalStorageDirectory().getPath() + "/paypalHere/");

        // delete the old cached stuff
        File.deleteDirectory(file);

        // create the directories
        file.mkdirs();

        if (isScreenShotMode())
            (new java.io.File(ScreenShotUtils.SCREENSHOT_DIRECTORY_PATH)).mkdirs();
    }

    /*
     * Creates the card reader detection presenter and links view
     */
    private void setCardReaderDetectionPresenter() {
        // The view and presenter refer to each other. The view is created first, the presenter is
        // built with it, then setPresenter completes the link.
        CardReaderDetectionView cardReaderDetectionView = new CardReaderDetectionView();

        _cardReaderDetectionPresenter =
                new CardReaderDetectionPresenter(
                        cardReaderDetectionView,
                        _domainService.paymentService,
                        _domainService.cardReaderService,
                        _domainService.merchantService,
                        _applicationService.appStatusService,
                        _domainService.trackingDispatcher
                );

        cardReaderDetectionView.setPresenter(_cardReaderDetectionPresenter);
    }

    /**
     * Reads two raw resources as UTF-8 and hands them to the SDK. It runs before the SDK is
     * initialised in onCreate. I/O errors are only logged, so start-up continues without these
     * lists, and if the server list fails the EMV stages are not read.
     */
    private void initOptionalServers() {

        InputStream input = this.getResources().openRawResource(R.raw.serverlist);
        try {
            // read the file into one string that contains all the server information
            String strServers = NetworkUtil.streamToString(input, "UTF-8");
            PayPalHereSDKPrivate.setOptionalServerList(strServers);
            input.close();

            InputStream emv_input = this.getResources().openRawResource(R.raw.emv_sw_update_repo);
            String stages = NetworkUtil.streamToString(emv_input, "UTF-8");
            emv_input.close();
            PayPalHereSDKPrivate.setOptionalEMVConfigStages(stages);

        } catch (UnsupportedEncodingException e) {
            Logging.e(LOG_TAG, "Error in initOptionalServers " + e.getMessage());
        } catch (IOException e) {
            Logging.e(LOG_TAG, "Error in initOptionalServers " + e.getMessage());
        }
    }

    /**
     * Maps each layout tag name to the factory that builds that view. The first mapping uses a
     * literal class name instead of a TAG_NAME constant.
     */
    private void registerCustomViews() {
        // Register custom views
        ComponentFactoryMapper.registerFactory("com.paypal.here.ui.views.CartEditText",
                new CartEditTextFactory());
        ComponentFactoryMapper.registerFactory(SalesHistoryItemFactory.TAG_NAME,
                new SalesHistoryItemFactory());
        ComponentFactoryMapper.registerFactory(CartItemViewFactory.TAG_NAME,
                new CartItemViewFactory());
        ComponentFactoryMapper.registerFactory(CartTaxItemViewFactory.TAG_NAME,
                new CartTaxItemViewFactory());
    }

    public static MyApp getApp() {
        return s_instance;
    }

    public static Context getContext() {
        return s_instance.getBaseContext();
    }

    public static Context getAppContext() {
        return s_instance.getApplicationContext();
    }

    /**
     * Reads the is_tablet boolean resource, and isPhone is its negation. Both need s_instance.
     */
    public static boolean isTablet() {
        return MyApp.getAppContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    /**
     * Repeats the initial server choice from onCreate. It does not reflect a server later selected
     * through setAPIServer, such as the one restored in initDebugFeatures.
     */
    public static String getServer() {
        return isDebug() ? getDebugServer() : PRODUCTION_SERVER;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Always false in release builds. For example, setScreenShotMode(true) on a non-debuggable
     * build still makes this return false.
     */
    public static boolean isScreenShotMode() {
        return isScreenShotMode && isDebug();
    }

    public static boolean isPrettyPrintMode() {
        return isPrettyPrintMode && isDebug();
    }

    public static void setScreenShotMode(boolean isScreenShotMode) {
        MyApp.isScreenShotMode = isScreenShotMode;
    }

    public static void setPrettyPrintMode(boolean isPrettyPrintMode) {
        MyApp.isPrettyPrintMode = isPrettyPrintMode;
    }

    private static void setVersion(String version) {
        s_version = version;
    }

    public static String getVersion() {
        return s_version;
    }

    /**
     * Keeps the first two dot-separated parts: "2.6.2" becomes "2.6". Requires s_version to be set
     * and to contain at least one dot.
     */
    public static String getVersionShort() {
        String[] parts = s_version.split("[\\.]");
        return parts[0] + "." + parts[1];
    }

    private static void setVersionCode(int version) {
        s_version_code = version;
    }

    public static int getVersionCode() {
        return s_version_code;
    }

    /**
     * Besides the debug flag, records the version name and code. If the lookup throws, all three
     * keep their defaults: false, null and -1.
     */
    private void setupDebug() {
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            MyApp.setVersion(pi.versionName);
            MyApp.setVersionCode(pi.versionCode);
            debug = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    public static void setForceUpgradeOnNextMEPDI(boolean force) {
        SharedPreferenceUtil
                .setPreference(MyApp.getContext(), "ForceUpgradeOnNextMEPDI", force);
    }

    public static boolean getForceUpgradeOnNextMEPDI() {
        return SharedPreferenceUtil
                .getBooleanPreference(MyApp.getContext(), "ForceUpgradeOnNextMEPDI", false);
    }

    public static boolean getUseFixedGeolocation() {
        return SharedPreferenceUtil
                .getBooleanPreference(MyApp.getContext(), "use_fixed_geolocation", false);
    }

    /**
     * Returns "" when no serial number is stored, and getBondBatchID behaves the same way.
     */
    public static String getBondSerialNumber() {
        return SharedPreferenceUtil.getStringPreference(MyApp.getContext(), PrefsBondSerialNum, "");
    }

    public static String getBondBatchID() {
        return SharedPreferenceUtil.getStringPreference(MyApp.getContext(), PrefsBondBatchID, "");
    }

    public static void setAcceptedDataTerms(boolean accepted) {
        SharedPreferenceUtil.setPreference(MyApp.getContext(), DidAcceptDataTerms, accepted);
    }

    public static boolean didAcceptDataTerms() {
        return SharedPreferenceUtil
                .getBooleanPreference(MyApp.getContext(), DidAcceptDataTerms, false);
    }

    /**
     * Has the same effect as setAcceptedDataTerms(false).
     */
    public static void clearDidAcceptDataTermFlag() {
        SharedPreferenceUtil.setPreference(MyApp.getContext(), DidAcceptDataTerms, false);
    }

    /**
     * Stores the stage and pushes it to the SDK right away.
     */
    public static void setLastUserSelectedEmvSoftwareUpdateRepo(String stage) {
        SharedPreferenceUtil.setPreference(MyApp.getContext(), PrefsLastGoodProductionStage, stage);
        PayPalHereSDKPrivate.setEMVConfigServer(stage);
    }

    /**
     * The getter has a side effect: every call pushes the stored stage (default "production") to
     * the SDK.
     */
    public static String getLastUserSelectedEmvSoftwareUpdateRepo() {
        // Default is production server
        String lastProdStage = SharedPreferenceUtil
                .getStringPreference(MyApp.getContext(), PrefsLastGoodProductionStage,
                        "production");
        // Update the EMV SDK to use this EMV Sw Update staging server
        PayPalHereSDKPrivate.setEMVConfigServer(lastProdStage);
        return lastProdStage;
    }

    // will be null if no valid country is stored
    public static Country getLastGoodLoginCountry() {
        return getCountryPreference(MyApp.PrefsLastGoodLoginCountry);
    }

    /**
     * Reads PREFS_FILE directly and accepts only a two-character value. For example, "US" gives a
     * Country, while "" or "USA" gives null.
     */
    private static Country getCountryPreference(String key) {
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        String country = prefs.getString(key, "");
        Country c = null;
        if (country.length() == 2) {
            c = new Country(country);
        }

        return c;
    }

    public static DomainServices getDomainServices() {
        return s_instance._domainService;
    }

    public static ApplicationServices getApplicationServices() {
        return s_instance._applicationService;
    }

    private static String getDebugServer() {
        return DEFAULT_STAGING_SERVER;
    }

    /**
     * attachBaseContext runs before onCreate, so installing MultiDex here makes classes in
     * secondary dex files loadable during start-up.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    //implementation of CoreEnvironment in core
    class MyCoreEnvironment implements CoreEnvironment {

        /**
         * Each method delegates to MyApp's statics, so Core sees the same context, version, debug
         * flag and preferences file as the app. getContext requires s_instance.
         */
        private MyCoreEnvironment() {
        }

        public Context getContext() {
            return MyApp.getContext();
        }

        public String getVersion() {
            return MyApp.getVersion();
        }

        public String getVersionShort() {
            return MyApp.getVersionShort();
        }

        public boolean isDebug() {
            return MyApp.isDebug();
        }

        public boolean getForceUpgradeOnNextMEPDI() {
            return MyApp.getForceUpgradeOnNextMEPDI();
        }

        public void setForceUpgradeOnNextMEPDI(boolean b) {
            MyApp.setForceUpgradeOnNextMEPDI(b);
        }

        public String getPrefsFile() {
            return MyApp.PREFS_FILE;
        }
    }

    public enum APIName {
        GetTransactionDetailsRequest,
        CreateInvoice,
        UpdateInvoice,
        CancelInvoice,
        DeleteInvoice,
        SendInvoice,
        GetInvoiceDetails,
        SearchInvoices,
        MerchantTakePayment,
        MerchantSendReceipt,
        MerchantSetPreferences,
        MerchantGetPreferences,
        MerchantRequestReader,
        MerchantActivate,
        MerchantSetReader,
        MerchantGetReaderStatus,
        TransactionSearchRequest,
        HereOnboard,
        OnboardingSetup,
        BondFulfillmentRedirectURI
    }
}
