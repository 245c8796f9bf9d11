/*
 * Drives the practice-swipe tutorial by turning card reader events into tutorial steps in the
 * model, then turning each step change into a page-view report and a view render. A card read
 * always passes through READING, after which a timer picks SUCCESS or SWIPE_AGAIN from the last
 * read's result. The host must call registerCardReaderListener on resume and
 * removeCardReaderListener on pause, which also resume and pause the payment service.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import android.app.Activity;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.cardreader.CardDataListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HowToSwipe Presenter
 * Handles swiper-related events to update its view/model
 * 
 */
public class HowToSwipePresenter extends AbstractPresenter<HowToSwipe.View, HowToSwipeModel, HowToSwipe.Controller> implements CardDataListener, FPTIInstrumentation, CardReaderConnectionListener {

    TrackingServiceDispatcher _trackingServiceDispatcher;
    ICardReaderService _cardReaderService;
    private PaymentService _paymentService;

    /**
     * True between a successful register and the matching remove; it guards both methods, so each
     * runs once per pair however often the lifecycle calls them.
     */
    boolean _isListenerRegistered;

    /**
     * Written by the card-read callbacks and read later by ReadingToOutcomeTask to pick the
     * outcome step.
     */
    boolean _lastSwipeSucceeded;

    /**
     * Used only to post the timer's outcome back onto the UI thread.
     */
    Activity _activity;

    protected HowToSwipePresenter(HowToSwipeModel model, HowToSwipe.View view, HowToSwipe.Controller controller, ICardReaderService cardReaderService, TrackingServiceDispatcher trackingDispatcher, PaymentService paymentService, Activity context) {
        super(model, view, controller);
        _cardReaderService = cardReaderService;
        _trackingServiceDispatcher = trackingDispatcher;
        _paymentService = paymentService;

        _isListenerRegistered = false;

        _lastSwipeSucceeded = false;

        _activity = context;

    }

    public void registerCardReaderListener() {
        // Does nothing without a card reader service or when already registered; the payment
        // service is resumed before the listeners are added.
        if (_cardReaderService != null && _isListenerRegistered == false) {
            _paymentService.resumePayment();
            _cardReaderService.registerCardDataListener(this);
            _cardReaderService.registerCardReaderConnectionListener(this);
            _isListenerRegistered = true;
        }
    }

    public void removeCardReaderListener() {
        // Mirror of registration: pauses the payment service and removes both listeners only if
        // they were added.
        if (_cardReaderService != null && _isListenerRegistered == true) {
            _paymentService.pausePayment();
            _cardReaderService.removeCardDataListener(this);
            _cardReaderService.removeCardReaderConnectionListener(this);
            _isListenerRegistered = false;
        }
    }

    /**
     * Initializes the Activity's 'components'. Some examples are view wrappers (e.g. {@link com.paypal.android.base.commons.patterns.mvc.view.BindingView}) and event listeners.
     */
    @Override
    public void initComponents() {
    }

