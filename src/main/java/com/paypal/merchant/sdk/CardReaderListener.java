package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/**
 * Receives the card data and card reader events of the CardReaderManager. All callbacks arrive on
 * the main thread.
 */
public interface CardReaderListener {

    /**
     * Why a card read failed.
     */
    public enum CardErrors {
        DecodingFailed
    }

    /**
     * Events a reader reports during a card transaction. The PPError carrying one of them may hold
     * the reader's detail in its detailed message.
     */
    public enum CardReaderEvents {
        BadSwipe,
        CardInserted,
        CardRemoved,
        CardBlocked,
        CardChipBroken,
        CardInvalid,
        InsertCard,
        InsertOrSwipeCard,
        SwipeNotAllowed,
        NeedPin,
        NeedPinLastAttempt,
        PinEntered,
        PinEnteredLastChance,
        PinIncorrect,
        PinVerified,
        PinBlocked,
        DecisionRequired,
        RequestToApprove,
        RequestToDecline,
        RequestToCancel,
        RequestToFail,
        RequestToTerminate,
        ContactlessListenerTimeout,
        SoftwareVersionNotSupported,
        TerminalHardwareError
    }

    /**
     * Connection state of an EMV (chip and PIN) reader.
     */
    public enum EMVConnectionStatus {
        Connected,
        Disconnected,
        OptionalUpdate,
        MandatoryUpdate
    }

    public enum ReaderConnectionTypes {
        AudioJack,
        Bluetooth,
        UnknownConnectionType
    }

    public enum ReaderTypes {
        MagneticCardReader,
        ChipAndPinReader,
        UnknownReader,
        NoReader
    }

    void onCardReadSuccess(SecureCreditCard creditCard);

    void onCardReadFailed(PPError<CardErrors> error);

    void onCardReaderEvent(PPError<CardReaderEvents> event);

    /**
     * The chip card asks the merchant to choose, e.g. one of several payment applications.
     */
    void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> decisionEvents);

    /**
     * The reader is connected on a port that is not listened to.
     */
    void onInvalidListeningPort();

    void onIdleResponseReceived();
}
