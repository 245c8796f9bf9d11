package com.paypal.here.services.cardreader;

/**
 * This interface allows customizing the behavior to handle Swiper Errors
 */

public interface SwiperDetectionErrorsListener {
    /**
     * Callbacks for swiper detection problems; implementers must handle all four.
     */
    void onSwiperConnectedWithVolumeLow();
    void onSwiperMaxReinitializeHit();
    void onSwiperReconnected();
    void onIncorrectSwiperInitialized();
}
