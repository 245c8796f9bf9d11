/*
 * Shows the charge screen in its tablet layout, where order entry stays beside the cart and always
 * counts as open. An order starts through initNewOrder or initFailedOrder: the order-id header is
 * filled, order entry is made visible and the customer header is applied last. setSaleText later
 * rewrites that header only while no order number is displayed. The cart list is rebuilt with the
 * last invoice item first, followed by summary rows. Every card reader status call sets the same
 * small action bar icon, and many open, close and scroll hooks from the base do nothing here.
 */
package com.paypal.here.activities.charge;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.charge.actionbar.ChargeActionBar;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.swipedevice.BasePaymentDeviceService;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.util.Collections;
import java.util.List;

public class MultiPaneChargeView extends AbstractChargeView {

    @ViewWithId(R.id.charge_btn)
    private RelativeLayout _chargeButton;

    @ViewWithId(R.id.current_sale_name)
    private TextView _saleName;

    @ViewWithId(R.id.current_sale_id)
    private TextView _orderId;

    @ViewWithId(R.id.current_sale_avatar)
    private ImageView _saleAvatar;

    @ViewWithId(R.id.current_customer_info)
    private LinearLayout _currentCustomerInfo;

    @ViewWithId(R.id.current_sale_id_container)
    private RelativeLayout _orderIdContainer;

    /**
     * Set when each order starts, true only if that order has a number. While an order number is
     * shown, setSaleText does not replace it.
     */
    private boolean _displayingOrderId = false;

    public MultiPaneChargeView(final ActionBarActivity containingActivity, final OrderEntry.View entryView, final PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        super(containingActivity, entryView, invoiceEventDispatcher);
    }

    @Override
    protected void initLayout() {
        // The action bar has no charge button in this layout; the separate charge_btn view is
        // enabled and disabled by enableCharge and disableCharge instead.
        _chargeActionBar = ChargeActionBar.createActionBarWithoutChargeButton(_parent, _inflater, _actionBar);
        super.initLayout();
    }

    @Override
    protected ChargeItemListAdapter getChargeItemListAdapter() {
        return new ChargeItemListAdapter(_inflater, _model, this, _entryView, _invoiceEventDispatcher) {
            @Override
            void refreshItemList() {
                // Rows are kept in two parallel lists, with one type in _typeList for each entry
                // in _itemList, so every add below comes in a pair.
                _itemList.clear();
                _typeList.clear();

                // The ADD_ITEM placeholder row is added only when order entry is not open.
                if (!_chargeView.isOrderEntryOpened()) {
                    _itemList.add(new Object());
                    _typeList.add(ItemTypes.ADD_ITEM);
                }

                PPHInvoice invoice = _model.invoice.value();
                if (invoice != null) {
                    _invoice = invoice;
                    List<InvoiceItem> items = invoice.getItems();
                    // Reverses the list that getItems returns, so the last invoice item shows at
                    // the top: items A, B, C become rows C, B, A.
                    Collections.reverse(items);
                    _itemList.addAll(items);
                    // Adds one CART_ITEM type per item, which keeps both lists the same length.
                    for (int i = 0; i < items.size(); ++i) {
                        _typeList.add(ItemTypes.CART_ITEM);
                    }

                    // The discount and tax rows carry the amounts themselves as their items and
                    // appear only when enabled. CLEAR_ORDER always ends the list. With no invoice,
                    // only the optional ADD_ITEM row is left.
                    if (_model.discountEnabled.value()) {
                        _itemList.add(invoice.getDiscountTotal());
                        _typeList.add(ItemTypes.DISCOUNT);
                    }

                    if (_model.taxEnabled.value()) {
                        _itemList.add(invoice.getTaxAmount());
                        _typeList.add(ItemTypes.TAX);
                    }

                    _itemList.add(new Object());
                    _typeList.add(ItemTypes.CLEAR_ORDER);
                }
            }
        };
    }

    @Override
    public Charge.View.Mode getMode() {
        return Charge.View.Mode.MultiPane;
    }

    @Override
    public void dismissOrderEntry() {
        // There is no panel to close here, so dismissing only reports that order entry closed.
        onOrderEntryClosed();
    }

    @Override
    public void enableCharge() {
        _chargeButton.setEnabled(true);
    }

    @Override
    public void disableCharge() {
        _chargeButton.setEnabled(false);
    }

    @Override
    public void hideOrderEntry(boolean hideCartMessage) {
        // No op
    }

    @Override
    public void hideTotalAmount() {
        // The total and the search bar are toggled in opposite directions: hiding the total shows
        // the order entry search bar, and showing the total hides it.
        _entryView.showSearchBar();
    }

