/*
 * Shows the audio reader's state on the card reader status screen and keeps it current while the
 * screen is visible. onResume registers one inner listener for connection and battery events on
 * the shared card reader service and draws the state once. onPause removes both registrations, so
 * updates arrive only between those two calls. Connect and disconnect callbacks rerun
 * updateDeviceStatus, which reads the last known audio status and the number of connected readers
 * and picks one of three view layouts.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.here.commons.CardReaderSoftwareUpdateStatus;
import com.paypal.here.services.cardreader.CardReaderListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.PPError;

public class AudioCardReaderStatusPresenter extends CardReaderStatusPresenter
{

    /**
     * One listener instance serves both registrations, so the same object must be passed to the
     * register and remove calls.
     */
    private AudioCardStatusListener _cardReaderListener;
    private SwiperCompatibilityService _compatibilityService;

    public AudioCardReaderStatusPresenter(IBindingModel model, CardReaderStatus.View view,
            CardReaderStatus.Controller controller,
            ICardReaderService emvCardReaderService,
            SwiperCompatibilityService compatibilityService)
    {
        super(model, view, controller, emvCardReaderService);
        _compatibilityService = compatibilityService;
        _cardReaderListener = new AudioCardStatusListener();
    }

    @Override
    public void onResume()
    {
        _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);
        _cardReaderService.registerCardReaderBatteryListener(_cardReaderListener);
        updateDeviceStatus();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
        _cardReaderService.removeCardReaderBatteryListener(_cardReaderListener);
    }

    /**
     * Not connected on an unsupported phone model gives setupForNotSupported. Not connected
     * otherwise gives setupForAudioNotConnected. Any other status, null included because equals is
     * called on the constant, gives setupForAudioConnected. multi is true when more than one
     * reader is connected, so a connected audio status with two readers yields
     * setupForAudioConnected(true).
     */
    void updateDeviceStatus()
    {
        boolean multi = false;
        CardReaderSoftwareUpdateStatus status = _cardReaderService.getLastKnownAudioConnectionStatus();
        if (CardReaderSoftwareUpdateStatus.NOT_CONNECTED.equals(status) && !_compatibilityService
                .isModelSupported())
        {
            if (_cardReaderService.getConnectedCardReaders().size() > 1)
            {
                multi = true;
            }
            _view.setupForNotSupported(multi);
        }
        else if (CardReaderSoftwareUpdateStatus.NOT_CONNECTED.equals(status))
        {
            _view.setupForAudioNotConnected();
        }
        else
        {
            if (_cardReaderService.getConnectedCardReaders().size() > 1)
            {
                multi = true;
            }
            _view.setupForAudioConnected(multi);
        }
    }

    class AudioCardStatusListener extends CardReaderListenerAdapter
    {

        /**
         * Battery events leave the screen unchanged.
         */
        @Override
        public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event)
        {
        }

        @Override
        public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType,
                CardReaderListener.ReaderConnectionTypes connectionType)
        {
            updateDeviceStatus();
        }

        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType)
        {
            updateDeviceStatus();
        }
    }

}
