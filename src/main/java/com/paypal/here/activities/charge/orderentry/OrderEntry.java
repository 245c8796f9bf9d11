package com.paypal.here.activities.charge.orderentry;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.valtano.zbar.view.Result;
import com.valtano.zbar.view.ZBarScannerView;

/**
 * MVP interfaces for the order entry screen.
 */
public class OrderEntry {

    /**
     * View logic for the order entry screen.
     */
    public static interface View extends IView {

        public static interface OrderEntryListener {

            /**
             * Called when the order entry is opened (at least partially expanded).
             */
            public void onOrderEntryOpen();

            /**
             * Called when the order entry is fully collapsed.
             */
            public void onOrderEntryClosed();

            /**
             * Takes in the amount scrolled and is issued
             * during an on scroll activity
             *
             * @param scrolledCount as number
             */
            public void onOrderEntryScroll(float scrolledCount);
        }

        /**
         * From the multi-pane view this fires 300 ms after the pager settles on a different page,
         * with NUMPAD, PRODUCTS or BARCODE only.
         */
        public static interface OnOrderEntryModeChanged {

            /**
             * called when a mode is changed
             *
             * @param mode changed mode
             */
            void onOrderEntryModeChanged(OrderEntryMode mode);
        }

        /**
         * Identifies the state of the OrderEntry's view.
         */
        public static enum OrderEntryMode {NUMPAD, CALCULATOR, PRODUCTS, BARCODE}

        /**
         * A list of actions on the Order Entry Screen.
         */
        public static enum OrderEntryActions implements EventType {
            CLEAR_ORDER_DELETE_LONG_CLICK,
            /**
             * The TRACK_ events are sent every time the matching tab is marked selected, including
             * repeat selections.
             */
            TRACK_NUMPAD_MODE,
            TRACK_ITEM_MODE,
            TRACK_BARCODE_MODE,
            TRACK_CALCULATOR_MODE,
            /**
             * The REPORT_TAP_ events are sent when a mode button is tapped, before any page
             * change.
             */
            REPORT_TAP_TO_SWITCH_TO_NUMPAD,
            REPORT_TAP_TO_SWITCH_TO_ITEMS,
            REPORT_TAP_TO_SWITCH_TO_BARCODE,
            REPORT_TAP_TO_SWITCH_TO_CALCULATOR,
            /**
             * Sent from the calculator/numpad toggle icons; the value names the target mode, not
             * the current one.
             */
            REPORT_MENU_CHOICE_CALCULATOR_SELECTED,
            REPORT_MENU_CHOICE_NUMPAD_SELECTED,
            /**
             * The multi-pane view's reset() sends only this action and leaves the actual reset to
             * the listener.
             */
            RESET,
            // whenever new scan is received , the view notifies presenter of it
            REPORT_NEW_SCAN_REQUESTED
        }

        /**
         * Begins a new scan, delivering results to the given handler.
         *
         * @param preScannedResult handler for the scan result
         */
        void beginNewScan(ZBarScannerView.ResultHandler preScannedResult);

        // start barcode scanner
        void startBarcodeScanner(ZBarScannerView.ResultHandler handler);

        // stop barcode scanner
        void stopBarcodeScanner();

        /**
         * clear search keyword
         */
        void clearSearch();

        /**
         * returns the currently selected order entry mode
         *
         * @return the current order entry mode
         */
        OrderEntryMode getOrderEntryMode();

        /**
         * Resets the OrderEntry view to its initial state.
         */
        void reset();

        /**
         * Set a listener to inform of when the OrderEntry mode changes. Will be
         * invoked anytime a mode is switched to.
         *
         * @param listener the listener
         */
        void setOnOrderEntryModeChanged(OnOrderEntryModeChanged
                                                listener);

        /**
         * Shows the calculator, hiding the numpad.
         */
        void showCalculator();

        /**
         * Hides the calculator, revealing the numpad.
         */
        void hideCalculator();

        /**
         * Shows the numpad.
         */
        void showNumpad();

        /**
         * Changes the UI to show the numpad as currently active.
         */
        void setNumpadModeSelected();

        /**
         * Changes the UI to show item-selection as currently active.
         */
        void setProductsModeSelected();

        /**
         * returns true if item selection is visible
         *
         * @return boolean
         */
        boolean isItemSelectionVisible();

        /**
         * Should ensure all aspects relevant to a calculator-rendering have been enacted.
         */
        void onCalculatorModeSelected();

        /**
         * Should ensure a calculator tab reverses its presentation to not be in calculator mode.
         */
        void onNumpadModeSelected();

        /**
         * returns true if the calculator is visible
         *
         * @return true if calculator is visible
         */
        boolean isCalculatorVisible();


        /**
         * returns true if barcode is visible
         *
         * @return boolean
         */
        boolean isBarcodeVisible();

        /**
         * returns true if numpad is visible
         *
         * @return boolean
         */
        boolean isNumpadVisible();

        /**
         * shows the search bar
         */
        void showSearchBar();

        /**
         * hides the search bar
         */
        void hideSearchBar();

        /**
         * shows the info for an empty inventory
         */
        void showEmptyOrderEntryInventoryInfo();

        /**
         * returns true if search bar is shown
         *
         * @return boolean
         */
        boolean isSearchBarShown();

        void updateDeleteAddButtons();

        public abstract void showMultipleBarcodeItemsFoundDialog();

        void updateCategoryFilter();

        /**
         * variableItem says whether the scanned item needs more input before it can be added.
         */
        void showBarcodeOptionsAfterScan(String itemName, String itemImageURL, boolean variableItem);

        boolean previouslyScanning();

        void clearSearchFieldFocus();

        void hideCategoryFilters();

        void showCategoryFilters();
    }

    /**
     * Controller for the order entry screen.
     */
    public static interface Controller extends NavigationController {

        void onSearchInventoryTapped();

        void onHideSearchInventoryTapped();

        void returnToCart();

        void launchClearCartDialog();

        /**
         * Clears the order.
         */
        void delegateClearOrder();

        /**
         * Clears the order, but keeps the number pad open.
         */
        void delegateClearOrderKeepNumpadOpen();

        /**
         * Called after the entry mode has switched, not before.
         */
        void onEntryModeChanged();

        void goToManageItems();

        void launchQuitDialog();

        void showAddOptionsAndVariationsInventoryItem(Long newInventoryItem, Product.QuantityType quantityType, Product.PriceType priceType, long itemCost, String itemName);

        void showAddVariableInventoryItem(Long newInventoryItem, Product.PriceType priceType, Product.QuantityType quantityType);
    }

    /**
     * Presenter for the order entry screen.
     */
    public static interface Presenter extends IPresenter<View> {

        void onSearchTapped();

        void onClearSearchTapped();

        void onInventoryItemTapped(InventoryItem inventoryItem);

        void onNumberPadButtonTapped(String buttonValue);

        void onClearTapped();

        void onEditTapped();

        void onAddButtonTapped();

        void onClearLastEntryTapped();

        void onHintTapped();

        /**
         * Gets the raw scanner result; matching it to inventory happens after this call.
         */
        void handleBarcodeResult(Result barcodeResult);

        void onBackTapped();

        void handleBackPressed();

        void clearSearchFocus();
    }
}
