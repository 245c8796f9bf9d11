/*
 * Implements SwiperModel's accessors on top of its properties: setters store values unchanged,
 * getters turn an unset Boolean into false, and warning flags override the stored reader status.
 */
package com.paypal.here.activities.swiper;

import com.paypal.here.services.swipedevice.BasePaymentDeviceService;

public class SwiperModelDelegate {

    final SwiperModel _model;

    public SwiperModelDelegate(SwiperModel model) {
        _model = model;
    }

    public void setSwiperStatus(BasePaymentDeviceService.CardReaderStatus status) {
        _model.swiperStatus.set(status);
    }

    public BasePaymentDeviceService.CardReaderStatus getSwiperStatus() {
        // Precedence is low battery, then required update, then the stored status; for example,
        // with both flags true the result is LOW_BATTERY, and with both false it is whatever
        // setSwiperStatus last stored, possibly null.
        if (isSwiperLowBattery()) {
            return BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY;
        } else if (isSwiperUpdateRequired()) {
            return BasePaymentDeviceService.CardReaderStatus.SOFTWARE_UPDATE;
        }

        return _model.swiperStatus.value();
    }

    public boolean isSwipeSupported() {
        Boolean value = _model.isSwipeSupported.value();
        // An unset property reads as false.
        return value == null ? false : value;
    }

    public void setIsSwiperLowBattery(boolean isLow)
    {
        _model.isSwiperLowBattery.set(isLow);
    }

    public void setSwipeSupported(boolean isSupported) {
        _model.isSwipeSupported.set(isSupported);
    }

    public boolean isSwiperLowBattery()
    {
        Boolean value = _model.isSwiperLowBattery.value();
        return value == null ? false : value;
    }

    public void setIsSwiperUpdateRequired(boolean isRequired)
    {
        _model.isSoftwareUpdateRequired.set(isRequired);
    }

    public boolean isSwiperUpdateRequired()
    {
        Boolean value = _model.isSoftwareUpdateRequired.value();
        return value == null ? false : value;
    }
}
