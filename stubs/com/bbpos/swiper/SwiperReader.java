/*
 * Stand-in for the vendor's audio swiper library. The real library is not available and no swiper
 * hardware is driven here: this is the reader that SwiperController talks to, and it behaves as a
 * reader with no swiper plugged in.
 */
package com.bbpos.swiper;

import android.content.Context;
import android.util.Log;

/**
 * The driver under SwiperController. With no device present it stays idle, answers requests that
 * need the swiper with onNoDeviceDetected (or onSwiperHere(false)), and keeps its settings.
 */
class SwiperReader {
    private static boolean sDebugLogging;

    private SwiperController.SwiperStateChangedListener mListener;
    private double mLowThreshold = 0.5;
    private double mHighThreshold = 0.5;
    private double mTimeout = 10;
    private boolean mRetryEnabled;
    private boolean mSwipeEnabled = true;

    SwiperReader(Context context, SwiperController.SwiperStateChangedListener listener) {
        mListener = listener;
    }

    static void setDebugLogging(boolean enabled) {
        sDebugLogging = enabled;
    }

    /**
     * Packs the two encrypted track blocks after their format ID.
     */
    static String encodeCardData(String ff31, String ff32, String formatId) {
        return formatId + ff31 + ff32;
    }

    void setListener(SwiperController.SwiperStateChangedListener listener) {
        mListener = listener;
    }

    double getLowThreshold() {
        return mLowThreshold;
    }

    void setLowThreshold(double threshold) {
        mLowThreshold = threshold;
    }

    double getHighThreshold() {
        return mHighThreshold;
    }

    void setHighThreshold(double threshold) {
        mHighThreshold = threshold;
    }

    double getTimeout() {
        return mTimeout;
    }

    void setTimeout(double timeout) {
        mTimeout = timeout;
    }

    boolean isRetryEnabled() {
        return mRetryEnabled;
    }

    void setRetryEnabled(boolean enabled) {
        mRetryEnabled = enabled;
    }

    boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    SwiperController.SwiperControllerState getState() {
        return SwiperController.SwiperControllerState.STATE_IDLE;
    }

    boolean isHeadsetConnected() {
        return false;
    }

    /**
     * @return whether the volume warning was accepted; there is no audio output to raise
     */
    boolean setMaxVolume() {
        return false;
    }

    void requestKsn() {
        log("requestKsn: no swiper");
        mListener.onNoDeviceDetected();
    }

    void startSwipe() {
        log("startSwipe: no swiper");
        mListener.onNoDeviceDetected();
    }

    void checkSwiperPresent() {
        mListener.onSwiperHere(false);
    }

    String getFirmwareVersion() {
        return "";
    }

    double getBatteryVoltage() {
        return 0;
    }

    String setFormatId(String formatId) {
        return "";
    }

    /**
     * Settings go to the swiper itself, and there is none.
     */
    void configure(String settings) {
    }

    void stopAll() {
    }

    void release() {
        mListener = null;
    }

    private static void log(String message) {
        if (sDebugLogging) {
            Log.d("SwiperReader", message);
        }
    }
}
