package com.paypal.here.activities.cardreader.connection;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.merchant.sdk.CardReaderBatteryListener;

/**
 * The Model class for the CardReaderList
 */
public class CardReaderListModel extends BindingModel {

    // The name of the device which was paired via the discovery list.
    @NotEmpty
    public final Property<String> deviceName = new Property<String>("DEVICE_NAME", this);

    // The level of the battery for the device.
    @NotEmpty
    public final Property<Integer> batteryLevel = new Property<Integer>("BATTERY_LEVEL", this);

    // True indicates we have multiple orders, false means we only have one remaining.
    @NotEmpty
    public final Property<Boolean> isMultiOrder = new Property<Boolean>("MULTIPLE_ORDER", this);

    // The battery status of the device.
    @NotEmpty
    public final Property<CardReaderBatteryListener.CardReaderBatteryEvents> batteryStatus
            = new Property<CardReaderBatteryListener.CardReaderBatteryEvents>("BATTERY_STATUS", this);

    /**
     * The FAQ URL used for the card reader
     */
    @NotEmpty
    public final Property<String> cardReaderFaqURL = new Property<String>("CARD_READER_FAQ_URL", this);

    /**
     * The section we want to start up in, should be the helpSection Tag (the ListFragment is the default start up)
     */
    @NotEmpty
    public final Property<CardReaderListMultiPaneController.Sections> startSection = new Property<CardReaderListMultiPaneController.Sections>("START_SECTION", this);

    public CardReaderListModel() {
        super(false);

        // Setup validation and check to make sure everything is initialized properly.
        tryInitValidation();
    }
}
