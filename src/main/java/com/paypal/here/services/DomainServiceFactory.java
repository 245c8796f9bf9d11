/*
 * Builds the app's domain-layer service graph in one pass and returns it bundled as a
 * DomainServices object. create builds the shared pieces first (tax, inventory, merchant,
 * tracking) and passes those same instances into every later service that takes them, so the order
 * of construction follows the dependencies. While doing so it registers some of the new objects
 * with appServices.appStatusService for lifecycle callbacks. Each helper builds one service from
 * fresh objects or SDK singletons, and getCardReaderManager chooses the card reader backend from
 * the debug flag and whether the device has Bluetooth.
 */
package com.paypal.here.services;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.paypal.android.base.commons.context.SharedPrefVariableRepository;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructions;
import com.paypal.here.dao.repositories.invoice.InvoiceMemoryRepository;
import com.paypal.here.dao.repositories.merchant.MerchantMemoryRepository;
import com.paypal.here.dao.repositories.onboarding.KBOnboardingRepository;
import com.paypal.here.domain.reporting.PPHErrorReporter;
import com.paypal.here.services.barcode.FakeBarcodeScanService;
import com.paypal.here.services.cardreader.CardReaderManagerProxy;
import com.paypal.here.services.cardreader.EmulatorCardReaderManager;
import com.paypal.here.services.cardreader.PPHCardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.inventory.InventoryServiceImpl;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.KBInvoicingManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.invoicing.PaymentServiceImpl;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.merchant.MerchantServiceImpl;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.merchant.reports.MerchantReportServiceFactory;
import com.paypal.here.services.newlogin.facade.LoginFacade;
import com.paypal.here.services.newlogin.facade.LoginFacadeFactory;
import com.paypal.here.services.newlogin.facade.LoginFacadeFactoryImpl;
import com.paypal.here.services.onboarding.KBOnboardingService;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.tax.TaxServiceImpl;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyIntegrationService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyInventoryRepository;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.here.services.transaction.PPHTransactionControllerServiceImpl;
import com.paypal.here.services.tutorial.ITutorialService;
import com.paypal.here.services.tutorial.TutorialServiceImpl;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.CardReaderManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.service.InvoiceServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingService;
import com.paypal.merchant.sdk.internal.service.cal.CalLoggingServiceImpl;
import com.paypal.merchantcore.domain.pxp.PXPContext;
import com.paypal.merchantcore.services.pxp.PXPServiceImpl;
import com.paypal.merchantcore.services.pxp.PXPServiceInterfaceImpl;

public class DomainServiceFactory {
    /**
     * Only static methods are offered; the private constructor keeps the class from being
     * instantiated.
     */
    private DomainServiceFactory() {
    }

