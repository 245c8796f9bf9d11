/*
 * Builds charge presenters for two reader flows: an audio flow and an EMV flow. Both methods first
 * build a generic request/response presenter from the domain services' merchant service, tracking
 * dispatcher and login facade, and a card-reader presenter from the context. They then pass these,
 * together with the model, the views and the services, into a new `AudioChargePresenter` or
 * `EmvChargePresenter`. Each call creates new helper presenters, so no state is shared between the
 * presenters returned.
 */
package com.paypal.here.activities.charge;

import android.content.Context;

import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.activities.cardreader.CardReaderPresenterFactory;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerCharge;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;

public class ChargePresenterFactory
{
    /**
     * Takes a plain `Charge.Controller` and the `isSideLoader` flag, which the EMV method does not
     * take.
     */
    public static Charge.Presenter createAudioChargePresenter(final Context context, final ChargeModel model,
                                                              final Charge.View view, final ActiveCustomerCharge.View activeCustomerView,
                                                              final Charge.Controller controller, final DomainServices domainServices,
                                                              final ApplicationServices applicationServices, boolean isSideLoader)
    {
        final GenericRequestResponseHandler.Presenter genericPresenter = GenericRequestResponsePresenterFactory.buildPresenter(context, domainServices.merchantService,
                domainServices.trackingDispatcher, domainServices.loginFacade);
        final CardReader.Presenter cardReaderPresenter = CardReaderPresenterFactory.create(context);

        return new AudioChargePresenter(model, view, activeCustomerView, controller, cardReaderPresenter,
                genericPresenter, domainServices, applicationServices, isSideLoader);
    }

    /**
     * Takes a `Charge.EmvFlowController` in place of the plain controller and has no sideloader
     * flag.
     */
    public static Charge.Presenter createEmvChargePresenter(final Context context, final ChargeModel model,
                                                              final Charge.View view, final ActiveCustomerCharge.View activeCustomerView,
                                                              final Charge.EmvFlowController controller, final DomainServices domainServices,
                                                              final ApplicationServices applicationServices)
    {
        final GenericRequestResponseHandler.Presenter genericPresenter = GenericRequestResponsePresenterFactory.buildPresenter(context, domainServices.merchantService,
                domainServices.trackingDispatcher, domainServices.loginFacade);
        final CardReader.Presenter cardReaderPresenter = CardReaderPresenterFactory.create(context);

        // The EMV presenter takes the generic presenter as its last argument, whereas the audio
        // constructor takes it right after the card-reader presenter.
        return new EmvChargePresenter(model, view, activeCustomerView, controller, cardReaderPresenter,
                domainServices, applicationServices, genericPresenter);
    }
}
