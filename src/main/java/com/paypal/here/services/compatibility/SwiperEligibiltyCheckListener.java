/*
 * Callback interface run when a swiper eligibility check completes.
 */
package com.paypal.here.services.compatibility;

public interface SwiperEligibiltyCheckListener {
    public void onSwiperEligibiltyCheckComplete();
}