    /**
     * Once the view has been initialized, the presenter's lifecycle begins. This gives callbacks to the presenter to run logic on model/view changes
     */
    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        
        // Setting the first step here, after the view exists, lets modelChanged render it straight
        // away.
        checkIfReaderIsConnected();
    }
    
    /**
     * An active audio reader goes straight to SWIPE_CARD, one that is available but not active
     * needs ACTIVATE_CARD_READER, and with neither the user is asked to insert a reader.
     */
    public void checkIfReaderIsConnected() {
        
        // check if reader is connected
        if (_cardReaderService.isAudioReaderActive())
        {
            _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.SWIPE_CARD);
        }
        else if (_cardReaderService.isAudioReaderAvailable())
        {
            _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.ACTIVATE_CARD_READER);
        }
        else
        {
            _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.INSERT_CARD_READER);
        }
    }

    /**
     * Event that gets fired when the model changes
     *
     * @param event - The model change event that fired
     */
    @Override
    public void modelChanged(ModelChangeEvent event) {

        // Only tutorialStep changes are handled; the key is compared by identity with the property
        // object.
        if (event.propertyKey == _model.tutorialStep) {
            HowToSwipe.Presenter.TutorialStep currentStep = _model.tutorialStep.value();

            if (currentStep.equals(HowToSwipe.Presenter.TutorialStep.INSERT_CARD_READER)) {
                reportPageView(Pages.SupportHelpHowToSwipeInsert);
                _view.renderInsertCardReader();
            } else if (currentStep.equals(HowToSwipe.Presenter.TutorialStep.SWIPE_CARD)) {
                reportPageView(Pages.SupportHelpHowToSwipeSwipeCard);
                _view.renderSwipeCard();
            } else if (currentStep.equals(HowToSwipe.Presenter.TutorialStep.READING)) {

                reportPageView(Pages.SupportHelpHowToSwipeSwipeReading);
                _view.renderReading();

                // READING is transient: 500 ms later the task moves to SUCCESS or SWIPE_AGAIN,
                // based on _lastSwipeSucceeded. A new Timer is made for each READING step and
                // cancelled once its task has run.
                final Timer timer = new Timer();

                // The task is an anonymous subclass so it can cancel the Timer that owns it, which
                // ends that Timer's background thread.
                timer.schedule(new ReadingToOutcomeTask() {
                    @Override
                    public void run() {
                        // super.run only posts the outcome to the UI thread, so the Timer may be
                        // cancelled before the step actually changes.
                        super.run();
                        timer.cancel();
                    }
                }, 500);

            } else if (currentStep.equals(HowToSwipe.Presenter.TutorialStep.SUCCESS)) {
                reportPageView(Pages.SupportHelpHowToSwipeSwipeSuccess);
                _view.renderSuccess();
            } else if (currentStep.equals(HowToSwipe.Presenter.TutorialStep.SWIPE_AGAIN)) {
                reportPageView(Pages.SupportHelpHowToSwipeSwipeTryAgain);
                _view.renderSwipeAgain();
            } else if (currentStep.equals(HowToSwipe.Presenter.TutorialStep.ACTIVATE_CARD_READER)) {
                reportPageView(Pages.SupportHelpHowToSwipeMultipleReaders);
                _view.renderActivateAudioReader();
            }

        }

    }

    /**
     * Intercepts and handles view events that are not handled directly by the view
     *
     * @param event - The event to process
     */
    @Override
    public void processViewEvent(ViewEvent event) {

    }

    @Override
    public void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType, CardReaderListener.ReaderConnectionTypes connectionType) {
        // A newly connected magnetic reader still has to be activated, so the tutorial asks for
        // activation; other reader types leave the step unchanged.
        if (readerType.equals(CardReaderListener.ReaderTypes.MagneticCardReader)) {
            _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.ACTIVATE_CARD_READER);
        }
    }

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
        // Losing the magnetic reader sends the tutorial back to the insert step; other
        // disconnections are ignored.
        if (readerType.equals(CardReaderListener.ReaderTypes.MagneticCardReader)) {
            _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.INSERT_CARD_READER);
        }
    }

    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean isOptional) {
        // no-op
    }

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {
        // no-op
    }

    @Override
    public void onPaymentCardReadSuccess(SecureCreditCard card) {
        // Card data is reset before the step changes; the card is not otherwise used by the
        // tutorial.
        _paymentService.resetCardData();
        _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.READING);
        _lastSwipeSucceeded = true;

    }

    @Override
    public void onPaymentCardReadFailed() {
        // A failed read also passes through READING, so both outcomes show the same reading
        // animation first.
        _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.READING);
        _lastSwipeSucceeded = false;

    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readerTypes) {
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes newActiveReader) {
        // A newly active magnetic reader moves the tutorial to the swipe step; for any other
        // active reader the step falls back to activation if an audio reader is still available,
        // else to insertion.
        if (newActiveReader.equals(CardReaderListener.ReaderTypes.MagneticCardReader)) {
            _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.SWIPE_CARD);
            _cardReaderService.waitForAuthorization();
        } else {
            if (_cardReaderService.isAudioReaderAvailable()) {
                _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.ACTIVATE_CARD_READER);
            } else {
                _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.INSERT_CARD_READER);
            }
        }
    }

    /**
     * The three report methods forward unchanged to the tracking dispatcher.
     */
    @Override
    public void reportLinkClick(Links link) {
        _trackingServiceDispatcher.logLink(link);
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingServiceDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error) {
        _trackingServiceDispatcher.logErrorPageView(error);
    }
    
    public void activateAudioReader() {
        // With no audio reader available the call does nothing, and no step is set here in either
        // case.
        if (_cardReaderService.isAudioReaderAvailable()) {
            _cardReaderService.setActiveReader(CardReaderListener.ReaderTypes.MagneticCardReader);
        }
    }

    // Moves the tutorial from READING to the outcome of the last swipe on the UI thread
    class ReadingToOutcomeTask extends TimerTask {

        private ReadingToOutcomeTask() {
        }

        @Override
        public void run() {
            // A TimerTask runs on the Timer's background thread, so the model change, and the view
            // render it triggers, is posted to the UI thread.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when this runs, not when the timer was scheduled: a failed
                    // read followed within 500 ms by a successful one starts two timers that both
                    // find true and both set SUCCESS.
                    if (_lastSwipeSucceeded)
                        _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.SUCCESS);
                    else
                        _model.tutorialStep.set(HowToSwipe.Presenter.TutorialStep.SWIPE_AGAIN);
                }
            });
        }
    }

}
