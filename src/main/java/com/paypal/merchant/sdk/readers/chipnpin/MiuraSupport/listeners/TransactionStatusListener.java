/*
 * Callbacks through which a card transaction reports its progress: card insertion and removal, PIN
 * attempts, swipe and tap outcomes, application choice, and the final approval, decline, cancel or
 * failure.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners;

import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ContactlessTapErrors;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;

public interface TransactionStatusListener {

    void onIdleResponseReceived();

    void cardInserted();

    void cardRemoved();

    void brokenChipCard(boolean fallback);

    void invalidCard();

    void incorrectPIN(boolean lastAttempt);

    void PINIBlocked();

    void waitingForPIN(int tryNum, boolean showLastAttempt);

    void PINEntered(int tryNum, boolean isOfInterac);

    /**
     * Passes the data for online authorisation together with whether a signature is needed, the
     * contactless type and the terminal ID.
     */
    void onlineAuthorisationRequired(byte[] data, boolean isSignatureNeeded, Bond.ContactLessType type, String terminalID);

    void transactionApproved(byte[] data, String terminalID);

    void transactionDeclined(byte[] data, String terminalID);

    void transactionCanceled(boolean cancelFromReader);

    void cardBlocked();

    void cardSwipeFailed();

    void transactionTerminated();

    void PINVerified();

    void cardSwiped(byte[] cardSwipeData, boolean magstripeAllowedByTerminalLogic, boolean wasForcedBecauseOfBrokenChipCard);

    void transactionFailed(byte[] data);

    void contactlessTapError(ContactlessTapErrors errorCode);

    /**
     * Asks the listener to choose among the offered payment applications.
     */
    void decisionRequired(PaymentApplication[] decisionData);
}
