/*
 * Decides what the connection help screen shows and when to leave it. initComponents stores
 * country-based emv names in the model. On view setup the presenter hides each reader option the
 * merchant's features don't allow and sets the hint text. On each resume it sends the user to the
 * card reader summary if a chip-and-pin merchant already has a paired Bluetooth reader and no
 * magnetic reader is connected. Otherwise it listens for a reader connection until pause, and
 * clicks on reader options go straight to the matching controller navigation.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.cardreader.CardReaderNameGenerator;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;
import com.paypal.merchant.sdk.CardReaderManager;

public class ReaderHowToConnectPresenter extends AbstractPresenter<ReaderHowToConnect.View,
                                                                   ReaderHowToConnectModel,
                                                                   ReaderHowToConnect.Controller> implements ReaderHowToConnect.Presenter{

    IMerchant _merchant;
    ResourceService _resourceService;
    String _countryCode;
    private final ICardReaderService _cardReaderService;
    private CardReaderListener _cardReaderListener;

    protected ReaderHowToConnectPresenter(final ReaderHowToConnectModel model, final ReaderHowToConnect.View view,
                            final ReaderHowToConnect.Controller controller,
                            final IMerchant merchant, final ApplicationServices applicationServices,
                            final ICardReaderService cardReaderService) {
        super(model, view, controller);
        _merchant = merchant;
        _resourceService = applicationServices.resourceService;
        // The country is read once, here, so the reader names reflect the merchant's country at
        // construction.
        _countryCode = _merchant.getCountry().getCode();
        _cardReaderService = cardReaderService;
    }

    @Override
    public void initComponents() {
        // The listener is created once and reused: onResume registers this instance and onPause
        // removes the same one.
        _cardReaderListener = new CardReaderListener();
        _model.whiteEmvReaderName.set(CardReaderNameGenerator.getWhiteEMVReaderName(_countryCode));
        _model.blackEmvReaderName.set(CardReaderNameGenerator.getBlackEMVReaderName(_countryCode));
    }

    /**
     * Returns true only when summary navigation was requested. For example, a chip-and-pin
     * merchant with one paired Bluetooth reader and a connected MagneticCardReader gets false, so
     * the screen stays and waits for a connection.
     */
    private boolean gotoSummaryIfDevicePaired() {
        boolean bRet = false;

        AvailableFeatures features = _merchant.getAvailableFeatures();
        if (features.supportsChipAndPin()) {
            if (!_cardReaderService.getPPHPairedBluetoothReaders().isEmpty()) {
                if (!isConnectedReaderAudio()) {
                    _controller.goToCardReaderSummary(true);
                    bRet = true;
                }
            }
        }

        return bRet;
    }

    /**
     * Checks the connected readers in turn and returns true at the first one of magnetic type; an
     * empty list gives false.
     */
    private boolean isConnectedReaderAudio(){
        for (CardReaderManager.CardReader connectedCardReader : _cardReaderService.getConnectedCardReaders()) {
            if (connectedCardReader.getReaderType() == ReaderTypes.MagneticCardReader){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only when the screen stays, that is, when no summary
        // navigation was requested.
        if (!gotoSummaryIfDevicePaired()) {
            _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
    }

    @Override
    public void onViewInitialized() {
        displayReaderImages();
        _view.updateHintText(_merchant.getAvailableFeatures().supportsChipAndPin());
    }

    /**
     * Each of the three options is hidden on its own, so any combination can stay visible,
     * including none.
     */
    private void displayReaderImages() {
        AvailableFeatures availableFeatures = _merchant.getAvailableFeatures();
        if (!availableFeatures.canUseM003Reader()) {
            _view.hideWhiteEMVReader();
        }

        if (!availableFeatures.canUseM010Reader()) {
            _view.hideBlackEMVReader();
        }

        if (!availableFeatures.canUseAudioReader()) {
            _view.hideAudioReader();
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void blackEmvReaderClicked() {
        _controller.goToBlackEmvHowToConnect();
    }

    @Override
    public void whiteEmvReaderClicked() {
        _controller.goToWhiteEmvHowToConnect();
    }

    @Override
    public void audioReaderClicked() {
        _controller.goToAudioHowToConnect();
    }

    /**
     * Any payment reader connection leaves this screen for the summary. The flag is true only for
     * ChipAndPinReader, so other reader types open the audio summary.
     */
    class CardReaderListener extends CardReaderConnectionListenerAdapter {
        private CardReaderListener() {
        }

        @Override
        public void onPaymentReaderConnected(ReaderTypes readerType, ReaderConnectionTypes readerConnectionType) {
            _controller.goToCardReaderSummary(readerType == ReaderTypes.ChipAndPinReader);
        }
    }

}
