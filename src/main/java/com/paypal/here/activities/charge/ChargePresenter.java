/*
 * Runs the charge screen, mediating between the view, the charge model and the payment, invoice,
 * tax, inventory and merchant services. initComponents registers this presenter as a listener on
 * those services and fills the model. onViewInitialized creates the page evaluator that
 * order-entry tracking needs. onResume reloads the merchant and resumes or restarts the order, and
 * onDestroy unregisters the listeners. Every invoice change passes through setActiveInvoice, which
 * keeps the model's invoice and cart total in step, and modelChanged turns those model changes
 * into view updates. A pending third-party invoice can build the order, and
 * handleThirdPartyCallback sends the result back to the calling app.
 */
package com.paypal.here.activities.charge;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerCharge;
import com.paypal.here.communication.response.pxp.PXPTreatmentDTO;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.reporting.LinkBuilder;
import com.paypal.here.domain.reporting.Page;
import com.paypal.here.domain.reporting.PageBuilder;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.inventory.IInventoryChangeListener;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.here.services.pxp.experiments.OrderReaderExperiment;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.status.AppStatusService;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.here.services.tax.ITaxChangeListener;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyIntegrationService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyInvoice;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the invoice, inventory, settings and tax listener interfaces, so the services
 * registered in registerForTaxAndInventoryChanges can call back into it. _model, _view and
 * _controller are not declared here; AbstractPresenter supplies them.
 */
