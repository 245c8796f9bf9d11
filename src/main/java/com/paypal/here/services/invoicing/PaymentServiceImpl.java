/*
 * Serves payments by passing card-reader, payment, cancel and refund work to the SDK transaction
 * manager, and by sending invoice, transaction-detail, sales-history, transaction-search and
 * receipt requests through a shared Volley-backed service interface. Each remote call first checks
 * its inputs and reports a Failure error to a non-null handler on bad input. Otherwise it submits
 * a request with a callback that owns a response object created up front; invoke() passes a
 * success to onSuccess, or else reports the first server error code or Unknown. One remembered
 * transaction record is kept and cleared whenever a payment begins or is cancelled. Listeners on
 * the tax and inventory services push changes into the active invoice.
 */
package com.paypal.here.services.invoicing;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.validation.Errors;
import com.paypal.android.base.commons.validation.Validate;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.communication.requests.invoicing.TransactionSearchRequest;
import com.paypal.here.communication.requests.invoicing.TransactionSearchResponse;
import com.paypal.here.communication.requests.merchant.MerchantSendReceiptRequest;
import com.paypal.here.communication.requests.merchant.MerchantSendReceiptResponse;
import com.paypal.here.domain.helpers.DefaultResponse;
import com.paypal.here.domain.helpers.ResponseEnvelope;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.NewTransactionDetails;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.merchant.SalesHistoryDTO;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.ResponseParser;
import com.paypal.here.services.cardreader.CardReaderTipHandler;
import com.paypal.here.services.inventory.IInventoryChangeListener;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.tax.ITaxChangeListener;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetTransactionDetailsRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetTransactionDetailsResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceGetRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceSearchRequest;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class PaymentServiceImpl implements PaymentService {

    /**
     * Set only through setActiveTransactionRecord and reset to null by beginPayment and
     * cancelPayment (and so also by createInvoiceAndBeginPayment and resetPayment), so a record
     * from an earlier payment never survives into a new one.
     */
    private TransactionRecord _rememberedTransactionRecord = null;

    private final TransactionManager _transactionManager;
    private final IMerchantService _merchantService;
    private final InvoiceManagementService _invoiceManagementService;
    private final PPHTransactionControllerService _transactionControllerService;
    private final IInventoryService _inventoryService;
    /**
     * Holds the process-wide instance from ServiceInterfaceVolleyImpl.getInstance(); every remote
     * request in this class is submitted through it.
     */
    private final ServiceInterface _serviceInterface;
    /**
     * Turns response bodies into domain objects; the inner response classes read it when they are
     * constructed, so it must be assigned before any callback or response object is built.
     */
    private ResponseParser _responseParser;

    /**
     * The tax service is used only to register a listener and is not kept as a field.
     */
    public PaymentServiceImpl(TransactionManager transactionManager,
                              IMerchantService merchantService,
                              InvoiceManagementService invoiceManagementService,
                              ITaxService taxService,
                              IInventoryService inventoryService,
                              PPHTransactionControllerService controllerService) {
        _transactionManager = transactionManager;
        _merchantService = merchantService;
        _invoiceManagementService = invoiceManagementService;
        _transactionControllerService = controllerService;
        _inventoryService = inventoryService;
        // The listener is registered before the service interface and parser are assigned; its
        // methods touch only the transaction manager and the inventory service, which are already
        // set, so a callback during registration still works.
        taxService.registerOnChangeListener(new InvoiceStateListener());
        // Each service gets its own listener instance, but both act on the outer object's
        // transaction manager, so either one updates the same active invoice.
        inventoryService.registerOnChangeListener(new InvoiceStateListener());

        _serviceInterface = ServiceInterfaceVolleyImpl.getInstance();
        _responseParser = new ResponseParser();
    }

    /**
     * An invoice counts as active only while the transaction manager holds one; this class keeps
     * no invoice of its own.
     */
    protected boolean hasActiveInvoice() {
        return _transactionManager.getActiveInvoice() != null;
    }

    @Override
    public PPHInvoice getActiveInvoice() {
        com.paypal.merchant.sdk.domain.Invoice tmActiveInvoice = _transactionManager.getActiveInvoice();
        // Returns null when no invoice is active; otherwise the cast requires a PPHInvoice, which
        // is what beginPayment hands to the manager, and any other Invoice type would throw
        // ClassCastException.
        return tmActiveInvoice == null ? null : (PPHInvoice) tmActiveInvoice;
    }

    @Override
    public TransactionRecord getActiveTransactionRecord() {
        return _rememberedTransactionRecord;
    }

    @Override
    public void setActiveTransactionRecord(TransactionRecord record) {
        _rememberedTransactionRecord = record;
    }

    @Override
    public PPHInvoice createInvoiceAndBeginPayment() {
        // A new invoice is created and passed straight to beginPayment, so the remembered record
        // is cleared and the new invoice becomes the manager's active invoice before it is
        // returned.
        PPHInvoice result = _invoiceManagementService.create();
        beginPayment(result);
        return result;
    }

    @Override
    public boolean hasContactlessCardData() {
        // True only when the manager currently holds card data whose source is one of the two
        // Miura contactless types; no card data, or any other source, gives false.
        boolean result = false;

        SecureCreditCard card = getCreditCard();
        if (null != card) {
            SecureCreditCard.DataSourceType dataSourceType = card.getDataSourceType();
            if ((dataSourceType == SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP)
                    || (dataSourceType == SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void deactivateReaderForPayment() {
        _transactionManager.deActivateReaderForPayment();
    }

    @Override
    public void activateReaderForPayment() {
        // The reader is activated only when the active user's features allow contactless;
        // otherwise the call does nothing. It needs getActiveUser() to return a user.
        if (_merchantService.getActiveUser().getAvailableFeatures().canAcceptContactless()) {
            _transactionManager.activateReaderForPayment();
        }
    }

    @Override
    public CardReaderTipHandler buildCardReaderTipHandler() {
        // A fresh tip handler is built on each call from the controller service and this payment
        // service.
        return new CardReaderTipHandler(_transactionControllerService, this);
    }

    @Override
    public void beginPayment(PPHInvoice invoice) {
        // Cleared first so that getActiveTransactionRecord never returns the record of a previous
        // payment once a new one starts.
        _rememberedTransactionRecord = null;

        // Each payment gets a newly created default controller from the controller service rather
        // than a shared one.
        _transactionManager.beginPayment(invoice, _transactionControllerService.createDefaultPPHTransactionController());
    }

    /**
     * Pause, resume, card-data reset and display reset call methods found only on
     * TransactionManagerImpl; with any other TransactionManager implementation the cast throws
     * ClassCastException.
     */
    @Override
    public void pausePayment() {
        ((TransactionManagerImpl) _transactionManager).pausePayment();
    }

    @Override
    public void clearCardReaderDisplay() {
        ((TransactionManagerImpl)_transactionManager).resetCardReaderDisplay();
    }

    @Override
    public void resetPayment() {
        // Invoices are cleared before cancelling; cancelPayment then clears the remembered record
        // and, if the manager no longer has an active invoice, reports Success without calling it.
        _invoiceManagementService.clearInvoices();
        cancelPayment();
    }

    @Override
    public void resumePayment() {
        ((TransactionManagerImpl) _transactionManager).resumePayment();
    }

    @Override
    public void resetCardData() {
        ((TransactionManagerImpl) _transactionManager).resetCardData();
    }

    @Override
    public void authorizePayment(PaymentMethod paymentMethod,
                                 DefaultResponseHandler<TransactionManager.PaymentResponse,
                                         PPError<TransactionManager.PaymentErrors>> handler) {

        // Maps the app payment method to the SDK payment type: CREDITCARD to CardReader, CHECKIN
        // to CheckedInPayment, CASH to Cash, CHECK to Cheque; any other value falls back to
        // CardReader.
        TransactionManager.PaymentType internalMethod;

        switch (paymentMethod) {
            case CREDITCARD:
                internalMethod = TransactionManager.PaymentType.CardReader;
                break;
            case CHECKIN:
                internalMethod = TransactionManager.PaymentType.CheckedInPayment;
                break;
            case CASH:
                internalMethod = TransactionManager.PaymentType.Cash;
                break;
            case CHECK:
                internalMethod = TransactionManager.PaymentType.Cheque;
                break;
            default:
                internalMethod = TransactionManager.PaymentType.CardReader;
        }
        // Needs an active invoice: calling this before beginPayment makes getActiveInvoice()
        // return null and throws NullPointerException before the manager is reached. The invoice
        // records the chosen method before processing starts.
        getActiveInvoice().setPaymentMethod(paymentMethod);
        _transactionManager.processPaymentWithSDKUI(internalMethod, handler);
    }

    @Override
    public void authorizePayment(CheckedInClient client, DefaultResponseHandler<TransactionManager.PaymentResponse,
            PPError<TransactionManager.PaymentErrors>> handler) {
        // Goes straight to the manager's check-in flow; unlike the other overload it does not set
        // the payment method on the active invoice.
        _transactionManager.processCheckinPaymentWithSDKUI(client, null, handler);
    }

    @Override
    public PPError<TransactionManager.CancelPaymentErrors> cancelPayment() {
        _rememberedTransactionRecord = null;

        // With no active invoice the manager is not called and a Success result is built here, so
        // cancelling when nothing has begun still reports Success.
        return hasActiveInvoice() ? _transactionManager.cancelPayment() :
                new PPError<TransactionManager.CancelPaymentErrors>(TransactionManager.CancelPaymentErrors.Success);
    }

    @Override
    public void doCashOrCheckRefund(
            BigDecimal amount,
            DefaultResponseHandler<InvoiceStatus, PPError<TransactionManager.PaymentErrors>> handler) {

        // Cash and check refunds go straight to the manager; the handler receives an InvoiceStatus
        // rather than a PaymentResponse.
        _transactionManager.processCashOrCheckRefund(amount, handler);
    }

    @Override
    public void getInvoiceDetails(String invoiceId, DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> handler) {
        // A null or empty id is reported to the handler as Failure, and no request is sent.
        if (isNotValid(invoiceId, handler)) {
            return;
        }

        InvoiceGetRequest request = new InvoiceGetRequest(invoiceId);
        // The callback builds its own InternalInvoiceGetResponse, which the service interface gets
        // back through getResponse().
        InternalInvoiceDetailsResponseCallback callback =
                new InternalInvoiceDetailsResponseCallback(invoiceId, handler);

        _serviceInterface.submit(request, callback);
    }

    /**
     * Returns true when the id is invalid, the opposite sense to the other validate methods; a
     * Failure error goes to the handler only when one is given.
     */
    boolean isNotValid(String invoiceId, DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> handler) {
        if (StringUtils.isEmpty(invoiceId)) {

            if (handler != null) {
                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
            }
            return true;
        }
        return false;
    }

    @Override
    public void getInvoiceSummaries(String merchantId,
                               int pageIndex,
                               int pagingSize,
                               List<com.paypal.merchant.sdk.domain.Invoice.Status> statuses,
                               final DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> handler) {
        // Stops early unless the merchant id is non-empty and pageIndex is at least 1; page size
        // and the status list are not checked.
        if (!validateInvoiceSummariesRequest(merchantId, pageIndex, handler)) return;

        InvoiceSearchRequest request = new InvoiceSearchRequest(merchantId, pageIndex, pagingSize, statuses);
        // The callback's search response is built here with the outer parser, so the result is
        // parsed into a SalesHistoryDTO.
        InternalInvoiceSearchResponseCallback callback = new InternalInvoiceSearchResponseCallback(handler);

        _serviceInterface.submit(request, callback);
    }

    @Override
    public void cancelSearchHistoryCalls() {
        // Cancels pending requests by the fully qualified class name of each of the four request
        // types used for history lookups; receipt requests are not cancelled here.
        ServiceInterfaceVolleyImpl concreteServiceInterface = (ServiceInterfaceVolleyImpl) ServiceInterfaceVolleyImpl.getInstance();

        concreteServiceInterface.cancelPendingRequest(InvoiceSearchRequest.class.getName());
        concreteServiceInterface.cancelPendingRequest(GetTransactionDetailsRequest.class.getName());
        concreteServiceInterface.cancelPendingRequest(InvoiceGetRequest.class.getName());
        concreteServiceInterface.cancelPendingRequest(TransactionSearchRequest.class.getName());
    }

    @Override
    public void getTransactionDetails(String merchantId, DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>> handler) {
        if (!validateTransactionDetailsRequest(merchantId, handler)) return;

        // The same string is sent as the request's key and given to the callback, which passes it
        // to NewTransactionDetails as the transaction id.
        GetTransactionDetailsRequest request = new GetTransactionDetailsRequest(merchantId);
        InternalGetTransactionDetailsResponseCallback callback =
                new InternalGetTransactionDetailsResponseCallback(merchantId,handler);

        _serviceInterface.submit(request, callback);
    }


    /**
     * Returns true when the id is usable; for a null or empty id it reports Failure to a non-null
     * handler and returns false.
     */
    boolean validateTransactionDetailsRequest(String merchantId, DefaultResponseHandler<NewTransactionDetails,
            PPError<PPError.BasicErrors>> handler) {

        if (StringUtils.isEmpty(merchantId)) {

            if (handler != null) {
                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
            }
            return false;
        }
        return true;
    }

    @Override
    public void sendReceipt(PPHInvoice invoice,  final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {

        // Errors collects every failed check, so both the invoice-with-customer-info rule and the
        // non-null handler rule are checked before deciding.
        Errors errors = new Errors();
        Validate.Argument.isValid(invoice != null && invoice.getCustomerInfo() != null, errors);
        Validate.Argument.isNotNull("handler", handler, errors);

        if (!errors.hasErrors()) {

            MerchantSendReceiptRequest request = new MerchantSendReceiptRequest(invoice);
            final MerchantSendReceiptResponse response = new MerchantSendReceiptResponse();

            // Success reports true; otherwise the first server error's code is sent as a Failure,
            // and a failure with no error list becomes Unknown.
            InternalServiceCallback<MerchantSendReceiptResponse> callback =
                    new InternalServiceCallback<MerchantSendReceiptResponse>() {
                        @Override
                        public void invoke(MerchantSendReceiptResponse result) {
                            if (result.isSuccess()) {
                                handler.onSuccess(true);
                            } else if (result.hasErrors()) {
                                ServiceError webErr = result.getErrors().get(0);
                                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, webErr.getErrorCode()));
                            } else {
                                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                            }
                        }

                        @Override
                        public MerchantSendReceiptResponse getResponse() {
                            return response;
                        }
                    };
            _serviceInterface.submit(request, callback);
        } else  {
            // The null check is needed here because a null handler is itself one of the failures
            // that lead to this branch.
            if (handler != null) {
                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
            }
        }
    }

    @Override
    public SecureCreditCard getCreditCard() {
        // Card data is held by the transaction manager, not by this service, so it is shared with
        // anything else using the same manager.
        return _transactionManager.getCardData();
    }

    @Override
    public void setCreditCard(SecureCreditCard creditCard) {
        _transactionManager.setCardData(creditCard);
    }

    /**
     * Turns an invoice-get result into InvoiceDetails for the handler; its own response object is
     * what the network layer gets from getResponse().
     */
    class InternalInvoiceDetailsResponseCallback implements InternalServiceCallback<InternalInvoiceGetResponse> {

        final DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> _handler;
        private final InternalInvoiceGetResponse getDetailsResponse;

        public InternalInvoiceDetailsResponseCallback(String invoiceId,
                                                      DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> handler) {
            _handler = handler;
            InvoiceImpl invoice = new InvoiceImpl();
            invoice.setInvoiceID(invoiceId);
            getDetailsResponse = new InternalInvoiceGetResponse();
        }

        @Override
        public void invoke(InternalInvoiceGetResponse response) {
            // Success needs two levels: the HTTP and parse step must succeed, and the parsed
            // details must carry a response envelope that reports success; a missing or failed
            // envelope goes to handleError.
            if (response.isSuccess()) {
                InvoiceDetails invoiceDetails = response.getResponse();
                ResponseEnvelope internalResponseEnvelope = invoiceDetails.getResponseEnvelope();

                if (internalResponseEnvelope != null && internalResponseEnvelope.isSuccess()) {
                    _handler.onSuccess(invoiceDetails);
                } else {
                    handleError(response, _handler);
                }
            } else {
                handleError(response,_handler);
            }
        }

        @Override
        public InternalInvoiceGetResponse getResponse() {
            return getDetailsResponse;
        }
    }

    /**
     * The search response is created when the callback is, from the outer parser, so the outer
     * object must already have its parser set.
     */
    class InternalInvoiceSearchResponseCallback implements InternalServiceCallback<PPHInvoiceSearchResponse> {

        private final PPHInvoiceSearchResponse _searchResponse = new PPHInvoiceSearchResponse(_responseParser);
        final DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> _handler;

        public InternalInvoiceSearchResponseCallback(DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> handler) {
            _handler = handler;
        }

        @Override
        public void invoke(PPHInvoiceSearchResponse response) {
            // The DTO is read before the success check because the error branches inspect it. A
            // body that fails to parse leaves it null and gives Unknown; a parsed body with errors
            // keeps the DTO, and its first error's id and message are reported as Failure.
            SalesHistoryDTO dto = response.getResponse();

            if (response.isSuccess()) {
                _handler.onSuccess(dto);
            } else if (dto == null ) {
                _handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
            } else {
                List<com.paypal.here.domain.helpers.Error> errors = dto.getErrors();
                // A DTO with an empty error list has nothing to report, so the handler gets
                // Unknown.
                if(errors.isEmpty()){
                    _handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                } else {
                    com.paypal.here.domain.helpers.Error error = errors.get(0);
                    _handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, error.getId(), error.getMessage()));
                }
            }
        }

        @Override
        public PPHInvoiceSearchResponse getResponse() {
            return _searchResponse;
        }
    }

    class InternalGetTransactionDetailsResponseCallback<G> implements InternalServiceCallback<GetTransactionDetailsResponse> {

        /**
         * This is the object handed to the network layer; the parameter of invoke has the same
         * name and hides it inside that method.
         */
        final GetTransactionDetailsResponse response = new GetTransactionDetailsResponse();
        final String _transactionID;
        final DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>> _handler;

        public InternalGetTransactionDetailsResponseCallback(String transactionId,
                                                             DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>> handler) {
            _transactionID = transactionId;
            _handler = handler;
        }

        @Override
        public void invoke(GetTransactionDetailsResponse response) {
            if (response.isSuccess()) {
                // On success the raw result map is wrapped with the id captured when the request
                // was made.
                Map<String, String> map = response.getResultMap();
                NewTransactionDetails newTransactionDetails = new NewTransactionDetails(map, _transactionID);
                _handler.onSuccess(newTransactionDetails);

            } else if (response.hasErrors()) {
                // Only the first server error's code is passed on; any further errors are dropped.
                ServiceError webErr = response.getErrors().get(0);
                _handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, webErr.getErrorCode()));
            } else {
                _handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
            }
        }

        @Override
        public GetTransactionDetailsResponse getResponse() {
            return response;
        }
    }

    /**
     * Page indexes start at 1: an empty merchant id or a pageIndex of 0 or below reports Failure
     * to a non-null handler and returns false.
     */
    boolean validateInvoiceSummariesRequest(String merchantId,
                               int pageIndex,
                               final DefaultResponseHandler<SalesHistoryDTO, PPError<PPError.BasicErrors>> handler) {

        if (StringUtils.isEmpty(merchantId) || pageIndex <= 0) {
            if (handler != null) {
                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
            }
            return false;
        }
        return true;
    }

    @Override
    public void doTransactionSearch(String merchantId, Date endDate, TransactionType type,final DefaultResponseHandler<List<BasicNameValuePair>, PPError<PPError.BasicErrors>> handler) {
        // The merchant id, end date and transaction type must all be present; if any is missing
        // the handler gets Failure and nothing is sent.
        if (!validateTransactionSearchRequest(merchantId, endDate, type, handler)) return;

        TransactionSearchRequest request = new TransactionSearchRequest(merchantId, endDate, type);
        final TransactionSearchResponse response = new TransactionSearchResponse();

        InternalServiceCallback<TransactionSearchResponse> callback = new InternalServiceCallback<TransactionSearchResponse>() {
            @Override
            public void invoke(TransactionSearchResponse result) {
                if (result.isSuccess()) {
                    // On success the name-value pairs from the response are handed over as they
                    // are, with no conversion.
                    List<BasicNameValuePair> pairs = result.getResponseList();
                    handler.onSuccess(pairs);
                } else if (result.hasErrors()) {
                    ServiceError webErr = result.getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, webErr.getErrorCode()));
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                }
            }

            @Override
            public TransactionSearchResponse getResponse() {
                return response;
            }
        };
        _serviceInterface.submit(request, callback);
    }

    @Override
    public void processPayment(TransactionManager.PaymentType paymentType,
                               DefaultResponseHandler<TransactionManager.PaymentResponse,
                                       PPError<TransactionManager.PaymentErrors>> handler) {

        // Unlike authorizePayment, the SDK payment type is used directly and the active invoice's
        // payment method is left unchanged.
        _transactionManager.processPaymentWithSDKUI(paymentType, handler);
    }

    @Override
    public boolean isCardPaymentInProgress() {
        return _transactionManager.isProcessingAPayment();
    }

    @Override
    public void beginRefund(TransactionRecord record, TransactionController controller) {
        // Unlike beginPayment, starting a refund leaves the remembered transaction record as it
        // is.
        _transactionManager.beginRefund(record, controller);
    }

    @Override
    public void processRefund (BigDecimal amount,
                                             DefaultResponseHandler<TransactionManager.PaymentResponse,
                                                     PPError<TransactionManager.PaymentErrors>> handler) {
        // The refund amount is passed to the manager unchecked; any limit on it is enforced there.
        _transactionManager.processRefund(amount, handler);
    }

    /**
     * The wildcard handler type lets this check serve any success type, since it only ever reports
     * a BasicErrors Failure.
     */
    boolean validateTransactionSearchRequest(String merchantId, Date endDate, TransactionType type,
                                             DefaultResponseHandler<?, PPError<PPError.BasicErrors>> handler) {
        if (StringUtils.isEmpty(merchantId) || endDate == null || type == null) {
            if (handler != null) {
                handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
            }
            return false;
        }
        return true;
    }

    /**
     * Rate list, rate update and rate removal events are ignored; only the tax-inclusive and
     * tax-enabled flags and inventory changes are applied, and only while an invoice is active.
     */
    class InvoiceStateListener implements IInventoryChangeListener, ITaxChangeListener {

        private InvoiceStateListener() {
        }

        @Override
        public void onTaxRateListChanged(List<TaxRate> taxRates) {
        }

        @Override
        public void onTaxRateUpdated(TaxRate newTaxRate, TaxRate oldTaxRate) {
        }

        @Override
        public void onTaxRateRemoved(TaxRate toRemove) {
        }

        @Override
        public void onTaxIncludedInPriceStateChanged(boolean isTaxIncluded) {
            // The flag is set before recalculate() so the totals reflect the new tax-inclusive
            // setting.
            if (hasActiveInvoice()) {
                PPHInvoice invoice = getActiveInvoice();
                invoice.setTaxInclusive(isTaxIncluded);
                invoice.recalculate();
            }
        }

        @Override
        public void onTaxEnabledStateChanged(boolean isTaxable) {
            // Same order as for tax inclusion: change the flag, then recalculate, skipping the
            // work when no invoice is active.
            if (hasActiveInvoice()) {
                PPHInvoice invoice = getActiveInvoice();
                invoice.setTaxEnabled(isTaxable);
                invoice.recalculate();
            }
        }

        @Override
        public void onInventoryChanged(List<InventoryItem> inventory) {
            // The list passed in is ignored; updateInventoryItems reads the current inventory
            // again from the inventory service.
            if (hasActiveInvoice()) {
                updateInventoryItems();
            }
        }
    }

    /**
     * Callers must check hasActiveInvoice() first, since the invoice is used without a null check.
     */
    private void updateInventoryItems() {

        List<InventoryItem> newInventoryResponse = _inventoryService.getInventoryItems();
        PPHInvoice invoiceToUpdate = getActiveInvoice();

        for (InventoryItem currItem : newInventoryResponse) {

            // Invoice items are matched by the inventory id as a string, so inventory id 42
            // updates the invoice item keyed "42"; inventory items not on the invoice, and invoice
            // items not in the inventory, are left alone.
            Optional<InvoiceItem> itemSearchOpt = invoiceToUpdate.getItem(String.valueOf(currItem.getId()));
            if(itemSearchOpt.hasValue()) {
                // copy the current product properties onto the matching invoice item
                InvoiceItem invoiceItem = itemSearchOpt.getValue();
                Product iiProd = currItem.getProduct();

                invoiceItem.setName(iiProd.getName());
                invoiceItem.setDescription(iiProd.getName());
                invoiceItem.setTaxRate(iiProd.getTax());
                invoiceItem.setPrice(iiProd.getPrice());
            }
        }
    }

    /**
     * Reports only the first server error's code as Failure; a response with no errors becomes
     * Unknown.
     */
    void handleError(AbstractResponse response, DefaultResponseHandler<?, PPError<PPError.BasicErrors>> handler) {
        if (response.hasErrors()) {
            ServiceError webErr = response.getErrors().get(0);
            handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, webErr.getErrorCode()));
        } else {
            handler.onError(new PPError<>(PPError.BasicErrors.Unknown));
        }
    }

    /**
     * Binds the parser to InvoiceDetails, using the outer object's parser, so it can only be
     * created from an instance of this class.
     */
    class InternalInvoiceGetResponse extends AbstractInvoicingResponse<InvoiceDetails> {

        public InternalInvoiceGetResponse() {
            super(PaymentServiceImpl.this._responseParser, InvoiceDetails.class);
        }
    }

    /**
     * Parses a response body into T with the shared parser and tracks the outcome through the
     * inherited isSuccess flag and error list.
     */
    abstract class AbstractInvoicingResponse<T extends DefaultResponse> extends AbstractResponse
            implements ServiceResponse<T, ServiceNetworkResponse> {
        private ServiceNetworkResponse _networkResponse;
        private T _response;
        private final ResponseParser _responseParser;
        private final Class<T> _responseClass;

        protected AbstractInvoicingResponse(ResponseParser responseParser, Class<T> responseClass) {
            _responseParser = responseParser;
            _responseClass = responseClass;
        }

        public T getResponse() {
            return _response;
        }

        @Override
        public void parseResponse(ServiceNetworkResponse networkResponse) {
            _networkResponse = networkResponse;

            // A non-200 status gets the same parse-error code and message as a body that fails to
            // parse, so the two cases look alike to callers; for example, a 500 adds error "01034"
            // and marks failure.
            if (networkResponse.statusCode != 200) {
                com.paypal.merchant.sdk.internal.exception.ServiceError error = new com.paypal.merchant.sdk.internal.exception.ServiceError("01034", "Error parsing JSON response!", null);
                addError(error);
                onFailure(networkResponse);
            } else {
                // An empty Optional means the body could not be turned into T, which is handled
                // like a bad status.
                Optional<T> result = _responseParser.getResponseObject(networkResponse.data, _responseClass);
                if (result.hasValue()) {
                    onSuccess(result.getValue());
                } else {
                    com.paypal.merchant.sdk.internal.exception.ServiceError error = new com.paypal.merchant.sdk.internal.exception.ServiceError("01034", "Error parsing JSON response!", null);
                    addError(error);
                    onFailure(networkResponse);
                }
            }
        }

        @Override
        public void basicHttpFailureResponse(ServiceNetworkResponse networkResponse) {
            // The HTTP status becomes the error code and the raw body, read as a string in the
            // platform default charset, is kept with the error.
            com.paypal.merchant.sdk.internal.exception.ServiceError error = new com.paypal.merchant.sdk.internal.exception.ServiceError(String.valueOf(networkResponse.statusCode), "", new String(networkResponse.data));
            addError(error);
        }

        @Override
        public void onSuccess(T response) {
            // The parsed object is stored before its errors are checked, so even on failure
            // callers can read the server's error list from getResponse().
            _response = response;
            boolean hasErrors = !_response.getErrors().isEmpty();

            if (hasErrors) {
                onFailure(_networkResponse);
            } else {
                isSuccess = true;
            }
        }

        @Override
        public void onFailure(ServiceNetworkResponse networkResponse) {
            // Only clears the success flag; errors already added stay in place.
            isSuccess = false;
        }

        @Override
        public String getCorrelationId() {
            // Returns an empty string when nothing has been parsed; otherwise it reads the id from
            // the response envelope.
            if (_response == null) {
                return "";
            }
            return _response.getResponseEnvelope().getCorrelationId();
        }

        @Override
        public void setCorrelationId(String correlationId) {
        }

        @Override
        public ServiceNetworkResponse getNetworkResponse() {
            return _networkResponse;
        }

        @Override
        public boolean canHandleEmptyResponse() {
            // An empty body is not accepted as a valid response.
            return false;
        }
    }

    /**
     * Unlike InternalInvoiceGetResponse, the parser is passed in by the caller rather than read
     * from the outer object.
     */
    class PPHInvoiceSearchResponse extends AbstractInvoicingResponse<SalesHistoryDTO> {

        public PPHInvoiceSearchResponse(ResponseParser responseParser) {
            super(responseParser, SalesHistoryDTO.class);
        }

        @Override
        public void onFailure(ServiceNetworkResponse networkResponse) {
            isSuccess = false;
        }
    }
}
