/*
 * Shows card reader feedback to the merchant. It uses custom toasts for reader connected,
 * disconnected and swipe-failed events, alert dialogs for low volume and for the reinitialize
 * limit, and a non-cancelable dialog for choosing between an EMV and an audio reader. Every toast
 * follows one pattern: inflate a toast layout, fill in its image or text, center it vertically and
 * show it. Dialog buttons report back through the presenter given to setPresenter, so that
 * presenter must be set before any reader-choice button is clicked. The reader-choice dialog is
 * kept in a field so dismissMulticardDialog can tell whether it is still on screen.
 */
package com.paypal.here.activities.cardreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;

/**
 * This class is responsible for displaying Card Reader detected/disconnected event toasts, and dialogs.
 */

public class CardReaderDetectionView {

    private static final String LOG_TAG = CardReaderDetectionView.class.getName();

    /**
     * Events that the reader-choice dialog sends to the presenter; implementing EventType lets
     * them pass through processViewEvent.
     */
    enum  CardReaderDetectionActions implements EventType {
        EMV_READER_SELECTED, AUDIO_READER_SELECTED;
    }

    /**
     * Receives dialog button events; it stays null until setPresenter is called, and while it is
     * null the low-volume OK button does nothing.
     */
    CardReaderDetectionPresenter _presenter;
    /**
     * Dialog returned by the last reader-choice builder, or null once dismissMulticardDialog has
     * cleared it.
     */
    Dialog _multiCardReaderDialog;

