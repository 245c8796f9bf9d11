/*
 * Follows a simulated good swipe from SwipeSimulationHandler to the listener of a
 * CardReaderEventSession, then into the payload of a HereTakePaymentRequest built for that card.
 * The SDK is initialised and the session's listener registered before the swipe. The main looper
 * is idled afterwards so queued work runs before the read card is checked. The session is ended
 * when the test finishes.
 */
package com.paypal.here.services.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CardReaderEventListenerAdapter;
import com.paypal.merchant.sdk.internal.CardReaderEventSession;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereTakePaymentRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Currency;

/**
 * The debug swipe (the app's SwipeSimulationHandler) goes through the SDK's card reader manager to
 * the transaction's card event session, and the card it delivers is what the take-payment request
 * sends as swiped track data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmulatedSwipeTest {

    @Test
    public void emulatedSwipeReachesThePaymentRequestAsSwipedCardData() throws Exception {
        PayPalHereSDK.init(RuntimeEnvironment.getApplication(), "test");
        // A one-element array lets the anonymous listener store the card it receives, since it can
        // capture only effectively final locals.
        final SecureCreditCard[] read = new SecureCreditCard[1];
        CardReaderEventSession session = new CardReaderEventSession();
        session.setListener(new CardReaderEventListenerAdapter() {
            @Override
            public void onSuccessfulCardRead(SecureCreditCard creditCard) {
                read[0] = creditCard;
            }
        });

        SwipeSimulationHandler.simulateGoodSwipe();
        // Runs what is queued on the main looper; without this, read[0] can still be null at the
        // next line.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(read[0]);
        assertEquals("7939", read[0].getLastFourDigits());
        InvoiceImpl invoice = (InvoiceImpl) DomainFactory.newEmptyInvoice();
        // The request is built from an invoice with a USD merchant and credit card set as its
        // payment method.
        invoice.setMerchant(DomainFactory.newMerchant("Store", null, null, null, Currency.getInstance("USD"), null));
        invoice.setPaymentMethod(PaymentMethod.CREDITCARD);
        // The card object in the request's JSON is checked three ways: its input type, its track1
        // against the read card's secure data, and the reader's key serial number.
        JSONObject card = new JSONObject(new HereTakePaymentRequest(invoice, read[0]).getPayloadAsString()).getJSONObject("card");
        assertEquals("swipe", card.getString("inputType"));
        assertEquals(read[0].getSecureData().getString("track1"), card.getString("track1"));
        assertEquals("40280502300001E0020C", card.getJSONObject("reader").getString("keySerialNumber"));
        session.endSession();
    }
}
