package com.paypal.merchant.sdk.readers.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.swipers.SyviviaSwiper;

/**
 * Watches the headset jack. A plug with a microphone line is taken for the audio swiper, which is
 * then registered as a reader; pulling it out removes the reader again.
 */
public class AudioJackManager {
    private static final String LOG_TAG = AudioJackManager.class.getSimpleName();

    private final Context mContext;
    private SyviviaSwiper mSwiper;
    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            boolean hasMicrophone = intent.getIntExtra("microphone", 0) == 1;
            Logging.d(LOG_TAG, "Headset jack changed. plugged: " + plugged + " microphone: " + hasMicrophone);
            onAudioJackChanged(plugged && hasMicrophone);
        }
    };

    /**
     * Starts watching at once. The jack's current state arrives as the sticky broadcast.
     */
    public AudioJackManager() {
        mContext = SDKCore.getContext();
        mContext.registerReceiver(mHeadsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void removeAudioJackManager() {
        mContext.unregisterReceiver(mHeadsetPlugReceiver);
    }

    private void onAudioJackChanged(boolean swiperPlugged) {
        if (swiperPlugged) {
            mSwiper = SyviviaSwiper.getInstance(mContext);
            mSwiper.markAudioJackDeviceAsPlugged(true);
            CreditCardReaders.getInstance().registerReaderModule(mSwiper);
        } else if (mSwiper != null && mSwiper.isAudioJackDevicePlugged()) {
            mSwiper.markAudioJackDeviceAsPlugged(false);
            CreditCardReaders.getInstance().onDeviceLostConnection(CardReaderInterface.DeviceTypes.SyviviaReader,
                    CardReaderInterface.DeviceFamily.MagneticCardReader);
        }
    }
}
