/*
 * Base view for the charge screen: it inflates the charge content layout, places the order entry
 * view in a placeholder, shows the cart through ChargeItemListAdapter and displays the running
 * total. Choices made in dialogs become actions sent through notifyViewListener, while order entry
 * open and close events go to the listener set with setOrderEntryListener. Total updates are
 * posted to a main-looper Handler created at the end of initLayout, so initLayout must run before
 * updateTotalAmount. Many interface hooks, such as the card reader status updates, are empty here
 * and are left for subclasses to override.
 */
package com.paypal.here.activities.charge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.dialog.AlertDialogBuilder;
import com.paypal.android.base.commons.ui.components.dialog.DialogLeakedException;
import com.paypal.android.base.commons.ui.components.dialog.DialogManager;
import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.activities.charge.actionbar.ChargeActionBar;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.here.ui.views.CartListView;
import com.paypal.merchant.sdk.domain.InvoiceItem;

public abstract class AbstractChargeView extends BindingView<ChargeModel> implements Charge.View, OrderEntry.View.OrderEntryListener {

    //Constants
    public static final int FIRST_ITEM_POSITION = 0;
    private static final String LOG_TAG = AbstractChargeView.class.getName();
    //Fragments
    protected OrderEntry.View _entryView;
    //Adapters
    protected ChargeItemListAdapter _listItemAdapter;
    protected final ActionBarActivity _parentActivity;
    //Colors
    protected int _lightBlueColor;
    //Handlers
    protected Handler _handler;
    protected int _darkGreyColor;
    protected int _darkBlueColor;
    protected float _textHeader;
    protected float _textXLarge;
    //ActionBar
    protected ChargeActionBar _chargeActionBar;
    /**
     * System short animation duration in milliseconds, read in initLayout.
     */
    private int _shortAnimTime;
    @ViewWithId(R.id.charge_list)
    public CartListView _itemList;
    @ViewWithId(R.id.product_list_container)
    public ViewGroup _orderEntryViewPlaceholder;
    @ViewWithId(R.id.total_layout)
    public ViewGroup _totalLayout;
    @ViewWithId(R.id.total)
    public TextView _txtTotalAmount;

    /**
     * Receives order entry open and close events; it must be set before the runnables posted by
     * the two notify methods run, since they call it without a null check.
     */
    private Charge.View.OrderEntryListener _orderEntryListener;

    /**
     * Handed to each adapter that getChargeItemListAdapter creates.
     */
    protected final PPHInvoice.InvoiceEventDispatcher _invoiceEventDispatcher;

    /**
     * Root view of the order entry component, taken once in the constructor and attached to the
     * placeholder in initLayout.
     */
    protected final View _orderEntryView;

    /**
     * Dialog button handler that sends a fixed charge action to the view listener and then
     * dismisses the dialog; showOrderNewReader creates one per button.
     */
    class ReaderDialogActionListener implements View.OnClickListener {

        private Charge.View.ChargeActions _action;

        private ReaderDialogActionListener(Charge.View.ChargeActions action) {
            _action = action;
        }

        @Override
        public void onClick(View v) {
            AbstractChargeView.this.notifyViewListener(AbstractChargeView.this, _action);
            PPHDialog.dismiss();
        }
    }

    class OnConnectEMVCardReaderButtonClickListnener implements View.OnClickListener {

        private OnConnectEMVCardReaderButtonClickListnener() {
        }

        @Override
        public void onClick(View v) {
            // Dismisses first and then notifies, the reverse order from
            // ReaderDialogActionListener.
            PPHDialog.dismiss();
            AbstractChargeView.this.notifyViewListener(AbstractChargeView.this, CardReader.View.CardReaderScreenActions.ON_FAILED_AUTO_CONNECT_DIALOG_YES);
        }
    }
    
    class OnInstallUpdatesListener implements View.OnClickListener {

        private OnInstallUpdatesListener() {
        }