public class ChargePresenter extends AbstractPresenter<Charge.View, ChargeModel, Charge.Controller> implements Charge.Presenter,
        PPHInvoice.InvoiceListener, IInventoryChangeListener, IMerchantService.SettingsListener, FPTIInstrumentation,
        ITaxChangeListener
{
    /**
     * Active merchant. It is read from the merchant service in initModel and again in onResume,
     * not in the constructor, so methods that read its settings or country need initComponents to
     * have run first.
     */
    protected IMerchant _merchant;
    /**
     * Created only in prepareForReporting, which runs from onViewInitialized.
     * reportOrderEntryInputAreaLink hands it to LinkBuilder, so order-entry links logged before
     * that point carry no evaluator.
     */
    protected PageNameEvaluatorForReporting _pageNameEvaluatorForReporting;

    /**
     * Set only by the constructor. When true, onViewInitialized checks whether to show the
     * order-new-reader popup.
     */
    private boolean _isStartedByLogin;
    private final PhoneService _phoneService;
    private final IMerchantService _merchantService;
    private final ITaxService _taxService;
    private final LocationService _locationService;
    protected final TrackingServiceDispatcher _trackingDispatcher;
    private final InvoiceManagementService _invoiceManagementService;
    private final GenericRequestResponseHandler.Presenter _genericErrorResponsePresenter;
    private final ThirdPartyIntegrationService _thirdPartyIntegrationService;
    /**
     * Separate dialog view for charging a checked-in customer. showChargeCheckedInCustomerDialog
     * shows it, and the confirm and cancel handlers dismiss it or report an over-limit amount
     * through it.
     */
    private final ActiveCustomerCharge.View _activeCustomerChargeView;
    /**
     * Per-merchant flags, such as acknowledged alerts and whether the order-new-reader popup or
     * the what's-new screen has been shown. It is fetched again in initModel and onResume, so a
     * change of active user is picked up.
     */
    protected MerchantContext _merchantContext;
    private final PaymentService _paymentService;
    private final ICardReaderService _cardReaderService;
    private final IInventoryService _inventoryService;
    private SwiperCompatibilityService _compatibilityService;
    private MerchantReportService _merchantReportService;
    private final AppStatusService _appStatusService;
    private final FeatureMapService _featureMapService;
    private final PPHTransactionControllerService _pphTransactionController;

    /**
     * True while the order-new-reader popup is up. It is set in showOrderNewReaderDialog and
     * cleared by either popup button. checkMerchantLogo reads it so the logo check does not start
     * on top of the popup.
     */
    private boolean _orderReaderPopupShowing;

    /**
     * One-way converter that decides whether the clear-order control should show, using the cart
     * amount passed in and the current invoice's total item quantity. initModel registers it on
     * the model under its name constant.
     */
    class ClearOrderVisibilityConverter implements PropertyValueConverter<Boolean, BigDecimal>
    {

        private ClearOrderVisibilityConverter()
        {
        }

        @Override
        public Boolean convertSource(BigDecimal target)
        {
            // A null invoice counts as zero quantity, so the decision then rests on the amount
            // alone.
            BigDecimal invoiceQuantityForConverter = _model.invoice.value() != null ?
                    _model.invoice.value().getTotalOfAllQuantitiesInCart() :
                    BigDecimal.ZERO;

            // Visible when either the cart holds any quantity or the amount is positive. Example:
            // two items at price zero give quantity 2 and amount 0, so the result is still true.
            // An empty invoice with amount 0 gives false.
            if (invoiceQuantityForConverter.compareTo(BigDecimal.ZERO) > 0 || target.doubleValue() > 0)
            {
                return true;
            }
            return false;
        }

        @Override
        public BigDecimal convertTarget(Boolean source)
        {
            // Only the amount-to-visibility direction produces a value; converting back yields
            // null.
            return null;
        }

        public static final String CLEAR_ORDER_VISIBILITY_CONVERTER = "ClearOrderVisibilityConverter";
    }


    /**
     * Pulls each collaborator out of the two service bundles once, and the fields keep them for
     * the presenter's lifetime. _merchant is not set here, so initComponents must run before any
     * method that reads merchant settings.
     */
    public ChargePresenter(ChargeModel model, Charge.View view, ActiveCustomerCharge.View activeCustomerChargeView,
                           Charge.Controller controller, DomainServices domainServices, ApplicationServices applicationServices,
                           GenericRequestResponseHandler.Presenter errorResponsePresenter, boolean isStartedByLogin)
    {
        super(model, view, controller);
        _isStartedByLogin = isStartedByLogin;
        _phoneService = applicationServices.phoneService;
        _genericErrorResponsePresenter = errorResponsePresenter;
        _merchantService = domainServices.merchantService;
        _taxService = domainServices.taxService;
        _locationService = applicationServices.locationService;
        _trackingDispatcher = domainServices.trackingDispatcher;
        _invoiceManagementService = domainServices.invoiceManagementService;
        _thirdPartyIntegrationService = domainServices.thirdPartyIntegrationService;

        _activeCustomerChargeView = activeCustomerChargeView;
        // First read of the context. initModel and onResume replace it with a fresh read.
        _merchantContext = _merchantService.getMerchantContext();
        _paymentService = domainServices.paymentService;
        _cardReaderService = domainServices.cardReaderService;
        _inventoryService = domainServices.inventoryService;
        _compatibilityService = domainServices.swiperCompatibilityService;
        _merchantReportService = domainServices.merchantReportService;
        _appStatusService = applicationServices.appStatusService;
        _featureMapService = domainServices.featureMapService;
        _pphTransactionController = domainServices.pphTransactionService;
        _orderReaderPopupShowing = false;
    }

    /**
     * Convenience constructor for a presenter not started by login. The flag is false, so
     * onViewInitialized never checks for the order-new-reader popup.
     */
    public ChargePresenter(ChargeModel model, Charge.View view, ActiveCustomerCharge.View activeCustomerChargeView, Charge.Controller controller, DomainServices domainServices, ApplicationServices applicationServices, GenericRequestResponseHandler.Presenter errorResponsePresenter)
    {
        this(model, view,activeCustomerChargeView, controller, domainServices, applicationServices, errorResponsePresenter,false);
    }

    private void prepareForReporting()
    {
        // The evaluator only reads the view when it is invoked, so creating it here needs no view
        // state.
        _pageNameEvaluatorForReporting = new PageNameEvaluatorForReporting();
    }

    @Override
    public void initComponents()
    {
        // Listeners are registered before the model is filled. Callbacks that arrive early still
        // reach modelChanged, which drops events until the view reports it is initialized.
        registerForTaxAndInventoryChanges();

        initModel();
        logAccesabilityModeIfEnabled();
    }

    /**
     * Loads the active merchant and context, then seeds the model with the business name, locale
     * amount format, tax and discount flags and swipe support. It also resets the check-in count
     * and the sideloader flag, and registers the visibility converter.
     */
    private void initModel()
    {
        _merchant = _merchantService.getActiveUser();
        _merchantContext = _merchantService.getMerchantContext();
        _model.merchantBusinessName.set(_merchant.getUserDetails().getBusinessName());
        setHintPerLocale();
        _model.taxIncludedInPrice.set(_taxService.isTaxIncludedInPrice());
        _model.discountEnabled.set(_merchant.getMerchantSettings().isDiscountEnabled());
        _model.taxEnabled.set(_taxService.isTaxEnabled());
        // Swipe support comes from the compatibility service's verdict on this device model.
        _model.setSwipeSupported(_compatibilityService.isModelSupported());
        _model.checkedInCustomerListSize.set(0);

        // Makes the converter available on the model under its name constant.
        _model.addConverter(ClearOrderVisibilityConverter.CLEAR_ORDER_VISIBILITY_CONVERTER, new ClearOrderVisibilityConverter());
        // Reset here so that onResume charges a third-party invoice at its choosePayment step only
        // once per initialization.
        _model.initalizedWithSideloader.set(false);
    }

    private void logAccesabilityModeIfEnabled()
    {
        if (_appStatusService.isTalkbackEnabled())
        {
            reportLinkClick(Links.AccesabilityCart);
        }
    }

    /**
     * Chooses the amount hint and the number of fraction digits from the merchant's country code.
     * JP gets "0" and 0 digits, HK gets "0.0" and 1, and every other code gets "0.00" and 2.
     */
    private void setHintPerLocale()
    {
        final String country = _merchant.getCountry().getCode();
        if (country.equals("JP"))
        {
            _model.amountHint.set("0");
            _model.currencyDecimal.set(0);
        }
        else if (country.equals("HK"))
        {
            _model.amountHint.set("0.0");
            _model.currencyDecimal.set(1);
        }
        else
        {
            _model.amountHint.set("0.00");
            _model.currencyDecimal.set(2);
        }
    }

    /**
     * Subscribes to tax, merchant settings, invoice and inventory changes.
     * removeRegistrationForTaxAndInventoryChanges undoes each of these four registrations, and
     * onDestroy calls it.
     */
    void registerForTaxAndInventoryChanges()
    {
        _taxService.registerOnChangeListener(this);

        _merchantService.addSettingsListener(this);
        _invoiceManagementService.addInvoiceListener(this);
        _inventoryService.registerOnChangeListener(this);
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
        PropertyKeys key = event.propertyKey;
        // Events that arrive before a view is attached and initialized are dropped, because every
        // branch below touches the view.
        if (!(_view != null && _view.isInitialized()))
        {
            return;
        }

        // A change in the total toggles the charge button. A change in the active customer redraws
        // the checked-in customer display and then the cart message, which depends on that
        // customer.
        if (key == _model.totalAmountForShoppingCart)
        {
            handleChargeEnabler();
        }
        else if(key == _model.activeCustomer)
        {
            _view.updateWithCheckedInCustomer();
            updateCartMessage();
        }

        // Tested outside the chain above. A swiper status change only refreshes the cart message,
        // which shows reader status when no customer is checked in.
        if (key == _model.swiperStatus)
        {
            updateCartMessage();
        }
    }

    /**
     * Dispatches view events by type. Most branches pair the action with a tracking link, and
     * unknown types are ignored.
     */
    @Override
    public void processViewEvent(ViewEvent event)
    {
        EventType type = event.type;
        if (type.equals(Charge.View.ChargeActions.CLEAR_ORDER))
        {
            // With order entry closed, the clear is tracked and the shopping list redrawn. With it
            // open, the order is cleared and a fresh blank item is added so the numpad has an item
            // to edit. In both cases the add and delete buttons are refreshed afterwards.
            if (!_view.isOrderEntryOpened())
            {
                reportLinkClick(Links.ClearOrderCart);
                performClearOrder();
            }
            else
            {
                clearOrderKeepNumpadOpen();
            }
            _view.updateAddDeleteButtons();
        }
        else if (type.equals(Charge.View.ChargeActions.FAKE_ROAM_SWIPE))
        {
            _cardReaderService.simulateGoodSwipe();
        }
        else if (type.equals(Charge.View.ChargeActions.ORDER_ENTRY_BTN_SWIPE_CLICK))
        {
            onOrderEntryTapped();
        }
        else if (type.equals(Charge.View.ChargeActions.PRICE_FIELD_TAPPED))
        {
            reportOrderEntryInputAreaLink("itemprice");
        }
        else if (type.equals(Charge.View.ChargeActions.NAME_FIELD_TAPPED))
        {
            reportOrderEntryInputAreaLink("itemname");
        }
        else if(type.equals(Charge.View.ChargeActions.DISMISS_ALERT))
        {
            // Acknowledges the first severity-one alert, the same first entry that showAppAlert
            // picked for display.
            _merchantContext.setAcknowledgedAppAlert(_featureMapService.getAlertsWithSeverityOne().get(0));
            reportLinkClick(Links.PostLoginAlertAcknowledge);
        }
        else if(type.equals(Charge.View.ChargeActions.DISMISS_ALERT_REMIND_LATER))
        {
            reportLinkClick(Links.PostLoginAlertRemindMe);
        }
        else if (type.equals(Charge.View.ChargeActions.ORDER_NEW_READER))
        {
            // The popup flag is cleared after navigating so checkMerchantLogo no longer treats the
            // popup as showing.
            _controller.goToOrderNewReader();
            _orderReaderPopupShowing = false;
            reportLinkClick(Links.OrderNewReaderNow);
        }
        else if (type.equals(Charge.View.ChargeActions.DISMISS_ORDER_NEW_READER))
        {
            _orderReaderPopupShowing = false;
            reportLinkClick(Links.OrderNewReaderNoThanks);
        }
    }

    /**
     * Re-reads the active invoice from the payment service and strips the discount when discounts
     * are off. It clears the tip, then pushes the invoice into the model so the cart total is
     * recomputed, and updates the discount flag and the total display.
     */
    void updateShoppingCart()
    {
        PPHInvoice updatedInvoice = _paymentService.getActiveInvoice();
        final boolean discountEnabled = _merchant.getMerchantSettings().isDiscountEnabled();

        if (!discountEnabled)
        {
            updatedInvoice.setDiscount(DiscountImpl.Empty);
        }
        // The tip is cleared on every refresh, whatever the discount setting.
        updatedInvoice.setTip(null);

        setActiveInvoice(updatedInvoice);
        _model.discountEnabled.set(discountEnabled);
        _view.updateTotalAmount();
    }

    void updateShoppingList()
    {
        _view.updateShoppingList();
    }

    /**
     * Takes effect only in debug builds; in other builds the call does nothing.
     */
    public void simulateSwipe()
    {
        if(MyApp.isDebug())
        {
            _cardReaderService.simulateGoodSwipe();
        }
    }

    public void simulateBadSwipe()
    {
        if(MyApp.isDebug())
        {
            _cardReaderService.simulateBadSwipe();
        }
    }

    /**
     * Called when the view subsystem has finished loading all resources.
     */
    @Override
    public void onViewInitialized()
    {
        // hook in some stuff
        prepareForReporting();

        // The presenter becomes the view's order-entry listener, so open, close and item events
        // from the view come back here.
        _view.setOrderEntryListener(this);

        // Show app alert if any
        showAppAlert();
        // The popup is considered only after a login launch, and only when the compatibility
        // screen is not showing, so the two screens do not stack.
        if(_isStartedByLogin && !_controller.isCompatibilityShown()){
            Logging.d("APPH", "Coming from login. Check if we need to show order reader popup.");
            showOrderNewReaderDialog();
        }
    }

    /**
     * Shows the popup at most once per merchant context. Eligibility comes from cached experiment
     * data for the merchant's payer id, and the shown flag is stored right after display, so later
     * launches skip it.
     */
    private void showOrderNewReaderDialog()
    {
        if(OrderReaderExperiment.isMerchantEligibleForReader(getCachedExperimentTreatments(new OrderReaderExperiment(),
                _merchant.getUserDetails().getPayerId())) && !_merchantContext.isOrderNewReaderShown()){
            Logging.d("APPH","Show order reader popup");
            _view.showOrderNewReader();
            _orderReaderPopupShowing = true;
            reportPageView(Pages.OrderNewReader);
            _merchantContext.setOrderNewReaderShown(true);
        }
    }

    /**
     * Reads only cached experiment data, through the application-wide domain services rather than
     * the bundle passed to the constructor.
     */
    private PXPTreatmentDTO getCachedExperimentTreatments(OrderReaderExperiment orderReaderExperiment, String payerId) {
        return MyApp.getDomainServices().pxpService.getCachedExperimentData(orderReaderExperiment,payerId);
    }

    /**
     * Considers only the first severity-one alert. syncAcknowledgeAppAlert decides whether its
     * message is fetched, and AppAlertHandler shows it if the fetch succeeds.
     */
    private void showAppAlert()
    {
        List<String> alertIds = _featureMapService.getAlertsWithSeverityOne();

        if(!alertIds.isEmpty())
        {
            String alertID = alertIds.get(0);
            if(_merchantService.syncAcknowledgeAppAlert(alertID))
            {
                _featureMapService.getAppAlertMessage(alertID, new AppAlertHandler(alertID));
            }
        }
    }

    /**
     * This is a way to fire off a payment request from a third party return intent.
     *
     * If, for instance, the user has just returned from the Sideloader, this will create a new invoice,
     * and prompt the user to accept payment via card swipe or otherwise.
     */
    public void initThirdPartyInvoice()
    {
        // Logged before the invoice check, so the take-payment link is recorded even when no
        // third-party invoice is pending.
        reportTakePayment();

        Optional<ThirdPartyInvoice> work = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (!work.hasValue())
        {
            return;
        }
        // The model is cleared first, which drops any previous invoice, active customer and
        // pay-with-PayPal flag before the third-party invoice is built.
        clearModel();
        PPHInvoice invoice = work.getValue().getInvoice(
                _invoiceManagementService, _taxService, _inventoryService, _merchantService,
                _thirdPartyIntegrationService);

        setActiveInvoice(invoice);
        // Payment begins on the new invoice before the blank item is added, because
        // addNewItemToTheCart writes to the payment service's active invoice.
        _paymentService.beginPayment(invoice);
        addNewItemToTheCart();
        _view.initNewOrder();
        _view.animateOrderEntryOpen();
    }

    @Override
    public void onResume()
    {
        // The merchant and context are refreshed first, because initOrder and the third-party
        // check below read them.
        _merchant = _merchantService.getActiveUser();
        _merchantContext = _merchantService.getMerchantContext();
        _model.availableFeatures.set(_merchant.getAvailableFeatures());

        initOrder();

        if (isThirdPartyInvoice())
        {
            ThirdPartyInvoice work = _thirdPartyIntegrationService.getThirdPartyInvoice().getValue();
            // The flag makes the choosePayment step charge only once. A later resume skips it
            // until initModel resets the flag.
            if (work.getStep().equals("choosePayment") && !_model.initalizedWithSideloader.value())
            {
                _model.initalizedWithSideloader.set(true);
                doCharge();
            }
        }

    }

    /** Returns true if the merchant logo check was started upon login, false otherwise. */
    public boolean checkMerchantLogo(final Action<Void, Boolean> onLogoConfirmed)
    {
        if (_controller.isCompatibilityShown() || isOrderReaderPopupShowing())
        {
            return false;
        }

        if (_merchantContext.isWhatsNewScreenShown() && _merchantContext.isLoginCheckinNoteRequired(_merchant))
        {
            _controller.onCheckMerchantLogoUponLogin(_merchantContext, onLogoConfirmed);
            return true;
        }
        return false;
    }

    /**
     * Resumes based on the active invoice. With none, it starts a fresh order. A paid invoice
     * first returns to the third-party app if one is pending, then starts fresh with order entry
     * open. A failed or cancelled invoice is copied without its tip and shown as failed. Any other
     * state just redraws the cart and list.
     */
    private void initOrder()
    {
        PPHInvoice invoice = _paymentService.getActiveInvoice();

        if (invoice == null)
        {
            initNewOrder();
            addNewItemToTheCart();
            _view.initNewOrder();
        }
        else
        {
            if (invoice.isPaid())
            {
                if (isThirdPartyInvoice())
                {
                    // Must run before initNewOrder. handleThirdPartyCallback discards the stored
                    // third-party invoice, so initNewOrder then creates a plain invoice instead of
                    // rebuilding the finished one.
                    handleThirdPartyCallback();
                }
                initNewOrder();
                addNewItemToTheCart();
                _view.initNewOrder();
                _view.animateOrderEntryOpen();
            }
            else if (invoice.isFailed() || invoice.isCancelled())
            {
                if (isThirdPartyInvoice())
                {
                    handleThirdPartyCallback();
                }
                // The copy becomes the new payment, so the failed invoice's items stay in the cart
                // for a retry.
                PPHInvoice newInvoice = _invoiceManagementService.createNewFrom(invoice);
                newInvoice.setTip(null);
                _paymentService.beginPayment(newInvoice);
                updateShoppingCart();
                _view.initFailedOrder();
            }
            else
            {
                updateShoppingCart();
                updateShoppingList();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        removeRegistrationForTaxAndInventoryChanges();
    }

    /**
     * Mirror of registerForTaxAndInventoryChanges. It removes the same four listeners so the
     * services stop calling a destroyed presenter.
     */
    void removeRegistrationForTaxAndInventoryChanges()
    {
        _taxService.removeOnChangeListener(this);

        _merchantService.removeSettingsListener(this);
        _invoiceManagementService.removeInvoiceListener(this);
        _inventoryService.removeOnChangeListener(this);
    }

    @Override
    public void onCartMessageTapped()
    {
        // Acts only while order entry is open, where tapping the message switches to the cart.
        if (_view.isOrderEntryOpened())
        {
            reportLinkClick(Links.CardReaderStatusCart);
            onShowCartTapped();
        }
    }

    @Override
    public void onTaxItemTapped()
    {
        // The tracking link is logged only from the cart, but the tax editor can open from either
        // state.
        if (!_view.isOrderEntryOpened())
        {
            reportLinkClick(Links.TaxCart);
        }
        // The tax editor opens only for a non-empty cart with tax enabled. This reads the model's
        // invoice directly, so an invoice must be set.
        if (!_model.invoice.value().getItems().isEmpty() && _taxService.isTaxEnabled())
        {
            _controller.goToEditItemTax();
        }
    }

    @Override
    public void onDiscountItemTapped()
    {
        if (!_view.isOrderEntryOpened())
        {
            reportLinkClick(Links.DiscountCart);
        }
        // The discount screen opens regardless of cart contents; only tracking depends on the
        // order-entry state.
        _controller.goToDiscount();
    }

    @Override
    public void onOrderEntryTapped()
    {
        // Every open of order entry also adds a blank item to the active invoice for the user to
        // fill in.
        _view.showOrderEntry();
        addNewItemToTheCart();
    }

    @Override
    public void onCartAddItemTapped()
    {
        if (!_view.isOrderEntryOpened())
        {
            reportLinkClick(Links.AddItemCart);
        }
        onOrderEntryTapped();
    }

    @Override
    public void onShowCartTapped()
    {
        reportPageView(Pages.Cart);
        _view.dismissOrderEntry();
    }

    @Override
    public void reportLinkClick(Links link)
    {
        // add any additional information that you want to get reported
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void reportPageView(Pages page)
    {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error)
    {
        // add any additional information that you want to get reported
        _trackingDispatcher.logErrorPageView(error);
    }

    @Override
    public void onQuantityTapped()
    {
        if (_view.isOrderEntryOpened())
        {
            reportOrderEntryInputAreaLink("cart_tap");
        }
        _view.dismissOrderEntry();
    }

    /**
     * The page is resolved by _pageNameEvaluatorForReporting when the link is built, so the link
     * names whichever order-entry pane is showing at that moment.
     */
    protected void reportOrderEntryInputAreaLink(String name)
    {
        _trackingDispatcher.logLink(new LinkBuilder()
                .setPageEvaluator(_pageNameEvaluatorForReporting)
                .setName(name)
                .create()
        );
    }

    /**
     * Maps the visible order-entry pane to a tracking page. The numpad resolves to the calculator
     * or number pad page, item selection to the item page, and anything else reports as the
     * barcode page.
     */
    class PageNameEvaluatorForReporting implements Action<Page, Void>
    {

        private PageNameEvaluatorForReporting()
        {
        }

        @Override
        public Page invoke(Void object)
        {
            if (_view.isNumpadVisible())

            {
                return _view.isCalculatorVisible() ?
                        Pages.OrderEntryCalculator : Pages.OrderEntryNumberpad;
            }
            else if (_view.isItemSelectionVisible())
            {
                return Pages.OrderEntryItem;
            }
            else
            {
                return Pages.OrderEntryBarcode;
            }
        }
    }

    /**
     * Pushes updated products into the model's invoice, matching by the inventory item id as a
     * string. Nothing happens when no invoice is set.
     */
    @Override
    public void onInventoryChanged(List<InventoryItem> items)
    {
        PPHInvoice invoice = _model.invoice.value();

        if (invoice != null)
        {
            for (InventoryItem item : items)
            {
                invoice.updateItem(String.valueOf(item.getId()), item.getProduct());
            }
        }
    }

    public boolean isOrderReaderPopupShowing() { return _orderReaderPopupShowing; }

    /**
     * Toggles between the two states: from order entry it reports and shows the cart, and from the
     * cart it reports and opens order entry.
     */
    @Override
    public void onTotalViewTapped()
    {
        if (_view.isOrderEntryOpened())
        {
            reportOrderEntryInputAreaLink("total_tap");
            reportPageView(Pages.Cart);
            _view.dismissOrderEntry();
        }
        else
        {
            reportLinkClick(Links.TotalTappedCart);
            onOrderEntryTapped();
        }
    }

    /**
     * Charge is enabled only for a strictly positive total; zero or negative disables it. Example:
     * a total of 0.00 disables the button and returns false, while 0.01 enables it and returns
     * true.
     */
    @Override
    public boolean handleChargeEnabler()
    {
        if (Double.valueOf(_model.totalAmountForShoppingCart.value().doubleValue()) <= 0)
        {
            _view.disableCharge();
            return false;
        }
        else
        {
            _view.enableCharge();
            return true;
        }
    }

    /**
     * The third-party callback reads the active invoice, so it runs before the merchant service
     * logs out with the payment service. The cookie store is cleared and the model emptied
     * afterwards.
     */
    @Override
    public void handleLogout()
    {
        reportLinkClick(Links.LogoutProfile);
        _controller.logout();

        if (isThirdPartyInvoice())
        {
            handleThirdPartyCallback();
        }
        _merchantService.logoutActiveUser(_paymentService);
        _merchantReportService.clearCookieStore();
        updateShoppingList();
        clearModel();
    }

    @Override
    public void requestLogout()
    {
        _controller.launchQuitDialog();
    }

    /**
     * Unlike clearOrder, this does not put the new invoice into the model directly. It adds a
     * blank item so the open numpad has something to edit, and leaves the model update to the
     * invoice listener callbacks.
     */
    @Override
    public void clearOrderKeepNumpadOpen()
    {
        if (isThirdPartyInvoice())
        {
            handleThirdPartyCallback();
        }
        clearPreviousOrder();
        _paymentService.createInvoiceAndBeginPayment();
        addNewItemToTheCart();
    }

    /**
     * Returns to the third-party app if one is pending, cancels the old payment, then starts a new
     * one and shows it with its total.
     */
    @Override
    public void clearOrder()
    {
        if (isThirdPartyInvoice())
        {
            handleThirdPartyCallback();
        }
        clearPreviousOrder();
        setActiveInvoice(_paymentService.createInvoiceAndBeginPayment());
        _view.updateTotalAmount();
    }

    private boolean isThirdPartyInvoice()
    {
        // True while the integration service still holds a pending third-party invoice.
        // handleThirdPartyCallback clears it.
        return _thirdPartyIntegrationService.getThirdPartyInvoice().hasValue();
    }

    /**
     * Item expressions on the old invoice are cleared before the payment service cancels it, and
     * then the model is emptied.
     */
    protected void clearPreviousOrder()
    {
        PPHInvoice activeInvoice = _model.invoice.value();
        if (activeInvoice != null)
        {
            activeInvoice.clearInvoiceItemExpressions();
        }
        _paymentService.cancelPayment();
        clearModel();
    }

    /**
     * Builds the next invoice from a pending third-party invoice when there is one, otherwise
     * creates a plain one. Either way the model is cleared first. The model's invoice is not set
     * here; callers follow up with item additions or refreshes.
     */
    private void initNewOrder()
    {
        Optional<ThirdPartyInvoice> thirdPartyInvoice = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoice.hasValue())
        {
            clearModel();
            PPHInvoice invoice = thirdPartyInvoice.getValue().getInvoice(
                    _invoiceManagementService, _taxService, _inventoryService, _merchantService,
                    _thirdPartyIntegrationService);
            _paymentService.beginPayment(invoice);
        }
        else
        {
            clearModel();
            _paymentService.createInvoiceAndBeginPayment();
        }
    }

    private void clearModel()
    {
        // A null invoice also sets the cart total to zero through setActiveInvoice.
        setActiveInvoice(null);

        // The controller removes the customer only when one is active.
        if (_model.activeCustomer.value() != null)
            _controller.removeActiveCustomer();

        _model.payWithPaypal.set(false);
    }

    /**
     * Reports the invoice id and builds the return URL from the active invoice. It discards the
     * stored third-party invoice before navigating, so isThirdPartyInvoice is false afterwards.
     * Navigation and the last-URI record happen only for a non-empty URL.
     */
    private void handleThirdPartyCallback()
    {
        PPHInvoice work = _paymentService.getActiveInvoice();
        Optional<ThirdPartyInvoice> thirdPartyInvoice = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoice.hasValue())
        {
            ThirdPartyInvoice thirdPartyInvoiceImpl = thirdPartyInvoice.getValue();

            reportReturnInvoiceId(work);
            String returnUrl = thirdPartyInvoiceImpl.createThirdPartyReturnUrl(work);
            _thirdPartyIntegrationService.discardThirdPartyInvoice();
            if (!StringUtil.isEmpty(returnUrl))
            {
                _thirdPartyIntegrationService.setLastUri(returnUrl);
                _controller.goToThirdPartyApp(returnUrl);
            }
        }
    }

    private void reportTakePayment()
    {
        // The caller id is added as the link name only when a third-party invoice is present;
        // otherwise the link carries just the page.
        LinkBuilder lb = new LinkBuilder();
        lb.setPage(Pages.SideLoaderTakePayment);
        Optional<ThirdPartyInvoice> thirdPartyInvoice = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoice.hasValue())
        {
            lb.setName(thirdPartyInvoice.getValue().getCallerId());
        }
        _trackingDispatcher.logLink(lb.create());
    }

    private void reportReturnInvoiceId(final PPHInvoice work)
    {
        LinkBuilder lb = new LinkBuilder();
        // Must be called while the third-party invoice is still stored, since the caller id is
        // read from it. handleThirdPartyCallback calls it before discarding.
        lb.setPage(addInvoiceIdToSideLoaderPageView(work));
        Optional<ThirdPartyInvoice> thirdPartyInvoice = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoice.hasValue())
        {
            lb.setName(thirdPartyInvoice.getValue().getCallerId());
        }
        _trackingDispatcher.logLink(lb.create());
    }

    /**
     * Builds the return page with the invoice id as the transaction attribute. The id is read only
     * when the evaluator is invoked, not when the page is built.
     */
    private Page addInvoiceIdToSideLoaderPageView(final PPHInvoice work)
    {
        return new PageBuilder()
        .setName(Pages.SideLoaderReturnInvoiceID.getPageName())
        .setAdditionalInfoEvaluator(new Action<Map<String, String>, Void>()
        {
            @Override
            public Map<String, String> invoke(Void object)
            {
                final Map<String, String> map = new HashMap<String, String>();
                map.put(TrackingService.TrackingAttributes.TRANSACTION_ID.getAttrName(), work.getInvoiceID());
                return map;
            }
        }).create();
    }

    @Override
    public void updateCartFromBarCode(List<String> barcodes)
    {
        // Count how many times each barcode was scanned
        Map<String, Integer> barcodeMap = new HashMap<String, Integer>();
        // Counts scans per barcode. Example: the scans [A, B, A] give A→2 and B→1.
        for (String barcode : barcodes)
        {
            if (barcodeMap.containsKey(barcode))
            {
                barcodeMap.put(barcode, barcodeMap.get(barcode) + 1);
            }
            else
            {
                barcodeMap.put(barcode, 1);
            }
        }

        PPHInvoice invoice = _model.invoice.value();
        List<InvoiceItem> items = invoice.getItems();

        // Adds each tally to every cart item whose barcode matches. Following the example, an item
        // with barcode A at quantity 1 becomes 3. Barcodes with no matching item are ignored, and
        // no new items are added.
        for (Map.Entry<String, Integer> stringIntegerEntry : barcodeMap.entrySet())
        {
            String key = stringIntegerEntry.getKey();
            Integer value = stringIntegerEntry.getValue();
            for (InvoiceItem item : items)
            {
                if (invoice.getBarcodeForItem(item).equals(key))
                {
                    BigDecimal quantity = invoice.getQuantityForItem(item);
                    invoice.setQuantityForItem(String.valueOf(item.getInventoryId()),
                            quantity.add(new BigDecimal(value)));
                    // Pushed again after each match so the model total follows every quantity
                    // change.
                    setActiveInvoice(invoice);
                }
            }
        }
    }

    @Override
    public void updateTaxVisibility()
    {
        // Re-reads both tax flags from the service, then re-checks charge enablement and the total
        // display, since tax changes the total.
        _model.taxEnabled.set(_taxService.isTaxEnabled());
        _model.taxIncludedInPrice.set(_taxService.isTaxIncludedInPrice());

        handleChargeEnabler();
        _view.updateTotalAmount();
    }

    @Override
    public MerchantSettings.CheckoutType getCheckoutType()
    {
        return _merchant.getMerchantSettings().getCheckoutType();
    }

    @Override
    public void onChargeCheckedInCustomer()
    {
        // updateShoppingCart re-syncs the model from the payment service's invoice after the
        // dialog closes and before the controller completes the customer charge.
        reportLinkClick(Links.CheckinEnabledChargeCharge);
        _activeCustomerChargeView.dismiss();
        updateShoppingCart();

        _controller.completeChargeActiveCustomer();
    }

    @Override
    public void onCancelChargeCheckedInCustomer()
    {
        reportLinkClick(Links.CheckinEnabledChargeCancel);
        // Reads the active customer, so one must be checked in when this runs.
        final Tip customerTip = _model.activeCustomer.value().getTip();
        // A customer tip is replaced with Tip.EMPTY on the active invoice, undoing the tip that
        // showChargeCheckedInCustomerDialog applied, and the total is redrawn.
        if (customerTip != null)
        {
            PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
            activeInvoice.setTip(Tip.EMPTY);
            setActiveInvoice(activeInvoice);
            _view.updateTotalAmount();
        }
        _activeCustomerChargeView.dismiss();
    }

    @Override
    public void hideTotalAmount()
    {
        _view.hideTotalAmount();
    }

    @Override
    public void showTotalAmount()
    {
        _view.showTotalAmount();
    }

    @Override
    public void onSettingsPressed()
    {
        _controller.toggleNavSlide();
    }

    @Override
    public void onCheckinPressed()
    {
        _controller.toggleCheckInSlide();
    }

    @Override
    public void onChargePressed()
    {
        // The charge tap is tracked from whichever state it came from before any checks run.
        reportChargeLink();

        if (_view.isOrderEntryOpened()) {
            reportPageView(Pages.Cart);
        }
        // With a customer checked in and a location available, the confirmation path is taken.
        // Otherwise a direct charge needs a network connection and then a location, and the
        // operands short-circuit in that order.
        if (isPayWithCheckedInCustomer() && canDoCharge())
        {
            _view.dismissOrderEntry();
            showCheckinConfirmDialogOnMaxAmount();
        }
        else if (isNetworkConnected() && canDoCharge())
        {
            _view.dismissOrderEntry();
            doCharge();
        }
    }

    /**
     * Compares the cart total with the merchant's maximum check-in amount, and equality is
     * allowed. Example: with a maximum of 50, a total of 50 shows the dialog, while 50.01 reports
     * the limit of 50 through the customer view.
     */
    private void showCheckinConfirmDialogOnMaxAmount()
    {
        double currentAmount = _model.totalAmountForShoppingCart.value().doubleValue();
        Double maxAmount = _merchant.getMerchantSettings().getMaxCheckinAmount().doubleValue();
        if (maxAmount >= currentAmount)
        {
            showChargeCheckedInCustomerDialog();
        }
        else
        {
            _activeCustomerChargeView.onAmountTooHighForCheckin(BigDecimal.valueOf(maxAmount));
        }
    }

    /**
     * Invalid items are cleared first, so the controller completes the charge on a cleaned
     * invoice.
     */
    private void doCharge()
    {
        clearInvalidItems();
        _controller.completeCharge();
    }

    /**
     * Iterates a copy because items may be removed during the loop. Only the current item with no
     * valid price is dropped. Every item kept that lacks a valid name gets the default
     * description. Both changes skip listener notification.
     */
    private void clearInvalidItems()
    {
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        List<InvoiceItem> activeInvoiceItems = activeInvoice.getItems();

        for (InvoiceItem item : new ArrayList<InvoiceItem>(activeInvoiceItems))
        {
            boolean clearEmptyItem = shouldClearEmptyItem(item);

            if(clearEmptyItem)
            {
                activeInvoice.removeItemWithoutNotifying(item);
            }
            else
            {
                populateDefaultItemName(activeInvoice, item);
            }
        }
    }

    private boolean shouldClearEmptyItem(InvoiceItem item)
    {
        // Only the item being edited is a candidate. Other unpriced items stay in the cart.
        return item.equals(_model.getCurrentItem()) && !PPHInvoice.Tools.hasValidPrice(item);
    }

    protected void populateDefaultItemName(PPHInvoice activeInvoice, InvoiceItem item)
    {
        // Skips null arguments and items that already have a valid name.
        if(null != activeInvoice && item != null && !PPHInvoice.Tools.hasValidName(item))
        {
            activeInvoice.setNameForItemWithoutNotifying(item.getInventoryId(), _model.defaultItemDescription.value());
        }
    }

    private void reportChargeLink()
    {
        if (!_view.isOrderEntryOpened())
        {
            reportLinkClick(Links.ChargeCart);
        }
        else
        {
            reportOrderEntryInputAreaLink("charge");
        }
    }

    protected boolean canDoCharge()
    {
        // The location is requested before the check reads whether one was found.
        _locationService.getCurrentLocation();

        // When no location is known, this starts the location service and lets the controller
        // handle it, then returns false so the charge waits for a retry.
        if (!_locationService.isLocationFound())
        {
            _locationService.startLocationService();
            _controller.handleDisabledLocation();
            return false;
        }
        return true;
    }

    protected boolean isNetworkConnected()
    {
        if (!_phoneService.isConnected())
        {
            // The dialog's callback does nothing, so the user simply stays on the screen and can
            // tap charge again.
            _genericErrorResponsePresenter.showNoNetworkConnectionDialog(new GenericCallBack()
            {
                @Override
                public void onCallBack(final EventType eventType)
                {
                } //do nothing. allow user to re-try charge
            });
            return false;
        }
        return true;
    }

    private void showChargeCheckedInCustomerDialog()
    {
        // Applies the checked-in customer's tip to the active invoice before the dialog shows, so
        // the displayed total includes it.
        final Tip customerTip = _model.activeCustomer.value().getTip();
        if (null != customerTip)
        {
            PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
            activeInvoice.setTip(customerTip);
            setActiveInvoice(activeInvoice);
            _view.updateTotalAmount();
        }
        _activeCustomerChargeView.show();
    }

    @Override
    public void onCartItemTapped(Long itemId)
    {
        // Long.MAX_VALUE is treated as no item, and the tap is ignored.
        if (itemId != Long.MAX_VALUE)
        {
            if (!_view.isOrderEntryOpened())
            {
                reportLinkClick(Links.ItemInfoCart);
            }
            // The edit screen is told whether the item counts as variable in the active invoice.
            _controller.showEditItem(itemId, _paymentService.getActiveInvoice().isItemInInvoiceVariable(itemId.toString()));
        }
    }

    @Override
    public void onNavMenuOpen() {
        // The settings page view is logged before the link, and the link form depends on whether
        // order entry is open.
        reportPageView(Pages.Settings);
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.SettingsCart);
        } else {
            reportOrderEntryInputAreaLink("settings");
        }
        _view.onNavMenuOpen();
    }

    @Override
    public void onNavMenuClosed() {
        reportPageViewsOnReturnToCharge();
        _view.onNavMenuClosed();
    }

    @Override
    public void onCheckinDrawerOpen() {
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.CheckinCart);
        } else {
            reportOrderEntryInputAreaLink("checkin");
        }
        _view.onCheckinDrawerOpen();
    }

    @Override
    public void onCheckinDrawerClosed() {
        reportPageViewsOnReturnToCharge();
        _view.onCheckinDrawerClosed();
    }

    /**
     * Re-logs the page underneath after a drawer closes. If order entry is open but neither the
     * numpad nor item selection shows, nothing is logged, unlike PageNameEvaluatorForReporting,
     * which falls back to the barcode page.
     */
    private void reportPageViewsOnReturnToCharge() {
        if (!_view.isOrderEntryOpened())
        {
            reportPageView(Pages.Cart);
        }
        else if (_view.isNumpadVisible())
        {
            reportNumpad();
        }
        else if (_view.isItemSelectionVisible())
        {
            reportPageView(Pages.OrderEntryItem);
        }
    }

    private void reportNumpad()
    {
        if (_view.isCalculatorVisible())
        {
            reportPageView(Pages.OrderEntryCalculator);
        }
        else
        {
            reportPageView(Pages.OrderEntryNumberpad);
        }
    }

    @Override
    public void onClearOrderTapped()
    {
        _view.launchClearCartDialog();
    }

    @Override
    public boolean isOrderEntryOpen()
    {
        return _view.isOrderEntryOpened();
    }

    @Override
    public void onCheckinCustomerListUpdated(final int customerListSize)
    {
        // The count is stored even when the navigation menu is open; only the pin update is
        // skipped then.
        _model.checkedInCustomerListSize.set(customerListSize);

        if (!_controller.isNavMenuOpen())
        {
            // A positive count turns the pin on and shows the size, and zero turns it off.
            // Negative counts change nothing.
            if (_model.checkedInCustomerListSize.value() > 0)
            {
                _view.toggleActiveCheckinPinOn();
                _view.updateCustomerListSizeView();
            }
            else if (_model.checkedInCustomerListSize.value() == 0)
            {
                _view.toggleActiveCheckinPinOff();
            }
        }
    }

    @Override
    public void onCheckinDisabled()
    {
        // Disabling resets the count and hides the pin immediately. Enabling only resets the count
        // and waits for a list update to show the pin.
        _model.checkedInCustomerListSize.set(0);
        _view.toggleActiveCheckinPinOff();
    }

    @Override
    public void onCheckinEnabled()
    {
        _model.checkedInCustomerListSize.set(0);
    }

    private void performClearOrder()
    {
        // clearOrder refreshes the total, and this adds the list redraw for the cart view.
        clearOrder();
        _view.updateShoppingList();
    }

    boolean isPayWithCheckedInCustomer()
    {
        // A checked-in customer is present exactly when the model's active customer is non-null.
        return _model.activeCustomer.value() != null;
    }

    @Override
    public void onItemExpressionUpdated(final PPHInvoice invoice, final InvoiceItem invoiceItem)
    { } // UNUSED

    @Override
    public void onItemPriceUpdated(final PPHInvoice invoice, final InvoiceItem invoiceItem)
    {

            // The update is applied only for the active invoice, and only when no item is current
            // or the update is for the current item. Price changes to other items leave the model
            // as it is.
            if(PPHInvoice.Tools.isSameInvoice(_paymentService.getActiveInvoice(), invoice))
            {
                InvoiceItem activeItem = _model.getCurrentItem();
                if (activeItem == null || invoiceItem.equals(activeItem))
                {
                    setActiveInvoice(invoice);
                    _view.updateTotalAmount();
                }
            }
    }

    @Override
    public void onItemDescUpdated(PPHInvoice invoice, InvoiceItem invoiceItem)
    { } // UNUSED

    @Override
    public void onItemQuantityUpdated(PPHInvoice invoice, InvoiceItem invoiceItem)
    {
        // The active invoice is read before the model is updated, and it is used below to test
        // whether the item came from inventory.
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        // If we are receiving an update to my payment invoice
        if(PPHInvoice.Tools.isSameInvoice(activeInvoice, invoice))
        {
            setActiveInvoice(invoice);
            _view.updateTotalAmount();

            // In single-pane mode with order entry open, quantity changes to inventory items also
            // redraw the shopping list.
            if (isOrderEntryOpen() && activeInvoice.isFromInventory(invoiceItem)
                    && _view.getMode() == Charge.View.Mode.SinglePane)
            {
                _view.updateShoppingList();
            }
        }
    }

    @Override
    public void onItemTaxUpdated(PPHInvoice invoice, InvoiceItem invoiceItem)
    {
        updateShoppingCart();
    }

    @Override
    public void onItemAdded(PPHInvoice invoice, InvoiceItem invoiceItemIgnored)
    {
        // Ignores additions to invoices other than the active one.
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        if(PPHInvoice.Tools.isSameInvoice(activeInvoice, invoice))
        {
            // Validates the view's current item, not the one passed in the callback, and uses it
            // to choose the animation.
            InvoiceItem invoiceItem = ensureItemDataIsValid(activeInvoice);
            setActiveInvoice(invoice);
            if (_view.isOrderEntryOpened())
            {
                // Cross-fades when the current item lacks a valid price or is not in the invoice;
                // otherwise it plays the add animation.
                if(shouldReplacePreviousItem(invoiceItem, invoice)){
                    _view.startCrossFadeAddItemToCartAnimation();
                }else{
                    _view.startAddItemToCartAnimation();
                }
            }
            _view.updateTotalAmount();
            updateCartMessage();
        }
    }

    private boolean shouldReplacePreviousItem(InvoiceItem invoiceItem, PPHInvoice invoice)
    {
        // True for an unpriced item or one missing from the invoice's item list.
        return !PPHInvoice.Tools.hasValidPrice(invoiceItem) || !invoice.getItems().contains(invoiceItem);
    }

    private InvoiceItem ensureItemDataIsValid(PPHInvoice activeInvoice)
    {
        final InvoiceItem invoiceItem = _view.getCurrentItem();

        // Priced items with no valid name get the default description, without notifying
        // listeners. Unpriced items are left unchanged.
        if(invoiceItem != null && !PPHInvoice.Tools.hasValidName(invoiceItem) && PPHInvoice.Tools.hasValidPrice(invoiceItem))
        {
            activeInvoice.setNameForItemWithoutNotifying(invoiceItem.getInventoryId(), _model.defaultItemDescription.value());
        }
        return invoiceItem;
    }

    @Override
    public void onItemRemoved(final PPHInvoice invoice, final InvoiceItem invoiceItem)
    {
        // The cart is re-synced before deciding how to react to the removal.
        updateShoppingCart();

        // Removing the item being edited starts a new blank item instead of playing the removal
        // animation.
        if (invoiceItem.equals(_view.getCurrentItem()))
        {
            addNewItemToTheCart();
        }
        else
        {
            _view.startRemoveItemFromCartAnimation();
        }
    }

    @Override
    public void onItemListUpdated(PPHInvoice invoice, List<InvoiceItem> itemsIgnored)
    {
        if(PPHInvoice.Tools.isSameInvoice(_paymentService.getActiveInvoice(), invoice))
        {
            setActiveInvoice(invoice);
            _view.updateTotalAmount();
            _view.updateShoppingList();
        }
    }

    @Override
    public void onItemNameUpdated(PPHInvoice invoice, InvoiceItem invoiceItem)
    {
        _view.updateTotalAmount();
    }

    @Override
    public void onGrandTotalUpdated(final PPHInvoice invoice)
    { } // UNUSED

    @Override
    public void onItemUpdated(PPHInvoice invoice, InvoiceItem invoiceItem)
    { } // UNUSED

    @Override
    public void onOrderEntryOpened()
    {
        _view.startCrossFadeAddItemToCartAnimation();
        updateCartMessage();
    }

    private void addNewItemToTheCart()
    {
        // Writes to the payment service's active invoice, so a payment must have begun. The new
        // item gets the default item quantity.
        _paymentService.getActiveInvoice().addItem(_invoiceManagementService.createNewInvoiceItem(),
                PPHInvoice.DEFAULT_ITEM_QUANTITY);
    }

    @Override
    public void onOrderEntryClosed()
    {
        // Invalid items are cleared before the animation choice, so an unpriced current item is
        // gone and the cross-fade is played.
        clearInvalidItems();

        if (PPHInvoice.Tools.hasValidPrice(_view.getCurrentItem()))
        {
            _view.startAddItemToCartAnimation();
        }
        else
        {
            _view.startCrossFadeAddItemToCartAnimation();
        }
        updateCartMessage();
    }

    protected void updateCartMessage()
    {
        // Both values are read from the model. The total is never null when it was last set
        // through setActiveInvoice.
        boolean totalValid = (_model.totalAmountForShoppingCart.value().doubleValue() > 0);
        boolean isCheckedInCustomer = (_model.activeCustomer.value() != null);

        // With a checked-in customer, a positive total shows the ready-to-charge message and any
        // other total clears the message. Without a customer, the card reader status is shown.
        if (isCheckedInCustomer)
        {
            if (totalValid)
            {
                _view.showReadyToChargeMessage();
            }
            else
            {
                _view.clearCartStatusMessage();
            }
        }
        else
        {
            updateCardReaderStatusMessage();
        }
    }

    /**
     * The single place that keeps the model's invoice and cart total in step. A null invoice gives
     * a total of zero. The total is the property modelChanged watches to toggle the charge button.
     */
    public void setActiveInvoice(PPHInvoice newInvoice)
    {
        _model.invoice.set(newInvoice);
        BigDecimal grandTotal = BigDecimal.ZERO;

        if (newInvoice != null)
        {
            grandTotal = newInvoice.getGrandTotal();
        }

        _model.totalAmountForShoppingCart.set(grandTotal);
    }

    /**
     * Only the first default rate in the list is applied to the current item. A list without a
     * default changes nothing.
     */
    @Override
    public void onTaxRateListChanged(List<TaxRate> octets)
    {
        for (TaxRate octet : octets)
        {
            if (octet.isDefault())
            {
                updateCurrentItemTax(octet);
                break;
            }
        }
    }

    /**
     * Inventory items keep their own tax. Only a current item that did not come from inventory
     * takes the new default, followed by a cart and list refresh.
     */
    private void updateCurrentItemTax(TaxRate newTax)
    {
        final InvoiceItem invoiceItem = _model.getCurrentItem();
        if (invoiceItem != null && !InvoiceItemUtil.isItemFromInventory(invoiceItem.getInventoryId()))
        {
            _model.invoice.value().setTaxForItem(invoiceItem.getInventoryId(), newTax);
            updateShoppingCart();
            updateShoppingList();
        }
    }

    /**
     * The cart and list are refreshed on every rate update, default or not, since any rate can
     * change the total.
     */
    @Override
    public void onTaxRateUpdated(TaxRate oldOctet, TaxRate updatedOctet)
    {
        if (updatedOctet.isDefault())
        {
            updateCurrentItemTax(updatedOctet);
        }
        updateShoppingCart();
        updateShoppingList();
    }

    @Override
    public void onTaxRateRemoved(TaxRate removedOctet)
    {

    }

    @Override
    public void onTaxIncludedInPriceStateChanged(boolean isIncluded)
    {
        // The flag is stored before the refresh so the redrawn cart uses the new setting.
        _model.taxIncludedInPrice.set(isIncluded);
        updateShoppingCart();
        updateShoppingList();
    }

    @Override
    public void onTaxEnabledStateChanged(final boolean isEnabled)
    {
        _model.taxEnabled.set(isEnabled);
        updateShoppingCart();
        updateShoppingList();
    }

    @Override
    public void onSettingsChanged(IMerchantService.SettingsEvent event)
    {
        // Null events are ignored. Discount toggles refresh the cart and list, check-in list
        // changes update the pin with the merchant's customer count, and check-in updates switch
        // between the enabled and disabled handlers.
        if(event == null)
        {
            return;
        }
        if (IMerchantService.SettingsEventType.DISCOUNT_TOGGLE.equals(event.type))
        {
            updateShoppingCart();
            updateShoppingList();
        }
        else if (IMerchantService.SettingsEventType.CHECKED_IN_CUSTOMERS_CHANGED.equals(event.type))
        {
            onCheckinCustomerListUpdated(_merchant.getCheckedInCustomers().size());
        }
        else if(IMerchantService.SettingsEventType.PAYPAL_CHECKIN_UPDATED.equals(event.type))
        {
            if (_merchant.getMerchantSettings().isCheckinEnabled()){
                onCheckinEnabled();
            }else{
                onCheckinDisabled();
            }

        }
    }

    protected void updateCardReaderStatusMessage()
    {
        // The reader status is read from the model and handed to the view unchanged.
        final BasePaymentDeviceService.CardReaderStatus swiperStatus = super._model.getSwiperStatus();
        _view.updateCardReaderStatus(swiperStatus);
    }

    @Override
    public void onCardReaderStatusClicked()
    {
    }

    @Override
    public void onCardReaderStatusLongClicked()
    {
    }

    @Override
    public boolean canHandleBackAction()
    {
        // The presenter takes the back action only while order entry is open in single-pane mode.
        return _view.isOrderEntryOpened() && Charge.View.Mode.SinglePane.equals(_view.getMode());
    }

    /**
     * Callback for the alert message fetch started in showAppAlert. It remembers which alert it
     * was created for.
     */
    class AppAlertHandler implements DefaultResponseHandler<String, PPError<PPError.BasicErrors>>
    {
        private String _alertID;

        public AppAlertHandler(String alertID)
        {
            _alertID = alertID;
        }

        @Override
        public void onSuccess(String response)
        {
            // The alert is recorded for the session before the message text is displayed.
            _merchantContext.setSessionAppAlert(_alertID);
            _view.showAppAlert(response);
        }

        /**
         * Errors are ignored, so the alert simply does not appear.
         */
        @Override
        public void onError(final PPError<PPError.BasicErrors> error)
        {

        }
    }

}
