/*
 * Builds a swipeable order entry screen of up to three pager pages: a numpad that can flip to a
 * calculator in the same frame, an inventory list with search, and a barcode page. It keeps the
 * mode buttons in step with the page on screen. initLayout wires the toggle icons and mode
 * buttons, and createOrderEntryViews inflates each page and registers it with the pager adapter;
 * the barcode page is skipped when the model's barcodeTabEnabled is false. A page change is caught
 * when the pager starts settling: _currentPage is updated, the matching button is selected with a
 * tracking action, and the mode listener is told after DELAY_MILLIS. Taps, toggles and resets are
 * reported to the view listener as OrderEntryActions.
 */
package com.paypal.here.activities.charge.orderentry;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.ui.components.EditText;
import com.paypal.android.base.commons.ui.components.ListView;
import com.paypal.here.R;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.ui.adapter.InventoryItemListAdapter;
import com.paypal.here.ui.views.FlowLayout;
import com.paypal.here.util.DeviceUtils;

public class MultiPaneOrderEntryView extends OrderEntryView implements ViewPager.OnPageChangeListener, OrderEntry.View {
    /**
     * Pager positions of the pages, used both when adding tabs and when mapping _currentPage to an
     * OrderEntryMode.
     */
    public static final int NUMPAD_INDEX = 0;
    public static final int INVENTORY_INDEX = 1;
    public static final int BARCODE_INDEX = 2;

    /**
     * Found inside the calculator layout, so the calculator screen offers a way back to the
     * numpad.
     */
    private LinearLayout _numpadToggleIcon;
    /**
     * The layout for the Calculator Icon that is displayed in Numpad.
     */
    private LinearLayout _calculatorToggleIcon;

    /**
     * Hidden together with the barcode button and section when the barcode tab is disabled.
     */
    @ViewWithId(R.id.barcode_divider)
    protected android.view.View _barcodeDivider;

    public MultiPaneOrderEntryView(Activity activity, android.view.View parent,
                                   ImageDownloadingService imageDownloadingService, DomainServices services) {
        super(activity, parent, imageDownloadingService, services);
    }

    @Override
    protected void initLayout() {
        // The lookups below read _calculatorLayout and _numpadLayout, so both must be populated
        // before this point.
        super.initLayout();
        _numpadToggleIcon = (LinearLayout) _calculatorLayout
                .findViewById(R.id.calculator_screen_numpad_toggle_icon);
        _calculatorToggleIcon = (LinearLayout) _numpadLayout
                .findViewById(R.id.numpad_screen_calculator_toggle_icon);

        // Both icons share one listener, which picks the direction from isCalculatorVisible rather
        // than from which icon was tapped.
        _numpadToggleIcon.setOnClickListener(new ToggleClickListener());
        _calculatorToggleIcon.setOnClickListener(new ToggleClickListener());

        _numpadModeButton.setOnClickListener(new NumpadModeClickListener());
        _productsModeButton.setOnClickListener(new ProductsModeClickListener());
        _barcodeModeButton.setOnClickListener(new BarcodeModeClickListener());

        // The calculator has no tab of its own here; it is reached only through the toggle icons
        // on the numpad page.
        _calculatorModeButton.setVisibility(android.view.View.GONE);
    }

    @Override
    public void createOrderEntryViews() {
        // Pages are created in index order: numpad 0, inventory 1 and, when enabled, barcode 2.
        createNumberPadView();
        createItemSelectionView();
        createBarcodeView();
    }

    private void createNumberPadView() {
        // The frame starts with the numpad only; showCalculator later adds the calculator as a
        // second child of this same frame.
        _numpadAndCalculatorContainer = (FrameLayout) createViewUsingInflater(
                R.layout.order_entry_view_container_with_calculator, _parent);
        _numpadLayout = _numpadAndCalculatorContainer
                .findViewById(R.id.order_entry_main_layout);
        _adapter.addTab(_numpadAndCalculatorContainer, NUMPAD_INDEX);
    }

    private void createBarcodeView() {

        // When the barcode tab is disabled, no page is added at BARCODE_INDEX, and the button,
        // section and divider are hidden so nothing points to it.
        if (((OrderEntryModel) _model).barcodeTabEnabled.value()) {
            // inflate barcode scanning layout
            _barcodeView = (FrameLayout) createViewUsingInflater(
                    R.layout.order_entry_barcode_selection, _parent);
            _adapter.addTab(_barcodeView, BARCODE_INDEX);
        } else {
            _barcodeModeButton.setVisibility(android.view.View.GONE);
            _barcodeSection.setVisibility(android.view.View.GONE);
            _barcodeDivider.setVisibility(android.view.View.GONE);
        }

    }