    /**
     * Reads appStatusService, appConfigurationContext, bluetoothService, phoneService,
     * resourceService and the network environment from appServices, so those must be set up before
     * this call. Calling it again builds a second, independent set of services and repeats the
     * lifecycle registrations with the new objects.
     */
    public static DomainServices create(Context appContext, ApplicationServices appServices) {
        // One repository object is shared: it goes to the merchant service, to the third-party
        // integration service and into DomainServices, so all three hold the same instance.
        ThirdPartyInventoryRepository thirdPartyInventoryRepository = new ThirdPartyInventoryRepository();
        TrackingServiceDispatcher trackingService;
        CalLoggingService calLoggingService = getCalService();
        // Tax is built first because the inventory, merchant, invoicing and payment services all
        // take this same instance.
        ITaxService taxService = getTaxService(appContext);
        IInventoryService inventoryService = getInventoryService(taxService, appServices);
        // This is the PXP service exposed through DomainServices; getCardReaderService builds a
        // separate one for the card reader.
        PXPServiceImpl pxpService = getPXPService(appContext, appServices);
        // The merchant service needs tax and inventory and is itself needed by tracking and most
        // of the services below, which fixes its place in this order.
        IMerchantService merchantService = getMerchantService(appContext, thirdPartyInventoryRepository, taxService,
                inventoryService, appServices);
        // Tracking can only be built once merchantService exists; it is then shared with the card
        // reader, third-party integration, lifecycle listener and error reporter.
        trackingService = new TrackingServiceDispatcher(appContext, appServices, appServices.appConfigurationContext,
               merchantService);
        ITutorialService tutorialService = getTutorialService(appContext);
        InvoiceManagementService invoiceManagementService = getInvoiceManagementService(inventoryService,
                merchantService, taxService);
        MerchantReportService merchantReportService = MerchantReportServiceFactory.createMerchantReportService(
                appServices, merchantService);
        FakeBarcodeScanService fakeBarcodeScanService = new FakeBarcodeScanService();
        // Built before paymentService, which takes it as its last constructor argument.
        PPHTransactionControllerService pphTransactionService = getPPHTransactionService(appServices);
        PaymentService paymentService = getPaymentService(invoiceManagementService, merchantService, inventoryService,
                taxService, pphTransactionService);
        // Uses the same Volley service singleton that the inventory, merchant, third-party,
        // feature map and login services are given.
        SwiperCompatibilityService compatibilityService = new SwiperCompatibilityService(appContext,
                merchantService, ServiceInterfaceVolleyImpl.getInstance());
        // Receives the compatibility and tracking services built above, which is why it comes
        // after them.
        PPHCardReaderService cardReaderService = getCardReaderService(appContext, merchantService, appServices,
                compatibilityService, trackingService);
        ThirdPartyIntegrationService thirdPartyIntegrationService = getThirdPartyIntegrationService(
                thirdPartyInventoryRepository, merchantService, inventoryService, trackingService);
        // Holds the merchant, tracking and app status services; it receives callbacks only after
        // the registration below.
        ActivityLifecycleListener activityLifecycleListener = new ActivityLifecycleListener(merchantService,
                trackingService, appServices.appStatusService);

        // Registration happens inside create, so these objects receive callbacks from the moment
        // the graph is built. The card reader service is added as an app lifecycle listener rather
        // than an activity one.
        appServices.appStatusService.addActivityLifecycleCallbacks(activityLifecycleListener);
        appServices.appStatusService.addActivityLifecycleCallbacks(thirdPartyIntegrationService);
        appServices.appStatusService.addAppLifecycleListener(cardReaderService);

        KBOnboardingService kbOnboardingService = new KBOnboardingService(new KBOnboardingRepository(appContext));

        RemoteInstructions remoteInstructions = new RemoteInstructions(appServices.appStatusService, merchantService,
                appServices.appConfigurationContext);

        LoginFacadeFactory loginFacadeFactory = new LoginFacadeFactoryImpl();

        // The error reporter must exist before featureMapService, which takes it as its first
        // argument.
        PPHErrorReporter pphErrorReporter = new PPHErrorReporter(trackingService, merchantService,
                appServices.appStatusService, appServices.phoneService, appContext);

        // Gets its own Gson from JsonUtil.createGson() and the version code reported by
        // appStatusService.
        FeatureMapService featureMapService = new FeatureMapService(pphErrorReporter,
                appServices.appConfigurationContext, ServiceInterfaceVolleyImpl.getInstance(), appContext,
                JsonUtil.createGson(), appServices.appStatusService.getAppVersionCode());

        // The login facade takes featureMapService, so it is created last, together with the
        // shared Volley and merchant manager singletons.
        LoginFacade loginFacade = loginFacadeFactory.create(featureMapService,
                ServiceInterfaceVolleyImpl.getInstance(), MerchantManagerImpl.getInstance());

        // Argument order must match the DomainServices constructor. The card reader, onboarding,
        // PXP and login objects are stored there under wider interface types.
        return new DomainServices(taxService, inventoryService, merchantService, tutorialService, merchantReportService,
                invoiceManagementService, calLoggingService, trackingService, thirdPartyIntegrationService,
                kbOnboardingService, cardReaderService, compatibilityService, remoteInstructions,
                fakeBarcodeScanService, thirdPartyInventoryRepository, paymentService, pphTransactionService,
                pxpService, loginFacade, pphErrorReporter, featureMapService);
    }

    /**
     * Builds the card reader service with a fresh PXP service from getPXPService, not the instance
     * create stores in DomainServices, and with a manager chosen by getCardReaderManager.
     */
    private static PPHCardReaderService getCardReaderService(final Context appContext, IMerchantService merchantService,
                                                             ApplicationServices appServices,
                                                             SwiperCompatibilityService cp,
                                                             TrackingServiceDispatcher trackingService) {
        return new PPHCardReaderService(appContext, merchantService, appServices.bluetoothService,
                getCardReaderManager(appServices.appConfigurationContext), appServices.appStatusService, cp,
                trackingService, appServices.appConfigurationContext, getPXPService(appContext, appServices));
    }

