/*
 * Assembles the card reader screen's presenter. Each call creates a new model, view and navigation
 * controller, builds a generic request/response presenter from the app's domain services, and
 * passes in the domain and application services the presenter depends on. MVPFactory.hookupMVP
 * then wires the model, presenter and view to the given context before the presenter is returned.
 * The two entry points differ only in that the tip variant seeds the model's EMV flag and builds a
 * TipCardReaderPresenter.
 */
package com.paypal.here.activities.cardreader;

import android.content.Context;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.error.InvoiceErrorPresenterFactory;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.DomainServices;

public class CardReaderPresenterFactory {

    /**
     * Private so the class is used only through its static methods.
     */
    private CardReaderPresenterFactory() {

    }

	/**
	 * Each call makes fresh model, view and navigation objects, so two calls yield unrelated
	 * presenters that share only the app-wide services.
	 */
	public static CardReader.Presenter create(Context parent) {

		CardReaderModel model = new CardReaderModel();
		CardReaderView view = new CardReaderView();
        CardReaderNavigationController navigationController = new CardReaderNavigationController(parent);

		DomainServices services = MyApp.getDomainServices();

        GenericRequestResponseHandler.Presenter genericRequestResponsePresenter = GenericRequestResponsePresenterFactory.buildPresenter(
                parent, services.merchantService, services.trackingDispatcher, services.loginFacade);

        CardReaderPresenter presenter = new CardReaderPresenter(
            model,
            view,
            navigationController,
            genericRequestResponsePresenter,
            services.paymentService,
            services.pphTransactionService,
            services.cardReaderService,
            services.swiperCompatibilityService,
            MyApp.getApplicationServices().appStatusService,
            services.merchantService,
            services.trackingDispatcher,
            MyApp.getApplicationServices().locationService,
            InvoiceErrorPresenterFactory.create(parent));

        // Runs after the presenter is built because it needs all three pieces, so the caller
        // receives a presenter that is already connected.
        MVPFactory.hookupMVP(parent, model, presenter, view);
        return presenter;
	}


    public static CardReader.Presenter createTipCardReaderPresenter(boolean isEmvTransaction, Context parent) {
        CardReaderModel model = new CardReaderModel();
        // Set before the presenter exists so that TipCardReaderPresenter.handlePayAfterTip reads
        // the caller's flag when paying.
        model.isEmvTransaction.set(isEmvTransaction);
        CardReaderView view = new CardReaderView();
        CardReaderNavigationController navigationController = new CardReaderNavigationController(parent);

        DomainServices services = MyApp.getDomainServices();

        GenericRequestResponseHandler.Presenter genericRequestResponsePresenter = GenericRequestResponsePresenterFactory.buildPresenter(
                parent, services.merchantService, services.trackingDispatcher, services.loginFacade);

        CardReaderPresenter presenter = new TipCardReaderPresenter(
                model,
                view,
                navigationController,
                genericRequestResponsePresenter,
                services.paymentService,
                services.pphTransactionService,
                services.cardReaderService,
                services.swiperCompatibilityService,
                MyApp.getApplicationServices().appStatusService,
                services.merchantService,
                services.trackingDispatcher,
                MyApp.getApplicationServices().locationService,
                InvoiceErrorPresenterFactory.create(parent));

        MVPFactory.hookupMVP(parent, model, presenter, view);
        return presenter;
    }
}