    @Override
    public void hideCalculator() {
        // The calculator stays attached to the container and is only hidden, so a later
        // showCalculator just flips visibility back.
        _calculatorLayout.setVisibility(android.view.View.GONE);
        _numpadLayout.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void showCalculator() {
        _numpadLayout.setVisibility(android.view.View.GONE);

        // We want the Calculator layout within the same container as
        // _numpadLayout. The Calculator is already setup, so let's just add
        // it to the numpadContainer.
        if (_numpadAndCalculatorContainer.getChildCount() == 1) {
            // A child count of 1 means only the numpad is in the container, so the calculator is
            // added exactly once. It is sized to the numpad's current width and height, e.g. a
            // 480x600 numpad gives a 480x600 calculator. Later calls skip this block.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    _numpadLayout.getWidth(), _numpadLayout.getHeight()); // match
            // the
            // size
            // of
            // numpad
            _calculatorLayout.setLayoutParams(layoutParams);
            _numpadAndCalculatorContainer.addView(_calculatorLayout);
        }

        // Ensure that the calculator itself is visible.
        _calculatorLayout.setVisibility(android.view.View.VISIBLE);
    }

    private void createItemSelectionView() {

        // inflate the item selection layout
        _itemSelection = createViewUsingInflater(R.layout.order_entry_item_selection, _parent);
        _emptyInventoryInfo = (RelativeLayout) _itemSelection.findViewById(R.id.empty_inventory_info_container);
        _productsHeader = (FrameLayout) _itemSelection.findViewById(R.id.products_header_frame);
        _searchHeader = (FrameLayout) _itemSelection.findViewById(R.id.search_header_frame);
        _orderEntryShadow = (LinearLayout) _itemSelection.findViewById(R.id.order_entry_shadow);
        _inventoryItemsList = (ListView) _itemSelection.findViewById(android.R.id.list);
        _txtSearch = (EditText) _itemSelection.findViewById(R.id.inventory_search);
        _clearSearch = (ImageView) _itemSelection.findViewById(R.id.clear_search);
        // The text watcher, focus listener and editor action listener together drive the clear
        // button and the keyboard for the search field.
        _txtSearch.addTextChangedListener(new SearchTextWatcher());
        _txtSearch.setOnFocusChangeListener(new SearchFocusListener());
        _txtSearch.setOnEditorActionListener(new SearchEditorActionListener());
        _inventoryItemsList.setOnTouchListener(new SearchResultTouchListener());
        // The adapter gets the model's country locale and inventory list as they are when the page
        // is built.
        _inventoryItemListAdapter = new InventoryItemListAdapter(_parent,
                _imageDownloadingService, _inventoryService,
                ((OrderEntryModel) _model).country.value().getLocale(),
                ((OrderEntryModel) _model).inventoryList.value(),
                R.layout.product_list_item);
        _inventoryItemsList.setAdapter(_inventoryItemListAdapter);
        _adapter.addTab(_itemSelection, INVENTORY_INDEX);
        // The list shows the "empty" view from the same layout whenever the adapter has no rows.
        _inventoryItemsList.setEmptyView(_itemSelection.findViewById(R.id.empty));

        _categoryFilterList = (FlowLayout) _itemSelection.findViewById(R.id.category_filter_list);
        _categoryFilterLayout = (LinearLayout) _itemSelection.findViewById(R.id.category_filter_layout);
        _itemSelectionLayout = (LinearLayout) _itemSelection.findViewById(R.id.item_selection_layout);
        _productListHeaderText = (TextView) _itemSelection.findViewById(R.id.products);
        _productHeaderArrow = (ImageView) _itemSelection.findViewById(R.id.product_header_arrow);

        showEmptyOrderEntryInventoryInfo();
    }

    @Override
    public void showNumpad() {
        _pager.setCurrentItem(NUMPAD_INDEX);
    }

    @Override
    public OrderEntryMode getOrderEntryMode() {
        final OrderEntryMode mode;
        // Maps the page index to a mode; CALCULATOR is never returned. Any index other than 0, 1
        // or 2 throws IllegalStateException.
        if (_currentPage == NUMPAD_INDEX) {
            mode = OrderEntryMode.NUMPAD;
        } else if (_currentPage == INVENTORY_INDEX) {
            mode = OrderEntryMode.PRODUCTS;
        } else if (_currentPage == BARCODE_INDEX) {
            mode = OrderEntryMode.BARCODE;
        } else {
            throw new IllegalStateException();
        }
        return mode;
    }


    @Override
    public void onPageScrolled(int p0, float p1, int p2) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // ViewPager has 3 state = SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
        // The target page is known once the pager starts settling
        if (state == ViewPager.SCROLL_STATE_SETTLING) {

            // The target page is read at settling time. Nothing happens when it equals
            // _currentPage, e.g. when a drag springs back to the same page.
            final int newPage = _pager.getCurrentItem();
            // if the current page position is not the same, we call it a new mode
            if (newPage != _currentPage) {
                // Animation for changing tab is still going on, if we immediately start
                // expensive scanning, animation will be really slow, let's delay a little bit
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final OrderEntryMode mode;
                        // Index 0 gives NUMPAD, 1 gives PRODUCTS, and any other index gives
                        // BARCODE. The runnable captures newPage, so it uses the page from this
                        // event even if _currentPage moves on before it runs.
                        if (newPage == NUMPAD_INDEX) {
                            mode = OrderEntryMode.NUMPAD;
                        } else if (newPage == INVENTORY_INDEX) {
                            mode = OrderEntryMode.PRODUCTS;
                        } else {
                            mode = OrderEntryMode.BARCODE;
                        }

                        // The listener must have been set through setOnOrderEntryModeChanged
                        // before the first page change reaches this call.
                        _onOrderEntryModeChanged.onOrderEntryModeChanged(mode);
                    }
                }, DELAY_MILLIS);
                // Updated before setEntryModeSelection because getOrderEntryMode reads
                // _currentPage. Example: a swipe from numpad to inventory sets 1 here, selects the
                // products button and sends TRACK_ITEM_MODE at once; the listener gets PRODUCTS
                // only after the delay.
                _currentPage = newPage;
                // actual mode setting, there is a corresponding view to be seletect for any order entry mode
                setEntryModeSelection(getOrderEntryMode());
            }

        }
    }

    /**
     * set mode and set related UI selection
     *
     * @param mode the order entry mode
     */
    private void setEntryModeSelection(OrderEntryMode mode) {
        // CALCULATOR matches no branch, so the current button selection is left as it is.
        if (mode == OrderEntryMode.NUMPAD) {
            setNumpadModeSelected();
        } else if (mode == OrderEntryMode.PRODUCTS) {
            setProductsModeSelected();
        } else if (mode == OrderEntryMode.BARCODE) {
            setBarcodeModeSelected();
        }
    }

    @Override
    protected void resetSelection() {
        // Clears all four buttons, the hidden calculator button included, so that exactly one
        // button is selected after each set*ModeSelected call.
        _numpadModeButton.setSelected(false);
        _calculatorModeButton.setSelected(false);
        _productsModeButton.setSelected(false);
        _barcodeModeButton.setSelected(false);
    }

    @Override
    public void setNumpadModeSelected() {
        // The selection is reset first so that no other button stays selected; then the mode
        // change is reported for tracking.
        resetSelection();
        _numpadModeButton.setSelected(true);
        notifyViewListener(this, OrderEntryActions.TRACK_NUMPAD_MODE);
    }

    @Override
    public void setProductsModeSelected() {
        resetSelection();
        _productsModeButton.setSelected(true);
        notifyViewListener(this, OrderEntryActions.TRACK_ITEM_MODE);
    }

    @Override
    public void setBarcodeModeSelected() {
        resetSelection();
        _barcodeModeButton.setSelected(true);
        notifyViewListener(this, OrderEntryActions.TRACK_BARCODE_MODE);
    }

    @Override
    public void setCalculatorModeSelected() {
        // Unlike the other modes, this selects no button and sends no tracking action.
        resetSelection();
        // Only clears the selection; no button is marked as selected for calculator mode
    }

    @Override
    public void onCalculatorModeSelected() {
        // Only a numpad button that is an IOrderEntryTab changes its look to calculator mode; for
        // any other button type this does nothing. The layouts themselves are not shown or hidden
        // here.
        if (_numpadModeButton instanceof IOrderEntryTab) {
            ((IOrderEntryTab) _numpadModeButton).setMode(Mode.Calculator);
        }
    }

    @Override
    public void onNumpadModeSelected() {
        if (_numpadModeButton instanceof IOrderEntryTab) {
            ((IOrderEntryTab) _numpadModeButton).setMode(Mode.Numpad);
        }
    }

    @Override
    public boolean isCalculatorVisible() {
        // Reads only the calculator layout's own visibility flag, the one set by showCalculator
        // and hideCalculator.
        return _calculatorLayout.getVisibility() == android.view.View.VISIBLE;
    }

    @Override
    public void reset() {
        // The view changes nothing itself here; it only passes RESET to the view listener.
        notifyViewListener(this, OrderEntryActions.RESET);
    }

    class ToggleClickListener implements android.view.View.OnClickListener {
        private ToggleClickListener() {
        }

        public void onClick(android.view.View v) {
            // A visible calculator means the tap goes back to the numpad; otherwise it goes to the
            // calculator. In both cases the tab's look is switched first, then the menu choice is
            // reported.
            if (isCalculatorVisible()) {
                onNumpadModeSelected();
                notifyViewListener(MultiPaneOrderEntryView.this,
                        OrderEntryActions.REPORT_MENU_CHOICE_NUMPAD_SELECTED);
            } else {
                onCalculatorModeSelected();
                notifyViewListener(MultiPaneOrderEntryView.this,
                        OrderEntryActions.REPORT_MENU_CHOICE_CALCULATOR_SELECTED);
            }
        }
    }

    class BarcodeModeClickListener implements android.view.View.OnClickListener {
        private BarcodeModeClickListener() {
        }

        public void onClick(android.view.View v) {
            // The tap is reported before the pager moves. The button is hidden when the barcode
            // tab is disabled, so this runs only when that page exists.
            notifyViewListener(MultiPaneOrderEntryView.this, OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_BARCODE);
            _pager.setCurrentItem(BARCODE_INDEX);
        }
    }

    class ProductsModeClickListener implements android.view.View.OnClickListener {
        private ProductsModeClickListener() {
        }

        public void onClick(android.view.View v) {
            notifyViewListener(MultiPaneOrderEntryView.this, OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_ITEMS);
            _pager.setCurrentItem(INVENTORY_INDEX);
        }
    }

    class NumpadModeClickListener implements android.view.View.OnClickListener {
        private NumpadModeClickListener() {
        }

        public void onClick(android.view.View v) {
            // Only reports the tap; the pager is not moved here.
            notifyViewListener(MultiPaneOrderEntryView.this, OrderEntryActions.REPORT_TAP_TO_SWITCH_TO_NUMPAD);
        }
    }

    class SearchResultTouchListener implements android.view.View.OnTouchListener {
        private SearchResultTouchListener() {
        }

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            // Returning false lets the list still handle the touch, for scrolling and item taps,
            // after search focus is dropped.
            clearSearchFieldFocus();
            return false;
        }
    }

    class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private SearchEditorActionListener() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The event is null for IME actions that come without a key event, so only a search
            // key press clears focus. Returning false keeps the default action handling.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                clearSearchFieldFocus();
            }

            return false;
        }
    }

    class SearchTextWatcher implements TextWatcher {
        private SearchTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The clear button shows and takes clicks only while there is text. INVISIBLE keeps
            // its space in the layout, so the search field does not shift as the button appears
            // and disappears.
            if (s.length() > 0) {

                _clearSearch.setVisibility(android.view.View.VISIBLE);
                _clearSearch.setClickable(true);
            } else {
                _clearSearch.setVisibility(android.view.View.INVISIBLE);
                _clearSearch.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class SearchFocusListener implements android.view.View.OnFocusChangeListener {
        private SearchFocusListener() {
        }

        @Override
        public void onFocusChange(android.view.View v, boolean hasFocus) {
            // The soft keyboard follows the search field's focus: it opens on gaining focus and
            // closes on losing it.
            if (hasFocus) {
                DeviceUtils.showKeyboardFor(_txtSearch, getContext());
            } else {
                DeviceUtils.hideKeyboardFor(_txtSearch, getContext());
            }
        }
    }
}
