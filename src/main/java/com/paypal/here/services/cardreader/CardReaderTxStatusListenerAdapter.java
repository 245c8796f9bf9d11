/*
 * Gives empty bodies for the card data, reader update, battery and in-transaction card event
 * callbacks, on top of the connection listener adapter. One object can then be registered for all
 * of them and override only what it needs. Unlike CardReaderListenerAdapter, this class is
 * concrete and can be instantiated directly.
 */
package com.paypal.here.services.cardreader;

import android.app.Activity;

import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.math.BigDecimal;

/**
 * Adapter for {@link CardDataListener}, {@link CardReaderUpdateListener}, {@link CardReaderBatteryListener} and {@link PPHTransactionControllerService.CardEventsDuringTransactionListener} which are commonly grouped together
 */
public class CardReaderTxStatusListenerAdapter extends CardReaderConnectionListenerAdapter implements CardDataListener,
        CardReaderUpdateListener, PPHTransactionControllerService.CardEventsDuringTransactionListener, CardReaderBatteryListener {

    @Override
    public void onReadyToMakeTransactionWithCard(PPHTransactionControllerService.CurrentTransactionType currentTransactionType, TransactionController.PaymentOption paymentOption) {

    }

    @Override
    public void onContactlessTimeout(Activity activity, TransactionController.ContactlessReaderTimeoutOptionsHandler handler) {

    }

    @Override
    public void upgradeRequired(boolean isRequired, CardReaderUpdateListener.CardReaderUpdateTypes cardReaderUpdateType) {

    }

    @Override
    public void onPaymentCardReadSuccess(SecureCreditCard creditCard) {

    }

    @Override
    public void onPaymentCardReadFailed() {

    }

    @Override
    public void onBeginTip() {

    }

    @Override
    public void onCompleteTip(BigDecimal amount) {

    }


    /**
     * The battery event arrives as a PPError, and this default ignores it. Subclasses that track
     * the battery must override it.
     */
    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> error) {

    }
}
