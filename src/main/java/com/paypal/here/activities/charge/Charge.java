/*
 * Groups the contracts of the charge screen: a navigation Controller, an EMV controller that
 * extends it, a Presenter that reacts to user and cart events, and a View that renders the cart,
 * totals, order entry and card-reader status. The Presenter is typed on this View and also
 * implements the View's OrderEntryListener, so a presenter can be passed to
 * View.setOrderEntryListener to hear order entry open and close. ChargeActions lists EventType
 * constants named after actions on the screen.
 */
package com.paypal.here.activities.charge;

import android.app.Activity;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.util.List;

public interface Charge {

    /**
     * Extends the base NavigationController with this screen's destinations and dialogs, plus
     * queries on the navigation-menu and compatibility state.
     */
    interface Controller extends NavigationController {
        void toggleNavSlide();

        void launchQuitDialog();

        void toggleCheckInSlide();

        void showEditItem(long itemId, boolean animated);

        /**
         * Completion is reported through doneAction rather than a return value, so the check can
         * finish after the call returns.
         */
        void onCheckMerchantLogoUponLogin(MerchantContext merchantContext, Action<Void, Boolean> doneAction);

        void launchSyncingDialog();

        void completeCharge();

        void goToDiscount();

        void goToCardReaderStatus();

        void goToOrderNewReader();

        void handleDisabledLocation();

        void launchFirstTimeSetupOverlay();

        void goToEditItemTax();

        void goToThirdPartyApp(String packageName);

        void onEntryModeChanged();

        void launchWhatsNew();

        boolean isCompatibilityShown();

        void logout();

        void removeActiveCustomer();

        boolean isNavMenuOpen();

        void completeChargeActiveCustomer();
    }

    /**
     * Adds navigation to the EMV reader list and to software updates; an instance typed only as
     * Controller may also be one of these.
     */
    interface EmvFlowController extends Controller {
        void goToEMVCardReaderList();

        void goToSoftwareUpdates();
    }

    /**
     * Inside Charge, the name View means the nested Charge.View, so IPresenter<View> binds the
     * presenter to this interface and not to android.view.View.
     */
    interface Presenter extends IPresenter<View>, View.OrderEntryListener {

        void onChargeCheckedInCustomer();

        void onCancelChargeCheckedInCustomer();

        void onShowCartTapped();

        void onCartMessageTapped();

        void onClearOrderTapped();

        void updateShoppingCart();

        void onQuantityTapped();

        void onTotalViewTapped();

        /**
         * Takes a Long, the same type CartItemView stores under its binding_value tag, where the
         * editable entry row holds Long.MAX_VALUE instead of an item id.
         */
        void onCartItemTapped(Long tag);

        void onCartAddItemTapped();

        void onDiscountItemTapped();

        void onTaxItemTapped();

        void updateTaxVisibility();

        void updateShoppingList();

        void clearOrder();

        void clearOrderKeepNumpadOpen();

        void showTotalAmount();

        void initThirdPartyInvoice();

        void onChargePressed();

        boolean handleChargeEnabler();

        void onSettingsPressed();

        void hideTotalAmount();

        void onNavMenuOpen();

        void onNavMenuClosed();

        void onCardReaderStatusClicked();

        void onCardReaderStatusLongClicked();

        void onCheckinPressed();

        void simulateSwipe();

        void simulateBadSwipe();

        boolean isOrderEntryOpen();

        void onOrderEntryTapped();

        void onCheckinDisabled();

        void onCheckinEnabled();

        void requestLogout();

        void handleLogout();

        void onCheckinDrawerOpen();

        void onCheckinDrawerClosed();

        void onCheckinCustomerListUpdated(int numCustomers);

        void updateDeviceStatus();

        boolean canHandleBackAction();

        void updateCartFromBarCode(List<String> barCodeList);

        boolean isOrderReaderPopupShowing();

        MerchantSettings.CheckoutType getCheckoutType();
    }

    /**
     * Card-reader status arrives through methods that each take a CardReaderStatus. Besides the
     * general updateCardReaderStatus, there are EMV and audio variants per state.
     */
    interface View extends IView {

        void showAppAlert(String message, String link, Activity activity);

        void showTotalAmount();

        void hideTotalAmount();

        void updateTotalAmount();

        boolean isCalculatorVisible();

        void initFailedOrder();

        void initNewOrder();

        void enableCharge();

        void disableCharge();

        boolean isOrderEntryOpened();

        boolean isNumpadVisible();

        boolean isItemSelectionVisible();

        void updateShoppingList();

        void updateCartItem(InvoiceItem invoiceItem);

        void onItemQuantityUpdated(int changeAmount);

        void dismissOrderEntry();

        void onCheckinDrawerOpen();

        void onCheckinDrawerClosed();

        void showOrderEntry();

        void toggleActiveCheckinPinOn();

        void toggleActiveCheckinPinOff();

        void onNavMenuOpen();

        void onNavMenuClosed();

        void updateWithCheckedInCustomer();

        void updateEMVCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateEMVCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateEMVCardReaderStatusToLowBattery(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateEMVCardReaderStatusUpdateRequired(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateAudioCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateAudioCardReaderStatusUnsupported(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateAudioCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateCardReaderStatus(BasePaymentDeviceService.CardReaderStatus cardReaderStatus);

        void updateCustomerListSizeView();

        void animateOrderEntryOpen();

        void startAddItemToCartAnimation();

        void startRemoveItemFromCartAnimation();

        void startCrossFadeAddItemToCartAnimation();

        /**
         * Tells callers whether the screen is laid out in one pane or several.
         */
        Mode getMode();

        InvoiceItem getCurrentItem();

        void updateAddDeleteButtons();

        /**
         * Accepts any OrderEntryListener, including a Presenter, which extends that interface.
         */
        void setOrderEntryListener(OrderEntryListener listener);

        void showOrderNewReader();

        void dismissDialog();

        void clearCartStatusMessage();

        void showReadyToChargeMessage();

        void hideOrderEntry(boolean animateTaxSlide);

        void launchClearCartDialog();

        static enum Mode {
            MultiPane,
            SinglePane,
        }

        /**
         * Declared inside View but implemented by Presenter, so the view reports order entry
         * opening and closing back to the presenter.
         */
        static interface OrderEntryListener {
            void onOrderEntryOpened();

            void onOrderEntryClosed();
        }

        /**
         * Implementing EventType lets these constants be used wherever the base events framework
         * expects an event type.
         */
        enum ChargeActions implements EventType {
            INCREASE_QUANTITY,
            ITEM_LONG_CLICK,
            PROFILE_PRESSED,
            CASH_PRESSED,
            AMOUNT_TEXT_CHANGED,
            SHOW_DISCOUNTS,
            CLEAR_ORDER,
            SETTINGS_BUTTON_CLICKED,
            CHARGE_BUTTON_CLICKED,
            CHECKEDIN_BUTTON_CLICKED,
            CONFIRM_CHARGE_CHECKED_IN_CUSTOMER,
            EDIT_ITEM_PRESSED,
            TAPPED_TOTAL,
            FAKE_ROAM_SWIPE,
            PRICE_FIELD_TAPPED,
            NAME_FIELD_TAPPED,
            ORDER_ENTRY_BTN_SWIPE_CLICK, DISMISS_ALERT, DISMISS_ALERT_REMIND_LATER, ORDER_NEW_READER, DISMISS_ORDER_NEW_READER,

        }
    }
}