    @Override
    public void showTotalAmount() {
        _entryView.hideSearchBar();
    }

    @Override
    public void initNewOrder() {
        // Sets up the order the same way as initFailedOrder; the two differ only in reporting
        // order entry as opened rather than closed.
        initOrder();
        onOrderEntryOpen();
    }

    @Override
    public void initFailedOrder() {
        initOrder();
        onOrderEntryClosed();
    }

    private void initOrder() {
        // Expects the model to already hold an invoice. A non-empty invoice number is shown as an
        // order number and blocks setSaleText from replacing it; otherwise the header reads "new
        // sale" and can still be updated.
        String orderId = ((ChargeModel) _model).invoice.value().getInvoiceNumber();
        if (StringUtils.isNotEmpty(orderId)) {
            _orderId.setText(String.format(_parent.getString(R.string.SalesDetails_Order_Number), orderId));
            _displayingOrderId = true;
        } else {
            _orderId.setText(R.string.new_sale);
            _displayingOrderId = false;
        }

        _orderIdContainer.setVisibility(View.VISIBLE);

        _orderEntryView.setVisibility(View.VISIBLE);
        // hide current customer info view as it won't be shown while in order entry
        _currentCustomerInfo.setVisibility(View.GONE);
        // Runs last so that a checked-in customer can hide the order id container made visible
        // just above.
        updateWithCheckedInCustomer();
    }

    @Override
    public boolean isOrderEntryOpened() {
        // Always true in this layout, which is why the open and show hooks below do nothing.
        return true;
    }

    @Override
    public void animateOrderEntryOpen() {
        // No op
    }

    @Override
    public void showOrderEntry() {
        // No op
    }

    @Override
    public void updateWithCheckedInCustomer() {
        CheckedInClient client = ((ChargeModel) _model).activeCustomer.value();
        if (client == null) {
            // No checked-in customer: show the order id, the customer info header
            // in _saleName and the default avatar.
            _currentCustomerInfo.setVisibility(View.GONE);
            _orderIdContainer.setVisibility(View.VISIBLE);
            _saleAvatar.setImageResource(R.drawable.ic_avatar);
            _saleName.setText(R.string.customerInfoHeader);
        } else {
            // A checked-in customer replaces the order id with the name and avatar. Without a
            // photo URL, the avatar keeps whatever image it already had.
            _orderIdContainer.setVisibility(View.GONE);
            String url = client.getPhotoUrl();
            if (StringUtils.isNotEmpty(url)) {
                loadCustomerImage(url);
            }
            // The customer name is shown upper-cased.
            _saleName.setText(client.getClientsName().toUpperCase());
            _currentCustomerInfo.setVisibility(View.VISIBLE);
        }
    }

    private void loadCustomerImage(String url) {
        // The avatar loads asynchronously. Volley may call onResponse first with isImmediate true
        // and no bitmap, so a null bitmap keeps the current image; only an error resets it to the
        // default avatar.
        ImageDownloadingService.getInstance().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap myProfileBitmap = response.getBitmap();
                if (null != myProfileBitmap) {
                    _saleAvatar.setImageBitmap(myProfileBitmap);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                _saleAvatar.setImageResource(R.drawable.ic_avatar);
            }
        });
    }

    @Override
    public void onOrderEntryOpen() {
        notifyOrderEntryOpened();
    }

    @Override
    public void onOrderEntryClosed() {
        notifyOrderEntryClosed();
    }

    @Override
    public void onOrderEntryScroll(float top) {
        // No op
    }

    @Override
    public void clearCartStatusMessage() {
        // No op
    }

    @Override
    public void updateAudioCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        // All seven audio and EMV status methods pass the status's small alternate icon to the
        // action bar, so in this layout the statuses differ only by icon.
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void updateAudioCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void updateAudioCardReaderStatusUnsupported(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusConnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusDisconnected(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusUpdateRequired(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void updateEMVCardReaderStatusToLowBattery(BasePaymentDeviceService.CardReaderStatus cardReaderStatus) {
        _chargeActionBar.updateCardReaderStatus(cardReaderStatus.getAlternateIconSmResID());
    }

    @Override
    public void showReadyToChargeMessage() {
        // No op
    }

    @Override
    protected void setSaleText(final double total) {
        // Posted to _handler, so the text changes on that handler's thread, and _displayingOrderId
        // is read when the runnable runs, not when it is posted. A total of exactly 0 shows "new
        // sale"; any other total, including a negative one, shows "current sale".
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (!_displayingOrderId) {
                    if (total == 0) {
                        _orderId.setText(R.string.new_sale);
                    } else {
                        _orderId.setText(R.string.current_sale);
                    }
                }
            }
        });
    }
}
