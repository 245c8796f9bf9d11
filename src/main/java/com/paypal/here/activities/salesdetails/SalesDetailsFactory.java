package com.paypal.here.activities.salesdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PaymentMethod;

/**
 * Factory for the Sales Details Screen
 */
public class SalesDetailsFactory {

    /**
     * SalesDetails.View hierarchy builder
     * Inner factory responsible for creating the hierarchy structure of a SalesDetails.View
     */
    public static class ViewFactory {

        /**
         * Create a top view given the necessary params
         *
         * @param context           relevant context
         * @param listener          callback action button listener
         * @param inflater          inflater to inflate views
         * @param paymentMethod     type of payment for invoice
         * @param paymentDetails    payment details object with relevant information on how the payment was made
         * @return Null if no payment info view applies, or the SalesDetails.View.PaymentInfoView corresponding to the payment type
         */
        public static SalesDetails.View.PaymentInfoView createPaymentInfoView(final Context context, final SalesDetails.View.ActionButtonsListener listener,
                                                                              final LayoutInflater inflater, final PaymentMethod paymentMethod, final InvoiceDetails.PaymentDetails paymentDetails) {
            // Details routed via PayPal take priority over the payment method.
            if (paymentDetails!=null && paymentDetails.isViaPayPal()) {
                return new SalesDetailsPayPalPaymentInfoView(context, listener, inflater);
            } else if (paymentMethod!=null && !paymentMethod.getMethod().equals(PaymentMethod.INVOICE.getMethod())) {
                // PayPal, credit card and debit card share the PayPal view. Any other method, for
                // example cash or check, gets the other-payment view.
                if (paymentMethod.getMethod().equals(PaymentMethod.PAYPAL.getMethod()) ||
                        paymentMethod.getMethod().equals(PaymentMethod.CREDITCARD.getMethod()) || paymentMethod.getMethod().equals(PaymentMethod.DEBITCARD.getMethod())) {
                    return new SalesDetailsPayPalPaymentInfoView(context, listener, inflater);
                } else {
                    return new SalesDetailsOtherPaymentInfoView(context, listener, inflater);
                }
            }
            return null;
        }

        /**
         * Create a bottom view given the necessary params
         *
         * @param context           relevant context
         * @param listener          callback action button listener
         * @param inflater          inflater to inflate views
         * @param invoice           Invoice to render depending on different parameters
         * @return Null if no buttons view applies, or the SalesDetails.View.ActionButtonsView corresponding to the payment type or draft status
         */
        public static SalesDetails.View.ActionButtonsView createActionButtonsView(final Context context, final SalesDetails.View.ActionButtonsListener listener,
                                                                                  final LayoutInflater inflater, final PPHInvoice invoice) {
            // invoice must not be null. getStatus() must not be null wherever the draft check is
            // reached.
            final PaymentMethod paymentMethod = invoice.getPaymentMethod();
            final InvoiceDetails.PaymentDetails paymentDetails = invoice.getPaymentDetails();
            // With no payment info at all, a draft gets draft buttons and anything else gets no
            // buttons.
            if (paymentMethod == null && paymentDetails == null) {
                return invoice.getStatus().equals(Invoice.Status.DRAFT) ? new SalesDetailsDraftButtonsView(context, listener, inflater) : null;
            } else if (paymentDetails!=null && paymentDetails.isViaPayPal()) {
                return new SalesDetailsButtonsView(context, listener, inflater);
            } else if (paymentMethod == PaymentMethod.CASH) {
                return new SalesDetailsButtonsView(context, listener, inflater);
            } else if (paymentMethod == PaymentMethod.CREDITCARD || paymentMethod == PaymentMethod.DEBITCARD || paymentMethod == PaymentMethod.PAYPAL) {
                return new SalesDetailsButtonsView(context, listener, inflater);
            } else if (paymentMethod == PaymentMethod.CHECK) {
                return new SalesDetailsButtonsView(context, listener, inflater);
            } else if (paymentMethod == PaymentMethod.INVOICE) {
                return new SalesDetailsInvoiceButtonsView(context, listener, inflater);
            }
            // Methods not matched above end up here. They get draft
            // buttons only when the invoice is a draft, otherwise null.
            return invoice.getStatus().equals(Invoice.Status.DRAFT) ? new SalesDetailsDraftButtonsView(context, listener, inflater) : null;
        }

    }

    /**
     * SalesDetails.Presenter hierarchy builder
     * Inner factory responsible for creating the hierarchy structure of a SalesDetails.Presenter
     */
    public static class PresenterFactory {

        /**
         * Return the appropriate Sales Details Presenter depending on what was passed
         * @param model SalesDetailsModel
         * @param view SalesDetails.View
         * @param controller SalesDetailsController
         * @param domainServices injected DomainServices
         * @param applicationServices injected ApplicationServices
         * @param intent Intent passed to the Activity
         * @param context Context the view lives in
         * @return the appropriate SalesDetails.Presenter
         */
        public static SalesDetails.Presenter createPresenter(final SalesDetailsModel model, final SalesDetails.View view, final SalesDetails.Controller controller,
                                                             final DomainServices domainServices, final ApplicationServices applicationServices, final Intent intent, final Context context) {
            SalesDetailsPresenter retVal;
            // Built once and shared by both construction paths.
            GenericRequestResponseHandler.Presenter genericRequestResponsePresenter = GenericRequestResponsePresenterFactory.buildPresenter(context, domainServices.merchantService,
                    domainServices.trackingDispatcher, domainServices.loginFacade);
            // The bundle key is the InvoiceSummary class name. If it is absent, the "invoiceid"
            // extra is used, which may be null.
            if (intent.hasExtra(InvoiceSummary.class.getName())) {
                final Bundle bundle = intent.getBundleExtra(InvoiceSummary.class.getName());
                retVal = createPresenterFrom(bundle, genericRequestResponsePresenter, model, view, controller, domainServices, applicationServices);
            } else {
                final String invoiceId = intent.getStringExtra("invoiceid");
                retVal = new SalesDetailsPresenter(model, view, controller, domainServices, applicationServices, invoiceId, genericRequestResponsePresenter);
            }
            return retVal;
        }

        /**
         * Creates a SalesDetailsPresenter from a given Bundle
         * @param bundle Bundle to create from
         * @param genericRequestResponsePresenter presenter for generic request/response handling
         * @param model SalesDetailsModel
         * @param view SalesDetails.View
         * @param controller SalesDetailsController
         * @param domainServices injected DomainServices
         * @param applicationServices injected ApplicationServices
         * @return the appropriate SalesDetails.Presenter
         */
        private static SalesDetailsPresenter createPresenterFrom(final Bundle bundle, GenericRequestResponseHandler.Presenter genericRequestResponsePresenter,final SalesDetailsModel model,  final SalesDetails.View view, final SalesDetails.Controller controller,
                                                                 final DomainServices domainServices, final ApplicationServices applicationServices) {
            // The summary is restored from the bundle, so the presenter starts with data already
            // in hand instead of just an id.
            InvoiceSummary invoiceSummary = InvoiceSummary.Converter.fromBundle(bundle);
            return new SalesDetailsPresenter(model, view, controller, domainServices, applicationServices, invoiceSummary, genericRequestResponsePresenter);
        }
    }
}
