/*
 * Runs the charge screen. initComponents builds the shared ChargeModel, the calculator and
 * order-entry MVP pair, the charge presenter, a left navigation drawer and a right check-in drawer
 * inside one DrawerLayout, then registers broadcast receivers and may launch a compatibility
 * screen. After that, the presenters call back through the controller methods here to move to
 * other screens, toggle drawers or open dialogs, and results from those screens come back through
 * onActivityResult. The lifecycle callbacks forward to every presenter and to the navigation
 * controller, and onResume and onPause use them without null checks, so initComponents must have
 * run first.
 */
package com.paypal.here.activities.charge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.catalog.CatalogController;
import com.paypal.here.activities.charge.activecustomer.ActiveCustomerChargeView;
import com.paypal.here.activities.charge.calculator.SimpleCalculator;
import com.paypal.here.activities.charge.calculator.SimpleCalculatorPresenter;
import com.paypal.here.activities.charge.calculator.SimpleCalculatorView;
import com.paypal.here.activities.charge.cardreadernotification.CardReaderStatusController;
import com.paypal.here.activities.charge.editCartItem.EditCartItemActivity;
import com.paypal.here.activities.charge.editItemTax.EditItemTaxActivity;
import com.paypal.here.activities.charge.orderentry.ChargePresenterDelegate;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.activities.charge.orderentry.OrderEntryPresenter;
import com.paypal.here.activities.charge.orderentry.OrderEntryView;
import com.paypal.here.activities.compatibility.supported.SwiperSupportedController;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.error.InvoiceErrorPresenterFactory;
import com.paypal.here.activities.login.LoginController;
import com.paypal.here.activities.navmenu.NavMenu;
import com.paypal.here.activities.navmenu.NavMenuController;
import com.paypal.here.activities.ordercardreader.OrderMultiCardReadersController;
import com.paypal.here.activities.paypalcheckin.CheckinNoteDialog;
import com.paypal.here.activities.paypalcheckin.PayPalCheckin;
import com.paypal.here.activities.paypalcheckin.PayPalCheckinModel;
import com.paypal.here.activities.paypalcheckin.PayPalCheckinPresenter;
import com.paypal.here.activities.paypalcheckin.PayPalCheckinView;
import com.paypal.here.activities.selectpaymentmethod.PaymentSelectionActivity;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.activities.tipordiscount.EnterDiscountController;
import com.paypal.here.activities.whatsnew.FirstTimeSetupOverlayActivity;
import com.paypal.here.activities.whatsnew.WhatsNewActivity;
import com.paypal.here.commons.Constants;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructions;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.error.GenericRequestResponseHandler;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Links;
import com.paypal.merchant.sdk.domain.CheckedInClient;

/**
 * The Charge screen.
 */
