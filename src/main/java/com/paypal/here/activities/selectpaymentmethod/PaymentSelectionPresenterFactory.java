/*
 * Builds the two reader-specific presenters that PaymentSelectionPresenterDelegate switches
 * between. Both receive the same model, view, controller and services. Each also receives a card
 * reader presenter from its own call to CardReaderPresenterFactory.create with the activity
 * context. The private constructor leaves only the static methods.
 */
package com.paypal.here.activities.selectpaymentmethod;

import android.content.Context;

import com.paypal.here.activities.cardreader.CardReaderPresenterFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;

public final class PaymentSelectionPresenterFactory {
    private PaymentSelectionPresenterFactory() {

    }

    public static PaymentSelection.Presenter createAudioPresenter(final Context activityContext,
                                                                  final PaymentSelectionModel model,
                                                                  final PaymentSelection.View view,
                                                                  final PaymentSelection.Controller controller,
                                                                  final DomainServices domainServices,
                                                                  final ApplicationServices applicationServices) {
        // Builds the audio-reader variant, with its card reader presenter created from the given
        // context.
        return new AudioPaymentPresenter(model, view, controller, CardReaderPresenterFactory.create(activityContext),
                domainServices, applicationServices);
    }

    public static PaymentSelection.Presenter createEmvPresenter(final Context activityContext,
                                                                final PaymentSelectionModel model,
                                                                final PaymentSelection.View view,
                                                                final PaymentSelection.Controller controller,
                                                                final DomainServices domainServices,
                                                                final ApplicationServices applicationServices) {
        // Builds the EMV variant through a separate call to CardReaderPresenterFactory.create, not
        // sharing the audio variant's card reader presenter.
        return new EmvPaymentPresenter(model, view, controller, CardReaderPresenterFactory.create(activityContext),
                domainServices, applicationServices);
    }
}
