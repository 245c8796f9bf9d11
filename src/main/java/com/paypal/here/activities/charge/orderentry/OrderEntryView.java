/*
 * Builds and runs the order-entry screen: a ViewPager whose pages are a number pad, a calculator,
 * a searchable inventory list with category filters, and a barcode scanner when the model enables
 * it. initLayout creates the pages, binds the mode buttons and the delete/add keys, and registers
 * this view as the pager's page listener. Each page settle then goes through
 * onPageScrollStateChanged, which records _currentPage, highlights the matching mode button and,
 * after a delay, tells the registered OnOrderEntryModeChanged callback. User taps become
 * OrderEntryActions sent through notifyViewListener. Model changes arrive in modelChanged and
 * through calls to the OrderEntry.View methods, which refresh the list, filters, search bar,
 * barcode panel and key states from the OrderEntryModel.
 */
package com.paypal.here.activities.charge.orderentry;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.EditText;
import com.paypal.android.base.commons.ui.components.ListView;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.ui.adapter.GenericPagerAdapter;
import com.paypal.here.ui.adapter.InventoryItemListAdapter;
import com.paypal.here.ui.views.FlowLayout;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.valtano.zbar.view.BarcodeFormat;
import com.valtano.zbar.view.ZBarScannerView;

import java.math.BigDecimal;

public class OrderEntryView extends BindingView<OrderEntryModel> implements ViewPager.OnPageChangeListener, OrderEntry.View {
    /**
     * Page positions handed to the pager adapter. showNumpad, showCalculator, isCalculatorVisible
     * and the mode click listeners use OrderEntryMode ordinals as page numbers instead, so these
     * constants must equal the ordinals of the matching enum constants.
     */
    public static final int NUMPAD_INDEX = 0;
    public static final int CALCULATOR_INDEX = 1;
    public static final int INVENTORY_INDEX = 2;
    public static final int BARCODE_INDEX= 3;

    /**
     * Height in dp, not pixels, of the shadow under the search header. showSearchBar converts it
     * with the screen density, so 10dp at density 2.0 becomes 20px.
     */
    protected static final int _orderEntrySearchShadowHeight = 10;
    /**
     * Milliseconds that onPageScrollStateChanged waits before reporting a new mode to
     * _onOrderEntryModeChanged.
     */
    public static final int DELAY_MILLIS = 300;
    protected final Activity _activity;
    protected final ImageDownloadingService _imageDownloadingService;
    protected ViewPager _pager;
    protected GenericPagerAdapter _adapter;
    protected View _numpadLayout;
    protected View _calculatorLayout;
    protected LinearLayout _deleteButton;
    protected Button _addButton;
    protected LinearLayout _orderEntryShadow;
    protected OnOrderEntryModeChanged _onOrderEntryModeChanged;
    /**
     * Index of the last page the pager settled on. getOrderEntryMode maps it to a mode, and
     * onPageScrollStateChanged compares against it to ignore settles that land on the same page.
     */
    protected int _currentPage;
    /**
     * createBarcodeView hides the barcode button and section, and setEntryModeSelection selects
     * these buttons during initLayout, so all of these annotated views must be bound before
     * createOrderEntryViews runs.
     */
    @ViewWithId(R.id.barcode_mode)
    protected View _barcodeModeButton;
    @ViewWithId(R.id.numpad_mode)
    protected View _numpadModeButton;
    @ViewWithId(R.id.calculator_mode)
    protected View _calculatorModeButton;
    @ViewWithId(R.id.products_mode)
    protected View _productsModeButton;
    @ViewWithId(R.id.barcode_section)
    protected View _barcodeSection;

    protected LinearLayout _calDeleteButton;
    protected ImageView _deleteImage;
    protected ImageView _calDeleteImage;
    protected Button _calAddButton;

    protected RelativeLayout _emptyInventoryInfo;
    FrameLayout _numpadAndCalculatorContainer;
    View _itemSelection;
    FrameLayout _barcodeView;
    ZBarScannerView _barcodeScannerView;
    PopupWindow _numpadChoiceMenu;
    protected CheckBox _calculatorToggle;
    protected CheckBox _numpadToggle;
    LinearLayout _optionsAfterScanningBarcode;
    TextView _scannedBarcode;
    TextView _scannedItemNotFound;
    protected IInventoryService _inventoryService;
    protected PaymentService _paymentService;

