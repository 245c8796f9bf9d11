/*
 * Drives the summary screen for an audio card reader: connection status, an activate button, and
 * the current media volume as a percentage. onResume checks that an audio reader is available and
 * either navigates away or registers a connection listener and a settings observer, which onPause
 * removes again. Each status refresh recomputes the volume, picks a connected or available label,
 * and asks the reader service for its info. The reply writes the serial number and swiperType into
 * the model, and the swiperType change drives modelChanged to choose the reader-specific display.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;

public class AudioCardReaderSummaryPresenter extends CardReaderSummaryPresenter implements
        CardReaderSummary.AudioPresenter {

    private SwiperCompatibilityService _compatibilityService;
    /**
     * Multiplier that turns the volume ratio into a percentage.
     */
    private static final int PERCENT = 100;
    private VolumeListener _volumeListener;
    private AudioManager _audioManager;

    public AudioCardReaderSummaryPresenter(CardReaderSummaryModel model,
            CardReaderSummary.View view, CardReaderSummary.Controller controller,
            ICardReaderService cardReaderService, IMerchantService merchantService,
            TrackingServiceDispatcher trackingService,
            SwiperCompatibilityService compatibilityService, AudioManager audioManager) {
        super(model, view, controller, cardReaderService, merchantService, trackingService);
        _compatibilityService = compatibilityService;
        _audioManager = audioManager;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        _controller.enableVolumeControl();
        // The Handler is created on the calling thread, so observer callbacks arrive on that
        // thread's looper; the listener must exist before onResume registers it.
        _volumeListener = new VolumeListener(new Handler());
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Reacts only to swiperType changes. Order matters: with no reader it goes to
        // how-to-connect; a non-Roam reader is shown as Syvivia; a Roam reader is shown with or
        // without KSN depending on whether a serial is known.
        if (event.propertyKey == _model.swiperType) {
            if (_cardReaderService.getConnectedCardReaders().isEmpty()) {
                _controller.goToHowToConnect();
            } else if (!_cardReaderService.isRoamPluggedIn()) {

                _view.displaySyviviaConnected();
            } else if (StringUtils.isNotEmpty(_model.serialNumber.value())) {
                _view.displayRoamWithKsnConnected();
            } else {
                _view.displayRoamWithoutKsnConnected();
            }
        }
    }

    @Override
    public void onViewInitialized() {
        _view.setupForAudio();
        updateVolume();
    }

    @Override
    public void onResume() {
        // Without an audio reader the screen leaves at once: tablets go to how-to-connect, phones
        // go back to the reader list.
        if (!_cardReaderService.isAudioReaderAvailable()) {
            if (MyApp.isTablet()) {
                _controller.goToHowToConnect();
            } else {
                _controller.goToCardReaderList();
            }
        } else {
            _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);

            // With notifyForDescendants set to true this observes every system setting, not only
            // volume, and any change refreshes the volume shown.
            MyApp.getAppContext().getContentResolver()
                    .registerContentObserver(Settings.System.CONTENT_URI, true, _volumeListener);
            updateDeviceStatus();
        }
    }

    @Override
    public void onPause() {
        // Undoes the two registrations made in onResume.
        _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
        MyApp.getAppContext().getContentResolver().unregisterContentObserver(_volumeListener);
    }

    @Override
    boolean isEMVSummary() {
        return false;
    }

    public void onActivateCardReaderTapped() {

        // Switches the active reader only when one is available; the screen is not refreshed here.
        if (_cardReaderService.isAudioReaderAvailable()) {
            _cardReaderService.setActiveReader(
                    com.paypal.merchant.sdk.CardReaderListener.ReaderTypes.MagneticCardReader);
        }

    }

    @Override
    protected void onAudioReaderConnected() {
        updateDeviceStatus();
    }

    @Override
    protected void onAudioReaderBecomingActive() {
        updateDeviceStatus();
    }

    @Override
    protected void onBluetoothReaderBecomingActive() {
        updateDeviceStatus();
    }

    /**
     * Navigates the same way as an unavailable reader does in onResume.
     */
    @Override
    protected void oAudioReaderDisconnected() {
        if (MyApp.isTablet()) {
            _controller.goToHowToConnect();
        } else {
            _controller.goToCardReaderList();
        }
    }

    /**
     * Reads the music stream. Example: a volume of 7 out of a maximum of 15 gives 0.4667, times
     * 100 is 46.67, rounded to 47.
     */
    private void updateVolume() {
        int percentVolume = (int) Math.round(((double) _audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                / (double) _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * PERCENT);
        _model.volume.set(percentVolume);

        _view.updateVolume();
    }

    private void updateDeviceStatus() {
        updateVolume();
        int statusResId;
        // The view shows the connected label when the audio reader is the active one and the
        // available label otherwise, with the activate button hidden or shown to match.
        if (_cardReaderService.isAudioReaderActive()) {
            statusResId = R.string.connected;
            _view.hideActivateButton();

        } else {
            statusResId = R.string.available;
            _view.showActivateButton();
        }
        _view.displayUndeterminedAudioReaderConnected(statusResId);

        // request the reader's serial number and name; on error, request them once more
        DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> listener =
                new CardReaderInfoListener() {
                    @Override
                    public void onError(PPError<CardReaderInfo.Status> error) {
                        // The base handling runs first, so a non-SWIPER_IN error navigates to
                        // how-to-connect and the request is still repeated. The repeat uses a
                        // plain listener, so there is no third attempt.
                        super.onError(error);
                        _cardReaderService.getCardReaderInfo(new CardReaderInfoListener());
                    }
                };

        _cardReaderService.getCardReaderInfo(listener);
    }

    /**
     * Writes reader info into the model; the private constructor limits creation to this
     * presenter.
     */
    class CardReaderInfoListener implements
            DefaultResponseHandler<CardReaderInfo, PPError<CardReaderInfo.Status>> {

        private CardReaderInfoListener() {
        }

        public void onSuccess(CardReaderInfo info) {
            _model.serialNumber.set(info.getSerial());
            // Setting swiperType is what modelChanged watches, so this triggers the choice of
            // display.
            _model.swiperType.set(CardReaderNameGenerator.getAudioReaderName(info));
        }

        @Override
        public void onError(PPError<CardReaderInfo.Status> error) {
            // SWIPER_IN clears the serial and type to empty strings, which also reaches
            // modelChanged through swiperType; any other error code leaves this screen for
            // how-to-connect.
            if (error.getErrorCode().equals(CardReaderInfo.Status.SWIPER_IN)) {
                _model.serialNumber.set("");
                _model.swiperType.set("");
            } else {
                _controller.goToHowToConnect();
            }
        }
    }

    /**
     * Both onChange overloads refresh the volume, so either callback form the platform uses is
     * handled.
     */
    class VolumeListener extends ContentObserver {

        public VolumeListener(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateVolume();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateVolume();
        }
    }
}
