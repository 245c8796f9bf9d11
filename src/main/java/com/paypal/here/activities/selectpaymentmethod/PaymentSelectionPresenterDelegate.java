/*
 * Owns an EMV presenter and an audio-reader presenter built on the same model, view and
 * controller. It forwards every presenter call to whichever of the two is active. The active one
 * is chosen at construction from the card reader service, falling back to a default for the
 * merchant. It is chosen again on each resume and switched whenever the reader-change listener
 * reports a new reader. The listener is registered in onResume and removed in onPause, so switches
 * are only heard while the screen is in the foreground. initComponents reaches both presenters;
 * every other call reaches only the active one.
 */
package com.paypal.here.activities.selectpaymentmethod;

import android.app.Activity;

import com.paypal.android.base.commons.patterns.mediator.MediatorEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.util.CardReaderDelegateHelper;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;

/* Note: This presenter delegates to either the Audio or the Emv presenter, depending on the active card reader,
 * and switches the active presenter when the active card reader changes.*/
public class PaymentSelectionPresenterDelegate extends AbstractPresenter<PaymentSelection.View, PaymentSelectionModel, PaymentSelection.Controller>
                                               implements PaymentSelection.Presenter {

    private final CardReaderConnectionListener _cardReaderListener;
    private final PaymentSelection.Presenter _emvPresenter;
    private final PaymentSelection.Presenter _audioPresenter;
    private final ICardReaderService _cardReaderService;
    /**
     * Never null after construction; the checks in the constructor and switchToReader keep it set.
     */
    private PaymentSelection.Presenter _activePresenter;

    public PaymentSelectionPresenterDelegate(Activity activity, IMerchant activeMerchant, PaymentSelectionModel model,
                                             PaymentSelection.View view, PaymentSelection.Controller controller, DomainServices domainServices,
                                             ApplicationServices applicationServices) {
        super(model, view, controller);
        // Fails fast, because the base presenter reads the active invoice on nearly every path.
        if (domainServices.paymentService.getActiveInvoice() == null) {
            throw new IllegalStateException("Impossible invoice state");
        }
        _emvPresenter =
                PaymentSelectionPresenterFactory.createEmvPresenter(activity, model, view, controller, domainServices,
                                                                    applicationServices);
        _audioPresenter =
                PaymentSelectionPresenterFactory.createAudioPresenter(activity, model, view, controller, domainServices,
                                                                      applicationServices);

        _cardReaderListener = new ChargeCardReaderListener();

        _cardReaderService = domainServices.cardReaderService;
        // Passing null as the previous presenter lets the helper report no choice, in which case
        // the merchant-based default is used.
        _activePresenter = CardReaderDelegateHelper.checkForNewActivePresenter(_cardReaderService, _audioPresenter,
                _emvPresenter, null);
        if (_activePresenter == null) {
            _activePresenter = CardReaderDelegateHelper.getDefaultActivePresenter(activeMerchant, _audioPresenter,
                    _emvPresenter);
        }
    }

    @Override
    public void onViewInitialized() {
        // The delegate's own base setup runs before the active presenter's.
        super.onViewInitialized();
        _activePresenter.onViewInitialized();
    }

    public void switchToReader(CardReaderListener.ReaderTypes type) {
        // A null result keeps the current presenter.
        PaymentSelection.Presenter newPresenter = CardReaderDelegateHelper.switchToReader(type, _audioPresenter,
                _emvPresenter, _activePresenter);
        if (newPresenter != null) {
            _activePresenter = newPresenter;
        }
    }

    @Override
    public void initComponents() {
        // Both presenters are initialized so the shared model is filled whichever one is active,
        // now or after a switch.
        _emvPresenter.initComponents();
        _audioPresenter.initComponents();
    }

    @Override
    public void onDestroy() {
        _activePresenter.onDestroy();
    }

    @Override
    public void onStart() {
        _activePresenter.onStart();
    }

    @Override
    public void onPause() {
        // Listening stops first, so no reader switch can arrive while the active presenter pauses.
        _cardReaderService.removeCardReaderConnectionListener(_cardReaderListener);
        _activePresenter.onPause();
    }

    @Override
    public void onResume() {
        _cardReaderService.registerCardReaderConnectionListener(_cardReaderListener);
        // Reader changes made while paused were not heard, so the active presenter is chosen again
        // before it resumes.
        _activePresenter = CardReaderDelegateHelper.checkForNewActivePresenter(_cardReaderService, _audioPresenter,
                _emvPresenter, _activePresenter);
        _activePresenter.onResume();
    }

    @Override
    public void onStop() {
        _activePresenter.onStop();
    }

    @Override
    public void onBackKeyPressed() {
        _activePresenter.onBackKeyPressed();
    }

    @Override
    public void processMessage(MediatorEvent message) {
        _activePresenter.processMessage(message);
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
    public void onCardReaderHelpPressed() {
        _activePresenter.onCardReaderHelpPressed();
    }

    @Override
    public void onCancelPressed() {
        _activePresenter.onCancelPressed();
    }

    /**
     * An inner (non-static) class, so a reader-change callback can switch the enclosing delegate's
     * active presenter.
     */
    public class ChargeCardReaderListener extends CardReaderConnectionListenerAdapter {

        protected ChargeCardReaderListener() {

        }

        @Override
        public void onActiveReaderChanged(CardReaderListener.ReaderTypes type) {
            PaymentSelectionPresenterDelegate.this.switchToReader(type);
        }

    }
}
