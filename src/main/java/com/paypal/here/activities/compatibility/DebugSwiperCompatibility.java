/*
 * Debug screen whose handlers flip stored swiper-compatibility flags and show each new value in a
 * short toast. Two handlers read and write shared preferences directly, and the third goes through
 * the compatibility service; updateFile only closes the activity.
 */
package com.paypal.here.activities.compatibility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.util.Toaster;

public class DebugSwiperCompatibility extends Activity {

    /**
     * Taken from the domain services when the activity object is constructed, ahead of onCreate.
     */
    private SwiperCompatibilityService _swiperCompatibilityService = MyApp.getDomainServices().swiperCompatibilityService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_compatibility);
    }

    /**
     * The View parameter matches the signature Android requires for handlers named in a layout's
     * onClick attribute.
     */
    public void updateFile(View v) {
        finish();
    }

    public void updateUnsupportedFlag(View v) {
        // Reads with a default of false, so on a device where the key was never written the first
        // tap stores true and toasts it.
        boolean currentValue = SharedPreferenceUtil.getBooleanPreference(this, "swiperUnsupportedScreenShown", false);
        boolean newValue = !currentValue;
        SharedPreferenceUtil.setPreference(this, "swiperUnsupportedScreenShown", newValue);
        Toaster.shortToast("SWIPER_UNSUPPORTED_SCREEN_SHOWN = " + newValue, this);
    }

    public void updateCompatibilityFlag(View v) {
        boolean currentValue = SharedPreferenceUtil.getBooleanPreference(this, "modelBecameCompatible", false);
        boolean newValue = !currentValue;
        SharedPreferenceUtil.setPreference(this, "modelBecameCompatible", newValue);
        Toaster.shortToast("MODEL_BECAME_COMPATIBLE = " + newValue, this);
    }

    public void updateSupportedScreenShownFlag(View v) {
        boolean newValue = !_swiperCompatibilityService.isSwiperMailerScreenShown();
        _swiperCompatibilityService.setSwiperMailerScreenShown(newValue);
        Toaster.shortToast("SWIPER_MAILER_SHOWN = " + newValue, this);
    }

}
