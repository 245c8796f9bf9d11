/*
 * Backs the charge screen by keeping the ChargeModel's invoice and cart total in step with the
 * active invoice held by the payment service, and by turning taps and view events into controller
 * navigation, view updates and tracking links. initComponents must run first: it registers this
 * presenter with the tax, merchant settings, invoice and inventory services, loads merchant data
 * into the model and builds the page evaluator used for order-entry links, while onDestroy removes
 * the same four registrations. onResume inspects the active invoice to start, restart or keep an
 * order. A sideloaded third-party invoice adds a return-URL callback when an order is paid, fails,
 * is cleared or the user logs out. Subclasses supply reader connection handling, device status and
 * invoice validation, and the nested card reader listener forwards reader events into those hooks.
 */
package com.paypal.here.activities.charge;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerCharge;
import com.paypal.here.communication.data.remoteinstructions.AppAlert;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.cardreader.CardReaderTxStatusListenerAdapter;
import com.paypal.here.services.cardreader.CardReaderUpdateListener;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.cardreader.PPHCardReaderService;
import com.paypal.here.services.cardreader.SwipeSimulationHandler;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.inventory.IInventoryChangeListener;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.merchant.reports.MerchantReportService;
import com.paypal.here.services.pxp.experiments.OrderReaderExperiment;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.here.services.tax.ITaxChangeListener;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyIntegrationService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyInvoice;
import com.paypal.here.services.transaction.PPHTransactionControllerService;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentDTO;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.reporting.PageBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for {@link Charge} activity.
 */
