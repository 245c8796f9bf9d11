/*
 * Card reader presenter for the tip step: it reuses all of CardReaderPresenter and changes three
 * decisions. Back navigation is refused while a card is present, the screen reports itself as the
 * tip screen, and paying after the tip passes the chosen payment type along with the model's EMV
 * flag. That flag is set by CardReaderPresenterFactory.createTipCardReaderPresenter before the
 * presenter is built.
 */
package com.paypal.here.activities.cardreader;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.here.activities.error.InvoiceErrorPresenter;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class TipCardReaderPresenter extends CardReaderPresenter {

    public TipCardReaderPresenter(CardReaderModel model,
                                  CardReader.View view,
                                  CardReader.NavigationFlowController navigationController,
                                  GenericRequestResponseHandler.Presenter genericRequestResponseController,
                                  PaymentService paymentService,
                                  PPHTransactionControllerService pphTransactionService,
                                  ICardReaderService cardReaderService, SwiperCompatibilityService swiperCompatibilityService,
                                  AppStatusService appStatusService, IMerchantService merchantService,
                                  TrackingServiceDispatcher trackingService, LocationService locationService,
                                  InvoiceErrorPresenter invoiceErrorPresenter) {

        // Passes every dependency through unchanged; this class adds no fields of its own.
        super(model, view, navigationController, genericRequestResponseController, paymentService,
                pphTransactionService, cardReaderService, swiperCompatibilityService, appStatusService,
                merchantService, trackingService, locationService, invoiceErrorPresenter);
    }

    @Override
    public boolean canGoBack() {
        // Returns false while the card reader service reports a card present, and true otherwise.
        return !_cardReaderService.isCardPresent();
    }

    @Override
    protected boolean isTipScreen() {
        return true;
    }

    @Override
    public void handlePayAfterTip(TransactionManager.PaymentType type) {
        // The cast relies on the model given to the constructor being a CardReaderModel, which
        // both factory methods supply.
        processPayment(type, ((CardReaderModel) _model).isEmvTransaction.value());
    }
}