    /**
     * Shows a toast informing the merchant that a Card Reader has been detected.
     * @param parent used to inflate the toast layout.
     */
    public void showAudioCardReaderConnected(Context parent) {
        // With a null context there is nothing to inflate with, so the toast is silently skipped.
        if (parent != null) {

            this.showConnectedToast(parent, R.drawable.connected_dongle, R.string.CardReaderDetected,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shared connected-toast builder for both reader kinds: the caller picks the image, the title
     * string resource and the length, and this method fills them into toast_device_connected.
     */
    private void showConnectedToast(Context parent, int imageResourceID, int text, int duration) {
        Toast deviceConnectedToast = new Toast(parent);

        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent view because the toast itself hosts the layout through setView.
        View layout = inflater.inflate(R.layout.toast_device_connected, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.card_reader_connected_image);
        TextView textview = (TextView) layout.findViewById(R.id.card_reader_connected_text);

        imageView.setImageResource(imageResourceID);
        textview.setText(parent.getString(text));

        deviceConnectedToast.setDuration(duration);
        deviceConnectedToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        deviceConnectedToast.setView(layout);
        deviceConnectedToast.show();
    }

    public void showBluetoothCardReaderConnected(Context parent, int batteryLevel) {
        if (parent != null) {
            int connectedTitle = R.string.CardReaderDetected;
            int duration = Toast.LENGTH_SHORT;

            // Battery level cut-offs for the critical and low warnings
            if (batteryLevel <= 15) {
                // Reached for any level of 15 or below, negatives included; for example, 10 gives
                // the critical title and a long toast.
                connectedTitle = R.string.card_reader_detected_critical;
                duration = Toast.LENGTH_LONG;
            } else if (batteryLevel <= 30) {
                // Covers 16 through 30; for example, 20 gives the low title and a long toast,
                // while 31 or more keeps the plain detected title and a short toast.
                connectedTitle = R.string.card_reader_detected_low;
                duration = Toast.LENGTH_LONG;
            }

            showConnectedToast(parent, R.drawable.connected_emv, connectedTitle, duration);
        }
    }

    /**
     * Shows a toast informing the disconnection of the audio Card Reader.
     * @param parent used to inflate the toast layout.
     */
    public void showAudioCardReaderDisconnected(Context parent) {
        showCardReaderDisconnected(parent, R.drawable.disconnected_dongle);
    }

    public void showBluetoothCardReaderDisconnected(Context parent) {
        showCardReaderDisconnected(parent, R.drawable.disconnected_emv);
    }

    /**
     * Unlike the connected toast, only the image changes between reader kinds; the text comes from
     * the toast_device_disconnected layout itself.
     */
    public void showCardReaderDisconnected(Context parent, int imageResource) {
        if (parent != null) {
            Toast disconnectedToast = new Toast(parent);

            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_device_disconnected, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.disconnected_image);
            imageView.setImageResource(imageResource);

            disconnectedToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            disconnectedToast.setDuration(Toast.LENGTH_SHORT);
            disconnectedToast.setView(layout);
            disconnectedToast.show();
        }
    }

    /**
     * Shows toast_swipe_error as inflated, with no image or text filled in; a null context skips
     * it.
     */
    public void showReaderSwipeFailed(Context parent) {
        if (parent != null) {
            Toast disconnectedToast = new Toast(parent);

            LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_swipe_error, null);

            disconnectedToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            disconnectedToast.setDuration(Toast.LENGTH_SHORT);
            disconnectedToast.setView(layout);
            disconnectedToast.show();
        }
    }

    /**
     * Shows a dialog informing the user that the volume has to be increased to read a payment card.
     * @param parent the activity the dialog is shown on.
     */
    public void showLowVolumePrompt(Activity parent) {
        // The dialog is cancelable, and only the OK button tells the presenter through
        // onLowVolumePromptAcknowledged; closing the dialog any other way sends nothing.
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(parent);
        builder.setTitle(parent.getString(R.string.ack_max_volume_warning_title));
        builder.setMessage(parent.getString(R.string.ack_max_volume_warning));
        builder.setCancelable(true);
        builder.setPositiveButton(parent.getString(R.string.OK), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_presenter != null) {
                    _presenter.onLowVolumePromptAcknowledged();
                }
            }
        });
        builder.show();
    }

    /**
     * Informational only: OK just closes the dialog through PPHDialog, and the presenter is not
     * told.
     */
    public void showMaxReinitializeHit(Activity parent) {
        PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(parent);
        builder.setTitle(parent.getString(R.string.card_notification_card_reader_not_active));
        builder.setMessage(parent.getString(R.string.unable_to_increase_volume));
        builder.setCancelable(true);
        builder.setPositiveButton(parent.getString(R.string.OK), new OnClickListener() {
           @Override
           public void onClick(View view) {
               PPHDialog.dismiss();
           }
        });
        builder.show();
    }

    public void setPresenter(CardReaderDetectionPresenter presenter) {
        _presenter = presenter;
    }

    public void dismissReinitializingSwiper() {
        PPHDialog.dismiss();
    }

    public void showMultipleCardReaderTypesConnected(Context parent) {
        PPHDialog.dismiss();

        PPHDialog.MultipleOptionsWithImagesBuilder builder = new PPHDialog.MultipleOptionsWithImagesBuilder(parent);
        builder.setMessage(R.string.multiple_card_reader_types_connected_message);
        // Non-cancelable, so the dialog ends only when one of the two image buttons is pressed:
        // left for EMV, right for audio.
        builder.setCancelable(false);
        builder.addLeftOptionButton(R.drawable.choose_device_black_emv,
                new ReaderDialogActionListener(CardReaderDetectionActions.EMV_READER_SELECTED));
        builder.addRightOptionButton(R.drawable.choose_device_dongle,
                new ReaderDialogActionListener(CardReaderDetectionActions.AUDIO_READER_SELECTED));
        _multiCardReaderDialog = builder.show();
    }

    /**
     * Acts only while the stored dialog is showing; the field is then cleared, so a second call
     * does nothing.
     */
    public void dismissMulticardDialog() {
        if(_multiCardReaderDialog != null && _multiCardReaderDialog.isShowing()) {
            PPHDialog.dismiss();
            _multiCardReaderDialog = null;
        }
    }

    /**
     * Binds one reader-choice action to a button. A click forwards the action to the presenter,
     * which must already be set, and then dismisses through PPHDialog, so the presenter sees the
     * choice before the dialog closes.
     */
    class ReaderDialogActionListener implements OnClickListener {
        private CardReaderDetectionActions _action;

        private ReaderDialogActionListener(CardReaderDetectionActions action) {
            _action = action;
        }

        @Override
        public void onClick(View v) {
            _presenter.processViewEvent(_action);
            PPHDialog.dismiss();
        }
    }
}