public abstract class BaseChargePresenter extends AbstractPresenter<Charge.View, ChargeModel, Charge.Controller>
        implements PPHInvoice.InvoiceListener, IInventoryChangeListener, IMerchantService.SettingsListener, FPTIInstrumentation, ITaxChangeListener {

    /**
     * Read only by isNetworkConnected, which checks connectivity before a plain charge.
     */
    private final PhoneService _phoneService;

    /**
     * Reassigned from the merchant service's active user in initModel and again in onResume, so
     * settings, country and checked-in customers are read from the latest user.
     */
    protected IMerchant _merchant;
    private final IMerchantService _merchantService;
    /**
     * First read in the constructor and refreshed in initModel and onResume; it holds the
     * acknowledged-alert, order-new-reader-shown and what's-new flags used on this screen.
     */
    protected MerchantContext _merchantContext;
    private final ITaxService _taxService;
    private final LocationService _locationService;
    private final InvoiceManagementService _invoiceManagementService;
    private final IInventoryService _inventoryService;
    /**
     * Holds the active invoice; the presenter reads it from here and mirrors it into the model
     * through setActiveInvoice.
     */
    private final PaymentService _paymentService;
    protected final TrackingServiceDispatcher _trackingDispatcher;
    private final GenericRequestResponseHandler.Presenter _genericErrorResponsePresenter;
    private final ThirdPartyIntegrationService _thirdPartyIntegrationService;
    private final ActiveCustomerCharge.View _activeCustomerChargeView;
    /**
     * Used only by the card reader listener to choose which swipe error page to report.
     */
    private final ICardReaderService _cardReaderService;
    private final AppStatusService _appStatusService;
    private final PPHTransactionControllerService _pphTransactionController;

    /**
     * Queried once, in initModel, to tell the model whether swiping is supported on this device.
     */
    private SwiperCompatibilityService _compatibilityService;
    private final FeatureMapService _featureMapService;

    /**
     * Its cookie store is cleared during handleLogout.
     */
    private MerchantReportService _merchantReportService;

    /**
     * Taken from the merchant's available features in initModel; the DISMISS_ALERT event looks up
     * its alert here by id.
     */
    private FeatureMap _featureMap;
    /**
     * Set only by the constructor; when true, onViewInitialized may show the order-new-reader
     * popup.
     */
    private boolean _isStartedByLogin;
    /**
     * True from the moment showOrderNewReaderDialog shows the popup until the ORDER_NEW_READER or
     * DISMISS_ORDER_NEW_READER event; checkMerchantLogo does nothing while it is true.
     */
    private boolean _orderReaderPopupShowing;
    /**
     * Null until initComponents calls prepareForReporting; reportOrderEntryInputAreaLink hands it
     * to each link so the page name is worked out from the view state at that moment.
     */
    protected PageNameEvaluatorForReporting _pageNameEvaluatorForReporting;

    /**
     * Uses the runtime class name, so each subclass logs under its own name.
     */
    final String LOG_TAG = getClass().getName();

    /**
     * Convenience form for launches that are not from login; it passes false for isStartedByLogin.
     */
    public BaseChargePresenter(final ChargeModel model,
                                  final Charge.View view,
                                  final ActiveCustomerCharge.View activeCustomerChargeView,
                                  final Charge.Controller controller,
                                  final DomainServices domainServices,
                                  final ApplicationServices applicationServices,
                                  final GenericRequestResponseHandler.Presenter genericErrorResponsePresenter) {
        this(model, view, activeCustomerChargeView, controller, domainServices, applicationServices, genericErrorResponsePresenter, false);
    }

    /**
     * Only copies service references out of the two service bundles and stores the flag; model and
     * view setup waits for initComponents.
     */
    public BaseChargePresenter(final ChargeModel model,
                                  final Charge.View view,
                                  final ActiveCustomerCharge.View activeCustomerChargeView,
                                  final Charge.Controller controller,
                                  final DomainServices domainServices,
                                  final ApplicationServices applicationServices,
                                  final GenericRequestResponseHandler.Presenter genericErrorResponsePresenter,
                                  final boolean isStartedByLogin) {
        super(model, view, controller);
        this._isStartedByLogin = isStartedByLogin;
        this._phoneService = applicationServices.phoneService;
        this._merchantService = domainServices.merchantService;
        this._taxService = domainServices.taxService;
        this._locationService = applicationServices.locationService;
        this._trackingDispatcher = domainServices.trackingDispatcher;
        this._invoiceManagementService = domainServices.invoiceManagementService;
        this._genericErrorResponsePresenter = genericErrorResponsePresenter;
        this._thirdPartyIntegrationService = domainServices.thirdPartyIntegrationService;
        this._activeCustomerChargeView = activeCustomerChargeView;
        // Read here as well as in initModel so the context is set even before initComponents runs.
        this._merchantContext = _merchantService.getMerchantContext();
        this._paymentService = domainServices.paymentService;
        this._cardReaderService = domainServices.cardReaderService;
        this._inventoryService = domainServices.inventoryService;
        this._compatibilityService = domainServices.swiperCompatibilityService;
        this._merchantReportService = domainServices.merchantReportService;
        this._appStatusService = applicationServices.appStatusService;
        this._featureMapService = domainServices.featureMapService;
        this._pphTransactionController = domainServices.pphTransactionService;
        _orderReaderPopupShowing = false;
    }

    /**
     * Builds the evaluator that order-entry tracking links use to resolve their page name.
     */
    private void prepareForReporting() {
        _pageNameEvaluatorForReporting = new PageNameEvaluatorForReporting();
    }

    /**
     * Listeners are registered before the model is filled, and the reporting evaluator is created
     * last in the sequence.
     */
    @Override
    public void initComponents() {
        registerForTaxAndInventoryChanges();
        initModel();
        logAccesabilityModeIfEnabled();
        prepareForReporting();
    }

    /**
     * Loads merchant state into the model: business name, currency hint, tax and discount flags,
     * swipe support, a zero checked-in count and the clear-order converter.
     */
    private void initModel() {
        _merchant = _merchantService.getActiveUser();
        _merchantContext = _merchantService.getMerchantContext();
        _featureMap = _merchant.getAvailableFeatures().getFeatureMap();
        _model.merchantBusinessName.set(_merchant.getUserDetails().getBusinessName());
        setHintPerLocale();
        _model.taxIncludedInPrice.set(_taxService.isTaxIncludedInPrice());
        _model.discountEnabled.set(_merchant.getMerchantSettings().isDiscountEnabled());
        _model.taxEnabled.set(_taxService.isTaxEnabled());
        _model.setSwipeSupported(_compatibilityService.isModelSupported());
        _model.checkedInCustomerListSize.set(0);
        // The converter is stored under its constant name so bindings can ask for it by that key.
        _model.addConverter(ClearOrderVisibilityConverter.CLEAR_ORDER_VISIBILITY_CONVERTER, new ClearOrderVisibilityConverter());
        // Starts false so onResume can charge a sideloaded invoice at most once.
        _model.initalizedWithSideloader.set(false);
    }

    private void logAccesabilityModeIfEnabled() {
        // When TalkBack is on, one accessibility tracking link is logged per initComponents call.
        if (_appStatusService.isTalkbackEnabled()) {
            reportLinkClick(Links.AccesabilityCart);
        }
    }

    /**
     * Picks the amount hint and number of decimal places from the merchant's country code: JP
     * gives "0" with 0 decimals, HK gives "0.0" with 1, and any other code gives "0.00" with 2.
     * The code must not be null, because equals is called on it.
     */
    private void setHintPerLocale() {
        String countryCode = _merchant.getCountry().getCode();
        if (countryCode.equals("JP")) {
            _model.amountHint.set("0");
            _model.currencyDecimal.set(0);
        } else if (countryCode.equals("HK")) {
            _model.amountHint.set("0.0");
            _model.currencyDecimal.set(1);
        } else {
            _model.amountHint.set("0.00");
            _model.currencyDecimal.set(2);
        }
    }

    /**
     * The four registrations here are undone one for one by
     * removeRegistrationForTaxAndInventoryChanges.
     */
    void registerForTaxAndInventoryChanges() {
        _taxService.registerOnChangeListener(this);
        _merchantService.addSettingsListener(this);
        _invoiceManagementService.addInvoiceListener(this);
        _inventoryService.registerOnChangeListener(this);
    }

    /**
     * Model changes are ignored until the view exists and is initialized. A new cart total
     * re-evaluates the charge button, a new active customer refreshes the customer view and cart
     * message, and a swiper status change refreshes only the cart message.
     */
    @Override
    public void modelChanged(final ModelChangeEvent event) {
        final PropertyKeys propertyKey = event.propertyKey;
        if (_view != null && _view.isInitialized()) {
            if (propertyKey == _model.totalAmountForShoppingCart) {
                handleChargeEnabler();
            } else if (propertyKey == _model.activeCustomer) {
                _view.updateWithCheckedInCustomer();
                updateCartMessage();
            }

            if (propertyKey == _model.swiperStatus) {
                updateCartMessage();
            }
        }
    }

    /**
     * Dispatches view events by type; unknown types fall through with no effect.
     */
    @Override
    public void processViewEvent(final ViewEvent event) {
        final EventType type = event.type;
        if (type.equals(Charge.View.ChargeActions.CLEAR_ORDER)) {
            if (!_view.isOrderEntryOpened()) {
                // order entry is closed: clear the whole order; otherwise clear it and keep the numpad open
                reportLinkClick(Links.ClearOrderCart);
                performClearOrder();
            } else {
                clearOrderKeepNumpadOpen();
            }
            // Runs after both clear branches, so the add/delete buttons match whichever cart state
            // results.
            _view.updateAddDeleteButtons();
        } else if (type.equals(Charge.View.ChargeActions.FAKE_ROAM_SWIPE)) {
            // simulate a good swipe
            SwipeSimulationHandler.simulateGoodSwipe();
        } else if (type.equals(Charge.View.ChargeActions.ORDER_ENTRY_BTN_SWIPE_CLICK)) {
            this.onOrderEntryTapped();
        } else if (type.equals(Charge.View.ChargeActions.PRICE_FIELD_TAPPED)) {
            reportOrderEntryInputAreaLink("itemprice");
        } else if (type.equals(Charge.View.ChargeActions.NAME_FIELD_TAPPED)) {
            reportOrderEntryInputAreaLink("itemname");
        } else if (type.equals(Charge.View.ChargeActions.DISMISS_ALERT)) {
            // The event value must be the alert id as a String, otherwise the cast fails.
            String alertID = (String) event.value;
            AppAlert appAlert = _featureMap.getAppAlert(alertID);
            // The alert's action URL is opened only when it is not empty; the alert is marked
            // acknowledged in either case.
            if (StringUtils.isNotEmpty(appAlert.getActionURL())) {
                _appStatusService.goToSite(appAlert.getActionURL());
            }
            _merchantContext.setAcknowledgedAppAlert(alertID);
            reportLinkClick(Links.PostLoginAlertAcknowledge);
        } else if (type.equals(Charge.View.ChargeActions.DISMISS_ALERT_REMIND_LATER)) {
            reportLinkClick(Links.PostLoginAlertRemindMe);
        } else if (type.equals(Charge.View.ChargeActions.ORDER_NEW_READER)) {
            // Navigation to ordering comes first, then the popup flag is cleared so
            // checkMerchantLogo may run again.
            _controller.goToOrderNewReader();
            _orderReaderPopupShowing = false;
            reportLinkClick(Links.OrderNewReaderNow);
        } else if (type.equals(Charge.View.ChargeActions.DISMISS_ORDER_NEW_READER)) {
            // Declining only closes the dialog; the shown flag set on the merchant context stays,
            // so the popup is not offered again.
            _orderReaderPopupShowing = false;
            _view.dismissDialog();
            reportLinkClick(Links.OrderNewReaderNoThanks);
        }
    }

    /**
     * Refreshes the model from the active invoice. With no active invoice nothing happens;
     * otherwise the discount is reset when discounts are off, the tip is removed, and the model
     * and total display are refreshed.
     */
    public void updateShoppingCart() {
        final PPHInvoice cart = _paymentService.getActiveInvoice();
        if (cart == null) {
            return;
        }

        final boolean discountEnabled = _merchant.getMerchantSettings().isDiscountEnabled();
        if (!discountEnabled) {
            cart.setDiscount(DiscountImpl.Empty);
        }

        cart.setTip(null);  // always remove tip from invoice

        // Done after the discount and tip changes so the model total is recomputed from the
        // adjusted grand total.
        setActiveInvoice(cart);

        _model.discountEnabled.set(discountEnabled);
        _view.updateTotalAmount();
    }

    public void updateShoppingList() {
        _view.updateShoppingList();
    }

    /**
     * Debug builds only; in release builds the call does nothing.
     */
    public void simulateSwipe() {
        if (MyApp.isDebug()) {
            SwipeSimulationHandler.simulateGoodSwipe();
        }
    }

    public void simulateBadSwipe() {
        if (MyApp.isDebug()) {
            SwipeSimulationHandler.simulateBadSwipe();
        }
    }

    /**
     * Pending app alerts are checked on each view initialization, while the reader popup is
     * considered only after login and only if the compatibility screen is not up.
     */
    @Override
    public void onViewInitialized() {
        showAppAlert();
        if (_isStartedByLogin && !_controller.isCompatibilityShown()) {
            // Coming from login, check if we need to show "order reader popup"
            Logging.d(Logging.LOG_PREFIX, "Coming from login. Check if we need to show order reader popup.");
            showOrderNewReaderDialog();
        }
    }

    /**
     * Shows the popup when the cached experiment treatment marks the merchant eligible and the
     * merchant context says it has not yet been shown; it then records the page view and sets the
     * shown flag so later logins skip it.
     */
    private void showOrderNewReaderDialog() {
        final String merchantID = _merchant.getUserDetails().getPayerId();
        PXPTreatmentDTO treatmentDTO = getCachedExperimentTreatments(new OrderReaderExperiment(), merchantID);

        // check if merchant is eligible for this experiment and if we need to show the popup
        if (OrderReaderExperiment.isMerchantEligibleForReader(treatmentDTO) && !_merchantContext.isOrderNewReaderShown()) {
            Logging.d(Logging.LOG_PREFIX, "Show order reader popup");
            _view.showOrderNewReader();
            _orderReaderPopupShowing = true;
            reportPageView(Pages.OrderNewReader);
            _merchantContext.setOrderNewReaderShown(true);
        }
    }

    /**
     * Gets cached data for a given experiment
     * @param experiment experiment we want treatment data
     * @param merchantID merchant id to get proper treatment data
     * @return  the treatment data
     */
    private PXPTreatmentDTO getCachedExperimentTreatments(OrderReaderExperiment experiment, String merchantID) {
        // get cached data
        return MyApp.getDomainServices().pxpService.getCachedExperimentData(experiment, merchantID);
    }


    /**
     * For each severity-one alert the merchant has not acknowledged, starts an asynchronous
     * message fetch; AppAlertHandler shows the text when it arrives.
     */
    private void showAppAlert() {
        final List<String> alertIDs = _featureMapService.getAlertsWithSeverityOne();
        if (!alertIDs.isEmpty()) {
            for (String alertID : alertIDs) {
                if (!_merchantService.isAlertAcknowledged(alertID)) {
                    _featureMapService.getAppAlertMessage(alertID, new AppAlertHandler(alertID));
                }
            }
        }
    }

    /**
     * This method is used when other app calls PayPalHere for payment. PayPalHere has to create
     * invoice based on the order from the calling app and add items to the cart.
     */
    public void initThirdPartyInvoice() {
        // The take-payment link is logged even when there is no third-party invoice; only with one
        // present is the model cleared and a cart built from the sideloaded order.
        reportTakePayment();
        final Optional<ThirdPartyInvoice> thirdPartyInvoiceOptional = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoiceOptional.hasValue()) {
            clearModel();

            final ThirdPartyInvoice thirdPartyInvoice = thirdPartyInvoiceOptional.getValue();
            final PPHInvoice cart = thirdPartyInvoice.getInvoice(_invoiceManagementService, _taxService,
                    _inventoryService, _merchantService, _thirdPartyIntegrationService);
            // The model is set before the payment begins, and addNewItemToTheCart adds to whatever
            // the payment service reports as active, so it runs after beginPayment.
            setActiveInvoice(cart);
            _paymentService.beginPayment(cart);

            addNewItemToTheCart();  // then open order item
            _view.initNewOrder();
            _view.animateOrderEntryOpen();
        }
    }

    /**
     * Refreshes merchant references, sets up the order through initOrder, then for a sideloaded
     * invoice at the "choosePayment" step charges once.
     */
    @Override
    public void onResume() {
        // refresh local references
        _merchant = _merchantService.getActiveUser();
        _merchantContext = _merchantService.getMerchantContext();
        _model.availableFeatures.set(_merchant.getAvailableFeatures());

        initOrder();
        if (isThirdPartyInvoice()) {
            // getValue is reached only after isThirdPartyInvoice found a value.
            final ThirdPartyInvoice thirdPartyInvoice = _thirdPartyIntegrationService.getThirdPartyInvoice().getValue();
            // charge a sideloader invoice at the "choosePayment" step only once
            if (thirdPartyInvoice.getStep().equals("choosePayment") && !_model.initalizedWithSideloader.value()) {
                // The flag is set before charging so a later resume does not charge the same
                // sideloaded invoice again.
                _model.initalizedWithSideloader.set(true);
                doCharge();
            }
        }
    }

    /**
     * See if we need to show merchant logo and the "what's new" items.
     *
     * @param callback callback to invoke or navigate to what's new
     * @return true if the merchant logo check was started
     */
    public boolean checkMerchantLogo(final Action<Void, Boolean> callback) {
        // The logo check starts only when no compatibility screen or reader popup is showing, the
        // what's new screen was already shown and a check-in note is required; the return value
        // says whether the controller was called.
        if (!_controller.isCompatibilityShown() && !isOrderReaderPopupShowing() &&
                _merchantContext.isWhatsNewScreenShown() && _merchantContext.isLoginCheckinNoteRequired(_merchant)) {
            _controller.onCheckMerchantLogoUponLogin(_merchantContext, callback);
            return true;
        }
        return false;
    }

    /**
     * If a previous transaction was attempted will check the status of the transaction if completed, will reset the cart. If not completed, will take the
     * current cart and build a new PPHInvoice from it.
     */
    private void initOrder() {
        // Chooses among four cases in order: no invoice starts a new order, a paid one is treated
        // as completed, a failed or cancelled one is retried, and any other invoice is kept and
        // refreshed in the cart and list.
        final PPHInvoice cart = _paymentService.getActiveInvoice();

        if (cart == null) {
            startNewTransaction();
        } else if (cart.isPaid()) {
            onPreviousTransactionCompleted();
        } else if (cart.isFailed() || cart.isCancelled()) {
            onPreviousTransactionFailed(cart);
        } else {
            updateShoppingCart();
            updateShoppingList();
        }
    }

    /**
     * Start a new order, open up the numberpad
     */
    private void startNewTransaction() {
        // A blank item is added only after initNewOrder has begun a payment, because
        // addNewItemToTheCart reads the payment service's active invoice.
        initNewOrder();              // create the model
        addNewItemToTheCart();          // then open order item
        _view.initNewOrder();
    }

    /*
     * If the previous invoice was paid we reset the order and animate in the new order
     */
    private void onPreviousTransactionCompleted() {
        // update third party apps of payment
        if (isThirdPartyInvoice()) {
            // Runs before startNewTransaction so the return URL is built from the paid invoice
            // while it is still the active one.
            handleThirdPartyCallback();
        }
        startNewTransaction();
        _view.animateOrderEntryOpen();
    }

    /*
     * If we get back a failed payment we don't reset the order and just open the numberpad
     */
    private void onPreviousTransactionFailed(final PPHInvoice cart) {
        // A new invoice is copied from the failed one and its payment begun, keeping the order
        // contents. Then the third-party app is called back, or, for an ordinary order, the
        // subclass checks the new invoice.
        final PPHInvoice newCart = beginPaymentWith(cart);

        updateShoppingCart();
        _view.initFailedOrder();

        if (isThirdPartyInvoice()) {
            handleThirdPartyCallback();
        } else {
            ensureInvoiceStateValid(newCart);
        }
    }

    /**
     * Creates a copy of the given invoice through the invoice service and starts a payment for
     * that copy, returning it.
     */
    private PPHInvoice beginPaymentWith(final PPHInvoice cart) {
        // start a new payment for the invoice
        final PPHInvoice newCart = _invoiceManagementService.createNewFrom(cart);
        _paymentService.beginPayment(newCart);
        return newCart;
    }

    @Override
    public void onDestroy() {
        // Removes the same listeners initComponents registered.
        removeRegistrationForTaxAndInventoryChanges();
    }

    void removeRegistrationForTaxAndInventoryChanges() {
        _taxService.removeOnChangeListener(this);
        _merchantService.removeSettingsListener(this);
        _invoiceManagementService.removeInvoiceListener(this);
        _inventoryService.removeOnChangeListener(this);
    }

    /**
     * Called when the card reader status inside the header is tapped, this should take the user to the status screen if the cart is dismissed
     */
    public abstract void onCardReaderStatusClicked();

    /**
     * Long click occurred on the card reader status message.
     */
    public void onCardReaderStatusLongClicked() {
    }

    /**
     * Acts only while order entry is open, where tapping the message switches to the cart.
     */
    public void onCartMessageTapped() {
        if (_view.isOrderEntryOpened()) {
            reportLinkClick(Links.CardReaderStatusCart);
            onShowCartTapped();
        }
    }

    /**
     * The tracking link is logged only when order entry is closed. Navigation to tax editing needs
     * a non-empty invoice and tax enabled, and the model's invoice must be non-null here.
     */
    public void onTaxItemTapped() {
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.TaxCart);
        }
        if (!_model.invoice.value().getItems().isEmpty() && _taxService.isTaxEnabled()) {
            _controller.goToEditItemTax();
        }
    }

    /**
     * Navigation to discounts happens whether or not order entry is open; only the tracking link
     * depends on it.
     */
    public void onDiscountItemTapped() {
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.DiscountCart);
        }
        _controller.goToDiscount();
    }

    /**
     * Opening order entry also adds a fresh blank item to the active invoice for the user to fill.
     */
    public void onOrderEntryTapped() {
        _view.showOrderEntry();
        addNewItemToTheCart();
    }

    /**
     * The add-item link is reported only from the closed cart view.
     */
    public void onCartAddItemTapped() {
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.AddItemCart);
        }
        this.onOrderEntryTapped();
    }

    /**
     * Records the cart page view before the view closes order entry.
     */
    public void onShowCartTapped() {
        reportPageView(Pages.Cart);
        _view.dismissOrderEntry();
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error) {
        _trackingDispatcher.logErrorPageView(error);
    }


    /**
     * Logs the cart-tap link only if order entry was open; the view is asked to dismiss order
     * entry either way.
     */
    public void onQuantityTapped() {
        if (_view.isOrderEntryOpened()) {
            reportOrderEntryInputAreaLink("cart_tap");
        }

        _view.dismissOrderEntry();
    }


    /**
     * The page is resolved by the evaluator when the link is built; for example, a visible numpad
     * with the calculator showing reports OrderEntryCalculator.
     */
    protected void reportOrderEntryInputAreaLink(final String linkName) {
        _trackingDispatcher.logLink(new LinkBuilder().
                setPageEvaluator(_pageNameEvaluatorForReporting).
                setName(linkName).
                create());
    }

    /**
     * Each changed inventory item updates the matching invoice line, keyed by the item id as a
     * string; nothing happens when the model has no invoice.
     */
    @Override
    public void onInventoryChanged(final List<InventoryItem> items) {
        final PPHInvoice invoice = _model.invoice.value();
        if (invoice != null) {
            for (InventoryItem item : items) {
                invoice.updateItem(String.valueOf(item.getId()), item.getProduct());
            }
        }
    }

    public boolean isOrderReaderPopupShowing() {
        return _orderReaderPopupShowing;
    }

    /**
     * Toggles: from open order entry it goes to the cart, and from the cart it opens order entry
     * with a new blank item.
     */
    public void onTotalViewTapped() {
        if (_view.isOrderEntryOpened()) {
            reportOrderEntryInputAreaLink("total_tap");
            reportPageView(Pages.Cart);
            _view.dismissOrderEntry();
        } else {
            reportLinkClick(Links.TotalTappedCart);
            onOrderEntryTapped();
        }
    }

    /**
     * Enables charging only for a positive cart total; for example 0.00 disables it and 0.01
     * enables it. Returns whether charging ended up enabled.
     */
    public boolean handleChargeEnabler() {
        final Double actualTotal = _model.totalAmountForShoppingCart.value().doubleValue();
        if (actualTotal <= 0) {
            _view.disableCharge();
            return false;
        } else {
            _view.enableCharge();
            return true;
        }
    }

    /**
     * The third-party callback runs before the user is logged out, while the active invoice still
     * exists; the model is cleared last.
     */
    public void handleLogout() {
        reportLinkClick(Links.LogoutProfile);
        _controller.logout();

        // handle third party integrations
        if (isThirdPartyInvoice()) {
            handleThirdPartyCallback();
        }

        _merchantService.logoutActiveUser(_paymentService);
        _merchantReportService.clearCookieStore();
        updateShoppingList();
        clearModel();
    }

    /**
     * Only launches the quit dialog; handleLogout does the actual logout work.
     */
    public void requestLogout() {
        _controller.launchQuitDialog();
    }

    /**
     * Clears the order and begins a new payment, then adds a blank item so the numpad stays
     * usable; unlike clearOrder it does not call setActiveInvoice itself.
     */
    public void clearOrderKeepNumpadOpen() {
        // handle third party integrations
        if (isThirdPartyInvoice()) {
            handleThirdPartyCallback();
        }

        clearPreviousOrder();
        _paymentService.createInvoiceAndBeginPayment();
        addNewItemToTheCart();
    }

    /**
     * After notifying a third-party caller and clearing, a fresh invoice is created and mirrored
     * into the model, which sets the total it holds.
     */
    public void clearOrder() {
        // handle third party integrations
        if (isThirdPartyInvoice()) {
            handleThirdPartyCallback();
        }

        // create a new invoice in the payment service
        clearPreviousOrder();

        final PPHInvoice cart = _paymentService.createInvoiceAndBeginPayment();
        setActiveInvoice(cart);
        _view.updateTotalAmount();
    }

    /**
     * True while the integration service holds a sideloaded invoice.
     */
    private boolean isThirdPartyInvoice() {
        return _thirdPartyIntegrationService.getThirdPartyInvoice().hasValue();
    }

    /**
     * Clears the previous order.
     */
    protected void clearPreviousOrder() {
        PPHInvoice currentInvoice = _model.invoice.value();
        if (currentInvoice != null) {
            currentInvoice.clearInvoiceItemExpressions();
        }
        _paymentService.cancelPayment();
        clearModel();
    }

    /**
     * Both branches clear the model first. A sideloaded order is rebuilt into a new invoice and
     * its payment begun; otherwise a blank invoice is created and begun.
     */
    private void initNewOrder() {
        final Optional<ThirdPartyInvoice> thirdPartyInvoiceOptional = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoiceOptional.hasValue()) {
            clearModel();
            final ThirdPartyInvoice thirdPartyInvoice = thirdPartyInvoiceOptional.getValue();
            final PPHInvoice cart = thirdPartyInvoice.getInvoice(_invoiceManagementService, _taxService, _inventoryService,
                    _merchantService, _thirdPartyIntegrationService);
            _paymentService.beginPayment(cart);
        } else {
            clearModel();
            _paymentService.createInvoiceAndBeginPayment();
        }
    }

    /**
     * Setting a null invoice also sets the model total to zero; an active customer is removed
     * through the controller, and pay-with-PayPal is reset.
     */
    private void clearModel() {
        setActiveInvoice(null);
        if (_model.activeCustomer.value() != null) {
            _controller.removeActiveCustomer();
        }
        _model.payWithPaypal.set(false);
    }

    /**
     * Builds the return URL from the active invoice and discards the third-party invoice. The app
     * is launched only when the URL is not empty, after it is saved as the last URI.
     */
    private void handleThirdPartyCallback() {
        final PPHInvoice cart = _paymentService.getActiveInvoice();
        final Optional<ThirdPartyInvoice> thirdPartyInvoiceOptional = _thirdPartyIntegrationService.getThirdPartyInvoice();

        if (thirdPartyInvoiceOptional.hasValue()) {
            final ThirdPartyInvoice thirdPartyInvoice = thirdPartyInvoiceOptional.getValue();
            // invoice ID
            reportReturnInvoiceId(cart);
            // launch callback
            final String returnUrl = thirdPartyInvoice.createThirdPartyReturnUrl(cart);

            // no more use for third party invoice
            _thirdPartyIntegrationService.discardThirdPartyInvoice();

            if (!StringUtil.isEmpty(returnUrl)) {
                // save the last url and launch third party app
                _thirdPartyIntegrationService.setLastUri(returnUrl);
                _controller.goToThirdPartyApp(returnUrl);
            }
        }
    }

    /**
     * Logs a link on the take-payment page, named by the caller id when a third-party invoice
     * exists and unnamed otherwise.
     */
    private void reportTakePayment() {
        LinkBuilder linkBuilder = new LinkBuilder();
        linkBuilder.setPage(Pages.SideLoaderTakePayment);
        final Optional<ThirdPartyInvoice> thirdPartyInvoiceOptional = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoiceOptional.hasValue()) {
            linkBuilder.setName(thirdPartyInvoiceOptional.getValue().getCallerId());
        }

        _trackingDispatcher.logLink(linkBuilder.create());
    }

    /**
     * Logs a link whose page carries the invoice id, named by the caller id when a third-party
     * invoice exists.
     */
    private void reportReturnInvoiceId(final PPHInvoice cart) {
        LinkBuilder linkBuilder = new LinkBuilder();
        linkBuilder.setPage(addInvoiceIdToSideLoaderPageView(cart));
        final Optional<ThirdPartyInvoice> thirdPartyInvoiceOptional = _thirdPartyIntegrationService.getThirdPartyInvoice();
        if (thirdPartyInvoiceOptional.hasValue()) {
            linkBuilder.setName(thirdPartyInvoiceOptional.getValue().getCallerId());
        }

        _trackingDispatcher.logLink(linkBuilder.create());
    }

    /**
     * The evaluator captures the cart and reads its invoice id when the tracking layer invokes it,
     * not when the page is built.
     */
    private Page addInvoiceIdToSideLoaderPageView(final PPHInvoice cart) {
        return new PageBuilder()
                .setName(Pages.SideLoaderReturnInvoiceID.getPageName())
                .setAdditionalInfoEvaluator(new Action<Map<String, String>, Void>() {
                    @Override
                    public Map<String, String> invoke(final Void input) {
                        Map<String, String> additionalParams = new HashMap<>();
                        additionalParams.put(TrackingService.TrackingAttributes.TRANSACTION_ID.getAttrName(), cart.getInvoiceID());
                        return additionalParams;
                    }
                })
                .create();
    }

    /**
     * Given a list of UPCs update values in the cart.  For each distinct UPC found, we will bucket unique counts
     * For each bucket we will them query the item out of the invoice and increase the quantity.
     *
     * @param barcodeValues
     */
    public void updateCartFromBarCode(final List<String> barcodeValues) {
        //Get the unique Barcode Values
        Map<String, Integer> uniqueBarcodes = new HashMap<String, Integer>();
        // Counts repeats of each scanned code; for example ["A", "B", "A"] gives A → 2 and B → 1.
        for (String barcodeValue : barcodeValues) {
            if (uniqueBarcodes.containsKey(barcodeValue)) {
                uniqueBarcodes.put(barcodeValue, uniqueBarcodes.get(barcodeValue) + 1);
            } else {
                uniqueBarcodes.put(barcodeValue, 1);
            }
        }
        // First get the items that are already in the invoice
        final PPHInvoice invoice = _model.invoice.value();
        // The model must hold an invoice here; scanned codes that match no invoice item are
        // ignored.
        final List<InvoiceItem> invoiceItems = invoice.getItems();
        for (Map.Entry<String, Integer> barCodeEntry : uniqueBarcodes.entrySet()) {
            final String barCode = barCodeEntry.getKey();
            final Integer amountToIncrease = barCodeEntry.getValue();

            //Scan through the invoice items
            for (InvoiceItem invoiceItem : invoiceItems) {
                // The item's barcode must not be null, since equals is called on it.
                final String invoiceItemBarcode = invoice.getBarcodeForItem(invoiceItem);
                // If the item is already found in the invoice, then increase the quantity
                if (invoiceItemBarcode.equals(barCode)) {
                    final BigDecimal oldQuantity = invoice.getQuantityForItem(invoiceItem);
                    // Adds the count to the old quantity, keyed by the inventory id string; an
                    // item with quantity 1 scanned twice ends at 3. The model is refreshed after
                    // each change.
                    invoice.setQuantityForItem(String.valueOf(invoiceItem.getInventoryId()), oldQuantity.add(new BigDecimal(amountToIncrease)));
                    setActiveInvoice(invoice);
                }
            }
        }
    }

    /**
     * Re-reads both tax flags from the tax service, then rechecks the charge button and the
     * displayed total.
     */
    public void updateTaxVisibility() {
        _model.taxEnabled.set(_taxService.isTaxEnabled());
        _model.taxIncludedInPrice.set(_taxService.isTaxIncludedInPrice());
        handleChargeEnabler();
        _view.updateTotalAmount();
    }

    /**
     * Read from the current merchant's settings each call.
     */
    public MerchantSettings.CheckoutType getCheckoutType() {
        return _merchant.getMerchantSettings().getCheckoutType();
    }

    /**
     * Closes the checked-in customer dialog and refreshes the cart before the controller completes
     * the charge.
     */
    public void onChargeCheckedInCustomer() {
        reportLinkClick(Links.CheckinEnabledChargeCharge);
        _activeCustomerChargeView.dismiss();
        updateShoppingCart();
        _controller.completeChargeActiveCustomer();
    }

    /**
     * If the customer had a tip, the invoice's tip is replaced with Tip.EMPTY and the total
     * refreshed, undoing what showChargeCheckedInCustomerDialog applied.
     */
    public void onCancelChargeCheckedInCustomer() {
        reportLinkClick(Links.CheckinEnabledChargeCancel);
        if (_model.activeCustomer.value().getTip() != null) {
            final PPHInvoice invoice = _paymentService.getActiveInvoice();
            invoice.setTip(Tip.EMPTY);
            setActiveInvoice(invoice);
            _view.updateTotalAmount();
        }
        _activeCustomerChargeView.dismiss();
    }

    public void hideTotalAmount() {
        _view.hideTotalAmount();
    }

    public void showTotalAmount() {
        _view.showTotalAmount();
    }

    public void onSettingsPressed() {
        _controller.toggleNavSlide();
    }

    public void onCheckinPressed() {
        _controller.toggleCheckInSlide();
    }

    /**
     * With a checked-in customer, only the location check applies before the amount limit check.
     * Otherwise the network must be connected and location found; the && stops at the first
     * failure, so when offline the location service is not started.
     */
    public void onChargePressed() {
        reportChargeLink();

        if (_view.isOrderEntryOpened()) {
            // if order entry is open, show the cart
            reportPageView(Pages.Cart);
        }
        if (isPayWithCheckedInCustomer()) {
            if (canDoCharge()) {
                // If we have a checked in customer ready for payment
                _view.dismissOrderEntry();
                showCheckinConfirmDialogOnMaxAmount();
            }
        } else if (isNetworkConnected() && canDoCharge()) {
            _view.dismissOrderEntry();
            doCharge();
        }
    }

    /**
     * Equal amounts are allowed: with a limit of 50, a total of 50 opens the dialog and 50.01
     * reports the limit to the customer view instead.
     */
    private void showCheckinConfirmDialogOnMaxAmount() {
        double currentTotal = _model.totalAmountForShoppingCart.value().doubleValue();
        Double maxAmount = _merchant.getMerchantSettings().getMaxCheckinAmount().doubleValue();
        if (maxAmount >= currentTotal) {
            showChargeCheckedInCustomerDialog();
        } else {
            _activeCustomerChargeView.onAmountTooHighForCheckin(BigDecimal.valueOf(maxAmount));
        }
    }

    /**
     * Invalid items are removed before the controller completes the charge, so the charged invoice
     * has no unpriced current item.
     */
    private void doCharge() {
        clearInvalidItems();
        _controller.completeCharge();
    }

    /**
     * Only the current order-entry item is removed when it lacks a valid price; every other item
     * is kept and given the default name if it has none. The active invoice must exist.
     */
    private void clearInvalidItems() {
        final PPHInvoice cart = _paymentService.getActiveInvoice();
        List<InvoiceItem> items = cart.getItems();
        // Remove the current item if it has no price; iterate over a copy to avoid a ConcurrentModificationException
        List<InvoiceItem> invoiceItems = new ArrayList<>(items);
        for (InvoiceItem item : invoiceItems) {
            if (shouldClearEmptyItem(item)) {
                cart.removeItemWithoutNotifying(item);
            } else {
                populateDefaultItemName(cart, item);
            }
        }
    }

    /**
     * True only for the item being edited, and only when it lacks a valid price.
     */
    private boolean shouldClearEmptyItem(final InvoiceItem item) {
        return item.equals(_model.getCurrentItem()) && !PPHInvoice.Tools.hasValidPrice(item);
    }

    /**
     * Does nothing for a null cart, a null item or an item that already has a valid name.
     */
    protected void populateDefaultItemName(final PPHInvoice cart, final InvoiceItem item) {
        if (cart != null && item != null && !PPHInvoice.Tools.hasValidName(item)) {
            cart.setNameForItemWithoutNotifying(item.getInventoryId(), _model.defaultItemDescription.value());
        }
    }

    private void reportChargeLink() {
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.ChargeCart);
        } else {
            reportOrderEntryInputAreaLink("charge");
        }
    }

    /**
     * Should be called when a payment attempt is initiated. Checks if an item name is present and if not populates it with a default. This ensures that the
     * customer view will display an item name, and not just the price.
     */
    protected void onPaymentAttempt() {
        populateDefaultItemName(_model.invoice.value(), _model.getCurrentItem());
        if (_view.isOrderEntryOpened()) {
            reportPageView(Pages.Cart);
        }

        Charge.View.Mode mode = _view.getMode();
        // In single-pane mode order entry closes only when location is available; canDoCharge may
        // start the location service and show the disabled-location flow as a side effect.
        if (!Charge.View.Mode.MultiPane.equals(mode) && canDoCharge()) {
            _view.dismissOrderEntry();
        }
    }

    /**
     * Check if we can proceed with charge/capture. If location is disabled, we will display the enable location service dialog and return false.
     *
     * @return true if location service is enabled, otherwise false.
     */

    protected boolean canDoCharge() {
        // The returned location is not used; the check relies on isLocationFound. When none is
        // found the location service is started, the controller shows its handling and false is
        // returned.
        _locationService.getCurrentLocation();
        if (!_locationService.isLocationFound()) {
            _locationService.startLocationService();
            _controller.handleDisabledLocation();
            return false;
        }
        return true;
    }


    /**
     * Check if we're connected to server, if not, we will display a message to let user know.
     * @return true if connected, otherwise false.
     */
    protected boolean isNetworkConnected() {
        // When offline a no-network dialog is shown whose callback does nothing, and false is
        // returned so no charge starts.
        if (!_phoneService.isConnected()) {
            _genericErrorResponsePresenter.showNoNetworkConnectionDialog(new GenericCallBack() {
                @Override
                public void onCallBack(final EventType type) {
                    //dismiss dialog
                }
            });
            return false;
        }
        return true;
    }


    /**
     * Called when the card reader reports that an upgrade is required or recommended.
     *
     * @param isUpgradeRequired
     */
    protected void onReaderUpgradeRequired(final boolean isUpgradeRequired) {
        // A low-battery status is left as is; for any other status the subclass refreshes the
        // device status.
        Logging.i(LOG_TAG, "Upgrade Required :" + isUpgradeRequired);
        final BasePaymentDeviceService.CardReaderStatus swiperStatus = _model.getSwiperStatus();
        if (!BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY.equals(swiperStatus)) {
            updateDeviceStatus();
        }
    }

    /**
     * Checks the current checked in customer and prompts the user to complete the charge
     */
    private void showChargeCheckedInCustomerDialog() {
        // The customer's tip, if any, is put on the active invoice and the total refreshed before
        // the confirmation dialog is shown.
        Tip customerTip = _model.activeCustomer.value().getTip();
        if (customerTip != null) {
            final PPHInvoice cart = _paymentService.getActiveInvoice();
            cart.setTip(customerTip);
            setActiveInvoice(cart);
            _view.updateTotalAmount();
        }
        _activeCustomerChargeView.show();
    }

    /**
     * Called when an item in the cart is tapped
     */
    public void onCartItemTapped(Long itemId) {
        // Ignore the placeholder line item
        if (itemId != Long.MAX_VALUE) {
            // Reached only when the unboxed id differs from the placeholder value; itemId must not
            // be null.
            if (!_view.isOrderEntryOpened()) {
                reportLinkClick(Links.ItemInfoCart);
            }
            // The second argument tells the edit screen whether the item is a variable item in the
            // active invoice.
            _controller.showEditItem(itemId, _paymentService.getActiveInvoice().isItemInInvoiceVariable(itemId.toString()));
        }
    }

    /**
     * When the hamburger is tapped and the nav menu is open
     */
    public void onNavMenuOpen() {
        // The settings page view is logged first, then a cart link or an order-entry link
        // depending on whether order entry is open.
        reportPageView(Pages.Settings);

        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.SettingsCart);
        } else {
            reportOrderEntryInputAreaLink("settings");
        }

        _view.onNavMenuOpen();
    }

    /**
     * When the hamburger nav menu is going to be closed
     */
    public void onNavMenuClosed() {
        // Logs the page the user returns to before the view reacts to the closing.
        reportPageViewsOnReturnToCharge();
        _view.onNavMenuClosed();
    }

    /**
     * When the checkin menu is open
     */
    public void onCheckinDrawerOpen() {
        // Link choice follows the same rule as the other drawers: cart link when order entry is
        // closed, order-entry link otherwise.
        if (!_view.isOrderEntryOpened()) {
            reportLinkClick(Links.CheckinCart);
        } else {
            reportOrderEntryInputAreaLink("checkin");
        }

        _view.onCheckinDrawerOpen();
    }

    /**
     * When the checkin menu is going to be closed
     */
    public void onCheckinDrawerClosed() {
        // Logs the page the user returns to before the view reacts to the closing.
        reportPageViewsOnReturnToCharge();
        _view.onCheckinDrawerClosed();
    }

    /**
     * Closed order entry reports the cart; an open one reports the numpad or item-selection page,
     * and otherwise nothing is logged.
     */
    private void reportPageViewsOnReturnToCharge() {
        if (!_view.isOrderEntryOpened()) {
            reportPageView(Pages.Cart);
        } else if (_view.isNumpadVisible()) {
            reportNumpad();
        } else if (_view.isItemSelectionVisible()) {
            reportPageView(Pages.OrderEntryItem);
        }
    }

    /**
     * The calculator page is reported when the calculator is visible, the number pad page
     * otherwise.
     */
    private void reportNumpad() {
        if (_view.isCalculatorVisible()) {
            reportPageView(Pages.OrderEntryCalculator);
        } else {
            reportPageView(Pages.OrderEntryNumberpad);
        }
    }

    /**
     * When the clear order menu item is tapped
     */
    public void onClearOrderTapped() {
        // Only opens the confirmation dialog; the CLEAR_ORDER event then performs the clearing.
        _view.launchClearCartDialog();
    }

    public boolean isOrderEntryOpen() {
        // Delegates to the view's open state.
        return _view.isOrderEntryOpened();
    }

    /**
     * When the checkin customer list is updated
     *
     * @param customerListSize
     */
    public void onCheckinCustomerListUpdated(final int customerListSize) {
        // The count is stored every time, but the pin updates only while the nav menu is closed: a
        // positive count turns it on and shows the number, zero turns it off.
        _model.checkedInCustomerListSize.set(customerListSize);
        //When the navigation drawer is open the number of checked in customers is presented as an absolute value
        if (!_controller.isNavMenuOpen()) {
            if (_model.checkedInCustomerListSize.value().intValue() > 0) {
                _view.toggleActiveCheckinPinOn();
                _view.updateCustomerListSizeView();
            } else if (_model.checkedInCustomerListSize.value().intValue() == 0) {
                _view.toggleActiveCheckinPinOff();
            }
        }
    }

    /**
     * Call this when Checkin is disabled
     */
    public void onCheckinDisabled() {
        // The count and pin are reset together so no stale customers stay indicated.
        _model.checkedInCustomerListSize.set(0);
        //When Checkin is disabled we need to turn off the active checkin pin
        _view.toggleActiveCheckinPinOff();
    }

    /**
     * Call this when Checkin is enabled
     */
    public void onCheckinEnabled() {
        // Only the stored count is reset; the pin is left to later list updates.
        _model.checkedInCustomerListSize.set(0);
    }

    private void performClearOrder() {
        // clearOrder refreshes the model and total; the list view is refreshed separately
        // afterwards.
        clearOrder();
        _view.updateShoppingList();
    }

    /**
     * @return true if we have an active customer, and false otherwise
     */
    boolean isPayWithCheckedInCustomer() {
        // Decides whether onChargePressed takes the checked-in customer path.
        return _model.activeCustomer.value() != null;
    }

    /**
     * We do not respond to update item expression events on the presenter
     */
    @Override
    public void onItemExpressionUpdated(final PPHInvoice invoice, final InvoiceItem item) {

    }

    /**
     * We respond when the item price changes because we update the UI's view of the amount
     */
    @Override
    public void onItemPriceUpdated(final PPHInvoice invoice, final InvoiceItem item) {
        // Events for other invoices are ignored; the model refreshes when there is no current item
        // or the priced item is the current one.
        if (PPHInvoice.Tools.isSameInvoice(_paymentService.getActiveInvoice(), invoice)) {
            final InvoiceItem currentItem = _model.getCurrentItem();
            if (currentItem == null || item.equals(currentItem)) {
                setActiveInvoice(invoice);
                _view.updateTotalAmount();
            }
        }
    }

    /**
     * We do not respond to the item description changes as the Presenter does not store the total description
     */
    @Override
    public void onItemDescUpdated(final PPHInvoice invoice, final InvoiceItem item) {

    }

    /**
     * We respond when the quantity changes by updating our UI's view of the quantity.
     */
    @Override
    public void onItemQuantityUpdated(final PPHInvoice invoice, final InvoiceItem item) {
        // Only quantity changes on the active invoice update the model and total.
        final PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        if (PPHInvoice.Tools.isSameInvoice(activeInvoice, invoice)) {
            // update the cart and view
            setActiveInvoice(invoice);

            _view.updateTotalAmount();
            // handle scenario quantity is updated in the Inventory itself and
            // SinglePane is displaying the OrderEntry
            if (isOrderEntryOpen() && activeInvoice.isFromInventory(item) && _view.getMode() == Charge.View.Mode.SinglePane) {
                // In single-pane order entry, a quantity change on an inventory item also
                // refreshes the shopping list.
                _view.updateShoppingList();
            }
        }
    }

    /**
     * We respond to an item tax update
     */
    @Override
    public void onItemTaxUpdated(final PPHInvoice invoice, final InvoiceItem item) {
        // Refreshes the cart for any invoice's tax event, without checking which invoice sent it.
        updateShoppingCart();
    }

    /**
     * We respond to an item being added to a cart
     */
    @Override
    public void onItemAdded(final PPHInvoice invoice, final InvoiceItem item) {
        // For the active invoice only: a priced current item gets a default name, the model is
        // synced, and when order entry is open the animation depends on whether the previous item
        // is replaced.
        final PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        if (PPHInvoice.Tools.isSameInvoice(activeInvoice, invoice)) {
            InvoiceItem currentItem = _view.getCurrentItem();
            ensureItemDataIsValid(activeInvoice, currentItem);

            //update our view of the cart to keep in sync with the service
            setActiveInvoice(invoice);

            if (_view.isOrderEntryOpened()) {
                //if the current item is not in the cart or has no price, replace it instead of adding a new item
                if (shouldReplacePreviousItem(currentItem, invoice)) {
                    _view.startCrossFadeAddItemToCartAnimation();
                } else {
                    _view.startAddItemToCartAnimation();
                }
            }

            _view.updateTotalAmount();
            updateCartMessage();
        }
    }

    /**
     * True when the item has no valid price or is not in the invoice; for example, a blank item
     * with no price is replaced rather than added alongside.
     */
    private boolean shouldReplacePreviousItem(final InvoiceItem item, final PPHInvoice invoice) {
        return !PPHInvoice.Tools.hasValidPrice(item) || !invoice.getItems().contains(item);
    }

    /**
     * Only priced items without a valid name get the default name; a null item is skipped.
     */
    private void ensureItemDataIsValid(final PPHInvoice invoice, final InvoiceItem item) {
        //If a priced item has no name, populate it with the default
        if ((item != null) && !PPHInvoice.Tools.hasValidName(item) && PPHInvoice.Tools.hasValidPrice(item)) {
            invoice.setNameForItemWithoutNotifying(item.getInventoryId(), _model.defaultItemDescription.value());
        }
    }

    @Override
    public void onItemRemoved(final PPHInvoice invoice, final InvoiceItem item) {
        // The cart is refreshed first; removing the item being edited then starts a fresh blank
        // item, while removing any other item just animates.
        updateShoppingCart();

        if (item.equals(_view.getCurrentItem())) {
            //If the currently selected item is removed, reset order entry
            addNewItemToTheCart();
        } else {
            _view.startRemoveItemFromCartAnimation();
        }
    }

    /**
     * We respond to the item list of a cart being updated
     */
    @Override
    public void onItemListUpdated(final PPHInvoice invoice, final List<InvoiceItem> newItems) {
        // A list change on the active invoice refreshes the model, the total and the list.
        if (PPHInvoice.Tools.isSameInvoice(_paymentService.getActiveInvoice(), invoice)) {
            //update our view of the cart to keep in sync with the service
            setActiveInvoice(invoice);

            _view.updateTotalAmount();
            _view.updateShoppingList();
        }
    }

    /**
     * Responds to a chosen item name
     */
    @Override
    public void onItemNameUpdated(final PPHInvoice invoice, final InvoiceItem item) {
        // Refreshes the total display for any invoice's name event.
        _view.updateTotalAmount();
    }

    @Override
    public void onItemUpdated(final PPHInvoice invoice, final InvoiceItem item) {
    }

    @Override
    public void onGrandTotalUpdated(final PPHInvoice invoice) {
    }

    public void onOrderEntryOpened() {
        // The cross-fade animation runs before the cart message is refreshed.
        _view.startCrossFadeAddItemToCartAnimation();
        updateCartMessage();
    }

    /**
     * The active invoice must exist; a newly created item is added with the default quantity.
     */
    private void addNewItemToTheCart() {
        final PPHInvoice cart = _paymentService.getActiveInvoice();
        cart.addItem(_invoiceManagementService.createNewInvoiceItem(), PPHInvoice.DEFAULT_ITEM_QUANTITY);
    }

    public void onOrderEntryClosed() {
        // Invalid items are cleared first, so an unpriced current item is gone; the animation then
        // depends on whether the current item had a valid price.
        clearInvalidItems();
        if (PPHInvoice.Tools.hasValidPrice(_view.getCurrentItem())) {
            _view.startAddItemToCartAnimation();
        } else {
            _view.startCrossFadeAddItemToCartAnimation();
        }
        updateCartMessage();
    }

    /**
     * With a checked-in customer, a positive total shows the ready-to-charge message and a zero
     * total clears the message; without a customer the reader status is shown.
     */
    protected void updateCartMessage() {
        boolean isTotalGreatherThanZero = _model.totalAmountForShoppingCart.value().doubleValue() > 0;
        boolean isActiveCustomerPresent = _model.activeCustomer.value() != null;

        if (isActiveCustomerPresent) {
            //If there's an active checkedin customer and a total > 0 show the ready to charge message
            if (isTotalGreatherThanZero) {
                _view.showReadyToChargeMessage();
            } else { //there is an active customer but the total is 0, show no message
                _view.clearCartStatusMessage();
            }
        } else { //there is no active customer, show reader status
            updateCardReaderStatusMessage();
        }
    }

    protected void updateCardReaderStatusMessage() {
        // Shows the swiper status currently stored in the model.
        final BasePaymentDeviceService.CardReaderStatus readerStatus = _model.getSwiperStatus();
        _view.updateCardReaderStatus(readerStatus);
    }

    /**
     * Stores the invoice and its grand total as the cart total; for example an invoice with a
     * 12.50 grand total sets 12.50, and null sets zero. modelChanged reacts to the total by
     * re-evaluating the charge button.
     */
    public void setActiveInvoice(final PPHInvoice invoice) {
        _model.invoice.set(invoice);
        BigDecimal total = BigDecimal.ZERO;
        if (invoice != null) {
            total = invoice.getGrandTotal();
        }
        _model.totalAmountForShoppingCart.set(total);
    }

    @Override
    public void onTaxRateListChanged(List<TaxRate> taxRates) {
        // Only the first default rate in the list is applied; a list without one changes nothing.
        for (TaxRate taxRate : taxRates) {
            if (taxRate.isDefault()) {
                updateCurrentItemTax(taxRate);
                break;
            }
        }
    }

    /**
     * Update the line-item tax to reflect the current rate.
     *
     * @param defaultTaxRate
     */
    private void updateCurrentItemTax(final TaxRate defaultTaxRate) {
        // Only a current item that is not from inventory takes the default rate, then the cart and
        // list are refreshed; inventory items keep their own tax.
        final InvoiceItem currentItem = _model.getCurrentItem();
        if (currentItem != null) {
            if (!InvoiceItemUtil.isItemFromInventory(currentItem.getInventoryId())) {
                _model.invoice.value().setTaxForItem(currentItem.getInventoryId(), defaultTaxRate);
                updateShoppingCart();
                updateShoppingList();
            }
        }
    }

    /**
     * The current item is retaxed only for a new default rate, but the cart and list refresh for
     * any rate update.
     */
    @Override
    public void onTaxRateUpdated(TaxRate oldTaxRate, TaxRate newTaxRate) {
        //Update new Item if new default tax rate
        if (newTaxRate.isDefault()) {
            updateCurrentItemTax(newTaxRate);
        }

        updateShoppingCart();
        updateShoppingList();
    }

    @Override
    public void onTaxRateRemoved(TaxRate taxRate) {
    }

    @Override
    public void onTaxIncludedInPriceStateChanged(boolean enabled) {
        // The flag is stored in the model before the cart and list are refreshed.
        _model.taxIncludedInPrice.set(enabled);
        updateShoppingCart();
        updateShoppingList();
    }

    @Override
    public void onTaxEnabledStateChanged(boolean enabled) {
        // The flag is stored in the model before the cart and list are refreshed.
        _model.taxEnabled.set(enabled);
        updateShoppingCart();
        updateShoppingList();
    }

    @Override
    public void onSettingsChanged(IMerchantService.SettingsEvent event) {
        // Null events are ignored; only the discount toggle, checked-in customer and check-in
        // setting events are handled.
        if (event != null) {
            if (IMerchantService.SettingsEventType.DISCOUNT_TOGGLE.equals(event.type)) {
                updateShoppingCart();
                updateShoppingList();
            } else if (IMerchantService.SettingsEventType.CHECKED_IN_CUSTOMERS_CHANGED.equals(event.type)) {
                // Passes the merchant's current checked-in customer count to
                // onCheckinCustomerListUpdated.
                this.onCheckinCustomerListUpdated(_merchant.getCheckedInCustomers().size());
            } else if (IMerchantService.SettingsEventType.PAYPAL_CHECKIN_UPDATED.equals(event.type)) {
                if (_merchant.getMerchantSettings().isCheckinEnabled()) {
                    this.onCheckinEnabled();
                } else {
                    this.onCheckinDisabled();
                }
            }
        }
    }

    public boolean canHandleBackAction() {
        // Back is handled here only when order entry is open in single-pane mode.
        return _view.isOrderEntryOpened() && Charge.View.Mode.SinglePane.equals(_view.getMode());
    }

    /**
     * Base class that Handles all the Card Reading related events
     */
    public class ChargeCardReaderListener extends CardReaderTxStatusListenerAdapter {

        /**
         * As an inner class, each listener belongs to a presenter instance and calls its methods
         * and fields directly.
         */
        protected ChargeCardReaderListener() {
        }

        /**
         * Card Reader was swiped and is now ready to attempt to make a payment with the card.
         *
         * @param currentTransactionType the current transaction type.
         */
        @Override
        public void onReadyToMakeTransactionWithCard(final PPHTransactionControllerService.CurrentTransactionType currentTransactionType, final TransactionController.PaymentOption option) {
            onPaymentAttempt();
        }

        /**
         * Active reader has changed.
         */
        @Override
        public void onActiveReaderChanged(CardReaderListener.ReaderTypes readerType) {
            onReaderConnected(readerType);
        }

        /**
         * Active reader has been disconnected.
         */
        @Override
        public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {
            onReaderDisconnected(readerType);
        }

        @Override
        public void onPaymentCardReadFailed() {
            // The error page depends on the reader type: Roam when one is plugged in, the other
            // reader otherwise.
            if (_cardReaderService.isRoamPluggedIn()) {
                reportErrorPageView(Errors.CartErrorSwipeRoam);
            } else {
                reportErrorPageView(Errors.CartErrorSwipeSyvivia);
            }
        }

        /**
         * This will be called if an update is recommended or required.
         *
         * @param isUpdateRequired Is the update required to continue
         * @param updateType       Which update notification type.
         */
        @Override
        public void upgradeRequired(boolean isUpdateRequired, CardReaderUpdateListener.CardReaderUpdateTypes updateType) {
            onReaderUpgradeRequired(isUpdateRequired);
        }

        /**
         * Updates the reader status according to the reported battery event.
         */
        @Override
        public void onBatteryEvent(final PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event) {
            // LowBattery sets the low-battery status, ChargedBattery lets the subclass refresh the
            // status, and OnBattery checks the reported level; other events change nothing.
            CardReaderBatteryListener.CardReaderBatteryEvents cardReaderBatteryEvent = event.getErrorCode();

            if (CardReaderBatteryListener.CardReaderBatteryEvents.LowBattery.equals(cardReaderBatteryEvent)) {
                _model.setSwiperStatus(BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY);
                _view.updateEMVCardReaderStatusToLowBattery(_model.getSwiperStatus());
            } else if (CardReaderBatteryListener.CardReaderBatteryEvents.ChargedBattery.equals(cardReaderBatteryEvent)) {
                updateDeviceStatus();
            } else if (CardReaderBatteryListener.CardReaderBatteryEvents.OnBattery.equals(cardReaderBatteryEvent)) {
                // The detailed message must hold the level as an integer; any other text makes
                // parseInt throw.
                int batteryLevel = Integer.parseInt(event.getDetailedMessage());

                if (!PPHCardReaderService.batteryOK(cardReaderBatteryEvent, batteryLevel)) {
                    _model.setSwiperStatus(BasePaymentDeviceService.CardReaderStatus.LOW_BATTERY);
                    _view.updateEMVCardReaderStatusToLowBattery(_model.getSwiperStatus());
                } else {
                    updateDeviceStatus();
                }
            }
        }

    }

    /**
     * Handles the call to serve the message for the given alertID
     */
    class AppAlertHandler implements DefaultResponseHandler<String, PPError<PPError.BasicErrors>> {

        /**
         * The alert id whose message this handler shows.
         */
        private String _alertID;

        public AppAlertHandler(final String alertID) {
            _alertID = alertID;
        }

        @Override
        public void onSuccess(final String alertMessage) {
            // Empty messages are not shown; errors are ignored by onError.
            if (StringUtils.isNotEmpty(alertMessage)) {
                _view.showAppAlert(_alertID, alertMessage, _appStatusService.getActiveScreen());
            }
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> error) {
        }
    }

    /**
     * Called by the card reader listener when the active reader changes.
     */
    abstract protected void onReaderConnected(CardReaderListener.ReaderTypes readerType);

    /**
     * Called by the card reader listener when the payment reader disconnects.
     */
    abstract protected void onReaderDisconnected(CardReaderListener.ReaderTypes readerType);

    /**
     * Called after upgrade notices when the battery is not low, and after charged or acceptable
     * battery events.
     */
    abstract protected void updateDeviceStatus();

    /**
     * Called with the new invoice after a failed or cancelled order that is not sideloaded.
     */
    abstract protected void ensureInvoiceStateValid(final PPHInvoice cart);

    /**
     * Makes clear-order visible when the cart holds any quantity or the given amount is positive;
     * for example an empty cart with a zero amount gives false, and one item priced 0 gives true.
     * convertTarget returns null, so only the source side converts.
     */
    class ClearOrderVisibilityConverter implements PropertyValueConverter<Boolean, BigDecimal> {
        /**
         * Key under which initModel registers this converter with the model.
         */
        public static final String CLEAR_ORDER_VISIBILITY_CONVERTER = "ClearOrderVisibilityConverter";

        /**
         * Only the presenter creates it, in initModel.
         */
        private ClearOrderVisibilityConverter() {
            // don't instantiate directly
        }

        @Override
        public Boolean convertSource(final BigDecimal newValue) {
            BigDecimal currentQuantity = BigDecimal.ZERO;
            PPHInvoice cart = _model.invoice.value();
            if (cart != null) {
                currentQuantity = cart.getTotalOfAllQuantitiesInCart();
            }
            return currentQuantity.compareTo(BigDecimal.ZERO) > 0 || newValue.doubleValue() > 0;
        }

        @Override
        public BigDecimal convertTarget(final Boolean newValue) {
            return null;
        }
    }

    /**
     * Resolves the order-entry page name for tracking links from the view's current state.
     */
    class PageNameEvaluatorForReporting implements Action<Page, Void> {
        private PageNameEvaluatorForReporting() {
        }

        @Override
        public Page invoke(final Void input) {
            // A visible numpad reports the calculator or number pad page, item selection reports
            // the item page, and anything else falls back to the barcode page.
            return _view.isNumpadVisible() ? (_view.isCalculatorVisible() ? Pages.OrderEntryCalculator : Pages.OrderEntryNumberpad) :
                    _view.isItemSelectionVisible() ? Pages.OrderEntryItem : Pages.OrderEntryBarcode;
        }
    }
}
