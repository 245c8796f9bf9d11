/*
 * Gives every swiper state callback an empty body. A listener can then subclass this adapter and
 * override only the events it handles, and any callback it leaves alone is ignored.
 */
package com.paypal.merchant.sdk.internal.swipers;

import com.bbpos.swiper.SwiperController;

import java.util.HashMap;

/**
 * An adapter class for {@link com.bbpos.swiper.SwiperController.SwiperStateChangedListener} with empty
 * implementations, so that subclasses only need to override the callbacks they use.
 */
public class RoamStateChangeListenerAdapter implements SwiperController.SwiperStateChangedListener {

    @Override
    public void onDevicePlugged() {
    }

    @Override
    public void onDeviceUnplugged() {
    }

    @Override
    public void onWaitingForDevice() {
    }

    @Override
    public void onNoDeviceDetected() {
    }

    @Override
    public void onGetKsnCompleted(String s) {
    }

    @Override
    public void onWaitingForCardSwipe() {
    }

    @Override
    public void onCardSwipeDetected() {
    }

    /**
     * The decoded swipe data arrives as a string map and is dropped here, so a subclass that needs
     * the card result must override this method.
     */
    @Override
    public void onDecodeCompleted(HashMap<String, String> hashMap) {
    }

    /**
     * Decode failures and general errors are also swallowed unless a subclass overrides them.
     */
    @Override
    public void onDecodeError(SwiperController.DecodeResult decodeResult) {
    }

    @Override
    public void onError(String s) {
    }

    @Override
    public void onInterrupted() {
    }

    @Override
    public void onSwiperHere(boolean b) {
    }

    @Override
    public void onTimeout() {
    }

}
