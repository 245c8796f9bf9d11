/*
 * Drives a sales-details screen for one invoice: it loads the invoice's details, fills the model
 * the view binds to, and sends the screen's refund, receipt, payment, cancel and delete actions to
 * the controller or the payment services. Loading is a chain of asynchronous callbacks started
 * from onResume. Invoice details arrive first. For online payments, transaction details follow,
 * and for refunded transactions a refund search then fills _refundMap. _invoice and _refundMap are
 * the shared state read by the refund, receipt and print paths, so those paths expect the
 * invoice-details callback to have run. The fetch-history dialog opened in onViewInitialized stays
 * up until one of the callbacks dismisses it.
 */
package com.paypal.here.activities.salesdetails;

import android.location.Location;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.invoicing.NewTransactionDetails;
import com.paypal.here.domain.invoicing.RefundDetails;
import com.paypal.here.domain.invoicing.RefundHistory;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.here.util.DateTimeUtils;
import com.paypal.here.util.NameUtils;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SalesDetailsPresenter
        extends AbstractPresenter<SalesDetails.View, SalesDetailsModel, SalesDetails.Controller>
        implements SalesDetails.Presenter, FPTIInstrumentation
{
    /**
     * Time zone in which the refund timestamps returned by the transaction search are parsed;
     * OnTransactionSearchResponseHandler is its only user.
     */
    private static final String REFUND_DATE_SERVER_RESPONE_TIMEZONE = "GMT";

    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    private final AppStatusService _appStatusService;
    private final PaymentService _paymentService;
    private final InvoiceManagementService _invoiceManagementService;
    private final PPHTransactionControllerService _pphTransactionController;
    private final PrintingService _printerService;
    private final IMerchantService _merchantService;
    private final IMerchant _merchant;
    private final ITaxService _taxService;
    /**
     * Set once at construction and supplies the invoice ID, number, date, status and transaction
     * ID used before the full details arrive; line items and totals come from _invoice instead.
     */
    private final PPHInvoice _invoiceSummary;
    /**
     * Rebuilt from each invoice-details response and null until the first
     * GetInvoiceDetailsResponseHandler.onSuccess; getTransactionID, takePaymentEvent,
     * printReceiptEvent and the refund paths all dereference it.
     */
    private PPHInvoice _invoice;
    /**
     * Holds refunds keyed by timestamp text in the pattern yyyy-MM-dd'T'HH:mm:ss'Z', with negative
     * amounts as values, for example -12.5 for a 12.50 refund; the transaction search replaces the
     * whole map, and getRefundHistory and calculateRefundAmount read it.
     */
    private Map<String, Double> _refundMap;
    private Location _location;
    private GenericRequestResponseHandler.Presenter _reqResPresenter;
    /**
     * False until the first invoice-details response has built the view, so later reloads from
     * onResume skip rebuilding the payment info and action buttons.
     */
    private boolean _isViewInstantiated;
    private AppConfigurationContext _appConfigurationContext;

    /**
     * Use this constructor if you have only InvoiceSummary
     */
    protected SalesDetailsPresenter(final SalesDetailsModel model, final SalesDetails.View view,
                                    final SalesDetails.Controller controller, final DomainServices domainServices,
                                    final ApplicationServices applicationServices, final InvoiceSummary invoiceSummary,
                                    final GenericRequestResponseHandler.Presenter resPresenter) {
        super(model, view, controller);
        _paymentService = domainServices.paymentService;
        _invoiceManagementService = domainServices.invoiceManagementService;
        _taxService = domainServices.taxService;
        _merchantService = domainServices.merchantService;
        _trackingServiceDispatcher = domainServices.trackingDispatcher;
        _appStatusService = applicationServices.appStatusService;
        _pphTransactionController = domainServices.pphTransactionService;
        _printerService = applicationServices.printerService;
        _merchant = _merchantService.getActiveUser();

        // Converts the given summary into a PPHInvoice through the invoice management service;
        // only its identifying fields are used until the details load.
        _invoiceSummary = _invoiceManagementService.create(invoiceSummary);

        _refundMap = new HashMap<String, Double>();
        _reqResPresenter = resPresenter;
        _isViewInstantiated = false;
        _appConfigurationContext = MyApp.getApplicationServices().appConfigurationContext;
    }


    /**
     * Use this constructor if you have only invoice ID
     */
    protected SalesDetailsPresenter(final SalesDetailsModel model, final SalesDetails.View view,
                                    final SalesDetails.Controller controller, final DomainServices domainServices,
                                    final ApplicationServices applicationServices, final String invoiceId,
                                    final GenericRequestResponseHandler.Presenter resPresenter) {
        super(model, view, controller);
        _paymentService = domainServices.paymentService;
        _invoiceManagementService = domainServices.invoiceManagementService;
        _taxService = domainServices.taxService;
        _merchantService = domainServices.merchantService;
        _trackingServiceDispatcher = domainServices.trackingDispatcher;
        _appStatusService = applicationServices.appStatusService;
        _pphTransactionController = domainServices.pphTransactionService;
        _printerService = applicationServices.printerService;
        _merchant = _merchantService.getActiveUser();

        // look up the stored invoice by its ID; the full details are loaded from the API later
        _invoiceSummary = (PPHInvoice) _invoiceManagementService.getInvoiceById(invoiceId).getValue();

        _refundMap = new HashMap<String, Double>();
        _reqResPresenter = resPresenter;
        _isViewInstantiated = false;
        _appConfigurationContext = MyApp.getApplicationServices().appConfigurationContext;
    }

    public void initComponents() {
        // Currency.getInstance throws IllegalArgumentException for a currency code it does not
        // know, so an unsupported merchant currency fails here.
        _model.currency.set(Currency.getInstance(_merchant.getCurrencyCode()));
        _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
    }

    public void onResume() {
        super.onResume();
        // handleCustomerInfoPressedEvent disables the buttons before leaving the screen; this
        // re-enables them when the screen resumes.
        _view.enableButtons();
        // Details are fetched again on every resume, so changes made on other screens are picked
        // up; after the first load, the response only replaces _invoice and dismisses the dialog.
        loadInvoiceDetails(_invoiceSummary.getInvoiceID());
    }

    @Override
    public void processViewEvent(final ViewEvent event) {
        super.processViewEvent(event);
        final EventType evt = event.type;
        // Sends each known view action to its handler; other event types get no handling here
        // beyond the superclass call.
        if(evt == SalesDetails.View.SalesDetailsActions.FULL_REFUND_PRESSED) {
            fullRefundPressedEvent();
        } else if(evt == SalesDetails.View.SalesDetailsActions.CONFIRM_CANCEL_INVOICE_PRESSED) {
            cancelInvoiceEvent();
        } else if(evt == SalesDetails.View.SalesDetailsActions.INVOICE_CANCELLED_ACKNOWLEDGED) {
            _controller.goToCancelInvoiceSuccess(_invoiceSummary.getInvoiceID());
        } else if(evt == SalesDetails.View.SalesDetailsActions.CONFIRM_DELETE_INVOICE_PRESSED) {
            deleteInvoiceEvent();
        } else if(evt == SalesDetails.View.SalesDetailsActions.INVOICE_DELETE_ACKNOWLEDGED) {
            _controller.goToDeleteInvoiceSuccess(_invoiceSummary.getInvoiceID());
        }
    }

    public void onViewInitialized() {
        super.onViewInitialized();
        // Opens the progress dialog, which stays up until a callback in the load chain calls
        // dismissDialog.
        _view.showFetchHistoryDialog();

        // The header fields come from the summary so they show before the details response
        // arrives; _model.date later also serves as the start date for the refund transaction
        // search.
        _model.orderNumber.set(_invoiceSummary.getInvoiceNumber());
        _model.date.set(_invoiceSummary.getInvoiceDate());
        _model.status.set(_invoiceSummary.getStatus());
    }

    private void loadInvoiceDetails(final String invoiceID) {
        // The response arrives in GetInvoiceDetailsResponseHandler, which builds _invoice and
        // continues the load chain.
        final GetInvoiceDetailsResponseHandler handler = new GetInvoiceDetailsResponseHandler();
        _paymentService.getInvoiceDetails(invoiceID, handler);
    }

    @Override
    public void getCustomerInfo() {
        // Reads the customer from the stored invoice rather than from _invoice; nothing changes
        // when the invoice is not found or has no customer.
        final String invoiceID = _invoiceSummary.getInvoiceID();
        final Optional<PPHInvoice> invoiceById = _invoiceManagementService.getInvoiceById(invoiceID);

        if (invoiceById.hasValue()) {
            final BuyerInfo customerInfo = invoiceById.getValue().getCustomerInfo();

            if (customerInfo != null) {
                validateCustomerInfoButtonTextAndSetIfMissing(
                        customerInfo.getFirstName(),
                        customerInfo.getLastName(),
                        customerInfo.getEmail(),
                        customerInfo.getPhone());
            }
        }
    }

    @Override
    public String getTransactionID() {
        // Throws NullPointerException if it is called before the first invoice-details response
        // has set _invoice.
        return _invoice.getTransactionID();
    }

    public void modelChanged(final ModelChangeEvent event) {
        // Consume all model property changes
    }

    public void refreshAfterRefund(final String transID) {
        _view.showFetchHistoryDialog();
        _view.enableRefunds(false); // disabled until the refund state has been reloaded
        // Cash and check refunds have no transaction to query, so the view refreshes itself. Other
        // payment types fetch transaction details again, which for refunded transactions leads to
        // a refund search that rebuilds _refundMap and re-enables refunds.
        if (_model.paymentType.value().equalsIgnoreCase(PaymentMethod.CASH.getMethod()) ||
                _model.paymentType.value().equalsIgnoreCase(PaymentMethod.CHECK.getMethod())) {
            _view.refreshAfterCashOrCheckRefund();
        } else {
            _paymentService.getTransactionDetails(transID, new GetTransactionDetailsResponseHandler(transID));
        }
    }

    /**
     * Marks the stored invoice REFUNDED and attaches a receipt entry dated now whose refund total
     * is the full grand total of _invoice, using the app's default locale and the merchant's
     * country code; nothing happens if the invoice is not in the store.
     */
    public void addReceiptDetails(ReceiptDetails.TransactionType transactionType) {

        final String invoiceid = _invoiceSummary.getInvoiceID();
        final Optional<PPHInvoice> pphInvoice = _invoiceManagementService.getInvoiceById(invoiceid);
        if(pphInvoice.hasValue()) {
            final PPHInvoice invoice = pphInvoice.getValue();
            invoice.setStatus(Invoice.Status.REFUNDED);
            final ReceiptDetails.Builder builder = new ReceiptDetails.Builder();

            String countryCode = _merchant.getCountry().getCode();

            Locale defaultLocale = PlatformUtil.getApplicatonDefaultLocale();

            builder.setLocale(defaultLocale).setCountryCode(countryCode);
            builder.setTransactionType(transactionType);
            builder.setRefundTotal(_invoice.getGrandTotal());
            builder.setDate(new Date());
            invoice.addReceiptDetails(builder.build());
        }
    }

    public void sendReceiptEvent() {
        // Puts the refund history gathered so far onto _invoice before the receipt screen is
        // opened.
        addRefundHistory();
        _controller.goToSendReceipt(_invoiceSummary.getInvoiceID());
    }

    public void printReceiptEvent() {
        // For an invoice marked as refunded, an entry for the whole total is added, keyed by the
        // invoice date: a total of 20.00 adds -20.0. The key is the same each time, so printing
        // again overwrites that entry rather than adding a second one.
        if(_invoice.getStatus().equals(Invoice.Status.MARKED_AS_REFUNDED)){
            final String date = DateTimeUtils.formatCustomDate(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    _model.date.value()
            );
            _refundMap.put(date, _model.total.value().doubleValue() * -1);
        }
        final RefundHistory history = getRefundHistory();
        _invoice.setRefundHistory(history);
        // History and payment details are stored on _invoice before the controller's print call,
        // which receives only the invoice ID.
        _invoice.setPaymentInfo(_model.paymentDetails.value());
        _controller.print(_invoice.getInvoiceID());
    }

    public void cancelInvoicePressed(){
        _view.launchConfirmCancelInvoiceDialog();
    }

    public void deleteInvoicePressed(){
        _view.launchConfirmDeleteInvoiceDialog();
    }

    /**
     * Deletes through a fresh PPHInvoice that carries only the ID; the progress dialog is shown
     * right after the request starts, and DeleteInvoiceHandler dismisses it.
     */
    private void deleteInvoiceEvent(){

        final String invoiceId = _invoiceSummary.getInvoiceID();
        PPHInvoice invoice = _invoiceManagementService.create();
        invoice.setInvoiceID(invoiceId);
        invoice.delete(new DeleteInvoiceHandler());
        _view.showDeleteInvoiceDialog();
    }

    /**
     * Cancels through a fresh PPHInvoice that carries only the ID; the progress dialog opened here
     * is dismissed by CancelInvoiceHandler on success.
     */
    private void cancelInvoiceEvent(){

        final String invoiceId = _invoiceSummary.getInvoiceID();
        PPHInvoice invoice = _invoiceManagementService.create();
        invoice.setInvoiceID(invoiceId);
        invoice.cancel(new CancelInvoiceHandler());
        _view.showCancelInvoiceDialog();
    }

    public void takePaymentEvent() {
        // Before charging, each item's tax rate is matched against the tax service. A valid rate
        // turns tax on if it was off. A valid rate whose name is not yet managed is added under a
        // name shortened by buildNewTaxName, and the item is switched to that new rate.
        for(InvoiceItem item : _invoice.getItems()){
            //if tax functionality is disabled but a tax is selected, enable tax functionality
            if(!_taxService.isTaxEnabled() && TaxRate.Validator.isValid(item.getTaxRate())){
                _taxService.setTaxEnabled(true);
            }

            final String name = item.getTaxRate().getName();
            // check if the tax rate does not exist in managed list
            if(!_taxService.taxRateExists(name) &&
                    TaxRate.Validator.isValid(item.getTaxRate())) {
                //add the item's tax rate to the managed list
                final String newTaxName = buildNewTaxName(item);
                final TaxRate newTax = new TaxRate(-1L, newTaxName, item.getTaxRate().getRate(), false); //added with a placeholder id of -1
                _taxService.addNewTaxRate(newTax); //add new tax
                item.setTaxRate(newTax); //update the item to use the new tax rate
            }
        }

        // beginPayment runs after the loop, so the invoice it receives already carries the
        // replaced tax rates.
        _paymentService.beginPayment(_invoice);

        _controller.goToChargeActivity();
    }

    /**
     * Names of up to 10 characters are kept as they are; longer ones are cut to their first 9, so
     * "StateSalesTax" (13 characters) becomes "StateSale".
     */
    public String buildNewTaxName(InvoiceItem item) {
        if(item.getTaxRate().getName().length() <= 10){
            return item.getTaxRate().getName();
        } else {
            return item.getTaxRate().getName().substring(0, 9);
        }
    }

    /**
     * The amount offered is the grand total minus the history's total refunded amount, for example
     * 100.00 minus 30.00 gives 70.00. The invoice number goes first, and the invoice ID is passed
     * as the refund invoice ID.
     */
    private void performRefund() {
        final RefundHistory history = getRefundHistory();
        final String invoiceId = _invoice.getInvoiceNumber();
        final PaymentMethod method = _invoice.getPaymentMethod();
        final String refundInvoiceId = _invoiceSummary.getInvoiceID();
        final String transactionId = _invoice.getTransactionID();
        final String currencyCode = _merchant.getCurrencyCode();
        final BigDecimal grandTotal = _invoice.getGrandTotal();
        final BigDecimal refundAmmount = grandTotal.subtract(history.getTotalRefundedAmount());
        _invoice.setPaymentInfo(_model.paymentDetails.value());
        _controller.goToRefund(invoiceId, refundInvoiceId, transactionId, currencyCode, grandTotal, refundAmmount, method);
    }

    public void handleCustomerInfoPressedEvent() {
        // The buttons stay disabled until onResume re-enables them, so a second tap cannot start
        // another navigation meanwhile.
        _view.disableButtons();
        _controller.goToCustomerInfo(_invoiceSummary.getInvoiceID(), _model.status.value());
    }

    public void handleRefundPressedEvent() {
        // Check payments need an extra confirmation dialog before refunding; the test compares
        // against the enum constant's name, ignoring case. Every other payment type refunds at
        // once.
        if(_model.paymentType.value().equalsIgnoreCase(PaymentMethod.CHECK.name())) {
            _view.launchConfirmCheckRefundDialog();
        } else {
            refund();
        }
    }

    private void refund() {
        // The history must be on _invoice before performRefund hands control to the refund screen.
        addRefundHistory();
        performRefund();
    }

    private void fullRefundPressedEvent() {
        refund();
    }

    private void addRefundHistory() {
        final RefundHistory history = getRefundHistory();
        _invoice.setRefundHistory(history);
        _invoice.setTotalRefundedAmount(history.getTotalRefundedAmount());
    }

    /**
     * Payment info comes first because it sets paymentType, which the refund and refresh paths
     * compare against; order totals and then the customer name follow.
     */
    private void extractInvoiceDetails() {
        extractPaymentInfo();
        extractOrderDetails();
        extractCustomerInfo();
    }

    private void loadMap() {
        final String lat = Double.toString(_location.getLatitude());
        final String lgt = Double.toString(_location.getLongitude());
        // Requests a 500 by 100 pixel map image centred on the payment location; the model changes
        // only when the URL is not empty.
        final String url = createStaticMapURL(lat, lgt, 500, 100);
        if(StringUtils.isNotEmpty(url)) {
            _model.mapImageURL.set(url);
        }
    }

    /**
     * Fills positional String.format arguments. %1$s and %2$s centre the map, %3$s and %4$s give
     * the size, and %5$s and %6$s put a small blue marker at the same point. With latitude "1.5",
     * longitude "2.5", 500 and 100, the query begins center=1.5,2.5&zoom=15&size=500x100.
     */
    private String createStaticMapURL(String lat, String lgt, int xRes, int yRes) {
        final StringBuffer str = new StringBuffer();

        str.append("http://maps.googleapis.com/maps/api/staticmap"); //Base URL
        str.append("?center=%1$s");
        str.append(",%2$s");
        str.append("&zoom=15");
        str.append("&size=%3$sx%4$s"); //image size
        str.append("&markers=size:small|color:blue|label:|%5$s");
        str.append(",%6$s");
        str.append("&sensor=false");

        return String.format(str.toString(), lat, lgt,
                Integer.toString(xRes), Integer.toString(yRes), lat, lgt);
    }

    /**
     * The due date is shown as the payment date. Payment type and details are written only when a
     * payment method exists, and either of them may then be null.
     */
    private void extractPaymentInfo(){
        final InvoiceDetails.PaymentDetails pDetails = _invoice.getPaymentDetails();
        _model.paymentDate.set(_invoice.getDueDate());
        if (_invoice.getPaymentMethod() != null) {
            String paymentInfo = null;
            String paymentDetails = null;
            if (_invoice.getPaymentInfo() != null) {
                paymentInfo = _invoice.getPaymentInfo();
            }

            if (_invoice.getCardLastFour() != null) {
                paymentDetails = _invoice.getCardLastFour(); // CardLast4Digit
            }
            _model.paymentType.set(paymentInfo);
            _model.paymentDetails.set(paymentDetails);
        }
        // The transaction ID is shown only for online payments, as reported by the payment
        // details; the same condition decides whether the load chain goes on to fetch transaction
        // details.
        if (pDetails != null && pDetails.isViaPayPal()) {
            final String transactionID = pDetails.getPayPalPayment().getTransactionID();
            _model.transactionID.set(transactionID);
        }
    }

    private void extractCustomerInfo() {
        final BuyerInfo customerInfo = _invoice.getCustomerInfo();

        if(customerInfo != null) {
            validateCustomerInfoButtonTextAndSetIfMissing(
                    customerInfo.getFirstName(),
                    customerInfo.getLastName(),
                    customerInfo.getEmail(),
                    customerInfo.getPhone());
        }
    }

    /**
     * Null or empty parts become empty strings, so setCustomerInfoButtonText only has to test for
     * emptiness.
     */
    private void validateCustomerInfoButtonTextAndSetIfMissing(final String firstName,
                                                               final String lastName,
                                                               final String email,
                                                               final String phoneNumber) {
        final String fn = StringUtils.isEmpty(firstName) ? "" : firstName;
        final String ln = StringUtils.isEmpty(lastName) ? "" : lastName;
        final String et = StringUtils.isEmpty(email) ? "" : email;
        final String pn = StringUtils.isEmpty(phoneNumber) ? "" : phoneNumber;

        setCustomerInfoButtonText(fn, ln, et, pn);
    }

    /**
     * Picks the label by priority: a formatted name if either name part is present, then the email
     * unless it equals a fixed placeholder address, then the phone number. When all of them are
     * empty, the customer name keeps its previous value.
     */
    private void setCustomerInfoButtonText(final String firstName,
                                           final String lastName,
                                           final String email,
                                           final String phoneNumber) {

        if (StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            _model.customerName.set(NameUtils.formatName(firstName, lastName, _merchant));
        } else if (StringUtils.isNotEmpty(email) && !email.equals("noreply@merchant.example")) {
            _model.customerName.set(email);
        } else if (StringUtils.isNotEmpty(phoneNumber)) {
            _model.customerName.set(phoneNumber);
        }
    }

    /**
     * Copies the totals and items straight from _invoice; the details handler sets isInclusiveTax
     * again from the same getter.
     */
    private void extractOrderDetails() {
        _model.invoice.set(_invoice);
        _model.subtotal.set(_invoice.getSubTotal());
        _model.discount.set(_invoice.getDiscountTotal());
        _model.tax.set(_invoice.getTaxAmount());
        _model.tip.set(_invoice.getTipAmount());
        _model.total.set(_invoice.getGrandTotal());
        _model.isInclusiveTax.set(_invoice.getTaxInclusive());
        _model.itemList.set(_invoice.getItems());
    }

    /**
     * Refunds are stored as negatives, so the sum is negated: entries -5.0 and -2.5 sum to -7.5,
     * and the refund total shown is 7.5. An empty or null map shows zero, and the sum is taken in
     * double arithmetic before it becomes a BigDecimal.
     */
    private void calculateRefundAmount() {
        if (_refundMap != null && !_refundMap.isEmpty()) {
            Double total = 0.0;
            for (Map.Entry<String, Double> e : _refundMap.entrySet()) {
                total += e.getValue();
            }
            total *= -1;
            _model.refundTotal.set(BigDecimal.valueOf(total));
        } else {
            _model.refundTotal.set(BigDecimal.ZERO);
        }
    }

    /**
     * Refunds are allowed only when the invoice reports itself refundable and the refunded total
     * is strictly below the grand total: 50.00 with 20.00 refunded qualifies, but 50.00 with 50.00
     * refunded does not.
     */
    private boolean isRefundable() {
        boolean isRefundable = false;
        if(_invoice.isRefundable()) {
            final BigDecimal grandTotal = _invoice.getGrandTotal();
            RefundHistory history = getRefundHistory();
            BigDecimal refundTotal = history.getTotalRefundedAmount();
            if(refundTotal.compareTo(grandTotal) == -1) {
                isRefundable = true; // only enable button if refund total is less than grand total
            }
        }
        return isRefundable;
    }

    /**
     * Builds a new history on each call from _refundMap, so it reflects the latest search results.
     * Each entry gets the merchant's currency, the summary's transaction ID, the date parsed back
     * from the key and the amount formatted as text. Entries follow HashMap iteration order, which
     * is not defined.
     */
    private RefundHistory getRefundHistory() {
        final RefundHistory history = new RefundHistory();
        final String currencyCode = _merchant.getCurrencyCode();
        final String transId = _invoiceSummary.getTransactionID();

        for (String refundDateStr : _refundMap.keySet()) {
            final Date refundDate = DateTimeUtils.parseStr("yyyy-MM-dd'T'HH:mm:ss'Z'", refundDateStr);
            final Double refundAmount = _refundMap.get(refundDateStr);
            final RefundDetails details = new RefundDetails(
                    currencyCode,
                    transId,
                    refundDate,
                    BigDecimalUtils.formatAsString(refundAmount.doubleValue()),
                    "");
            history.addRefundDetails(details);
        }

        return history;
    }

    /**
     * Presenters should manage interaction with Tracking Service
     * (encapsulates the underlying trackingServices to appear
     * as a single unified tracking Service).
     */

    @Override
    public void reportPageView(Pages pages) {
    }

    @Override
    public void reportErrorPageView(Errors errors) {
    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingServiceDispatcher.logLink(links);
    }

    /**
     * Handler for getting the information about an invoice,
     * which will allow this presenter to build a view
     *
     */
    class GetInvoiceDetailsResponseHandler implements GenericCallBack, DefaultResponseHandler<InvoiceDetails, PPError<PPError.BasicErrors>> {
        @Override
        public void onSuccess(final InvoiceDetails invoiceDetails) {

            // _invoice is replaced on every response, including reloads from onResume, so later
            // actions use the latest details.
            _invoice = _invoiceManagementService.create(invoiceDetails, _invoiceSummary);

            // The setup below runs only for the first response; later responses just dismiss the
            // progress dialog.
            if(!_isViewInstantiated) {
                final InvoiceDetails.PaymentDetails paymentDetails = invoiceDetails.getPaymentDetails();

                // Create the view once we have the invoice to set up the initial view
                _view.createPaymentInfo(_invoice.getPaymentMethod(), paymentDetails);
                _view.createActionButtons(_invoice);
                // The print button reflects the printing service's state at the first load only.
                if(_printerService.isPrintingServiceEnabledForPrinting()) {
                    _view.enablePrintReceipt(true);
                } else {
                    _view.enablePrintReceipt(false);
                }

                // After creating the view, extract the details and save it in the model
                extractInvoiceDetails();

                // Online payments go on to fetch transaction details, and that handler dismisses
                // the dialog or passes on to the refund search. Other payments have no transaction
                // to check, so the refund button is decided now from _refundMap as it stands.
                if (paymentDetails != null && paymentDetails.isViaPayPal()) {
                    final InvoiceDetails.PaypalPayment paypalPayment = paymentDetails.getPayPalPayment();
                    final String transactionID = paypalPayment.getTransactionID();

                    final GetTransactionDetailsResponseHandler handler = new GetTransactionDetailsResponseHandler(transactionID);
                    _paymentService.getTransactionDetails(transactionID, handler);
                } else {
                    _view.enableRefunds(isRefundable());
                    _view.dismissDialog();
                }

                // When the details carry a location, it is used to show a map of the payment
                // location.
                final InvoiceDetails.Invoice.PaymentInformation pymntInfo = InvoiceDetails.Invoice.Tools.getPaymentMethodAndLocation(invoiceDetails);
                if (pymntInfo.getLocation().hasValue()) {
                    _location = (Location) pymntInfo.getLocation().getValue();
                    loadMap();
                }

                if(invoiceDetails.getInvoice() != null) {
                    boolean taxInclusive = _invoice.getTaxInclusive();
                    _model.isInclusiveTax.set(taxInclusive);
                }

                // An invoice marked as refunded shows its full grand total as refunded; otherwise
                // the refund total is cleared until calculateRefundAmount sets it after a refund
                // search.
                if(_invoice.getStatus().equals(Invoice.Status.MARKED_AS_REFUNDED)){
                    _model.refundTotal.set(_invoice.getGrandTotal());
                } else {
                    _model.refundTotal.set(null);
                }
                _isViewInstantiated = true;
            } else {
                _view.dismissDialog();
            }
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> error) {
            // Passes the handler itself as the callback, so error handling can report back through
            // onCallBack; a NO_NETWORK event there leaves the screen.
            _reqResPresenter.handleBasicErrors(MyApp.APIName.GetInvoiceDetails, error, this);
        }

        @Override
        public void onCallBack(EventType event) {

            if (event.equals(GenericCallBack.CallBackEvent.NO_NETWORK)) {
                _controller.goBack();
            }
        }
    }

    /**
     * Handler for Transaction Search API request/ response
     *
     */
    class OnTransactionSearchResponseHandler implements GenericCallBack,
            DefaultResponseHandler<List<BasicNameValuePair>, PPError<PPError.BasicErrors>>
    {
        /**
         * Scans every pair and keeps the value of the last one named L_TIMESTAMP plus the suffix;
         * it returns an empty string when none matches.
         */
        private String getRefundDate(final List<BasicNameValuePair> basicNameValuePairs, final String suffix) {
            String date = "";
            for (BasicNameValuePair pair : basicNameValuePairs) {
                date = pair.getName().equals("L_TIMESTAMP" + suffix) ? pair.getValue() : date;
            }
            return date;
        }

        @Override
        public void onSuccess(final List<BasicNameValuePair> args) {
            // An empty response leaves _refundMap and the refund state unchanged and only
            // dismisses the dialog.
            List<BasicNameValuePair> cpyList = new ArrayList<BasicNameValuePair>(args);
            if (!cpyList.isEmpty()) {
                final Map<String, Double> refundMap = new HashMap<String, Double>();
                for (BasicNameValuePair pair : cpyList) {
                    // Only negative L_AMT values count as refunds; zero or positive amounts are
                    // skipped.
                    if (pair.getName().contains("L_AMT")) {
                        Double amt = Double.parseDouble(pair.getValue());

                        if (amt < 0) {
                            // The suffix is the rest of the pair name once "L_AMT" is removed. For
                            // example, "L_AMT0" gives "0", which matches the timestamp pair whose
                            // name is "L_TIMESTAMP0".
                            final String dateStr = getRefundDate(cpyList, pair.getName().replace("L_AMT", ""));
                            // The timestamp is parsed in GMT and formatted back with the same
                            // pattern to form the key; two refunds that yield the same key
                            // collapse into the last one put.
                            final Date date = DateTimeUtils.parseStr(
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'", REFUND_DATE_SERVER_RESPONE_TIMEZONE, dateStr);
                            final String transDate = DateTimeUtils.formatCustomDate(
                                    "yyyy-MM-dd'T'HH:mm:ss'Z'", date);
                            refundMap.put(transDate, Double.parseDouble(pair.getValue()));
                        }
                    }
                }
                // Replaces the map as a whole, which drops any entry printReceiptEvent had added,
                // then recomputes the refund total and the refund button state.
                _refundMap = refundMap;
                calculateRefundAmount();
                _view.enableRefunds(isRefundable());
            }
            _view.dismissDialog();
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> error) {
            _reqResPresenter.handleBasicErrors(MyApp.APIName.TransactionSearchRequest, error,this);
        }

        @Override
        public void onCallBack(EventType event) {
        }
    }

    class CancelInvoiceHandler implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> {

        @Override
        public void onSuccess(final Boolean args) {
            _view.dismissDialog();
            _view.launchCancelInvoiceSuccessfulDialog();
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> error) {
            // The error key is "err_" plus the detail error code when there is one, otherwise
            // "err_" plus the detailed message. Only when both are empty does the generic error
            // handler take over, so a bare "err_" key is never shown.
            String errorMsg = error.getDetailErrorCode();
            if (StringUtils.isNotEmpty(errorMsg)) {
                _view.launchCancelErrorDialog("err_" + errorMsg);
            } else {
                StringBuilder sb = new StringBuilder("err_");
                if(StringUtils.isEmpty(error.getDetailedMessage())) {
                    _reqResPresenter.handleBasicErrors(MyApp.APIName.CancelInvoice, error, this);
                } else {
                    sb.append(error.getDetailedMessage());
                    _view.launchCancelErrorDialog(sb.toString());
                }
            }
        }

        @Override
        public void onCallBack(EventType event) {
        }
    }

    class DeleteInvoiceHandler implements GenericCallBack, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>{

        @Override
        public void onSuccess(final Boolean args) {
            _view.dismissDialog();
            _view.launchDeleteInvoiceSuccessfulDialog();
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> error) {
            // Follows the same order as CancelInvoiceHandler.onError: the detail error code first,
            // then the detailed message, then the generic error handler.
            String errorMsg = error.getDetailErrorCode();
            if(StringUtils.isNotEmpty(errorMsg)){
                _view.launchDeleteErrorDialog("err_" + errorMsg);
            } else {
                StringBuilder sb = new StringBuilder("err_");
                if(StringUtils.isEmpty(error.getDetailedMessage())) {
                    _reqResPresenter.handleBasicErrors(MyApp.APIName.DeleteInvoice, error, this);
                } else {
                    sb.append(error.getDetailedMessage());
                    _view.launchDeleteErrorDialog(sb.toString());
                }
            }
        }

        @Override
        public void onCallBack(EventType event) {
        }
    }

    /**
     * Handler for Get Transaction Details API request/ response
     *
     */
    class GetTransactionDetailsResponseHandler implements GenericCallBack,
            DefaultResponseHandler<NewTransactionDetails, PPError<PPError.BasicErrors>> {

        /**
         * Kept from construction so that the refund search targets the same transaction whose
         * details were fetched.
         */
        private String _transactionID;

        public GetTransactionDetailsResponseHandler(final String transactionID) {
            _transactionID = transactionID;
        }

        @Override
        public void onSuccess(NewTransactionDetails transDetails) {
            final String paymentStatus = transDetails.getPaymentStatus();
            // Refunded and partially refunded statuses update the model status and start a refund
            // search from the invoice date, and that search's handler dismisses the dialog. Any
            // other status decides the refund button and dismisses the dialog now.
            if(paymentStatus.equals(Invoice.Status.REFUNDED.getName()) || paymentStatus.equals(Invoice.Status.PARTIAL_REFUNDED.getName())) {
                _model.status.set(Invoice.Status.fromString(paymentStatus));
                _paymentService.doTransactionSearch(_transactionID, _model.date.value(),
                                    TransactionType.Refund, new OnTransactionSearchResponseHandler());
            } else {
                _view.enableRefunds(isRefundable());
                _view.dismissDialog();
            }
            // Runs on both branches. The refund total stays cleared until the search callback
            // recomputes it, and this also clears the value the details handler set for invoices
            // marked as refunded.
            _model.refundTotal.set(null);
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> error) {
            // Passes itself as the callback, as the other handlers do; its onCallBack ignores
            // every event.
            _reqResPresenter.handleBasicErrors(MyApp.APIName.GetTransactionDetailsRequest, error, this);
        }

        @Override
        public void onCallBack(EventType event) {
        }
    }
}