        @Override
        public void onClick(View v) {
            // Sends two actions in this order: the request to install software updates now, then
            // the report that the install-now link was used.
            PPHDialog.dismiss();
            AbstractChargeView.this.notifyViewListener(AbstractChargeView.this, CardReader.View.CardReaderScreenActions.ON_INSTALL_SW_UPDATES_NOW);
            AbstractChargeView.this.notifyViewListener(AbstractChargeView.this, CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_NOW_LINK);
        }
    }

    class OnDelayUpdateDialogListener implements View.OnClickListener {

        private OnDelayUpdateDialogListener() {
        }

        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
            AbstractChargeView.this.notifyViewListener(AbstractChargeView.this, CardReader.View.CardReaderScreenActions.REPORT_UPDATE_INSTALL_LATER_LINK);
        }
    }

    class OnSimpleDismissListnener implements View.OnClickListener {

        private OnSimpleDismissListnener() {
        }

        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
        }
    }

    /**
     * Alert dialog button handler that forwards its action together with the alert id, so the
     * listener can tell which app alert was answered.
     */
    class LoginAlertClickListener implements DialogInterface.OnClickListener {

        Charge.View.ChargeActions _action;

        private String _alertId;

        public LoginAlertClickListener(Charge.View.ChargeActions action, String alertId) {
            _action = action;
            _alertId = alertId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AbstractChargeView.this.notifyViewListener(AbstractChargeView.this, _action, _alertId);
            PPHDialog.dismiss();
        }
    }

    protected final ActionBar _actionBar;

    public AbstractChargeView(ActionBarActivity parent,
                              OrderEntry.View entryView,
                              PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        super(R.layout.layout_charge_content);
        _parentActivity = parent;
        _entryView = entryView;
        _invoiceEventDispatcher = invoiceEventDispatcher;
        // getView is called only once here, so the same view instance is the one later added to
        // the placeholder.
        _orderEntryView = entryView.getView();
        _actionBar = parent.getSupportActionBar();
    }

    @Override
    protected void initLayout() {
        // Binds the @ViewWithId fields first; _itemList, _orderEntryViewPlaceholder and
        // _txtTotalAmount are null until this call.
        initAndBindFields(this, _layoutDelegate);

        Resources resources = getContext().getResources();
        _darkGreyColor = resources.getColor(R.color.darkgrey);
        _darkBlueColor = resources.getColor(R.color.darkblue);
        _lightBlueColor = resources.getColor(R.color.blue);
        _textHeader = resources.getDimension(R.dimen.text_header);
        _textXLarge = resources.getDimension(R.dimen.text_xlarge);

        _shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The adapter comes from an overridable factory method, so a subclass can supply its own
        // adapter before it is set on the list.
        _listItemAdapter = getChargeItemListAdapter();
        _itemList.setAdapter(_listItemAdapter);
        _itemList.setVerticalFadingEdgeEnabled(true);

        // Android's addView throws if the child already has a parent, so the order entry view can
        // be attached only once.
        _orderEntryViewPlaceholder.addView(_orderEntryView);

        // _chargeActionBar is never assigned in this class, so it must be set before initLayout
        // reaches this call.
        _chargeActionBar.setUpActivePinBounceAnimation();

        // The handler is created last, so anything that posts through it before initLayout
        // finishes meets a null handler.
        _handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the adapter from the inflater, the model, this view, the order entry view and the
     * invoice event dispatcher.
     */
    protected ChargeItemListAdapter getChargeItemListAdapter() {
        return new ChargeItemListAdapter(_inflater, _model, this, _entryView, _invoiceEventDispatcher);
    }

    @Override
    public void setOrderEntryListener(Charge.View.OrderEntryListener listener) {
        _orderEntryListener = listener;
    }

    protected void notifyOrderEntryClosed() {
        // post so the list can finish updating before firing
        _itemList.post(new Runnable() {

            @Override
            public void run() {
                // The animating flag is cleared before the listener is told, so the listener sees
                // the list as no longer animating.
                _itemList.setAnimating(false);
                _orderEntryListener.onOrderEntryClosed();
            }
        });
    }

    protected void notifyOrderEntryOpened() {
        // post so the list can finish updating before firing
        _itemList.post(new Runnable() {

            @Override
            public void run() {
                // Same order as the close case: clear the animating flag, then report that order
                // entry opened.
                _itemList.setAnimating(false);
                _orderEntryListener.onOrderEntryOpened();
            }
        });
    }

    @Override
    public InvoiceItem getCurrentItem() {
        // Returns the top row's item only when that row's view type is CART_ITEM; if row 0 has any
        // other view type, the result is null and callers must handle that.
        return ChargeItemListAdapter.ItemTypes.CART_ITEM.ordinal() == _listItemAdapter.getItemViewType(FIRST_ITEM_POSITION) ?
                (InvoiceItem) _listItemAdapter.getItem(FIRST_ITEM_POSITION) : null;
    }

    //Amount and Totals Logic

    @Override
    public void updateCardReaderStatus(final BasePaymentDeviceService.CardReaderStatus status){
    }

    @Override
    public void updateTotalAmount() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // The total is read inside the runnable, so the text shows the model's value when
                // the main thread runs it, not when updateTotalAmount was called.
                Double totalAmount = _model.totalAmountForShoppingCart.value().doubleValue();
                setTotalAmountText(totalAmount);
                setSaleText(totalAmount);
            }
        });
    }

    @Override
    public void updateShoppingList() {
        _listItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAppAlert(String alertId, String message, Activity activity) {
        try {
            DialogManager dialogManager = DialogManager.getInstance();
            AlertDialogBuilder builder = dialogManager.setupBuilder(activity, null);

            builder.setMessage(message);

            // Both buttons carry the same alertId: OK sends DISMISS_ALERT and the remind-later
            // button sends DISMISS_ALERT_REMIND_LATER.
            builder.setNegativeButton(R.string.OK,
                    new LoginAlertClickListener(ChargeActions.DISMISS_ALERT, alertId));

            builder.setPositiveButton(R.string.remind_later_app_alert,
                    new LoginAlertClickListener(ChargeActions.DISMISS_ALERT_REMIND_LATER, alertId));

            dialogManager.queueDialog(builder, activity);

        } catch (DialogLeakedException e) {
            // On DialogLeakedException the alert is only logged and never shown, so the listener
            // gets no action for it.
            Logging.e(LOG_TAG, "Dialog leaked!");
        }
    }

    protected void setSaleText(double total) {
        // This is overiden by different views.
    }

    private void setTotalAmountText(double total) {

        // Posts again to the same handler, so the text is set on a later main-loop pass than the
        // runnable from updateTotalAmount that called this method.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                // Sign and magnitude are formatted separately: for -12.5 the sign is "-" and 12.5
                // is passed to Money.toFormattedCurrency with the model country's locale, so the
                // minus sign is placed before the whole currency text.
                String sign = total < 0 ? "-" : "";

                Double absTotal = Math.abs(total);

                _txtTotalAmount
                        .setText(sign +
                                Money.toFormattedCurrency(absTotal, _model.country.value().getLocale()));

            }
        });
    }

    //Listview logic
    @Override
    public void startAddItemToCartAnimation() {
        // Animates the row addition, then jumps back to the top row if the list is scrolled down.
        _itemList.addRowToListAnimation(_listItemAdapter);
        if (_itemList.getFirstVisiblePosition() != FIRST_ITEM_POSITION) {
            _itemList.setSelection(FIRST_ITEM_POSITION);
        }
    }

    @Override
    public void startCrossFadeAddItemToCartAnimation() {
        // Refreshes the whole list instead of animating one row, then scrolls to the top the same
        // way.
        _listItemAdapter.notifyDataSetChanged();
        if (_itemList.getFirstVisiblePosition() != FIRST_ITEM_POSITION) {
            _itemList.setSelection(FIRST_ITEM_POSITION);
        }
    }

    @Override
    public void startRemoveItemFromCartAnimation() {
        _listItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void launchClearCartDialog() {
        PPHDialog.AlertDialogBuilder dialog = new PPHDialog.AlertDialogBuilder(_parent);
        dialog.setTitle(R.string.clear_sale);
        // Yes dismisses the dialog and then sends CLEAR_ORDER; No has a null listener.
        dialog.setPositiveButton(R.string.Yes, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PPHDialog.dismiss();
                notifyViewListener(AbstractChargeView.this, ChargeActions.CLEAR_ORDER);
            }
        });
        dialog.setNegativeButton(R.string.No, null);

        dialog.show();
    }

    @Override
    public void clearCartStatusMessage() {
    }

    @Override
    public void showReadyToChargeMessage() {
    }

    @Override
    public void showOrderNewReader() {
        // The order-now and no-thanks buttons each send their own action through
        // ReaderDialogActionListener, which also dismisses the dialog.
        PPHDialog.showVerticalOptionsDialog(false, R.string.order_new_reader_title,
                R.string.order_new_reader_message, true,
                new ReaderDialogActionListener(ChargeActions.ORDER_NEW_READER),
                new ReaderDialogActionListener(ChargeActions.DISMISS_ORDER_NEW_READER),
                R.string.order_now_button,
                R.string.NoThanksButton);
    }

    @Override
    public void updateAddDeleteButtons() {
        _entryView.updateDeleteAddButtons();
    }

    @Override
    public void onItemQuantityUpdated(int quantity) {
    }

    @Override
    public void dismissDialog() {
        PPHDialog.dismiss();
    }

    @Override
    public void toggleActiveCheckinPinOn() {
        _chargeActionBar.toggleActiveCheckinPinOn();
    }

    @Override
    public void toggleActiveCheckinPinOff() {
        _chargeActionBar.toggleActiveCheckinPinOff();
    }

    @Override
    public void updateCustomerListSizeView(){
        // Reads the checked-in customer count from the model and passes it to the action bar;
        // onNavMenuClosed passes the same count.
        int checkedinCustomerListSize = _model.checkedInCustomerListSize.value().intValue();
        _chargeActionBar.updateCustomerListSizeView(checkedinCustomerListSize);
    }

    @Override
    public boolean isNumpadVisible() {
        // Numpad, calculator and item selection visibility all come directly from the order entry
        // view.
        return _entryView.isNumpadVisible();
    }

    @Override
    public boolean isCalculatorVisible() {
        return _entryView.isCalculatorVisible();
    }

    @Override
    public boolean isItemSelectionVisible() {
        return _entryView.isItemSelectionVisible();
    }

    /**
     * This status hook and the card reader hooks after it are empty in this base class; a subclass
     * must override them to show reader state.
     */
    @Override
    public void updateAudioCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateAudioCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateAudioCardReaderStatusUnsupported(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateEMVCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateEMVCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateEMVCardReaderStatusUpdateRequired(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateEMVCardReaderStatusToLowBattery(BasePaymentDeviceService.CardReaderStatus status) {
    }

    @Override
    public void updateCartItem(InvoiceItem item) {
    }

    @Override
    public void onNavMenuOpen() {
        _chargeActionBar.onNavMenuOpen();
    }

    @Override
    public void onNavMenuClosed() {
        int checkedinCustomerListSize = _model.checkedInCustomerListSize.value().intValue();
        _chargeActionBar.onNavMenuClosed(checkedinCustomerListSize);
    }

    @Override
    public void onCheckinDrawerOpen(){
        _chargeActionBar.onCheckinDrawerOpen();
    }

    @Override
    public void onCheckinDrawerClosed(){
        _chargeActionBar.onCheckinDrawerClosed();
    }
}