    /**
     * Non-debug builds use the SDK's card reader manager directly. Debug builds wrap it in an
     * EmulatorCardReaderManager, and when a Bluetooth adapter is present they wrap both in a
     * CardReaderManagerProxy. A debug build on a device without Bluetooth therefore gets only the
     * emulator wrapper.
     */
    private static CardReaderManager getCardReaderManager(AppConfigurationContext appConfigurationContext) {
        // getDefaultAdapter returns null on hardware without Bluetooth, and that null selects the
        // emulator-only path below.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        CardReaderManager cardReaderManager;

        if (!MyApp.isDebug()) {
            cardReaderManager = PayPalHereSDK.getCardReaderManager();

        } else {
            EmulatorCardReaderManager emulatorCardReaderManager = new EmulatorCardReaderManager(appConfigurationContext,
                    PayPalHereSDK.getCardReaderManager());

            cardReaderManager = emulatorCardReaderManager;

            if (defaultAdapter != null) {
                cardReaderManager = new CardReaderManagerProxy(emulatorCardReaderManager,
                        PayPalHereSDK.getCardReaderManager(), appConfigurationContext);
            }
        }


        return cardReaderManager;
    }

    /**
     * Keeps invoices in a new in-memory repository and uses the SDK invoice service singleton.
     */
    protected static InvoiceManagementService getInvoiceManagementService(IInventoryService inventoryService,
                                                                          IMerchantService merchantService, ITaxService taxService) {
        return new KBInvoicingManagementService(new InvoiceMemoryRepository(), merchantService, taxService,
                InvoiceServiceImpl.getInstance(), inventoryService);
    }

    private static PaymentService getPaymentService(InvoiceManagementService invoiceManagementService,
                                                    IMerchantService merchantService, IInventoryService inventoryService, ITaxService taxService,
                                                    PPHTransactionControllerService pphTransactionService) {
        return new PaymentServiceImpl(PayPalHereSDK.getTransactionManager(), merchantService, invoiceManagementService,
                taxService, inventoryService, pphTransactionService);
    }

    private static PPHTransactionControllerService getPPHTransactionService(ApplicationServices services) {
        return new PPHTransactionControllerServiceImpl(services.appStatusService);
    }

    protected static ITaxService getTaxService(Context appContext) {
        // The tax label is read from resources once, when create runs, using the configuration
        // current at that moment.
        return new TaxServiceImpl(appContext.getString(R.string.SalesDetails_Tax));
    }

    protected static IInventoryService getInventoryService(ITaxService taxService, ApplicationServices appServices) {
        return new InventoryServiceImpl(taxService, appServices.resourceService, JsonUtil.createGson(),
                ServiceInterfaceVolleyImpl.getInstance());
    }

    /**
     * Each call builds a new PXP service over the app's current network environment. Its context
     * is backed by a new SharedPrefVariableRepository on appContext.
     */
    protected static PXPServiceImpl getPXPService(Context appContext, ApplicationServices appServices) {
        PXPServiceInterfaceImpl pxpServiceInterface = new PXPServiceInterfaceImpl(appServices.getNetworkEnvironment(),
                JsonUtil.createGson());
        return new PXPServiceImpl(pxpServiceInterface,
                new PXPContext(new SharedPrefVariableRepository(appContext)));
    }

    /**
     * Combines the collaborators passed in with SDK singletons. The fully qualified SDK
     * MerchantServiceImpl is a different class from the app's MerchantServiceImpl being
     * constructed.
     */
    protected static IMerchantService getMerchantService(Context appContext,
                                                         ThirdPartyInventoryRepository inventoryRepository, ITaxService taxService,
                                                         IInventoryService inventoryService, ApplicationServices appServices) {
        return new MerchantServiceImpl(appContext, new MerchantMemoryRepository(appContext), inventoryRepository,
                taxService, inventoryService, new SharedPrefVariableRepository(appContext),
                appServices.appStatusService, com.paypal.merchant.sdk.internal.service.MerchantServiceImpl
                .getInstance(), MerchantManagerImpl.getInstance(), appServices.appConfigurationContext,
                ServiceInterfaceVolleyImpl.getInstance(), JsonUtil.createGson());
    }

    protected static ITutorialService getTutorialService(Context appContext) {
        return new TutorialServiceImpl(appContext);
    }

    /**
     * Returns the SDK's shared CAL logging singleton rather than building a new object.
     */
    protected static CalLoggingService getCalService() {
        return CalLoggingServiceImpl.getInstance();
    }

    protected static ThirdPartyIntegrationService getThirdPartyIntegrationService(
            ThirdPartyInventoryRepository inventoryRepository, IMerchantService merchantService,
            IInventoryService inventoryService, TrackingService trackingService) {
        return new ThirdPartyIntegrationService(inventoryRepository, merchantService, inventoryService, trackingService,
                ServiceInterfaceVolleyImpl.getInstance());
    }
}
