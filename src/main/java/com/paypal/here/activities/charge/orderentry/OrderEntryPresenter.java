/*
 * Drives the order entry screen: it routes view events, numpad keys, calculator results, inventory
 * taps and barcode scans into the active invoice that the payment service holds. Numpad and
 * calculator input rewrite the price of the model's current invoice item, while inventory items
 * are added directly. Items that need more detail are added first and then opened in an editor by
 * a one-shot invoice listener. Page and link events go to the tracking dispatcher, and a
 * per-session flag keeps the numpad page view from being logged twice. initComponents registers
 * the inventory and debug scan listeners, and onDestroy removes them, so the two calls must be
 * paired.
 */
package com.paypal.here.activities.charge.orderentry;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.charge.calculator.SimpleCalculator;
import com.paypal.here.activities.charge.calculator.SimpleCalculatorResultListener;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.BarcodeInventoryMatchingResult;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.barcode.FakeBarcodeScanService;
import com.paypal.here.services.inventory.IInventoryChangeListener;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.InvoiceListenerAdapter;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchantcore.reporting.LinkBuilder;
import com.paypal.merchantcore.reporting.Page;
import com.valtano.zbar.view.Result;
import com.valtano.zbar.view.ZBarScannerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderEntryPresenter
        extends AbstractPresenter<OrderEntry.View, OrderEntryModel, OrderEntry.Controller>
        implements SimpleCalculatorResultListener, OrderEntry.Presenter,
                   OrderEntry.View.OnOrderEntryModeChanged, OrderEntry.View.OrderEntryListener,
                   IInventoryChangeListener, FPTIInstrumentation, ZBarScannerView.ResultHandler {
    
    /**
     * Number of consecutive missed scans that silently restart the scanner before a not-found
     * message is shown.
     */
    private static final int SCAN_RETRIES_ON_FAILURE = 2;
    /**
     * Key value that addToItemCost handles by shifting the price two digits instead of one.
     */
    public static final String DOUBLE_ZERO = "00";
    private static final int MONEY_TEN = 10;
    private static final int MONEY_ONEHUNDRED = 100;
    private final IInventoryService _inventoryService;
    private final IMerchant _merchant;
    private SimpleCalculator.Presenter _simpleCalculatorPresenter;
    private final PPHStatusService _appStatusService;
    private PaymentService _paymentService;
    private InvoiceManagementService _invoiceManagementService;
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    private FakeBarcodeScanService _fakeBarcodeScanService;
    /**
     * Consecutive scans with no usable match; a single-item match and the not-found message both
     * reset it to zero.
     */
    private int _retryCounterOnScanFailures = 0;
    /**
     * Set once the numpad or calculator page view has been logged, so repeated shows or resumes do
     * not log it again; cleared on pause and when another mode is shown.
     */
    private boolean _hasReportedNumpadShown;

    public OrderEntryPresenter(OrderEntryModel model, OrderEntry.View view,
            OrderEntry.Controller controller, IMerchantService merchantService,
            IInventoryService inventoryService, PaymentService paymentService,
            InvoiceManagementService invoiceManagementService, PPHStatusService appStatusService) {
        // Takes the active merchant from the merchant service once; tracking and the fake scan
        // service come from the application-wide domain services, and the calculator presenter
        // stays null.
        super(model, view, controller);

        _appStatusService = appStatusService;
        _merchant = merchantService.getActiveUser();
        _inventoryService = inventoryService;
        _paymentService = paymentService;
        _invoiceManagementService = invoiceManagementService;
        _trackingServiceDispatcher = MyApp.getDomainServices().trackingDispatcher;
        _fakeBarcodeScanService = MyApp.getDomainServices().fakeBarcodeScanService;
    }

    public OrderEntryPresenter(OrderEntryModel model, OrderEntry.View view,
            OrderEntry.Controller controller, SimpleCalculator.Presenter simpleCalculatorPresenter,
            DomainServices domainServices, PPHStatusService appStatusService) {
        // Every service here comes from the given DomainServices bundle except the status service,
        // which is passed separately.
        super(model, view, controller);

        _trackingServiceDispatcher = domainServices.trackingDispatcher;
        _inventoryService = domainServices.inventoryService;

        _paymentService = domainServices.paymentService;
        _invoiceManagementService = domainServices.invoiceManagementService;
        _fakeBarcodeScanService = domainServices.fakeBarcodeScanService;

        IMerchantService merchantService = domainServices.merchantService;
        _merchant = merchantService.getActiveUser();

        _simpleCalculatorPresenter = simpleCalculatorPresenter;
        _appStatusService = appStatusService;
    }

    /**
     * Leaves the calculator presenter null.
     */
    public OrderEntryPresenter(OrderEntryModel model, OrderEntry.View view,
            OrderEntry.Controller controller, DomainServices domainServices) {
        this(model, view, controller, null, domainServices, MyApp.getApplicationServices().appStatusService);
    }

    @Override
    public void onResume() {
        // Picks exactly one page view for the visible mode; the numpad branch logs only if no
        // numpad view was logged since the last pause or mode change.
        super.onResume();
        if (_view.isNumpadVisible() && !_hasReportedNumpadShown) {
            _hasReportedNumpadShown = true;
            reportPageView(Pages.OrderEntryNumberpad);
        } else if (_view.isItemSelectionVisible()) {
            reportPageView(Pages.OrderEntryItem);
        } else {
            // Restarts the camera scanner if it was running before the pause; onPause stopped it.
            if (_view.previouslyScanning()) {
                _view.startBarcodeScanner(this);
            }
            if (_view.isBarcodeVisible()) {
                reportPageView(Pages.OrderEntryBarcode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while paused, and clears the flag so the next resume logs the numpad
        // page again.
        if (_view.isBarcodeVisible()) {
            _view.stopBarcodeScanner();
        }
        _hasReportedNumpadShown = false;
    }

    @Override
    public void initComponents() {
        // Filter state is reset before the lists are loaded, so the first item list shown has no
        // category filter applied.
        _model.barcodeTabEnabled.set(_appStatusService.isBarcodeAllowed());
        _model.isFilterVisible.set(false);
        resetCategoryFilters();
        _model.categoryFilterType.set(ProductCategory.FilterType.ANY);

        _model.categoryList.set(_inventoryService.getCategories());
        _model.inventoryList.set(_inventoryService.getInventoryItems());
        // Paired with removeOnChangeListener in onDestroy; onInventoryChanged then keeps the model
        // lists in sync.
        _inventoryService.registerOnChangeListener(this);
        _view.setOnOrderEntryModeChanged(this);
        if (_simpleCalculatorPresenter != null) {
            // With no calculator presenter (the four-argument constructor), calculator updates
            // never reach this presenter.
            _simpleCalculatorPresenter.addUpdateListener(this);
        }

        if (MyApp.isDebug()) {
            // Only debug builds receive fake scans, which arrive through handleResult like camera
            // results.
            _fakeBarcodeScanService.addFakeScanListener(this);
        }
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // Event types are compared by identity, so only the exact constants listed here are
        // handled; any other type does nothing after the base class runs.
        super.processViewEvent(event);

        EventType eventType = event.type;
        if (eventType == OrderEntry.View.OrderEntryActions.CLEAR_ORDER_DELETE_LONG_CLICK) {
            _controller.delegateClearOrderKeepNumpadOpen();
        } else if (eventType == OrderEntry.View.OrderEntryActions.TRACK_ITEM_MODE) {
            onItemShown();
        } else if (eventType == OrderEntry.View.OrderEntryActions.TRACK_NUMPAD_MODE) {
            onNumpadShown();
        } else if (eventType == OrderEntry.View.OrderEntryActions.TRACK_BARCODE_MODE) {
            onBarcodeShown();
        } else if (eventType == OrderEntry.View.OrderEntryActions.TRACK_CALCULATOR_MODE) {
            onCalculatorShown();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_NEW_SCAN_REQUESTED) {
            onNewBarcodeScan();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_ITEMS) {
            onItemSwitchTapped();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_NUMPAD) {
            onNumpadSwitchTapped();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_CALCULATOR) {
            onCalculatorSwitchTapped();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_BARCODE) {
            onBarcodeSwitchTapped();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_MENU_CHOICE_CALCULATOR_SELECTED) {
            showCalculator();
        } else if (eventType == OrderEntry.View.OrderEntryActions.REPORT_MENU_CHOICE_NUMPAD_SELECTED) {
            hideCalculator();
        } else if (eventType == OrderEntry.View.OrderEntryActions.RESET) {
            onOrderEntryClosed();
        }
    }

    @Override
    public void onHintTapped() {
        reportLinkClick(Links.OrderEntryManageItemHintPressed);
        _controller.goToManageItems();
    }

    /**
     * Leaving the numpad re-arms the numpad page view for the next time it is shown.
     */
    private void onItemShown() {
        _hasReportedNumpadShown = false;
        reportPageView(Pages.OrderEntryItem);
    }

    private void onNewBarcodeScan() {
        _view.beginNewScan(this);
    }

    private void onBarcodeShown() {
        _hasReportedNumpadShown = false;
        reportPageView(Pages.OrderEntryBarcode);
    }

    private void onCalculatorShown() {
        _hasReportedNumpadShown = false;
        reportPageView(Pages.OrderEntryCalculator);
    }

    /**
     * The page is chosen by the evaluator when the dispatcher invokes it, not when the link is
     * built, so it reflects whether the calculator is visible at that moment.
     */
    private void reportLinkForCalculatorOrNumPad(String linkName) {
        _trackingServiceDispatcher.logLink(new LinkBuilder().setPageEvaluator(new Action<Page, Void>() {
            @Override
            public Page invoke(Void val) {
                if (_view.isCalculatorVisible()) {
                    return Pages.OrderEntryCalculator;
                }
                return Pages.OrderEntryNumberpad;
            }
        }).setName(linkName).create());
    }

    private void onItemSwitchTapped() {
        // Only the link is logged here; the mode switch itself is handled by the view.
        if (_view.isBarcodeVisible()) {
            reportLinkClick(Links.OrderEntrySwitchToItemListFromBarcode);
        } else {
            // input is numpad or calculator
            reportLinkForCalculatorOrNumPad("listmode");
        }
    }

    private void onBarcodeSwitchTapped() {
        // From any mode other than the item list or numpad, nothing is logged.
        if (_view.isItemSelectionVisible()) {
            reportLinkClick(Links.OrderEntrySwitchToBarcodeFromItemList);
        } else if (_view.isNumpadVisible()) {
            reportLinkForCalculatorOrNumPad("barcode");
        }
    }

    private void onNumpadShown() {
        // The calculator is shown inside the numpad mode, so a single flag covers both page views.
        if (!_hasReportedNumpadShown) {
            if (_view.isCalculatorVisible()) {
                reportPageView(Pages.OrderEntryCalculator);
            } else {
                reportPageView(Pages.OrderEntryNumberpad);
            }
            _hasReportedNumpadShown = true;
        }
    }

    private void showCalculator() {
        reportPageView(Pages.OrderEntryCalculator);
        _view.showCalculator();
        // Switching between calculator and numpad counts as a mode change, which closes search,
        // resets the calculator and tidies the current item.
        onNewOrderEntryMode();
    }

    private void hideCalculator() {
        reportPageView(Pages.OrderEntryNumberpad);
        _view.hideCalculator();
        onNewOrderEntryMode();
    }

    private void onNumpadSwitchTapped() {
        // The numpad is shown first, so the calculator check afterwards tells which input the
        // numpad area now holds.
        if (_view.isBarcodeVisible()) {
            _view.showNumpad();
            if (_view.isCalculatorVisible()) {
                reportLinkClick(Links.OrderEntrySwitchToCalculatorFromBarcode);
            } else {
                reportLinkClick(Links.OrderEntrySwitchToNumpadFromBarcode);
            }
        } else if (_view.isItemSelectionVisible()) {
            _view.showNumpad();
            if (_view.isCalculatorVisible()) {
                reportLinkClick(Links.OrderEntrySwitchToCalculatorFromItems);
            } else {
                reportLinkClick(Links.OrderEntrySwitchToNumpadFromItems);
            }
        }
    }

    private void onCalculatorSwitchTapped() {
        if (_view.isBarcodeVisible()) {
            // The link is logged only if the calculator is visible once showCalculator has
            // returned.
            _view.showCalculator();
            if (_view.isCalculatorVisible()) {
                reportLinkClick(Links.OrderEntrySwitchToCalculatorFromBarcode);
            }
        } else if (_view.isItemSelectionVisible()) {
            _view.showCalculator();
            reportLinkClick(Links.OrderEntrySwitchToCalculatorFromItems);
        } else {
            _view.showCalculator();
        }
    }

    @Override
    public void onViewInitialized() {
        // Runs once the view exists; the category filter is only drawn on tablets.
        _view.updateDeleteAddButtons();
        if (_appStatusService.isRunningOnTablet()) {
            _view.updateCategoryFilter();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in initComponents.
        _inventoryService.removeOnChangeListener(this);
        if (MyApp.isDebug()) {
            _fakeBarcodeScanService.removeFakeScanListener(this);
        }
    }

    @Override
    public void onSearchTapped() {
        reportLinkClick(Links.OrderEntryItemSearch);
        // Hides the category filters while searching; the model flag stays set so onBackTapped can
        // show them again on tablets.
        if (_model.isFilterVisible.value()) {
            _view.hideCategoryFilters();
        }
        _controller.onSearchInventoryTapped();
    }

    @Override
    public void onClearSearchTapped() {
        _view.clearSearch();
    }

    @Override
    public void clearSearchFocus() {
        if (_view.isSearchBarShown()) {
            _view.clearSearchFieldFocus();
        }
    }

    @Override
    public void handleBackPressed() {
        // Back from the numpad (or calculator) clears any calculator expression, then returns to
        // the cart; from the barcode mode it asks to quit.
        if (_view.isNumpadVisible()) {
            if (_view.isCalculatorVisible() && (_simpleCalculatorPresenter != null)) {
                _simpleCalculatorPresenter.reset();
            }
            _controller.returnToCart();
        } else if (_view.isItemSelectionVisible()) {
            handleBackPressedOnInventoryList();
        } else {
            _controller.launchQuitDialog();
        }
    }

    private void handleBackPressedOnInventoryList() {
        if (_view.isSearchBarShown()) {
            //Hitting back closes the search box but does not return to the cart view
            onBackTapped();
        } else {
            _controller.returnToCart();
        }
    }

    @Override
    public void onBackTapped() {
        _controller.onHideSearchInventoryTapped();
        // Restores the filters that onSearchTapped hid, but only on tablets and only if the model
        // still marks them visible.
        if (_model.isFilterVisible.value() && _appStatusService.isRunningOnTablet()) {
            _view.showCategoryFilters();
        }
    }

    private void onScannedItemFound(InventoryItem foundItem, String scannedBarcode) {
        // Products with options get an extra link event; the item is added either way.
        if (foundItem.getProduct().getOptions() != null && foundItem.getProduct().getOptions().size() > 0)
        	reportLinkClick(Links.OrderEntryScanItemFoundPopup);
        
        // With several variations, the scanned barcode chooses which one is added; if no variation
        // carries that barcode, nothing is added, yet the options panel below is still shown.
        if (foundItem.getProduct().getVariations() != null && foundItem.getProduct().getVariations().size() > 1) {
            ProductVariation scannedVariation = foundItem.getProduct().getVariationWithBarcode(scannedBarcode).getFirstMatch();
            if (scannedVariation!=null) {
                onInventoryItemTapped(foundItem, scannedVariation);
            }
        } else {
            onInventoryItemTapped(foundItem);
        }
        _view.showBarcodeOptionsAfterScan(scannedBarcode, foundItem.getProduct().getName(), true);

        // A successful match ends the run of misses.
        _retryCounterOnScanFailures = 0;
    }

    @Override
    public void handleBarcodeResult(Result result) {
        boolean isNotFound = true;
        String scannedBarcode = "";

        // A null result or empty contents counts as a miss, and the not-found text then starts
        // with an empty barcode.
        if (result != null && !StringUtil.isEmpty(result.getContents())) {
            scannedBarcode = result.getContents();

            BarcodeInventoryMatchingResult<InventoryItem> inventoryResult = _inventoryService
                    .getInventoryItemFromBarcode(scannedBarcode);
            
            if (inventoryResult != null && inventoryResult.getFirstMatch() != null) {
                // Several inventory items share this barcode, so nothing is added; the dialog lets
                // the user choose. The retry counter is left as it is.
                if (inventoryResult.areMultipleMatchesFound()) {
                    reportLinkClick(Links.OrderEntryScanItemFoundMultiple);
                    _view.showMultipleBarcodeItemsFoundDialog();

                    String text = scannedBarcode + " - "
                            + _appStatusService.getActiveScreen().getString(R.string.barcode_multiple_item_found);

                    isNotFound = false;
                    _view.showBarcodeOptionsAfterScan(text, null, true);
                } else {
                    reportLinkClick(Links.OrderEntryScanItemFound);
                    onScannedItemFound(inventoryResult.getFirstMatch(), scannedBarcode);
                    isNotFound = false;
                }
            }
        }

        if (isNotFound) {
            // With the limit at 2, the first two misses restart the scanner and the third in a row
            // shows the not-found options and resets the counter.
            if (_retryCounterOnScanFailures >= SCAN_RETRIES_ON_FAILURE) {
                reportLinkClick(Links.OrderEntryScanItemNotFound);
                _retryCounterOnScanFailures = 0;

                String text = scannedBarcode + " - "
                        + _appStatusService.getActiveScreen().getString(R.string.barcode_no_item_found_text);

                _view.showBarcodeOptionsAfterScan(text, null, false);
            } else {
                _retryCounterOnScanFailures++;
                _view.startBarcodeScanner(this);
            }
        }
    }

    @Override
    public void onEditTapped() {
        _controller.goToManageItems();
    }

    @Override
    public void onClearTapped() {
        if (shouldClearCart()) {
            _controller.launchClearCartDialog();
        } else {
            clearPriceField();
        }
    }

    private boolean shouldClearCart() {
        // A price of exactly zero means there is nothing typed to clear, so the clear key offers
        // to clear the whole cart instead.
        return Double.valueOf(_model.getCurrentItem().getPrice().doubleValue()).equals(0.00);
    }

    @Override
    public void onClearLastEntryTapped() {
        backSpace();
    }

    @Override
    public void onInventoryItemTapped(InventoryItem inventoryItem) {
        onInventoryItemTapped(inventoryItem, null);
    }

    public void onInventoryItemTapped(final InventoryItem inventoryItem, ProductVariation productVariation) {
        Product product = inventoryItem.getProduct();
        boolean isFractionalItem = Product.QuantityType.FRACTIONAL.equals(product.getQuantityType());
        boolean isVariablePriceItem = Product.PriceType.VARIABLE.equals(product.getPriceType());
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();

        // A current item without a valid price is removed silently before anything is added, so an
        // empty numpad entry does not stay in the invoice.
        InvoiceItem currentItem = _model.getCurrentItem();
        if (!PPHInvoice.Tools.hasValidPrice(currentItem)) {
            activeInvoice.removeItemWithoutNotifying(currentItem);
        }

        // Inventory-based invoice items are looked up by the inventory id as a string.
        String inventoryId = String.valueOf(inventoryItem.getId());
        Optional<InvoiceItem> maybeExistingItem = activeInvoice.getItem(inventoryId);

        boolean hasOptions = product.getOptions().size() > 0;
        boolean hasMultipleVariations = product.getVariations().size() > 1;

        // An existing line is reused only for fixed-price products without options or multiple
        // variations; every other case adds a new line. On phones the reused line also becomes the
        // current item.
        if (maybeExistingItem.hasValue() && !isVariablePriceItem && !hasOptions && !hasMultipleVariations) {
            // simple case: found inventory item matching one that already exists in active
            // invoice. Just increase its quantity by one.
            InvoiceItem existingItem = maybeExistingItem.getValue();
            if (_appStatusService.isRunningOnTablet()) {
                activeInvoice.setQuantityForItem(inventoryId, activeInvoice.getQuantityForItem(existingItem).add(BigDecimal.ONE));
            } else {
                activeInvoice.setQuantityForItemAndMakeCurrent(inventoryId,
                        activeInvoice.getQuantityForItem(existingItem).add(BigDecimal.ONE));
            }
        } else if (productVariation != null) {
            if (hasOptions) {
                // We have a variation with options
                onOptionsOrVariationsItemAdded(activeInvoice, inventoryItem, productVariation);
            } else {
                // We have a variation with no options;
                activeInvoice.addVariationOptionItem(inventoryItem.getProduct(), BigDecimal.ONE, productVariation, new ArrayList<>());
            }
        } else if (hasMultipleVariations || hasOptions) {
            onOptionsOrVariationsItemAdded(activeInvoice, inventoryItem, null);
        } else if (isFractionalItem) {
            onFractionalQuantityItemAdded(activeInvoice, inventoryItem);

        } else if (isVariablePriceItem) {
            onVariablePriceItemAdded(activeInvoice, inventoryItem);
        } else {
            // basic case: add the inventory item directly to the invoice list.
            activeInvoice.addItem(inventoryItem, PPHInvoice.DEFAULT_ITEM_QUANTITY);
        }
        // Logged for every tap; options and variation items are reported as plain item selections.
        reportInventoryItemAdded(isFractionalItem, isVariablePriceItem);
    }

    private void reportInventoryItemAdded(boolean isFractionalItem, boolean isVariablePriceItem) {
        if (isFractionalItem) {
            reportLinkClick(Links.OrderEntryFractionalQtItemSelectedFromItemEntry);
        } else if (isVariablePriceItem) {
            reportLinkClick(Links.OrderEntryVariableItemSelectedFromItemEntry);
        } else {
            reportLinkClick(Links.OrderEntryItemSelectedFromItemEntry);
        }
    }

    private void onVariableItemAdded(final Product product) {
        // The listener is registered before the caller adds the item, so the add event reaches it
        // and opens the editor for the added line's inventory id; it removes itself on the first
        // call so later adds do not open the editor again.
        _invoiceManagementService.addInvoiceListener(new InvoiceListenerAdapter() {
            @Override
            public void onItemAdded(PPHInvoice invoice, InvoiceItem addedItem) {
                _invoiceManagementService.removeInvoiceListener(this);
                _controller.showAddVariableInventoryItem(Long.valueOf(addedItem.getInventoryId()),
                        product.getPriceType(), product.getQuantityType());
            }
        });
    }

    private void onOptionsOrVariationsItemAdded(PPHInvoice invoice,
                                                 final InventoryItem inventoryItem,
                                                 final ProductVariation productVariation) {
        final Product product = inventoryItem.getProduct();
        InvoiceListenerAdapter listener = new InvoiceListenerAdapter() {
            @Override
            public void onItemAdded(PPHInvoice invoice, InvoiceItem addedItem) {
                // Removes itself first so only the add started by this method is handled.
                _invoiceManagementService.removeInvoiceListener(this);
                
                // A barcode is passed only when a specific variation was chosen, which lets the
                // editor show the scanned variation.
                String barcode = null;
                if(productVariation != null) 
                	barcode = productVariation.getBarcode();
                
                _controller.showAddOptionsAndVariationsInventoryItem(Long.valueOf(addedItem.getInventoryId()),
                        product.getQuantityType(), product.getPriceType(), inventoryItem.getId(), barcode);
            }
        };
        _invoiceManagementService.addInvoiceListener(listener);
        // If the invoice refuses the item, no add event will come, so the listener is removed
        // here; otherwise it would catch an unrelated later add.
        if (!invoice.addVariationOptionItem(inventoryItem.getProduct(), BigDecimal.ONE, productVariation, new ArrayList<>())) {
        	_invoiceManagementService.removeInvoiceListener(listener);
        }
    }

    private void onVariablePriceItemAdded(PPHInvoice invoice, InventoryItem item) {
        Product product = item.getProduct();
        // The listener must be in place before addVariableItem fires the add event.
        onVariableItemAdded(product);
        invoice.addVariableItem(product, PPHInvoice.DEFAULT_ITEM_QUANTITY);
    }

    private void onFractionalQuantityItemAdded(PPHInvoice invoice, InventoryItem item) {
        onVariableItemAdded(item.getProduct());
        // Quantity starts at zero so the user enters the real amount in the editor that the
        // listener opens.
        invoice.addItem(item, BigDecimal.ZERO);
    }

    @Override
    public void onNumberPadButtonTapped(String val) {
        addToItemCost(val);
    }

    @Override
    public void onAddButtonTapped() {
        reportLinkForCalculatorOrNumPad("add");
        completeCurrentItemAdditionToInvoice();
    }

    private void completeCurrentItemAdditionToInvoice() {
        InvoiceItem currentItem = _model.getCurrentItem();
        // A new blank item is added unless the current entry is itself blank: not an inventory
        // item, zero price and no name. This keeps repeated add taps from piling up empty lines; a
        // null current item always gets a new one.
        if ((currentItem == null)
                || (_inventoryService.getInventoryItem(Long.valueOf(currentItem.getInventoryId())) != null)
                || (currentItem.getPrice().doubleValue() != 0.00)
                || (!StringUtil.isEmpty(currentItem.getName()))) {
            PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
            activeInvoice.addItem(_invoiceManagementService.createNewInvoiceItem(), BigDecimal.ONE);
        }
    }

    public void clearPriceField() {
        InvoiceItem currentItem = _model.getCurrentItem();
        if (currentItem != null) {
            // Clear the expression if one exists on the item.
            PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
            // Clearing the price also drops any calculator expression stored on the item.
            activeInvoice.setInvoiceItemExpression(currentItem.getInventoryId(), null);
        }
        setCurrentPrice(BigDecimalUtils.formatAsString(BigDecimal.ZERO));
    }

    public void addToItemCost(String val) {
        InvoiceItem currentItem = _model.getCurrentItem();
        if (currentItem != null) {
            String priceStr = currentItem.getPrice().toString();
            // For JP merchants the price is taken as whole units, so the length check counts
            // integer digits only.
            if (_merchant.getCountry().getCode().equals("JP")){
                priceStr = Integer.toString(currentItem.getPrice().intValue());
            }
            // Caps the entry: a price string of 9 or more characters ignores further keys, e.g.
            // "12345.67" (8) still accepts a key but "123456.78" does not.
            if (priceStr.length() < 9) {
                BigDecimal cmVal = BigDecimal.valueOf(Double.valueOf(priceStr));
                cmVal = calculateNewValue(val, cmVal);
                // "00" shifts twice: calculateNewValue adds 0 each time, so 1.23 becomes 12.30 and
                // then 123.00.
                if (DOUBLE_ZERO.equals(val)) {
                    cmVal = calculateNewValue(val, cmVal);
                }
                setCurrentPrice(BigDecimalUtils.formatAsString(cmVal));
            }
        }
    }


    @Override
    public void onInventoryChanged(List<InventoryItem> list) {
        // Both lists are replaced with fresh data; on tablets the filter selection is reset
        // because its indices refer to the category list that was just replaced.
        _model.inventoryList.set(list);
        _model.categoryList.set(_inventoryService.getCategories());
        
        if (_appStatusService.isRunningOnTablet()) {
            resetCategoryFilters();
            _view.updateCategoryFilter();
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {

    }

    @Override
    public void onOrderEntryModeChanged(OrderEntry.View.OrderEntryMode mode) {
        if (OrderEntry.View.OrderEntryMode.BARCODE.equals(mode)) {
            _view.beginNewScan(this);
        } else if (_model.barcodeTabEnabled.value()) {
            _view.stopBarcodeScanner();
        }
        onNewOrderEntryMode();
        if (OrderEntry.View.OrderEntryMode.PRODUCTS.equals(mode) && _appStatusService.isRunningOnTablet()) {
            _view.updateCategoryFilter();
        }
    }

    private void onNewOrderEntryMode() {
        // Any open search is closed before the controller sees the mode change.
        if (_view.isSearchBarShown()) {
            onBackTapped();
        }
        _controller.onEntryModeChanged();
        if (_simpleCalculatorPresenter != null) {
            _simpleCalculatorPresenter.reset();
        }
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        // Clear out any current invoice entry on a view change.
        InvoiceItem item = _model.getCurrentItem();
        if (item != null) {
            // A priced entry is kept and a fresh blank item is added after it; an unpriced one is
            // blanked in place (name, expression, price zero) rather than removed.
            if (PPHInvoice.Tools.hasValidPrice(item)) {
                activeInvoice.addItem(_invoiceManagementService.createNewInvoiceItem(), BigDecimal.ONE);
            } else {
                activeInvoice.setNameForItemWithoutNotifying(item.getInventoryId(), "");
                activeInvoice.setInvoiceItemExpression(item.getInventoryId(), "");
                activeInvoice.setPriceForItem(item.getInventoryId(), BigDecimal.ZERO.doubleValue());
            }
        }
    }

    private void setCurrentPrice(String cost) {
        // Needs a numeric string and a non-null current item; a string that does not parse as a
        // Double throws NumberFormatException.
        Double val = Double.valueOf(cost);
        PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        activeInvoice.setPriceForItem(_model.getCurrentItem().getInventoryId(), val);
        _view.updateDeleteAddButtons();
    }

    private void backSpace() {
        InvoiceItem invoiceItem = _model.getCurrentItem();
        // Fraction digits follow the currency: 0 for JPY, 1 for HKD, at least 2 otherwise. The
        // formatted price is turned into bare digits, the last digit is dropped, and the decimal
        // point is put back.
        DecimalFormat df = new DecimalFormat();
        if (_merchant.getMerchantCurrency().getCurrencyCode().equalsIgnoreCase("JPY")) { //JPY
            df.setMinimumFractionDigits(0);
            df.setMaximumFractionDigits(0);
        } else if (_merchant.getMerchantCurrency().getCurrencyCode().equalsIgnoreCase("HKD")) {    //HKD
            df.setMinimumFractionDigits(1);
            df.setMaximumFractionDigits(1);
        } else {
            df.setMinimumFractionDigits(2); //Others
        }

        String valueAsText = String.valueOf(df.format(invoiceItem.getPrice())).replace(".", "").replace(",", "");
        // Strips leading zeros but keeps at least one digit, e.g. "012" becomes "12".
        valueAsText = valueAsText.replaceAll("^0+(?=\\d+$)", "");
        // With 2 decimals, 12.34 gives "1234", then "123", and later "1.23"; 0.05 gives "005",
        // "5", then "", which is padded to "000" and becomes "0.00".
        valueAsText = valueAsText.substring(0, valueAsText.length() - 1);
        StringBuilder sb = new StringBuilder(valueAsText);
        if (_merchant.getMerchantCurrency().getCurrencyCode().equalsIgnoreCase("JPY")) { //JPY
            // JPY has no decimal point; only an emptied string is padded to "0", e.g. 5 gives ""
            // and then "0", while 123 gives "12".
            if (sb.length() <= 1) {
                sb.insert(0, "0");
            }
        } else if (_merchant.getMerchantCurrency().getCurrencyCode().equalsIgnoreCase("HKD")) {    //HKD
            // HKD pads to two digits and puts the point before the last one, e.g. 12.3 gives
            // "123", "12", then "1.2".
            if (sb.length() < 1) {
                sb.insert(0, "00");
            } else if (sb.length() < 2) {
                sb.insert(0, "0");
            }
            sb.insert(sb.length() - 1, ".");
        } else {                                                //Others
            if (sb.length() < 1) {
                sb.insert(0, "000");
            } else if (sb.length() < 2) {
                sb.insert(0, "00");
            } else if (sb.length() < 3) {
                sb.insert(0, "0");
            }
            sb.insert(sb.length() - 2, ".");
        }

        valueAsText = sb.toString();
        setCurrentPrice(valueAsText);
    }

    private BigDecimal calculateNewValue(String val, BigDecimal cmVal) {
        // Shifts the current price one digit left and appends the key as the new last minor digit.
        BigDecimal selectedVal = new BigDecimal(val);

        if (_merchant.getMerchantCurrency().getCurrencyCode().equalsIgnoreCase("JPY")) { //JPY
            // JPY: whole units only, e.g. 12 with key "3" gives 120 + 3 = 123.
            cmVal = cmVal.setScale(0, BigDecimal.ROUND_DOWN);
            selectedVal = selectedVal.setScale(0, BigDecimal.ROUND_DOWN);
        } else if (_merchant.getMerchantCurrency().getCurrencyCode().equalsIgnoreCase("HKD")) {    //HKD
            // HKD: one decimal, so the key is worth tenths, e.g. 1.2 with key "3" gives 12.0 + 0.3
            // = 12.3.
            cmVal = cmVal.setScale(1, BigDecimal.ROUND_DOWN);
            selectedVal = selectedVal.setScale(1, BigDecimal.ROUND_DOWN).divide(new BigDecimal(MONEY_TEN));
        } else {                                               // Others
            // Others: two decimals, so the key is worth hundredths, e.g. 1.23 with key "4" gives
            // 12.30 + 0.04 = 12.34.
            cmVal = cmVal.setScale(2, BigDecimal.ROUND_DOWN);
            selectedVal = selectedVal.setScale(2, BigDecimal.ROUND_DOWN).divide(new BigDecimal(MONEY_ONEHUNDRED));
        }
        return cmVal.multiply(new BigDecimal(MONEY_TEN)).add(selectedVal);
    }


    @Override
    public void reportPageView(Pages page) {
        _trackingServiceDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(Errors error) {
        _trackingServiceDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingServiceDispatcher.logLink(link);
    }

    public void addCalculatorPriceToItemCost(String val) {
        if (_model.getCurrentItem() != null) {
            String priceStr = val;

            // For JP merchants the calculator result is reparsed as an integer, which drops
            // leading zeros, e.g. "0120" becomes "120".
            if (_merchant.getCountry().getCode().equals("JP")) {
                priceStr = Integer.toString(Integer.parseInt(priceStr));
            }

            // Results of 9 or more characters are ignored and the previous price is kept.
            if (priceStr.length() < 9) {
                setCurrentPrice(priceStr);
            }
        }
    }

    @Override
    public void onCalculatorUpdate(String expression, String result) {
        PPHInvoice invoice = _paymentService.getActiveInvoice();
        // Requires a current item; the expression is stored on it even when no result is given
        // yet.
        String inventoryId = _model.getCurrentItem().getInventoryId();
        invoice.setInvoiceItemExpression(inventoryId, expression);

        // A null result means the expression is incomplete, so only the expression changes and the
        // price stays.
        if (result != null) {
            addCalculatorPriceToItemCost(result);
        }
    }

    @Override
    public void onCalculatorEntryDone(String entryPriceValue) {
        // Clears the stored expression, applies the final price, then commits through the same
        // path as the add key, which logs an "add" link too.
        onCalculatorUpdate("", entryPriceValue);
        onAddButtonTapped();
    }

    @Override
    public void onClearCartTapped() {
        onClearTapped();
    }

    @Override
    public void onOrderEntryOpen() {
    }

    @Override
    public void onOrderEntryClosed() {
        PPHInvoice invoice = _paymentService.getActiveInvoice();
        // Expressions are cleared for every item in the invoice, not only the current one.
        invoice.clearInvoiceItemExpressions();
        if (_simpleCalculatorPresenter != null) {
            _simpleCalculatorPresenter.reset();
        }
    }

    @Override
    public void onOrderEntryScroll(float percentOpened) {
    }

    private void resetCategoryFilters() {
        List<Integer> filterIndecies = new ArrayList<Integer>();
        // -1 stands for no category filter, which getCategoriesToFilterOn turns into an empty
        // category list.
        filterIndecies.add(-1);
        _model.activeFilterIndex.set(filterIndecies);
    }

    public void onShowCategoryFilterClicked() {
        // Toggles the view and the model flag together so onSearchTapped and onBackTapped see the
        // real state.
        if (_model.isFilterVisible.value()) {
            _view.hideCategoryFilters();
            _model.isFilterVisible.set(false);
        } else {
            _view.showCategoryFilters();
            _model.isFilterVisible.set(true);
        }
    }

    public void onCategoryFilterClicked(Integer categoryIndex) {
        // Clicks are ignored while the filter panel is hidden.
        if (_model.isFilterVisible.value()) {
            List<Integer> filterIndecies = _model.activeFilterIndex.value();
            // Choosing -1 replaces any selection with the no-filter marker, and does nothing if it
            // is already active.
            if (categoryIndex == -1) {
                if (filterIndecies.contains(categoryIndex)) {
                    return;
                }
                filterIndecies = new ArrayList<Integer>();
                filterIndecies.add(-1);
            } else {
                if (filterIndecies.contains(categoryIndex)) {
                    // The Integer is removed as a value, not a position, e.g. [1, 3] with 3
                    // clicked leaves [1]; an empty list falls back to [-1]. This branch changes
                    // the model's list in place.
                    filterIndecies.remove(categoryIndex);
                    if (filterIndecies.isEmpty()) {
                        filterIndecies.add(-1);
                    }
                } else {
                    // In ONE mode a new category replaces the selection; in ANY mode it is added,
                    // e.g. [-1] with 2 becomes [-1, 2] after sorting, then [2] once -1 is removed.
                    if (ProductCategory.FilterType.ONE.equals(_model.categoryFilterType.value())) {
                        filterIndecies = new ArrayList<Integer>();
                    }
                    filterIndecies.add(categoryIndex);
                    Collections.sort(filterIndecies);
                    int indexOfNoCategoryFilter = filterIndecies.indexOf(-1);
                    if (indexOfNoCategoryFilter >= 0) {
                        filterIndecies.remove(indexOfNoCategoryFilter);
                    }
                }
            }
            _model.activeFilterIndex.set(filterIndecies);
            // Items are refiltered from the inventory service on every change, using the model's
            // current filter type.
            _model.inventoryList.set(_inventoryService.filteredItemsByCategory(getCategoriesToFilterOn(filterIndecies), _model.categoryFilterType.value()));
            _view.updateCategoryFilter();
        }
    }

    private List<ProductCategory> getCategoriesToFilterOn(List<Integer> filterIndecies) {
        List<ProductCategory> categories;
        // Indices are positions in the model's category list and must stay in its range; the
        // no-filter marker yields an empty list.
        if (filterIndecies.contains(-1)) {
            categories = new ArrayList<ProductCategory>();
        } else {
            categories = new ArrayList<ProductCategory>();
            for (Integer i : filterIndecies) {
                ProductCategory selectedCategory = _model.categoryList.value().get(i);
                categories.add(selectedCategory);
            }
        }
        return categories;
    }

    @Override
    public void handleResult(Result result) {
        // Camera and debug fake scans share one path through handleBarcodeResult.
        handleBarcodeResult(result);
    }
}
