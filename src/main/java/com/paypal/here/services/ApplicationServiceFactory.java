/*
 * Builds a new ApplicationServices bundle from an Android Context. It initializes the network
 * interface, creates the configuration context on top of shared preferences, builds each service,
 * and passes them all to the ApplicationServices constructor. One RequestInterceptorDispatcher is
 * shared between the status service and the network interface, and one configuration context is
 * shared between the status and printing services. The helper methods choose the concrete classes,
 * such as the emulator Bluetooth service on devices without an adapter.
 */
package com.paypal.here.services;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.app.PPResourceService;
import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.context.SharedPrefVariableRepository;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.here.communication.network.GingerbreadServiceInterfaceVolley;
import com.paypal.here.services.cardreader.EmulatorBluetoothService;
import com.paypal.here.services.printing.KBPrintingService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.status.PPHStatusServiceImpl;
import com.paypal.here.services.system.PPHPhoneService;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class ApplicationServiceFactory {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ApplicationServiceFactory() {
    }

    /**
     * Creates and initializes a new instance of the application's service collection.
     *
     * @param context Current application's context
     * @return An initialized instance application's service collection
     */
    public static ApplicationServices create(Context context) {
        final GingerbreadServiceInterfaceVolley gingerbreadServiceInterfaceVolley = new GingerbreadServiceInterfaceVolley();
        // init runs before the interface is given an interceptor or handed to ApplicationServices.
        gingerbreadServiceInterfaceVolley.init(context);

        // Taken from SDKCore rather than created here, so this is whatever location service
        // SDKCore holds at the time of the call.
        final LocationService locationService = SDKCore.getLocationService();
        final AppConfigurationContext appConfigurationContext = new AppConfigurationContext(new SharedPrefVariableRepository(context));
        // The same dispatcher goes to the status service and, at the end, to the network interface
        // as its interceptor.
        final RequestInterceptorDispatcher dispatcher = new RequestInterceptorDispatcher();
        final PPHStatusServiceImpl appStatusService = getAppStatusService(context, dispatcher, appConfigurationContext);
        final ResourceService resourceService = getResourceService(context);
        final PhoneService phoneService = getPhoneService(context);
        final ImageDownloadingService imageDownloadingService = getImageDownloadingService();
        final BluetoothService bluetoothService = getBluetoothService(context);
        final PrintingService printingService = getPrintingService(context, appStatusService, appConfigurationContext);
        // The interceptor is attached only after every service is built, including the status
        // service that already holds this dispatcher.
        gingerbreadServiceInterfaceVolley.setInterceptor(dispatcher);

        return new ApplicationServices(locationService, appStatusService, resourceService, phoneService,
                printingService, imageDownloadingService, bluetoothService,
                appConfigurationContext, gingerbreadServiceInterfaceVolley);
    }

    private static ImageDownloadingService getImageDownloadingService() {
        // Returns the instance from getInstance rather than building a new one, so it is not tied
        // to the context passed to create.
        return ImageDownloadingService.getInstance();
    }

    private static PrintingService getPrintingService(Context context, final AppStatusService appStatusService, final AppConfigurationContext appConfigurationContext) {
        return new KBPrintingService(context, appStatusService, appConfigurationContext);
    }

    protected static PhoneService getPhoneService(Context context) {
        return new PPHPhoneService(context);
    }

    protected static ResourceService getResourceService(Context context) {
        return new PPResourceService(context);
    }

    protected static PPHStatusServiceImpl getAppStatusService(final Context context,
                                                              final RequestInterceptorDispatcher dispatcher,
                                                              final AppConfigurationContext appConfigurationContext) {

        // Besides the shared configuration and dispatcher, the status service gets a fixed store
        // URI string as its fourth argument.
        return new PPHStatusServiceImpl(context, appConfigurationContext, dispatcher, "market://details?id=com.paypal.here");
    }

    /**
     * @return an emulator service when the device has no Bluetooth adapter, the real service otherwise
     */
    protected static BluetoothService getBluetoothService(Context context) {
        // The real BluetoothService stores getDefaultAdapter() and calls methods on it directly,
        // so it would throw NullPointerException on a device where that returns null; this check
        // hands such devices the emulator instead.
        return BluetoothAdapter.getDefaultAdapter() == null ? new EmulatorBluetoothService(context) : new BluetoothService(context);
    }
}
