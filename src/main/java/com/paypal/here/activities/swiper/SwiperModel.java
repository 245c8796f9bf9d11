/*
 * Holds the card reader's state as four bindable properties and offers typed getters and setters
 * that all forward to a SwiperModelDelegate sharing this instance. The delegate reads and writes
 * the public properties directly, so callers may use either the properties or the accessors. The
 * getters add null handling and derive the reported status from the battery and update flags.
 */
package com.paypal.here.activities.swiper;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;

/**
 * Class that holds swiper state information
 */
public class SwiperModel extends BindingModel {

    @NotEmpty
    public final Property<BasePaymentDeviceService.CardReaderStatus> swiperStatus = new Property<BasePaymentDeviceService.CardReaderStatus>("SWIPER_STATUS", this);

    @NotEmpty
    public final Property<Boolean> isSwiperLowBattery = new Property<Boolean>("SWIPER_LOW_BATTERY", this);

    @NotEmpty
    public final Property<Boolean> isSoftwareUpdateRequired = new Property<Boolean>("SOFTWARE_UPDATE", this);

    // Indicates if swiping is supported
    @NotEmpty
    public final Property<Boolean> isSwipeSupported = new Property<Boolean>("SWIPER_COMPATIBLE", this);

    /**
     * Built in a field initializer with this, so it exists before the constructor body runs and
     * every accessor can rely on it.
     */
    SwiperModelDelegate _delegate = new SwiperModelDelegate(this);

    public SwiperModel() {
        super(false);
        // Runs after all field initializers above, so the four properties already exist when
        // validation is set up.
        tryInitValidation();
    }

    public void setSwiperStatus(BasePaymentDeviceService.CardReaderStatus status) {
        _delegate.setSwiperStatus(status);
    }

    public BasePaymentDeviceService.CardReaderStatus getSwiperStatus() {
        return _delegate.getSwiperStatus();
    }

    public boolean isSwipeSupported() {
        return _delegate.isSwipeSupported();
    }

    public void setIsSwiperLowBattery(boolean isLow) {
        _delegate.setIsSwiperLowBattery(isLow);
    }

    public void setSwipeSupported(boolean isSupported) {
        _delegate.setSwipeSupported(isSupported);
    }

    public boolean isSwiperLowBattery() {
        return _delegate.isSwiperLowBattery();
    }

    public void setIsSwiperUpdateRequired(boolean isRequired) {
        _delegate.setIsSwiperUpdateRequired(isRequired);
    }

    public boolean isSwiperUpdateRequired() {
        return _delegate.isSwiperUpdateRequired();
    }
}