public class ChargeActivity extends DefaultController<ChargeModel> implements Charge.Controller, Charge.EmvFlowController, SimpleCalculator.Controller,
        OrderEntry.Controller, PayPalCheckin.Controller {

    private static final String LOG_TAG = ChargeActivity.class.getSimpleName();

    /**
     * Delay before the check-in drawer opens after payment selection returns OK. toggleNavMenu
     * uses its own literal 200 instead of this constant.
     */
    public static final int CHECKIN_TOGGLE_DELAY_MILLIS = 200;

    /**
     * Charge presenter built in initComponents. Most delegated actions, logout handling and the
     * drawer open and close notifications go to it.
     */
    private Charge.Presenter _presenter;
    /**
     * Assigned in setupOrderEntry. It takes back presses that the charge presenter says it can
     * handle, and it clears search focus before the cart editing screens open.
     */
    private OrderEntryPresenter _orderEntryPresenter;
    private Charge.View _view;
    private NavMenu.Controller _navMenuController;
    private PayPalCheckin.Presenter _checkInPresenter;
    private CheckinNoteDialog _checkinNoteDialog;
    private DrawerLayout _drawerLayout;
    /**
     * Kept by OnDrawerActionListener from slide offsets. It decides when both drawers are unlocked
     * or locked closed, and it ensures the close notification fires once per close.
     */
    private boolean _isEitherDrawerOpen;
    /**
     * True whenever the launching intent carries a "startedByLogin" extra, whatever its value.
     */
    private boolean _isStartedByLogin;
    /**
     * Set when the left drawer reports opened and cleared when it reports closed. onDrawerClosed
     * uses it to tell a navigation close from a check-in close.
     */
    private boolean _isNavMenuOpen;
    /**
     * Limits the first-time setup overlay check to the first onStart of this instance.
     */
    private boolean _isSetupOverlayChecked;

    /**
     * True from the launch of a compatibility screen until that screen returns RESULT_OK. While
     * true it holds back the what's-new screen, the check-in note and the update check in
     * onResume.
     */
    private boolean _isCompatibilityShown;

    /**
     * Field initializers read _domainServices from the superclass. Java runs superclass
     * initialization before these initializers, so that field must be set by then.
     */
    protected final SwiperCompatibilityService _swiperCompatibilityService = _domainServices.swiperCompatibilityService;

    private IMerchantService _merchantService = _domainServices.merchantService;

    private RemoteInstructions _remoteInstructions;

    /**
     * Handles onLogout events
     */
    private final LogoutNotifier _logoutNotifier = new LogoutNotifier();

    /**
     * Non-null only in debug builds, and onDestroy checks both conditions before unregistering it.
     */
    private final DebugReceiver _debugReceiver;

    {
        if (MyApp.isDebug()) {
            _debugReceiver = new DebugReceiver();
        } else {
            _debugReceiver = null;
        }
    }

    /**
     * Does nothing. All setup happens in initComponents, once the activity is running.
     */
    public ChargeActivity() {

    }

    /**
     * Needs _model to be assigned first, because the calculator and order-entry presenters both
     * share it with the charge presenter. Returns the order-entry view so the charge view can
     * embed it.
     */
    public OrderEntryView setupOrderEntry() {
        SimpleCalculatorView simpleCalculatorView = new SimpleCalculatorView();
        SimpleCalculatorPresenter simpleCalculatorPresenter = new SimpleCalculatorPresenter(_model, simpleCalculatorView, this,
                getDomainServices().paymentService);
        // The view returned by hookupMVP for the calculator is handed to ViewProvider, which wraps
        // it in the order-entry view.
        OrderEntryView orderEntryView = ViewProvider.createView(this, MVPFactory.hookupMVP(this, _model, simpleCalculatorPresenter,
                (BindingView) simpleCalculatorView),
                _applicationServices.imageDownloadingService, _domainServices);

        // The order-entry presenter gets the calculator presenter, so the two work on the same
        // model.
        _orderEntryPresenter = new OrderEntryPresenter(_model, orderEntryView, this, simpleCalculatorPresenter, _domainServices, _applicationServices.appStatusService);
        MVPFactory.hookupMVP(this, _model, _orderEntryPresenter, orderEntryView);
        return orderEntryView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initComponents() {
        // The navigation template supplies three FrameLayouts, for the content, the left drawer
        // and the right drawer, that are filled below.
        View navLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_nav_template, null);

        _isStartedByLogin = getIntent().hasExtra("startedByLogin");

        IMerchant merchant = _merchantService.getActiveUser();
        // A new model for the current active merchant is built on each creation. setupOrderEntry,
        // which is called a few lines below, depends on it being in place.
        _model = new ChargeModel(this, merchant);

        // Starts disarmed. A RESULT_OK from payment selection arms it, and onChangeActiveCustomer
        // consumes it.
        _model.payWithPaypal.set(false);

        ActiveCustomerChargeView activeCustomerChargeView = new ActiveCustomerChargeView(_trackingDispatcher);

        // setupOrderEntry runs here, before the charge presenter is created, so
        // _orderEntryPresenter and the embedded order-entry view exist when the presenter receives
        // _view.
        _view = ViewProvider.createView(this, setupOrderEntry(), _domainServices.invoiceManagementService);

        // This activity is passed in three separate controller roles, next to the active-customer
        // view that is hooked up with the charge presenter below.
        _presenter = new ChargePresenterDelegate(this, merchant, _model, _view,
                activeCustomerChargeView, this, this, _domainServices,
                _applicationServices, _isStartedByLogin);

        MVPFactory.hookupMVP(this, _model, _presenter, (BindingView) _view, activeCustomerChargeView);

        // These calls assign _navMenuController and _checkInPresenter, which the drawer toggles
        // and lifecycle callbacks use later.
        View navView = initNavMenu();
        View checkinView = initCheckInMenu();

        _checkinNoteDialog = new CheckinNoteDialog(this);

        FrameLayout container = (FrameLayout) navLayout.findViewById(R.id.nav_content);
        FrameLayout leftNav = (FrameLayout) navLayout.findViewById(R.id.left_nav);
        FrameLayout rightNav = (FrameLayout) navLayout.findViewById(R.id.right_nav);

        // The three panes are filled before setContentView, so the layout is complete when it is
        // attached.
        container.addView(_view.getView());
        leftNav.addView(navView);
        rightNav.addView(checkinView);
        setContentView(navLayout);

        // This lookup must come after setContentView, because findViewById searches the activity's
        // content.
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerLayout.setDrawerListener(new OnDrawerActionListener());

        // Both drawers start locked closed. They are opened through toggleNavSlide and
        // toggleCheckInSlide, and OnDrawerActionListener unlocks them once a drawer is fully open.
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);

        _isEitherDrawerOpen = false;

        getWindow().setBackgroundDrawable(null);
        getWindow().getDecorView().setBackgroundDrawable(null);

        // Kept so that onResume can run the update check.
        _remoteInstructions = _domainServices._remoteInstructions;

        // Registered once for the screen's life and unregistered in onDestroy, so a paused charge
        // screen still takes the swipes simulated from the screens above it.
        registerReceiver(_logoutNotifier, new IntentFilter("com.paypal.here.logout"));
        // One receiver is registered under two filters, one for each simulated action. A single
        // unregisterReceiver call in onDestroy removes both registrations.
        if (MyApp.isDebug()) {
            registerReceiver(_debugReceiver, new IntentFilter("com.paypal.here.simulateswipe"));
            registerReceiver(_debugReceiver, new IntentFilter("com.paypal.here.simulatebadswipe"));
        }

        // Runs last, so a compatibility screen may start as soon as the charge screen is built.
        initCompatibilityScreens();
    }

    @Override
    public boolean isCompatibilityShown() {
        return _isCompatibilityShown;
    }

    /**
     * These four visibility checks read straight from the charge view.
     */
    public boolean isNumpadVisible() {
        return _view.isNumpadVisible();
    }

    public boolean isCalculatorVisible() {
        return _view.isCalculatorVisible();
    }

    public boolean isItemSelectionVisible() {
        return _view.isItemSelectionVisible();
    }

    public boolean isOrderEntryOpen() {
        return _view.isOrderEntryOpened();
    }

    @Override
    public void goToManageItems() {
        // The link click is logged before the catalog screen opens.
        reportLinkClick(Links.OrderEntryManageItemsFromItemList);
        // launch catalog screen
        Intent i = new Intent(this, CatalogController.class);
        startActivityForResult(i, RequestCodes.MANAGE_INVENTORY);
    }

    @Override
    public void onSearchInventoryTapped() {
        // Searching hides the total amount, and cancelling the search in
        // onHideSearchInventoryTapped shows it again.
        _presenter.hideTotalAmount();
    }

    @Override
    public void onHideSearchInventoryTapped() {
        reportLinkClick(Links.OrderEntryCancelItemSearch);
        _presenter.showTotalAmount();
    }

    @Override
    public void delegateClearOrder() {
        _presenter.clearOrder();
    }

    @Override
    public void delegateClearOrderKeepNumpadOpen() {
        _presenter.clearOrderKeepNumpadOpen();
    }

    @Override
    public boolean isNavMenuOpen() {
        // The left drawer holds the navigation menu and the right drawer holds check-in.
        return _drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public boolean isCheckInMenuOpen() {
        return _drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order: close the navigation drawer, else close the check-in
        // drawer, else let order entry handle it if the charge presenter says it can, else offer
        // to log out. Back never finishes this screen directly.
        if (isNavMenuOpen()) {
            toggleNavSlide();
        }  else if (isCheckInMenuOpen()) {
            toggleCheckInSlide();
        }else if (_presenter.canHandleBackAction()){
            _orderEntryPresenter.handleBackPressed();
        } else {
            launchQuitDialog();
        }
    }

    @Override
    public void goToCardReaderStatus() {
        Intent intent = new Intent(this, CardReaderStatusController.class);
        startActivity(intent);
    }

    @Override
    public void returnToCart() {
        _presenter.onShowCartTapped();
    }

    @Override
    public void goToEditItemTax() {
        Intent i = new Intent(this, EditItemTaxActivity.class);
        startActivityForResult(i, RequestCodes.EDIT_ITEM_TAX);
    }

    @Override
    public void launchQuitDialog() {
        // OK dismisses the dialog and then logs out. Cancel has no listener, so it only closes the
        // dialog.
        PPHDialog.AlertDialogBuilder logoutDialog = new PPHDialog.AlertDialogBuilder(this);
        logoutDialog.setTitle(R.string.LogoutTitle);
        logoutDialog.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                _presenter.handleLogout();
            }
        });
        logoutDialog.setNegativeButton(R.string.Cancel, null);
        logoutDialog.show();
    }

    @Override
    public void launchSyncingDialog() {
        // Same logout dialog as launchQuitDialog, but with a warning about unsaved settings. Its
        // negative button, labelled to continue syncing, only closes the dialog.
        PPHDialog.AlertDialogBuilder logoutDialog = new PPHDialog.AlertDialogBuilder(this);
        logoutDialog.setTitle(R.string.LogoutTitle);
        logoutDialog.setMessage(R.string.SettingsUnsavedWarning);
        logoutDialog.setPositiveButton(R.string.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                _presenter.handleLogout();
            }
        });
        logoutDialog.setNegativeButton(R.string.ContinueSyncButton, null);
        logoutDialog.show();
    }

    @Override
    public void goToThirdPartyApp(String appLink) {
        // The sideloader flag is cleared even when no app can open the link.
        _model.initalizedWithSideloader.set(false);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The view intent is started only if some activity resolves it. Otherwise the call does
        // nothing.
        if ((null != getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY))) {
            startActivity(intent);
        }
    }

    @Override
    public void logout() {
        // Logging out opens the login screen and finishes this one, so back from login does not
        // return here.
        Intent launchLogin = new Intent(this, LoginController.class);
        startActivity(launchLogin);
        finish();
    }

    @Override
    public void handleDisabledLocation() {
        checkLocation();
    }

    @Override
    public void goToThankyou() {
        Intent intent = new Intent(this, ThankYouController.class);
        startActivity(intent);
    }

    @Override
    public void goToOrderNewReader() {
        Intent intent = new Intent(this, OrderMultiCardReadersController.class);
        // The extra marks the order screen as being for a replacement reader.
        intent.putExtra("orderReplacementReader", true);
        startActivity(intent);
        // The slide-in animation is applied to the transition that has just been started.
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void completeCharge() {
        Intent intent = new Intent(this, PaymentSelectionActivity.class);
        // The PAY_WITH_PAYPAL result is handled in onActivityResult. RESULT_OK there arms the
        // model flag and opens the check-in drawer.
        startActivityForResult(intent, RequestCodes.PAY_WITH_PAYPAL);
        overridePendingTransition(R.anim.payment_options_in, R.anim.hold);
    }

    @Override
    public void showEditItem(long guid, boolean addNewMode) {
        _orderEntryPresenter.clearSearchFocus();

        // Nothing opens if the edit screen is already the active screen, so taps cannot stack a
        // second copy.
        if (!(_applicationServices.appStatusService.getActiveScreen() instanceof EditCartItemActivity)) {
            Intent i = new Intent(this, EditCartItemActivity.class);
            // Only add mode forces a variable price type. In edit mode the screen gets just the
            // item guid.
            if (addNewMode) {
                i.putExtra("pricetype",
                        Product.PriceType.VARIABLE.name());
            }
            i.putExtra("shoppingcartitem", guid);
            startActivityForResult(i, RequestCodes.EDIT_CALCULATED_ITEM);
        }
    }

    /**
     * Unlike showEditItem, this is started without a request code, so no result returns here.
     */
    @Override
    public void showAddVariableInventoryItem(Long guid, Product.PriceType priceType, Product.QuantityType quantityType) {
        _orderEntryPresenter.clearSearchFocus();

        Intent intent = new Intent(this, EditCartItemActivity.class);
        intent.putExtra("shoppingcartitem", guid);
        intent.putExtra("pricetype", priceType.name());
        intent.putExtra("quantitytype", quantityType.name());
        intent.putExtra("newItem", true);
        startActivity(intent);
    }

    @Override
    public void showAddOptionsAndVariationsInventoryItem(Long guid, Product.QuantityType quantityType,
                                                                Product.PriceType priceType,
                                                                long inventoryItemID,
                                                                String preSelectedVariationId) {
        _orderEntryPresenter.clearSearchFocus();

        Intent intent = new Intent(this, EditCartItemActivity.class);

        intent.putExtra("shoppingcartitem", guid);
        intent.putExtra("quantitytype", quantityType.name());
        intent.putExtra("pricetype", priceType.name());
        intent.putExtra("newItem", true);
        intent.putExtra("preselectvariation", preSelectedVariationId);
        intent.putExtra("inventoryitemid", inventoryItemID);
        startActivity(intent);
    }

    @Override
    public void launchClearCartDialog() {
        _presenter.onClearOrderTapped();
    }

    @Override
    public void goToDiscount() {
        Intent i = new Intent(this, EnterDiscountController.class);
        startActivityForResult(i, RequestCodes.GET_DISCOUNT);
    }

    @Override
    public void launchWhatsNew() {
        // The shown flag is set before launch, so the first-login check in onStart does not open
        // the screen again.
        _merchantService.getMerchantContext().setWhatsNewScreenShown();
        Intent intent = new Intent(this, WhatsNewActivity.class);
        startActivity(intent);
    }

    @Override
    public void launchFirstTimeSetupOverlay() {
        // Marked as shown before launch, the same way as launchWhatsNew.
        _merchantService.getMerchantContext().setFirstTimeSetupOverlayShown();
        Intent intent = new Intent(this, FirstTimeSetupOverlayActivity.class);
        startActivity(intent);
    }

    @Override
    public void toggleCheckInSlide() {
        // The left drawer is closed first, so at most one drawer ends up open. Then the right
        // drawer flips between open and closed.
        hideSoftKeyboard();

        if (_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }

        if (_drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            _drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            _drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void toggleNavSlide() {
        // Mirrors toggleCheckInSlide, but the navigation controller is started before the left
        // drawer opens and stopped after it closes.
        hideSoftKeyboard();

        if (_drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            _drawerLayout.closeDrawer(Gravity.RIGHT);
        }

        if (_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
            _navMenuController.onStop();
        } else {
            _navMenuController.onStart();
            _drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void completeChargeActiveCustomer() {
        _checkInPresenter.completeChargeActiveCustomer();
    }

    @Override
    public void removeActiveCustomer() {
        // The model is cleared before the check-in presenter is told, so anything it reads from
        // the model already sees no customer.
        _model.activeCustomer.set(null);
        _checkInPresenter.removeActiveCustomer();
    }

    private void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }

    /**
     * Registered only for the logout action. The action check repeats that filter before logging
     * out through the presenter.
     */
    public class LogoutNotifier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.paypal.here.logout")) {
                _presenter.handleLogout();
            }
        }
    }

    /**
     * Simulates swipes. Only registered in debug builds
     */
    public class DebugReceiver extends BroadcastReceiver {
        /**
         * Each simulated action goes to the matching presenter call. Any other action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.paypal.here.simulateswipe")) {
                _presenter.simulateSwipe();
            } else if (intent.getAction().equals("com.paypal.here.simulatebadswipe")) {
                _presenter.simulateBadSwipe();
            }
        }
    }

    @Override
    public void onEntryModeChanged() {
        // A change of entry mode rebuilds the shopping list.
        _presenter.updateShoppingList();
    }

    @Override
    public void goToSoftwareUpdates() {
        // The summary screen is opened for the emv reader type.
        startActivity(new Intent(this, CardReaderSummaryActivity.class).putExtra("cardreadertype", "emv"));
    }

    @Override
    public void goToEMVCardReaderList() {
        startActivity(new Intent(this, CardReaderListController.class));
    }

    @Override
    public void hideCheckInLoadingDialog() {
        // The loading dialog that hides here is the superclass's shared one.
        super.hideLoadingDialog();
    }

    /**
     * A null customer only clears the model. For a non-null customer the check-in drawer is
     * toggled, and if payWithPaypal was armed the charge starts and the flag resets. For example:
     * completeCharge, then payment selection returns OK, payWithPaypal becomes true and the drawer
     * opens 200 ms later. Picking a customer then toggles the drawer shut, calls onChargePressed
     * and sets the flag back to false.
     */
    @Override
    public void onChangeActiveCustomer(CheckedInClient activeCustomer) {
        _model.activeCustomer.set(activeCustomer);
        if (activeCustomer != null) {
            toggleCheckInSlide();
            if (_model.payWithPaypal.value()) {
                _presenter.onChargePressed();

                _model.payWithPaypal.set(false);
            }
        }
    }

    @Override
    public void onCheckMerchantLogo(IMerchant merchant, MerchantContext merchantContext) {
        // The check-in note appears only when no compatibility screen is shown, the order-reader
        // popup is not showing and what's-new has already been shown, so it never comes before
        // what's-new.
        if (!_isCompatibilityShown && !_presenter.isOrderReaderPopupShowing() && merchantContext.isWhatsNewScreenShown()) {
            _checkinNoteDialog.showCheckinNote(merchantContext);
        }
    }

    @Override
    public void onCheckMerchantLogoUponLogin(MerchantContext merchantContext, Action<Void, Boolean> callback) {
        // The variant used after login skips those checks and hands the callback to the dialog.
        _checkinNoteDialog.showCheckinNoteUponLogin(merchantContext, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The superclass sees every result first.
        super.onActivityResult(requestCode, resultCode, data);

        // Only GET_DISCOUNT, PAY_WITH_PAYPAL and COMPATIBILITY are acted on here. MANAGE_INVENTORY,
        // EDIT_ITEM_TAX and EDIT_CALCULATED_ITEM are started elsewhere in this class, unhandled below.
        if (requestCode == RequestCodes.GET_DISCOUNT
                && resultCode == Activity.RESULT_OK) {
            // After a discount is applied, the cart is updated before the list that is built from
            // it.
            _presenter.updateShoppingCart();
            _presenter.updateShoppingList();
        } else if (requestCode == RequestCodes.PAY_WITH_PAYPAL
                && resultCode == Activity.RESULT_OK) {
            // Armed here, and consumed in onChangeActiveCustomer when a customer is chosen.
            _model.payWithPaypal.set(true);

            // Open the check-in drawer once the payment selection screen has closed
            _drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleCheckInSlide();
                }
            }, CHECKIN_TOGGLE_DELAY_MILLIS);
        } else if (requestCode == RequestCodes.COMPATIBILITY
                && resultCode == Activity.RESULT_OK) {
            // A result other than OK leaves the flag true, so what's-new, the check-in note and
            // the update check stay held back for this instance.
            _isCompatibilityShown = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();

        // equals is called on the constant, so an intent without an action matches neither branch.
        if (Constants.Actions.SHOW_RESTORED_INVOICE.getAction().equals(action)) {
            toggleNavMenu();
        } else if (Constants.Actions.SHOW_THIRDPARTY_INVOICE.getAction().equals(action)) {
            toggleNavMenu();
            _presenter.initThirdPartyInvoice();
        }
    }

    /**
     * Only ever closes. If the navigation drawer is open, toggleNavSlide runs 200 ms later.
     * Otherwise nothing happens.
     */
    private void toggleNavMenu() {
        if (isNavMenuOpen()) {
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                public void run() {
                    toggleNavSlide();
                }
            }, 200);
        }
    }

    /**
     * {@inheritDoc}<br/>
     * <br/>
     * <b>Changed Behavior:</b><br/>
     * Check for a flag indicating the first time login. If the flag is set
     * launch the {@link WhatsNewActivity}
     */
    @Override
    protected void onStart() {
        // What's-new takes priority over the setup overlay, and the overlay flag is set on every
        // start. Example: on the first start after a first login, what's-new launches and the flag
        // becomes true. On the next start what's-new is marked as shown and the flag blocks the
        // overlay, so this instance never shows the overlay.
        super.onStart();
        MerchantContext merchantContext = _merchantService.getMerchantContext();
        boolean isFirstTimeLogIn = merchantContext.isFirstTimeLogin();

        if (!_isCompatibilityShown && isFirstTimeLogIn && !merchantContext.isWhatsNewScreenShown() && !_presenter.isOrderReaderPopupShowing()) {
            launchWhatsNew();
        } else if (!_isSetupOverlayChecked && merchantContext.isFirstTimeSetupOverlayRequired()) {
            launchFirstTimeSetupOverlay();
        }
        _isSetupOverlayChecked = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All four components are resumed here. They are created in initComponents, which must
        // have run by now.
        _presenter.onResume();
        _orderEntryPresenter.onResume();
        _navMenuController.onResume();
        _checkInPresenter.onResume();

        // The update check is posted to the main looper, so it runs after onResume returns, and it
        // is skipped while a compatibility screen is shown.
        if (!_isCompatibilityShown) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    _remoteInstructions.checkIsUpdateRequired();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The navigation controller gets no pause here. It is started and stopped only when its
        // drawer is toggled.
        _presenter.onPause();
        _orderEntryPresenter.onPause();
        _checkInPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike onPause, this checks each presenter for null first.
        if(_presenter != null) {
            _presenter.onStop();
        }
        if(_checkInPresenter != null){
            _checkInPresenter.onStop();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // All cleanup is in one try block. An exception is logged by its message only, and later
        // steps in the block are then skipped.
        super.onDestroy();
        try {
            if (_presenter != null) {
                _presenter.onDestroy();
                // The order-entry presenter is destroyed only under the charge presenter's null
                // check.
                _orderEntryPresenter.onDestroy();
            }
            if (_checkInPresenter != null) {
                _checkInPresenter.onDestroy();
            }

            // unregister the receivers
            if (_logoutNotifier != null) {
                unregisterReceiver(_logoutNotifier);
            }
            // The isDebug check matches the registration condition in initComponents.
            if (MyApp.isDebug() && _debugReceiver != null) {
                unregisterReceiver(_debugReceiver);
            }

        } catch (Exception e) {
            Logging.e(LOG_TAG, e.getMessage());
        }
    }

    private View initNavMenu() {
        // The controller gets this activity in two roles. Its initComponents returns the view
        // placed in the left drawer.
        _navMenuController = new NavMenuController(this, this, _domainServices);

        return _navMenuController.initComponents();
    }

    private View initCheckInMenu() {
        final PayPalCheckinView view = new PayPalCheckinView();
        // The check-in pane has its own model, separate from ChargeModel, and reaches the charge
        // screen only through the controller callbacks.
        final PayPalCheckinModel model = new PayPalCheckinModel();

        // The error handler is built for this activity and passed to the check-in presenter along
        // with an invoice error presenter.
        GenericRequestResponseHandler.Presenter errorHandler = GenericRequestResponsePresenterFactory.buildPresenter(this, _merchantService,
                _domainServices.trackingDispatcher, _domainServices.loginFacade);
        _checkInPresenter = new PayPalCheckinPresenter(model, view, this, this,
                _merchantService, _applicationServices.locationService,
                _domainServices.trackingDispatcher, _domainServices.paymentService,
                errorHandler, _applicationServices.appStatusService, InvoiceErrorPresenterFactory.create(this));

        return MVPFactory.hookupMVP(this, model, _checkInPresenter, view);
    }

    /*
     * Closes the soft keyboard when one of the drawers is toggled.
     */
    private void hideSoftKeyboard() {
        // Does nothing when the input method service is missing or no view has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocus = getCurrentFocus();

        if ((inputManager != null) && (currentFocus != null)) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Only the supported branch records the mailer screen as shown. The not-supported screen is
     * checked again on every creation.
     */
    private void initCompatibilityScreens() {
        // The not-supported screen takes priority over the supported one. Both use request code
        // COMPATIBILITY, which clears _isCompatibilityShown on RESULT_OK.
        if (_swiperCompatibilityService.showSwiperNotSupportedScreen()) {
            // Launch Swiper not supported screen
            Intent intent = new Intent(this, SwiperNotSupportedController.class);
            startActivityForResult(intent,RequestCodes.COMPATIBILITY);
            _isCompatibilityShown = true;
        } else if (_swiperCompatibilityService.showSwiperSupportedScreen()) {
            _swiperCompatibilityService.setSwiperMailerScreenShown(true);
            // Launch mailer screen
            Intent intent = new Intent(this, SwiperSupportedController.class);
            startActivityForResult(intent,RequestCodes.COMPATIBILITY);
            _isCompatibilityShown = true;
        }
    }

    class OnDrawerActionListener implements DrawerLayout.DrawerListener {

        /**
         * A slideOffset of 1 means fully open, which unlocks both drawers. Falling below 0.25
         * while marked open locks both and sends one close notification, and the flag blocks
         * repeats. Example: open gives offset 1 and the flag is true. Dragging back to 0.2 locks
         * both drawers, sets the flag false and notifies. A later offset of 0.1 is then ignored.
         */
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (slideOffset == 1) {
                // When a drawer is fully open, unlock both drawers and treat it as open
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                _isEitherDrawerOpen = true;
            } else if ((slideOffset < 0.25) && (_isEitherDrawerOpen)) {
                // When an open drawer is mostly slid back, lock both drawers and treat it as closed
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                _isEitherDrawerOpen = false;
                // The drawer still counts as open during the slide back, so this check tells which
                // drawer is closing.
                if (_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    _presenter.onNavMenuClosed();
                } else {
                    _presenter.onCheckinDrawerClosed();
                }
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The left drawer is checked first. Only a navigation open sets _isNavMenuOpen.
            if (_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                _presenter.onNavMenuOpen();
                _isNavMenuOpen = true;
            } else if (_drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                _checkInPresenter.onCheckInMenuOpen();
                _presenter.onCheckinDrawerOpen();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // A navigation close only clears the flag. The check-in presenter is told only when
            // the right drawer is the one that closed.
            if (!_drawerLayout.isDrawerOpen(Gravity.LEFT) && _isNavMenuOpen) {
                _isNavMenuOpen = false;
            } else if (!_drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                _checkInPresenter.onCheckInMenuClosed();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }
}
