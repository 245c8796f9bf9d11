/*
 * Stand-in for the vendor's magnetic stripe reader library (SCRA SDK). The real library is not
 * available, and no reader hardware is driven here: this class only carries what the project's
 * SyviViaSCRA and SyviviaSwiper call.
 */
package com.syvivia.mobile.android.scra;

import android.os.Handler;

/**
 * Records and decodes the swiper's audio signal. There is no audio hardware here: starting,
 * stopping and configuring it does nothing, and it never reports card data.
 */
public class AudioReaderController {

    private AudioReaderController() {
    }

    public static AudioReaderController create(Handler handler) {
        return new AudioReaderController();
    }

    public void applyConfiguration(AudioReaderConfiguration configuration) {
    }

    public void start() {
    }

    public void stop() {
    }
}
