/*
 * Adapts the reader manager's card and battery callbacks to the finer CardReaderEventListener
 * methods, mostly by switching on the event's code. setListener registers the session with the
 * manager singleton the first time a non-null listener arrives, and endSession clears the listener
 * and unregisters; mIsRegistered keeps each of these from running twice in a row. Every callback
 * first checks the current listener and returns when it is null, so events before the first
 * listener, after endSession or while the listener is null are dropped. Some events carry data in
 * their detailed message: a boolean for broken-chip fallback and reader cancel, hex EMV data for
 * approve and decline, a percent for battery level.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;

/**
 * Turns the CardReaderManager's reader events into calls on one {@link CardReaderEventListener},
 * which can be swapped as a transaction moves on. The session listens to the CardReaderManager from
 * the first listener it is given until endSession. Events arrive on the main thread.
 */
public class CardReaderEventSession implements CardReaderListener, CardReaderBatteryListener {

    private static final String LOG_TAG = CardReaderEventSession.class.getSimpleName();

    private CardReaderEventListener mListener;
    /**
     * True from registration to unregistration; it stops a second setListener from registering the
     * session again and stops endSession from unregistering a session that never registered.
     */
    private boolean mIsRegistered = false;

    public CardReaderEventSession() {
    }

    /**
     * Replaces the listener; null keeps the session but drops the events.
     */
    public void setListener(CardReaderEventListener listener) {
        // The listener is stored before registering, so any event the manager delivers after
        // registration already finds it.
        mListener = listener;
        if (listener != null && !mIsRegistered) {
            CardReaderManagerImpl manager = (CardReaderManagerImpl) CardReaderManagerImpl.getInstance();
            // Registers for both card and battery events, so one setListener call feeds every
            // callback below.
            manager.registerCardReaderListener(this);
            manager.registerCardReaderBatteryListener(this);
            mIsRegistered = true;
        }
    }

    public CardReaderEventListener getListener() {
        return mListener;
    }

    /**
     * Stops listening to the reader; the listener gets no more events.
     */
    public void endSession() {
        mListener = null;
        // Calling endSession twice, or before any setListener, only clears the listener, because
        // the flag skips unregistering.
        if (mIsRegistered) {
            CardReaderManagerImpl manager = (CardReaderManagerImpl) CardReaderManagerImpl.getInstance();
            manager.unregisterCardReaderListener(this);
            manager.unregisterCardReaderBatteryListener(this);
            mIsRegistered = false;
        }
    }

    @Override
    public void onCardReadSuccess(SecureCreditCard creditCard) {
        if (mListener != null) {
            mListener.onSuccessfulCardRead(creditCard);
        }
    }

    @Override
    public void onCardReadFailed(PPError<CardErrors> error) {
        if (mListener != null) {
            mListener.onUnSuccessfulCardRead(error);
        }
    }

    @Override
    public void onCardReaderEvent(PPError<CardReaderEvents> event) {
        // Read once into a local so every check and call below uses the same listener, even if
        // mListener is replaced meanwhile.
        CardReaderEventListener listener = mListener;
        // Events without a code are dropped before logging, so the switch never sees null;
        // switching on a null enum would throw NullPointerException.
        if (listener == null || event == null || event.getErrorCode() == null) {
            return;
        }
        Logging.d(LOG_TAG, "onCardReaderEvent: " + event.getErrorCode());
        String detail = event.getDetailedMessage();
        switch (event.getErrorCode()) {
            case CardInserted:
                listener.onCardInserted();
                break;
            case CardRemoved:
                listener.onCardRemoved();
                break;
            case InsertCard:
                listener.onCardInsertRequested();
                break;
            case InsertOrSwipeCard:
                listener.onCardInsertOrSwipeRequested();
                break;
            case SwipeNotAllowed:
                listener.onNotAllowedSwipe();
                break;
            case CardChipBroken:
                // The detailed message tells whether swipe fallback is allowed; parseBoolean gives
                // true only for "true" in any letter case, so a null or other message means no
                // fallback.
                listener.onBrokenChipCard(Boolean.parseBoolean(detail));
                break;
            case CardBlocked:
                listener.onCardBlocked();
                break;
            case CardInvalid:
                listener.onInvalidCard();
                break;
            case NeedPin:
                listener.onPinRequired();
                break;
            case NeedPinLastAttempt:
                listener.onPinLastAttempt();
                break;
            case PinEntered:
            // Both codes report a PIN entry; the last-chance variant is not told apart here, and
            // only NeedPinLastAttempt, via onPinLastAttempt, warns of the final try.
            case PinEnteredLastChance:
                listener.onPinEntered();
                break;
            case PinVerified:
                listener.onPinVerified();
                break;
            case PinIncorrect:
                listener.onIncorrectPin();
                break;
            case PinBlocked:
                listener.onPinBlocked();
                break;
            case RequestToApprove:
                listener.onApproveRequest(detail);
                break;
            case RequestToDecline:
            // A failed request is reported as a decline, with the detail passed on as EMV data,
            // which may be null.
            case RequestToFail:
                listener.onDeclineRequest(detail);
                break;
            case RequestToCancel:
                // As with the broken chip, the detail must read "true" in any case for the cancel
                // to count as made on the reader.
                listener.onCancelRequest(Boolean.parseBoolean(detail));
                break;
            case RequestToTerminate:
                // A terminate request always counts as cancelled on the reader, whatever its
                // detail.
                listener.onCancelRequest(true);
                break;
            case ContactlessListenerTimeout:
                listener.onContactlessListenerTimeout();
                break;
            case TerminalHardwareError:
                listener.onTerminalHardwareError();
                break;
            // Any code not listed above is logged but reaches no listener method.
            default:
                // DecisionRequired is followed by onSelectPaymentDecision with the choices.
                break;
        }
    }

    @Override
    public void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> decisionEvents) {
        if (mListener != null) {
            mListener.onSelectPaymentOption(decisionEvents);
        }
    }

    @Override
    public void onInvalidListeningPort() {
        if (mListener != null) {
            mListener.onWrongListeningPort();
        }
    }

    /**
     * Idle responses are not passed on; CardReaderEventListener has no method for them.
     */
    @Override
    public void onIdleResponseReceived() {
    }

    /**
     * A charging reader reports charging; otherwise the level (percent, in the detailed message)
     * is passed on.
     */
    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryEvents> event) {
        CardReaderEventListener listener = mListener;
        if (listener == null || event == null) {
            return;
        }
        // Every battery code other than ChargingBattery is read as a level report: a detail of
        // "85" gives onBatteryLevelReceived(85).
        if (event.getErrorCode() == CardReaderBatteryEvents.ChargingBattery) {
            listener.onBatteryCharging();
        } else {
            try {
                // A null, blank or non-numeric detail (" 85" included) makes parseInt throw
                // NumberFormatException; the event is then only logged and the listener hears
                // nothing.
                listener.onBatteryLevelReceived(Integer.parseInt(event.getDetailedMessage()));
            } catch (NumberFormatException e) {
                Logging.e(LOG_TAG, "Battery event without a level: " + event.getDetailedMessage());
            }
        }
    }
}