    /**
     * The calculator page is built outside this class and passed in. Only two services are kept
     * from domainsServices: the inventory service goes to each list adapter, and the payment
     * service supplies the active invoice that decides the delete key's state.
     */
    public OrderEntryView(Activity activity, View calculatorLayout,
                          ImageDownloadingService imageDownloadingService, DomainServices domainsServices) {
        super(R.layout.order_entry_viewpage);

        _activity = activity;
        _calculatorLayout = calculatorLayout;
        _imageDownloadingService = imageDownloadingService;
        this._inventoryService = domainsServices.inventoryService;
        this._paymentService = domainsServices.paymentService;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // The adapter is created for the pager before any page is added, and the pages must exist
        // before _currentPage is read from the pager.
        _pager = findViewById(R.id.pager, ViewPager.class);
        _adapter = new GenericPagerAdapter(_pager);
        createOrderEntryViews();
        _currentPage = _pager.getCurrentItem();
        // Highlighting the starting mode also sends that mode's TRACK_* action through
        // notifyViewListener, so one tracking event fires during setup.
        setEntryModeSelection(getOrderEntryMode());

        // The delete and add keys are looked up inside the numpad page here and inside the
        // calculator page below, so each layout must contain those ids.
        _deleteButton = (LinearLayout) _numpadLayout.findViewById(R.id.button_delete);
        _deleteImage = (ImageView)_numpadLayout.findViewById(R.id.button_delete_image);
        _addButton = (Button) _numpadLayout.findViewById(R.id.button_add);
        // A long press on the numpad delete key asks the listener to clear the order; the
        // calculator's delete key gets no long-click listener here.
        _deleteButton.setOnLongClickListener(new DeleteLongClickListener());
        _numpadModeButton.setOnClickListener(new NumpadModeClickListener());
        _calculatorModeButton.setOnClickListener(new CalculatorModeClickListener());
        _productsModeButton.setOnClickListener(new ProductsModeClickListener());
        _barcodeModeButton.setOnClickListener(new BarcodeModeClickListener());

        // Registers this view so that swipes as well as taps reach onPageScrollStateChanged, which
        // keeps _currentPage and the mode highlight in step with the pager.
        _pager.setOnPageChangeListener(this);

        _calDeleteButton = (LinearLayout)_calculatorLayout.findViewById(R.id.cal_button_delete);
        _calDeleteImage = (ImageView)_calculatorLayout.findViewById(R.id.cal_button_delete_image);
        _calAddButton = (Button) _calculatorLayout.findViewById(R.id.cal_button_add);
    }

    /**
     * Pages are created in index order. The barcode page is added only when the model enables it,
     * so when it is disabled no page exists at BARCODE_INDEX.
     */
    protected void createOrderEntryViews() {
        createNumberPadView();
        createCalculatorView();
        createItemSelectionView();
        createBarcodeView();
    }

    /**
     * The numpad sits inside an inflated container layout; only its order_entry_main_layout child
     * becomes the pager page.
     */
    private void createNumberPadView() {
        _numpadAndCalculatorContainer = (FrameLayout) createViewUsingInflater(R.layout.order_entry_view_container_with_calculator, _parent);
        _numpadLayout = _numpadAndCalculatorContainer.findViewById(R.id.order_entry_main_layout);
        _adapter.addTab(_numpadLayout, NUMPAD_INDEX);
    }

    /**
     * Reads barcodeTabEnabled once, at creation. When it is false, the barcode button and section
     * are hidden and _barcodeView stays null, and initializeBarcodeView and
     * addBarcodeOptionsAfterScan both dereference _barcodeView.
     */
    private void createBarcodeView() {
        if (((OrderEntryModel)_model).barcodeTabEnabled.value())
        {
            _barcodeView = (FrameLayout) createViewUsingInflater(R.layout.order_entry_barcode_selection, _parent);
            _adapter.addTab(_barcodeView, BARCODE_INDEX);
        }
        else
        {
            _barcodeModeButton.setVisibility(View.GONE);
            _barcodeSection.setVisibility(View.GONE);
        }
    }

    private void createCalculatorView() {
        _calculatorLayout.setVisibility(View.VISIBLE);
        _adapter.addTab(_calculatorLayout, CALCULATOR_INDEX);
    }

    /**
     * Inflates a new after-scan options panel on each call; addBarcodeOptionsAfterScan calls it
     * once and keeps the result.
     */
    protected LinearLayout createBarcodeScanOptions() {
        return (LinearLayout) createViewUsingInflater(R.layout.order_entry_barcode_selection_options, _parent);
    }

