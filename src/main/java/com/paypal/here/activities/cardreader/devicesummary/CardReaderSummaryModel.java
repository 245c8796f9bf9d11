/*
 * Holds the bindable state of the card reader summary screen: name, update status, serial number,
 * versions, battery, volume and reader type, each as a Property registered with this model under a
 * string key. The controller sets readerType before the presenter is chosen, and the debug menu
 * writes connectionStatus and batteryLevel directly.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;

/**
 * Model depicting the summary of the Sled or EMV Card Reader
 */
public class CardReaderSummaryModel extends BindingModel {

    @NotEmpty
    public final Property<String> deviceName = new Property<String>("DEVICE_NAME", this);

    @NotEmpty
    public final Property<CardReaderSoftwareUpdateStatus> connectionStatus = new Property<CardReaderSoftwareUpdateStatus>("CONNECTION_STATUS", this);

    @NotEmpty
    public final Property<String> serialNumber = new Property<String>("SERIAL_NUMBER", this);

    @NotEmpty
    public final Property<Integer> batteryLevel = new Property<Integer>("BATTERY_LEVEL", this);

    @NotEmpty
    public final Property<CardReaderBatteryListener.CardReaderBatteryEvents>
            batteryStatus = new Property<CardReaderBatteryListener.CardReaderBatteryEvents>("BATTERY_STATUS", this);

    @NotEmpty
    public final Property<String> OSVersion = new Property<String>("OS_VERSION", this);
    @NotEmpty
    public final Property<String> MPIVersion = new Property<String>("MPI_Version", this);

    @NotEmpty
    public final Property<Integer> volume = new Property<Integer>("VOLUME", this);

    @NotEmpty
    public final Property<String> swiperType = new Property<String>("SWIPER_TYPE", this);

    /**
     * Set by the controller before the presenter factory reads it; null when no reader type
     * argument was passed.
     */
    @NotEmpty
    public final Property<CardReaderListener.ReaderTypes> readerType = new Property<CardReaderListener.ReaderTypes>("READER_TYPE", this);

    /**
     * Initializes validation of the annotated properties.
     */
    public CardReaderSummaryModel() {
        super(false);
        // Validation is set up only after every annotated field above exists, since field
        // initialisers run before the constructor body.
        this.tryInitValidation();
    }
}
