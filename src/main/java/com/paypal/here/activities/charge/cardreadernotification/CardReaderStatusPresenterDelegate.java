/*
 * Acts as the screen's single presenter while holding an EMV presenter and an audio presenter
 * built by the factory. It forwards lifecycle, view, model, message and click calls to whichever
 * of the two is active. The active presenter is chosen from the card reader service at
 * construction and again on each resume, with a merchant-based default at construction when no
 * choice comes back. While the screen is resumed, a connection listener switches the active
 * presenter when the service reports a new active reader.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mediator.MediatorEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.util.CardReaderDelegateHelper;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;

public class CardReaderStatusPresenterDelegate  extends AbstractPresenter <CardReaderStatus.View, CardReaderStatusModel, CardReaderStatus.Controller> implements CardReaderStatus.Presenter {

    private CardReaderStatus.Presenter _emvPresenter;
    private CardReaderStatus.Presenter _audioPresenter;
    /**
     * Forwarding methods call through this without a null check, so the constructor fills it
     * before any lifecycle call.
     */
    private CardReaderStatus.Presenter _activePresenter;
    private ICardReaderService _cardReaderService;
    private CardReaderConnectionListener _cardReaderListener;

    public CardReaderStatusPresenterDelegate(IMerchant merch, CardReaderStatusModel model,
                                         CardReaderStatus.View view,
                                         CardReaderStatus.Controller controller, ICardReaderService emvCardReaderService, SwiperCompatibilityService compatibilityService) {
        super(model, view, controller);
        _emvPresenter = CardReaderStatusPresenterFactory.createEmvPresenter(model, view, controller,
                emvCardReaderService);
        _audioPresenter = CardReaderStatusPresenterFactory.createAudioPresenter(model, view, controller,
                emvCardReaderService, compatibilityService);
        _cardReaderListener = new ChargeCardReaderListener();
        _cardReaderService = emvCardReaderService;
        _activePresenter = CardReaderDelegateHelper.checkForNewActivePresenter(_cardReaderService, _audioPresenter, _emvPresenter, null);

        // Must initialize since onPause may get called before onResume
        if(_activePresenter == null)
        {
            _activePresenter = CardReaderDelegateHelper.getDefaultActivePresenter(merch, _audioPresenter, _emvPresenter);
        }
    }

    /**
     * Runs the base view setup first, then lets the active presenter set up its view state.
     */
    public void onViewInitialized()
    {
        super.onViewInitialized();
        _activePresenter.onViewInitialized();

    }

    /**
     * If the helper returns null, the active presenter stays as it was.
     */
    public void switchToReader(CardReaderListener.ReaderTypes type)
    {
        CardReaderStatus.Presenter newActivePresenter = CardReaderDelegateHelper.switchToReader(type, _audioPresenter,
                _emvPresenter, _activePresenter);
        if(newActivePresenter!=null)_activePresenter= newActivePresenter;
    }

    class ChargeCardReaderListener extends CardReaderConnectionListenerAdapter
    {

        @Override
        public void onActiveReaderChanged(CardReaderListener.ReaderTypes type)
        {
            switchToReader(type);
        }
    }

    /**
     * Both presenters are initialized, not just the active one, so either can take over after a
     * reader switch.
     */
    @Override
    public void initComponents() {
        _emvPresenter.initComponents();
        _audioPresenter.initComponents();
    }

    public void onDestroy()
    {
      _activePresenter.onDestroy();
    }

    public void onStart()
    {
       _activePresenter.onStart();
    }

    public void onPause()
    {
        // Removing the listener here mirrors its registration in onResume, so reader switches are
        // handled only while the screen is resumed.
        _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
        _activePresenter.onPause();
    }

    public void onResume()
    {
        // The listener is registered, the active presenter is rechecked, and then only the chosen
        // presenter is resumed. Only that presenter registers its own reader listeners, as the
        // audio presenter does in its onResume.
        _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);
        _activePresenter= CardReaderDelegateHelper.checkForNewActivePresenter(_cardReaderService, _audioPresenter, _emvPresenter, _activePresenter);
        _activePresenter.onResume();
    }

    public void onStop()
    {
       _activePresenter.onStop();
    }

    @Override
    public void onBackKeyPressed()
    {
        _activePresenter.onBackKeyPressed();
    }

    @Override
    public void processMessage(MediatorEvent ev) {
        _activePresenter.processMessage(ev);
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        _activePresenter.modelChanged(event);
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        _activePresenter.processViewEvent(event);
    }

    @Override
    public void handleStatusActionClick(CardReaderStatus.View.CardReaderStatusActions action) {
        _activePresenter.handleStatusActionClick(action);
    }

    @Override
    public void onCancelPressed() {
        _activePresenter.onCancelPressed();
    }


}
