/*
 * Maps card reader states to the UI resources that show them. Each CardReaderStatus constant
 * carries four resource ids: a message string, a large image, a small icon and an alternate small
 * icon. The static helpers pick a constant from a flag and either turn its string id into text
 * through Context.getString or return its image id directly.
 */
package com.paypal.here.services.swipedevice;

import android.content.Context;

import com.paypal.here.R;

/**
 * Final with a private constructor, so it is used only through its static methods.
 */
public final class BasePaymentDeviceService {

    private BasePaymentDeviceService() {}

    /**
     * Resolves whatever string id the constant holds at call time, so it reflects any earlier
     * setStringResID on that constant.
     */
    public static String getSwiperDisplayMessage(Context context, CardReaderStatus cardReaderStatus) {
        return context.getString(cardReaderStatus.getStringResID());
    }

    public static String getReaderConnectedMessage(Context context, boolean supportsPaypalAtlCase) {
        String message;
        // A false flag gives the IDLE_EMPTY_CART text, a general ready message, while true gives
        // the AUDIO_READER_READY swipe prompt.
        if (!supportsPaypalAtlCase) {
            message = context.getString(CardReaderStatus.IDLE_EMPTY_CART.getStringResID());
        } else {
            message = context.getString(CardReaderStatus.AUDIO_READER_READY.getStringResID());
        }
        return message;
    }

    public static String getEmvReaderConnectedMessage(Context context, boolean isM010){
        // True picks M010_READER_READY, false picks M003_READER_READY; the two differ in both
        // message and large image.
        String message = isM010
                ? context.getString(CardReaderStatus.M010_READER_READY.getStringResID())
                : context.getString(CardReaderStatus.M003_READER_READY.getStringResID());
        return message;
    }

    public static int getEmvReaderConnectedIcon(Context context, boolean isM010){
        // Returns the large image id from getImgResID, not a small icon id.
        int icon = isM010
                ? CardReaderStatus.M010_READER_READY.getImgResID()
                : CardReaderStatus.M003_READER_READY.getImgResID();
        return icon;
    }

    public enum CardReaderStatus {

        /**
         * AUDIO_READER_READY and AUDIO_READER_CONNECTED share one image set but differ in message;
         * the disconnected and unsupported states share the disconnected set.
         */
        AUDIO_READER_READY(R.string.card_reader_swipe_when_ready,
                R.drawable.img_reader_status_connected_160,
                R.drawable.ic_reader_status_connected_48,
                R.drawable.ic_reader_status_connected_48_white),
        AUDIO_READER_CONNECTED(R.string.Payment_card_reader_ready,
                R.drawable.img_reader_status_connected_160,
                R.drawable.ic_reader_status_connected_48,
                R.drawable.ic_reader_status_connected_48_white),
        AUDIO_READER_DISCONNECTED(R.string.card_reader_connect_card_reader,
                R.drawable.img_reader_status_disconnected_160,
                R.drawable.ic_reader_status_disconnected_48,
                R.drawable.ic_reader_status_disconnected_48_white),
        AUDIO_READER_UNSUPPORTED(R.string.card_notification_swipe_not_supported,
                R.drawable.img_reader_status_disconnected_160,
                R.drawable.ic_reader_status_disconnected_48,
                R.drawable.ic_reader_status_disconnected_48_white),
        /**
         * Same message as M003_READER_READY but the generic connected image instead of the
         * swipe-insert one.
         */
        EMV_READER_READY(R.string.card_notification_m003_ready,
                R.drawable.img_reader_status_connected_160,
                R.drawable.ic_reader_status_connected_48,
                R.drawable.ic_reader_status_connected_48_white),
        M003_READER_READY(R.string.card_notification_m003_ready,
                R.drawable.img_reader_status_swipe_insert,
                R.drawable.ic_reader_status_connected_48,
                R.drawable.ic_reader_status_connected_48_white),
        M010_READER_READY(R.string.card_notification_m010_ready,
                R.drawable.img_reader_status_swipe_tap_insert,
                R.drawable.ic_reader_status_connected_48,
                R.drawable.ic_reader_status_connected_48_white),
        EMV_READER_CONNECTED(R.string.Payment_card_reader_ready,
                R.drawable.img_reader_status_connected_160,
                R.drawable.ic_reader_status_connected_48,
                R.drawable.ic_reader_status_connected_48_white),
        EMV_READER_DISCONNECTED(R.string.card_reader_connect_card_reader,
                R.drawable.img_reader_status_disconnected_160,
                R.drawable.ic_reader_status_disconnected_48,
                R.drawable.ic_reader_status_disconnected_48_white),
        /**
         * Uses R.drawable.empty for all three images, as ATTEMPTING_TO_CONNECT does, so any image
         * lookup on it returns the empty drawable.
         */
        IDLE_EMPTY_CART(R.string.Payment_card_reader_ready, R.drawable.empty, R.drawable.empty, R.drawable.empty),

        SOFTWARE_UPDATE(R.string.card_reader_software_update,
                R.drawable.img_reader_status_update_160,
                R.drawable.ic_reader_status_update_48,
                R.drawable.ic_reader_status_update_48_white),
        LOW_BATTERY(R.string.card_reader_battery_low_message,
                R.drawable.img_reader_status_recharge_160,
                R.drawable.ic_reader_status_recharge_48,
                R.drawable.ic_reader_status_recharge_48_white),
        ATTEMPTING_TO_CONNECT(R.string.Bond_connecting, R.drawable.empty, R.drawable.empty, R.drawable.empty);

        /**
         * Argument order is message, large image, small icon, alternate small icon.
         */
        CardReaderStatus(int stringResID, int imgResID, int imgResSmID, int alternateIconSmResId) {
            _stringResID = stringResID;
            _imgResID = imgResID;
            _imgSmResID = imgResSmID;
            _alternateIconSmResID = alternateIconSmResId;
        }

        /**
         * Image ids are set only by the constructor; only the string id has a setter.
         */
        private int _imgResID;
        private int _imgSmResID;
        private int _stringResID;
        private final int _alternateIconSmResID;

        public int getStringResID() {
            return _stringResID;
        }

        /**
         * Enum constants are single shared instances, so this changes the message for every later
         * user of the constant in the process, not only the caller.
         */
        public void setStringResID(int stringResID) {
            this._stringResID = stringResID;
        }

        public int getImgResID(){
            return _imgResID;
        }

        public int getImgSmResID(){
            return _imgSmResID;
        }
        public int getAlternateIconSmResID() { return _alternateIconSmResID; }
    }
}