    /**
     * Builds a camera preview that fills the barcode page, accepts all formats and is stacked into
     * _barcodeView. The scanner is built only once, so the handler given here receives every later
     * scan result.
     */
    protected void initializeBarcodeView(ZBarScannerView.ResultHandler handler) {
        _barcodeScannerView = new ZBarScannerView(_activity, _barcodeView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _barcodeScannerView.setLayoutParams(params);
        _barcodeScannerView.setFormats(BarcodeFormat.ALL_FORMATS);
        _barcodeScannerView.setResultHandler(handler);
        _barcodeView.addView(_barcodeScannerView);
    }

    /**
     * Does nothing until the first startBarcodeScanner call has created the scanner.
     */
    public void stopBarcodeScanner() {
        if (_barcodeScannerView != null) {
            _barcodeScannerView.stopCamera();
        }
    }

    /**
     * Creates the scanner on the first call only. On later calls the handler argument is ignored,
     * because the existing scanner keeps its first handler, and only the camera is restarted.
     */
    public void startBarcodeScanner(ZBarScannerView.ResultHandler handler) {
        if (_barcodeScannerView == null) {
            initializeBarcodeView(handler);
        }
        _barcodeScannerView.startCamera();
    }

    /**
     * True when the barcode mode is highlighted and the after-scan panel was never created or is
     * hidden, meaning the camera preview is showing rather than a result.
     */
    @Override
    public boolean previouslyScanning() {
        return isBarcodeVisible() && (_optionsAfterScanningBarcode == null || _optionsAfterScanningBarcode.getVisibility() == View.GONE);
    }

    @Override
    public void beginNewScan(ZBarScannerView.ResultHandler handler) {
        // The result panel sits above the camera preview, so it is hidden before the camera
        // restarts.
        if (_optionsAfterScanningBarcode != null) {
            _optionsAfterScanningBarcode.setVisibility(View.GONE);
        }
        startBarcodeScanner(handler);
    }

    @Override
    public void showMultipleBarcodeItemsFoundDialog() {
        // Alert with a single OK button that has no click handler of its own.
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(R.string.barcode_multiple_item_found);
        dialog.setMessage(R.string.barcode_multiple_item_found_text);
        dialog.setNegativeButton(R.string.OK, null);
        dialog.show();
    }

    @Override
    public void showBarcodeOptionsAfterScan(String barcodeNumber, String itemName, boolean itemFound) {
        if (_optionsAfterScanningBarcode == null) {
            addBarcodeOptionsAfterScan();
        }
        _optionsAfterScanningBarcode.setVisibility(View.VISIBLE);
        _scannedBarcode.setText(barcodeNumber + (itemName != null ? " (" + itemName + ")" : ""));
        if (itemFound) {
            _scannedItemNotFound.setVisibility(View.GONE);
        } else {
            _scannedItemNotFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel is added to _barcodeView after the scanner view, and a FrameLayout draws later
     * children on top, so the panel covers the camera preview while it is visible. Its new-scan
     * button only reports REPORT_NEW_SCAN_REQUESTED.
     */
    protected void addBarcodeOptionsAfterScan() {
        _optionsAfterScanningBarcode = createBarcodeScanOptions();
        Button beginNewScan = ((Button) _optionsAfterScanningBarcode.findViewById(R.id.beginNewScan));
        beginNewScan.setOnClickListener(new BarcodeNewScanListener());

        _scannedBarcode = ((TextView) _optionsAfterScanningBarcode.findViewById(R.id.scannedItemCode));
        _scannedItemNotFound = ((TextView) _optionsAfterScanningBarcode.findViewById(R.id.scannedItemNotFound));

        _barcodeView.addView(_optionsAfterScanningBarcode);
    }

    /**
     * Reads the pager's current item. isNumpadVisible and the other mode checks read the mode
     * buttons' selected state instead, and the two can differ between a page change and the pager
     * settling.
     */
    @Override
    public boolean isCalculatorVisible() {
        return _pager.getCurrentItem() == OrderEntry.View.OrderEntryMode.CALCULATOR.ordinal();
    }

    @Override
    public void hideCalculator() {

    }

    @Override
    public void showCalculator() {
        // The calculator layout is made visible first, then the pager moves to the page numbered
        // by the CALCULATOR ordinal.
        _calculatorLayout.setVisibility(View.VISIBLE);
        _pager.setCurrentItem(OrderEntry.View.OrderEntryMode.CALCULATOR.ordinal());
    }

    /**
     * Views of the inventory page, filled in by createItemSelectionView.
     */
    protected EditText _txtSearch;
    protected ImageView _clearSearch;
    protected ListView _inventoryItemsList;
    protected InventoryItemListAdapter _inventoryItemListAdapter;
    protected FrameLayout _productsHeader;
    protected FrameLayout _searchHeader;
    protected LinearLayout _categoryFilterLayout;
    protected FlowLayout _categoryFilterList;
    protected LinearLayout _itemSelectionLayout;
    protected TextView _productListHeaderText;
    protected ImageView _productHeaderArrow;

    /**
     * Wires the search field's text, focus and search-key listeners and the list's touch listener.
     * It builds the list adapter from the model's current inventory and the country's locale, then
     * adds the page at INVENTORY_INDEX. The list's own empty view covers an empty result, while
     * _emptyInventoryInfo is toggled separately by showEmptyOrderEntryInventoryInfo.
     */
    private void createItemSelectionView() {
        _itemSelection = createViewUsingInflater(R.layout.order_entry_item_selection, _parent);
        _emptyInventoryInfo =(RelativeLayout) _itemSelection.findViewById(R.id.empty_inventory_info_container);
        _productsHeader = (FrameLayout) _itemSelection.findViewById(R.id.products_header_frame);
        _searchHeader = (FrameLayout) _itemSelection.findViewById(R.id.search_header_frame);
        _orderEntryShadow = (LinearLayout) _itemSelection.findViewById(R.id.order_entry_shadow);

        _inventoryItemsList = (ListView) _itemSelection.findViewById(android.R.id.list);
        _txtSearch = (EditText) _itemSelection.findViewById(R.id.inventory_search);
        _clearSearch = (ImageView) _itemSelection.findViewById(R.id.clear_search);
        _txtSearch.addTextChangedListener(new SearchTextWatcher());
        _txtSearch.setOnFocusChangeListener(new SearchFocusListener());
        _txtSearch.setOnEditorActionListener(new SearchEditorActionListener());
        _inventoryItemsList.setOnTouchListener(new SearchResultTouchListener());
        _inventoryItemListAdapter = new InventoryItemListAdapter(_parent,
                _imageDownloadingService, _inventoryService,
                _model.country.value().getLocale(),
                _model.inventoryList.value(), R.layout.product_list_item);

        _inventoryItemsList.setAdapter(_inventoryItemListAdapter);
        _adapter.addTab(_itemSelection, INVENTORY_INDEX);
        _inventoryItemsList.setEmptyView(_itemSelection.findViewById(R.id.empty));

        _categoryFilterList = (FlowLayout) _itemSelection.findViewById(R.id.category_filter_list);
        _categoryFilterLayout = (LinearLayout) _itemSelection.findViewById(R.id.category_filter_layout);
        _itemSelectionLayout = (LinearLayout) _itemSelection.findViewById(R.id.item_selection_layout);
        _productListHeaderText = (TextView) _itemSelection.findViewById(R.id.products);
        _productHeaderArrow = (ImageView) _itemSelection.findViewById(R.id.product_header_arrow);

        showEmptyOrderEntryInventoryInfo();
    }

    @Override
    public void modelChanged(ModelChangeEvent changeEvent) {
        if(changeEvent.propertyKey == _model.inventoryList) {
            resetListAdapter();
            showEmptyOrderEntryInventoryInfo();
        }else if(changeEvent.propertyKey == _model.searchFilter) {
            _inventoryItemListAdapter.getFilter().filter(changeEvent.newValue.toString());
        }
    }

    @Override
    public void updateCategoryFilter() {
        _productListHeaderText.setEnabled(true);
        _productHeaderArrow.setVisibility(View.VISIBLE);
        renderCategoryFilterLayout();
    }

    /**
     * Rebuilds every chip from scratch: first the all-categories chip tagged -1, then one chip per
     * category tagged with its position in categoryList. A category chip is selected when its
     * position appears in activeFilterIndex, unless that list contains -1, which stands for all
     * categories. The header then shows the default title when -1 is present, and otherwise the
     * chosen names joined by buildHeaderText.
     */
    private void renderCategoryFilterLayout() {
        _categoryFilterList.removeAllViews();
        renderAllFilter();
        for(int i=0; i < _model.categoryList.value().size(); i++){
            ProductCategory category = _model.categoryList.value().get(i);
            boolean isSelected = false;
            // For example, activeFilterIndex [0, 2] selects the first and third category chips,
            // while [-1, 2] selects none of them because -1 takes precedence.
            if (_model.activeFilterIndex.value()!=null && !_model.activeFilterIndex.value().contains(-1)) {
                for(int index = 0; index < _model.activeFilterIndex.value().size() && !isSelected; index++){
                    if(i == _model.activeFilterIndex.value().get(index)){
                        isSelected = true;
                    }
                }
            }
            addCategoryFilter(category.getName(), i, isSelected);
        }

        _categoryFilterList.invalidate();
        if(_model.activeFilterIndex.value().contains(-1)){
            _productListHeaderText.setText(_parent.getResources().getString(R.string.order_entry_title));
        } else {
            _productListHeaderText.setText(buildHeaderText("", 0));
        }
    }

    /**
     * The all chip is selected when the filter list is null or empty, as well as when it contains
     * -1.
     */
    private void renderAllFilter() {
        boolean isSelected = _model.activeFilterIndex.value() == null ||
                _model.activeFilterIndex.value().isEmpty() || _model.activeFilterIndex.value().contains(-1);
        addCategoryFilter(_parent.getString(R.string.filter_select_all_categories), -1, isSelected);
    }

    /**
     * The chip is inflated without a parent and then added to the flow layout with params built
     * from the smium dimension. Its container is tagged with the index, which is -1 for the all
     * chip.
     */
    private void addCategoryFilter(String categoryName, int index, boolean isSelected) {
        View categoryFilterView = _inflater.inflate(R.layout.category_filter_grid_item, null);
        TextView categoryNameTextView = (TextView) categoryFilterView.findViewById(R.id.category_name);
        LinearLayout categoryContainer = (LinearLayout) categoryFilterView.findViewById(R.id.category_container);
        categoryNameTextView.setText(categoryName);
        categoryContainer.setTag(index);

        int margin = (int) _parent.getResources().getDimension(R.dimen.smium);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(margin, margin);
        setSelectState(categoryNameTextView, categoryContainer, isSelected);
        _categoryFilterList.addView(categoryFilterView, params);
    }


    /**
     * Selection is shown by background, text colour and the text view's enabled flag. A selected
     * chip gets the active drawable, blue text and enabled true; any other chip gets the selector
     * drawable, the colour state list and enabled false.
     */
    private void setSelectState(TextView categoryNameTextView, LinearLayout categoryContainer, boolean isSelected) {
        if (isSelected) {
            categoryContainer.setBackgroundDrawable(_parent.getResources().getDrawable(R.drawable.variation_options_button_active));
            categoryNameTextView.setTextColor(_parent.getResources().getColor(R.color.blue));
            categoryNameTextView.setEnabled(true);
        } else {
            categoryContainer.setBackgroundDrawable(_parent.getResources().getDrawable(R.drawable.variation_options_selector));
            categoryNameTextView.setTextColor(_parent.getResources().getColorStateList(R.color.primary_text_color_selector));
            categoryNameTextView.setEnabled(false);
        }
    }

    @Override
    public void showCategoryFilters() {
        // Opens the drawer by sliding the item list down by the filter layout's measured height.
        animateCategoryFilterLayout(0, _categoryFilterLayout.getHeight(), true);
    }

    @Override
    public void hideCategoryFilters() {
        // Closes the drawer by sliding the item list back up by that same height.
        animateCategoryFilterLayout(_categoryFilterLayout.getHeight(), 0, false);
    }

    /**
     * Slides _itemSelectionLayout through translationY and rotates the header arrow, playing both
     * together. Translation moves only the drawing, so the height is corrected by the offset.
     * Opening shows the filters at the start and shrinks the list by to at the end; closing first
     * grows the list by from and then hides the filters. With a 120px filter layout and an 800px
     * list, opening ends at translation 120 with height 680, and closing restores 800 first and
     * ends at translation 0.
     */
    private void animateCategoryFilterLayout(final int from, final int to, final boolean isFilterDrawerOpen) {
        AnimatorSet animationSet = new AnimatorSet();
        ObjectAnimator drawerArrowAnimation = animateCategoryFilterDrawerArrow(isFilterDrawerOpen);

        ObjectAnimator animator = ObjectAnimator.ofFloat(_itemSelectionLayout, "translationY", from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (from > to) {
                    ViewGroup.LayoutParams layoutParams = _itemSelectionLayout.getLayoutParams();
                    layoutParams.height = _itemSelectionLayout.getHeight() + from;
                    _itemSelectionLayout.setLayoutParams(layoutParams);
                } else {
                    _categoryFilterLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (to > from) {
                    ViewGroup.LayoutParams layoutParams =_itemSelectionLayout.getLayoutParams();
                    layoutParams.height = _itemSelectionLayout.getHeight() - to;
                    _itemSelectionLayout.setLayoutParams(layoutParams);
                } else {
                    // INVISIBLE rather than GONE keeps the filter layout measured, so getHeight()
                    // still returns its height for the next open.
                    _categoryFilterLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        animationSet.playTogether(drawerArrowAnimation, animator);
        animationSet.start();
    }

    /**
     * An ObjectAnimator given a single value animates from the property's current value, so the
     * arrow turns to 180 degrees when opening and back to 0 when closing, whatever its starting
     * angle.
     */
    private ObjectAnimator animateCategoryFilterDrawerArrow(boolean isFilterDrawerOpen) {
        if (isFilterDrawerOpen) {
            return ObjectAnimator.ofFloat(_productHeaderArrow, "rotation", 180f);
        } else {
            return ObjectAnimator.ofFloat(_productHeaderArrow, "rotation", 0f);
        }
    }

    /**
     * Recursively joins the names of the active categories. Names before the last are comma-joined
     * into productListHeaderText, and the last is combined through the and/or format string chosen
     * by categoryFilterType. With active indices [2, 0, 1] naming Tea, Coffee and Cake, the calls
     * build "Tea", then "Tea, Coffee", and finally format(and, "Tea, Coffee", "Cake"). A single
     * active category returns just its name, and an index past the end returns "".
     */
    private String buildHeaderText(String productListHeaderText, int filterIndex) {
        if (filterIndex >= _model.activeFilterIndex.value().size()) return "";

        int index = _model.activeFilterIndex.value().get(filterIndex);
        ProductCategory category = _model.categoryList.value().get(index);

        if(_model.activeFilterIndex.value().size() == 1){
            return category.getName();
        }

        if(filterIndex == _model.activeFilterIndex.value().size() - 1){
            // When the filter type is neither ALL nor ANY, the format string stays empty and the
            // header text becomes "".
            String andString = "";
            if(_model.categoryFilterType.value() == ProductCategory.FilterType.ALL) {
                andString = _parent.getResources().getString(R.string.filter_text_and);
            } else if(_model.categoryFilterType.value() == ProductCategory.FilterType.ANY) {
                andString = _parent.getResources().getString(R.string.filter_text_or);
            }
            return String.format(andString, productListHeaderText, category.getName());
        }

        return buildHeaderText(productListHeaderText + (productListHeaderText.length() == 0 ? "" : (", ")) + category.getName(), filterIndex + 1);
    }

    @Override
    public void showEmptyOrderEntryInventoryInfo() {
        if((_model.inventoryList.value() == null || _model.inventoryList.value().isEmpty()) &&
                _model.activeFilterIndex.value().contains(-1)) {
            toggleEmptyOrderEntryInventoryInfo(true);
        } else {
            toggleEmptyOrderEntryInventoryInfo(false);
        }
    }

    private void toggleEmptyOrderEntryInventoryInfo(boolean toShow) {
        if(toShow){
            _emptyInventoryInfo.setVisibility(View.VISIBLE);
        } else {
            _emptyInventoryInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDeleteAddButtons() {
        InvoiceItem activeItem = _model.getCurrentItem();
        String currentlyDisplayedExpression = _model.currentlyDisplayedExpression.value();
        BigDecimal currentItemPrice = BigDecimal.ZERO;
        if(activeItem != null)
            currentItemPrice = activeItem.getPrice();
        String itemName = "";
        if(activeItem != null)
            itemName = activeItem.getName();
        updateDeleteButton(itemName, currentItemPrice, currentlyDisplayedExpression);
        BigDecimal amount = BigDecimal.ZERO;
        PPHInvoice invoice = _model.invoice.value();
        if(invoice != null)
            amount = invoice.getGrandTotal();
        updateAddButton(itemName, amount, currentItemPrice);
    }

    /**
     * Disables delete for a blank order: at most one line on the active invoice, a zero price, no
     * item name and no typed expression. One line at 0.00 with name "" and expression "" disables
     * it; typing "5" makes the expression non-empty and the key enabled.
     */
    private void updateDeleteButton(String itemName, BigDecimal currentItemPrice, String currentlyDisplayedExpression) {
        PPHInvoice invoice = _paymentService.getActiveInvoice();
        int items = 0;
        if(invoice!=null){
            items = invoice.getItems().size();
        }
        if((items <= 1 && currentItemPrice.compareTo(BigDecimal.ZERO) == 0 && StringUtils.isEmpty(itemName) && StringUtils.isEmpty(currentlyDisplayedExpression))) {
            setDeleteButtonEnabled(false);
        } else if(items > 1 || (currentItemPrice.compareTo(BigDecimal.ZERO) >= 0 || (currentItemPrice.compareTo(BigDecimal.ZERO) <= 0)
                || StringUtils.isNotEmpty(currentlyDisplayedExpression))){
            setDeleteButtonEnabled(true);
        }
    }

    /**
     * Changes only the key on the page the pager is currently showing, so the other page's key
     * keeps its old state until this runs while that page is shown.
     */
    private void setDeleteButtonEnabled(boolean enabled) {
        if(isCalculatorVisible()){
            _calDeleteButton.setEnabled(enabled);
            _calDeleteImage.setEnabled(enabled);
        } else {
            _deleteButton.setEnabled(enabled);
            _deleteImage.setEnabled(enabled);
        }
    }

    /**
     * Enables add when the price is above zero, or when the item has a name and both the grand
     * total and the price are non-negative. An unnamed item at 2.50 enables it, a named item at
     * 0.00 with a 0.00 total enables it, and an unnamed item at 0.00 disables it.
     */
    private void updateAddButton(String itemName, BigDecimal amount, BigDecimal currentItemPrice) {
        if((StringUtils.isNotEmpty(itemName) && ((amount.compareTo(BigDecimal.ZERO) >= 0 && currentItemPrice.compareTo(BigDecimal.ZERO) >= 0))
                || currentItemPrice.compareTo(BigDecimal.ZERO) > 0)) {
            setAddButtonEnabled(true);
        } else {
            setAddButtonEnabled(false);
        }
    }

    private void setAddButtonEnabled(boolean enabled) {
        if(isCalculatorVisible()){
            _calAddButton.setEnabled(enabled);
        } else {
            _addButton.setEnabled(enabled);
        }
    }

    @Override
    public void setOnOrderEntryModeChanged(OnOrderEntryModeChanged onOrderEntryModeChanged) {
        // The callback must be set before the first page change, because onPageScrollStateChanged
        // calls it without a null check.
        _onOrderEntryModeChanged = onOrderEntryModeChanged;
    }

    /**
     * Swaps the products header for the search header, gives the shadow a fixed pixel height
     * converted from 10dp, and focuses the search field, which makes SearchFocusListener show the
     * keyboard. The empty-inventory panel stays hidden while searching.
     */
    @Override
    public void showSearchBar() {
        _productsHeader.setVisibility(View.GONE);
        _searchHeader.setVisibility(View.VISIBLE);

        int shadowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _orderEntrySearchShadowHeight, _parent.getResources().getDisplayMetrics());

        _orderEntryShadow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight));
        _txtSearch.requestFocus();
        toggleEmptyOrderEntryInventoryInfo(false);
    }

    @Override
    public boolean isSearchBarShown() {
        return _searchHeader.getVisibility() == View.VISIBLE;
    }

    /**
     * These three checks read the mode buttons' selected state, which resetSelection and the
     * set*ModeSelected methods change.
     */
    @Override
    public boolean isNumpadVisible() {
        return _numpadModeButton.isSelected();
    }

    @Override
    public boolean isItemSelectionVisible() {
        return _productsModeButton.isSelected();
    }

    @Override
    public boolean isBarcodeVisible() {
        return _barcodeModeButton.isSelected();
    }

    /**
     * Reverses showSearchBar. The shadow returns to wrap content, and the text is cleared, which
     * hides the clear icon through SearchTextWatcher. The keyboard is hidden, the adapter filter
     * is reset to the empty string and the empty-inventory panel is rechecked.
     */
    @Override
    public void hideSearchBar() {
        _searchHeader.setVisibility(View.GONE);
        _productsHeader.setVisibility(View.VISIBLE);

        _orderEntryShadow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _txtSearch.setText("");
        DeviceUtils.hideKeyboardFor(_txtSearch, getContext());
        _inventoryItemListAdapter.getFilter().filter("");
        showEmptyOrderEntryInventoryInfo();
    }

    /**
     * Builds a new adapter from the model's current inventory list and locale, rather than
     * updating the old one, and attaches it to the list.
     */
    private void resetListAdapter() {
        _inventoryItemListAdapter = new InventoryItemListAdapter(_parent,
                _imageDownloadingService, _inventoryService,
                _model.country.value().getLocale(),
                _model.inventoryList.value(), R.layout.product_list_item);

        _inventoryItemsList.setAdapter(_inventoryItemListAdapter);
        _inventoryItemListAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearSearch() {
        _txtSearch.setText("");
        // Focus is requested again after clearing, so the field stays ready for new input.
        _txtSearch.requestFocus();
    }

    @Override
    public void clearSearchFieldFocus() {
        _txtSearch.clearFocus();
    }

    /**
     * Posts the scroll to the UI thread, which moves the pager's content to an x offset of
     * scrollAmount pixels and refreshes its drawable state.
     */
    void scrollPager(final ViewPager pager, final int scrollAmount) {
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pager.scrollTo(scrollAmount, 0);
                pager.refreshDrawableState();

            }
        });
    }

    @Override
    public void showNumpad() {
        _pager.setCurrentItem(OrderEntry.View.OrderEntryMode.NUMPAD.ordinal());
    }

    @Override
    public OrderEntry.View.OrderEntryMode getOrderEntryMode() {
        OrderEntry.View.OrderEntryMode mode;
        if(_currentPage == NUMPAD_INDEX)
            mode = OrderEntry.View.OrderEntryMode.NUMPAD;
        else if (_currentPage == CALCULATOR_INDEX)
            mode = OrderEntry.View.OrderEntryMode.CALCULATOR;
        else if (_currentPage == INVENTORY_INDEX)
            mode = OrderEntry.View.OrderEntryMode.PRODUCTS;
        else if (_currentPage == BARCODE_INDEX)
            mode = OrderEntry.View.OrderEntryMode.BARCODE;
        else
            throw new IllegalStateException();

        return mode;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            final int newPage = _pager.getCurrentItem();
            if(newPage != _currentPage){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OrderEntry.View.OrderEntryMode orderEntryMode =
                                newPage == NUMPAD_INDEX ? OrderEntry.View.OrderEntryMode.NUMPAD :
                                    (newPage == CALCULATOR_INDEX ? OrderEntry.View.OrderEntryMode.CALCULATOR :
                                        (newPage == INVENTORY_INDEX ? OrderEntry.View.OrderEntryMode.PRODUCTS : OrderEntry.View.OrderEntryMode.BARCODE));
                        _onOrderEntryModeChanged.onOrderEntryModeChanged(orderEntryMode);
                    }
                }, DELAY_MILLIS);

                _currentPage = newPage;
                setEntryModeSelection(getOrderEntryMode());
            }
        }
    }

    /**
     * Dispatches to the matching set*ModeSelected method; each one clears all four buttons,
     * selects one and sends that mode's TRACK_* action.
     */
    private void setEntryModeSelection(OrderEntry.View.OrderEntryMode currentMode) {
        if (currentMode == OrderEntry.View.OrderEntryMode.NUMPAD)
            setNumpadModeSelected();
        else if (currentMode == OrderEntry.View.OrderEntryMode.PRODUCTS)
            setProductsModeSelected();
        else if (currentMode == OrderEntry.View.OrderEntryMode.BARCODE)
            setBarcodeModeSelected();
        else if (currentMode == OrderEntry.View.OrderEntryMode.CALCULATOR)
            setCalculatorModeSelected();
    }

    /**
     * Clears all four mode buttons so that exactly one is selected after the caller sets its own.
     */
    protected void resetSelection() {
        _numpadModeButton.setSelected(false);
        _calculatorModeButton.setSelected(false);
        _productsModeButton.setSelected(false);
        _barcodeModeButton.setSelected(false);
    }

    @Override
    public void setNumpadModeSelected() {
        resetSelection();
        _numpadModeButton.setSelected(true);
        notifyViewListener(this, OrderEntry.View.OrderEntryActions.TRACK_NUMPAD_MODE);
    }

    @Override
    public void setProductsModeSelected() {
        resetSelection();
        _productsModeButton.setSelected(true);
        notifyViewListener(this, OrderEntry.View.OrderEntryActions.TRACK_ITEM_MODE);
    }

    public void setBarcodeModeSelected() {
        resetSelection();
        _barcodeModeButton.setSelected(true);
        notifyViewListener(this, OrderEntry.View.OrderEntryActions.TRACK_BARCODE_MODE);
    }

    public void setCalculatorModeSelected() {
        resetSelection();
        _calculatorModeButton.setSelected(true);
        notifyViewListener(this, OrderEntry.View.OrderEntryActions.TRACK_CALCULATOR_MODE);
    }

    @Override
    public void onCalculatorModeSelected() {
        _calculatorToggle.setChecked(true);
        _numpadToggle.setChecked(false);
        if (_numpadModeButton instanceof IOrderEntryTab) {
            ((IOrderEntryTab) _numpadModeButton).setMode(Mode.Calculator);
        }
        _numpadChoiceMenu.dismiss();
    }

    @Override
    public void onNumpadModeSelected() {
        _calculatorToggle.setChecked(false);
        _numpadToggle.setChecked(true);
        if (_numpadModeButton instanceof IOrderEntryTab) {
            ((IOrderEntryTab) _numpadModeButton).setMode(Mode.Numpad);
        }
        _numpadChoiceMenu.dismiss();
    }

    @Override
    public void reset() {
        notifyViewListener(this, OrderEntry.View.OrderEntryActions.RESET);
    }

    /**
     * Each mode button first reports its tap, then moves the pager to the page numbered by the
     * mode's ordinal. The highlight and the mode callback follow from onPageScrollStateChanged.
     */
    class NumpadModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            notifyViewListener(OrderEntryView.this, OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_NUMPAD);
            _pager.setCurrentItem(OrderEntry.View.OrderEntryMode.NUMPAD.ordinal());
        }
    }

    class CalculatorModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            notifyViewListener(OrderEntryView.this, OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_CALCULATOR);
            _pager.setCurrentItem(OrderEntry.View.OrderEntryMode.CALCULATOR.ordinal());
        }

    }

    class DeleteLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            notifyViewListener(OrderEntryView.this, OrderEntry.View.OrderEntryActions.CLEAR_ORDER_DELETE_LONG_CLICK);
            return true;
        }
    }

    class ProductsModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            notifyViewListener(OrderEntryView.this, OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_ITEMS);
            _pager.setCurrentItem(OrderEntry.View.OrderEntryMode.PRODUCTS.ordinal());
        }
    }

    class BarcodeModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            notifyViewListener(OrderEntryView.this, OrderEntry.View.OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_BARCODE);
            _pager.setCurrentItem(OrderEntry.View.OrderEntryMode.BARCODE.ordinal());
        }
    }

    class SearchResultTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            clearSearchFieldFocus();
            return false;
        }
    }

    class SearchEditorActionListener implements TextView.OnEditorActionListener{

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if(keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
                clearSearchFieldFocus();
            }
            return false;
        }
    }

    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if(charSequence.length() > 0){
                _clearSearch.setVisibility(View.VISIBLE);
                _clearSearch.setClickable(true);
            } else {
                _clearSearch.setVisibility(View.INVISIBLE);
                _clearSearch.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    class SearchFocusListener implements View.OnFocusChangeListener{

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus){
                DeviceUtils.showKeyboardFor(_txtSearch, getContext());
            } else {
                DeviceUtils.hideKeyboardFor(_txtSearch, getContext());
            }
        }
    }

    class BarcodeNewScanListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            notifyViewListener(OrderEntryView.this, OrderEntry.View.OrderEntryActions.REPORT_NEW_SCAN_REQUESTED);
        }
    }
}
