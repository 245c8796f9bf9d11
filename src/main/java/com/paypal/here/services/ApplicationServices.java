/*
 * Bundles the application's main services into one object whose public final fields are set once
 * in the constructor, so callers read the fields directly. Only the network environment is created
 * here rather than passed in, and it is reached through getNetworkEnvironment.
 */
package com.paypal.here.services;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchantcore.services.networking.PPNetworkEnvironment;
import com.paypal.networking.ServiceInterface;

/**
 * Class for aggregating all the main application services.
 *
 */
public class ApplicationServices {

    public final LocationService locationService;
    /**
     * Declared as the PPHStatusService interface; ApplicationServiceFactory supplies a
     * PPHStatusServiceImpl.
     */
    public final PPHStatusService appStatusService;
    public final ResourceService resourceService;
    public final PhoneService phoneService;
    public final PrintingService printerService;
    public final ImageDownloadingService imageDownloadingService;
    public final BluetoothService bluetoothService;
    public final AppConfigurationContext appConfigurationContext;
    /**
     * Typed as the networking library's ServiceInterface; ApplicationServiceFactory supplies the
     * Volley-based implementation it has already initialized.
     */
    public final ServiceInterface gingerbreadServiceInterface;

    /**
     * Private and created by the constructor, so each ApplicationServices instance has its own
     * PPNetworkEnvironment.
     */
    private final PPNetworkEnvironment networkEnvironment;

    public ApplicationServices(LocationService locationService, PPHStatusService appStatusService,
                               ResourceService resourceService, PhoneService phoneService,
                               PrintingService printerService, ImageDownloadingService imageDownloadingService,
                               BluetoothService bluetoothService, AppConfigurationContext appConfigurationContext,
                               ServiceInterface gingerbreadServiceInterface) {

        this.locationService = locationService;
        this.appStatusService = appStatusService;
        this.resourceService = resourceService;
        this.phoneService = phoneService;
        this.printerService = printerService;
        this.imageDownloadingService = imageDownloadingService;
        this.bluetoothService = bluetoothService;
        this.appConfigurationContext = appConfigurationContext;
        this.gingerbreadServiceInterface = gingerbreadServiceInterface;
        this.networkEnvironment = new PPNetworkEnvironment();
    }

    public PPNetworkEnvironment getNetworkEnvironment() {
        return networkEnvironment;
    }

}
