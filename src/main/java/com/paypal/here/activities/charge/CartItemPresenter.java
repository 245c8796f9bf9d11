/*
 * Presents one row of the shopping cart. bind stores the row's position, views, model and item,
 * decides whether the row is the editable one, fills in name, description, image, price,
 * calculator expression and quantity, then subscribes to invoice change events. Only the first row
 * of a non-inventory item, while order entry is open, is editable and gets input listeners for its
 * name and price fields. Invoice events are filtered by inventory id and row visibility, so a
 * rebound presenter reacts only to the item it now shows. Image downloads finish asynchronously
 * and check on return that the row still holds the item they were started for.
 */
package com.paypal.here.activities.charge;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.invoicing.InvoiceListenerAdapter;
import com.paypal.here.ui.views.CartEditText;
import com.paypal.here.util.DeviceUtils;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;

import java.math.BigDecimal;

public class CartItemPresenter {
    /**
     * Position 0 gets special handling: it can be editable, its zero price shows a grey currency
     * symbol, and its quantity can be hidden.
     */
    public final static int FIRST_ITEM = 0;
    /**
     * A single instance per presenter, so registerInvoiceListener and removeInvoiceListener act on
     * the same object.
     */
    private final PPHInvoice.InvoiceListener _invoiceListener = new InvoiceListener();

    private final CartItemView _cartItemView;
    private Charge.View _chargeView;
    private OrderEntry.View _orderEntryView;
    private ChargeModel _model;
    private InvoiceItem _cartItem;
    private boolean _isEditableItem;
    private PPHInvoice.InvoiceEventDispatcher _invoiceEventDispatcher;
    /**
     * Read by the image, price, quantity and animation logic to single out the first row.
     */
    int _position;

    public CartItemPresenter(CartItemView cartItemView) {
        _cartItemView = cartItemView;
    }

    public void bind(int position, Charge.View chargeView, OrderEntry.View orderEntryView, ChargeModel model, InvoiceItem item, PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher) {
        // When the model has no invoice, the fields are still stored but the view is not filled in
        // and no invoice listener is registered.
        PPHInvoice invoice = model.invoice.value();

        _invoiceEventDispatcher = invoiceEventDispatcher;
        _position = position;
        _chargeView = chargeView;
        _orderEntryView = orderEntryView;
        _model = model;
        _cartItem = item;

        if (invoice != null) {
            // Example: order entry open, item not from inventory, position 0 gives an editable
            // row. The same item at position 1 falls through to doInitItem.
            _isEditableItem = chargeView.isOrderEntryOpened() && !invoice.isFromInventory(item) && position == FIRST_ITEM;
            if (_isEditableItem) {
                // isAbc is true in CALCULATOR or NUMPAD mode and false in any other order-entry
                // mode.
                boolean isAbc = orderEntryView.getOrderEntryMode() == OrderEntry.View.OrderEntryMode.CALCULATOR ||
                                orderEntryView.getOrderEntryMode() == OrderEntry.View.OrderEntryMode.NUMPAD;

                _cartItemView.doInitEditableItem(isAbc, new ItemNameEditorActionListener(),
                        new ItemNameFocusChangeListener(),
                        new ItemPriceFocusChangeListener(),
                        new ItemPriceTouchListener(),
                        new NameTextWatcher(),
                        new CartBackKeyListener());
            } else {
                _cartItemView.doInitItem(Long.valueOf(item.getInventoryId()));
            }

            initProductImage(invoice, item);
            _cartItemView.setProductName(item.getName());
            _cartItemView.setProductDescription(item.getDescription());

            updatePrice(invoice, item);

            initQuantityView(invoice, item, position);
            registerInvoiceListener();
        }
    }

    /**
     * A cached bitmap is shown at once, but a picture URL still starts a download that can replace
     * it. An inventory item with no URL gets the default drawable. A row with none of these shows
     * the currency symbol instead of an image.
     */
    private void initProductImage(PPHInvoice invoice, InvoiceItem item) {
        boolean hasImage = false;
        boolean hasBitmap = false;
        String pictureUrl = invoice.getPictureUrlForItem(item);
        Bitmap bitmap = invoice.getImageForItem(item);
        if (bitmap != null) {
            _cartItemView.setImageBitmap(bitmap);
            hasImage = true;
        }

        if (StringUtils.isNotEmpty(pictureUrl)) {
            ImageDownloadingService.getInstance().get(pictureUrl, new ItemImageCallback(invoice, item));
            hasImage = true;
        } else if (invoice.isFromInventory(item)) {
            _cartItemView.setImageDrawable(R.drawable.image_default_48);
            hasImage = true;
            hasBitmap = true;
        }

        if (hasImage || hasBitmap) {
            _cartItemView.showItemImage();
        } else {
            showCurrencyImage(invoice, item);
        }
    }

    private void showCurrencyImage(PPHInvoice invoice, InvoiceItem item) {
        int textColor;
        // Grey is used only for an exactly zero price on the first row. compareTo treats 0.00 as
        // zero, so 0.00 on row 0 is grey and 0.00 on row 2 is green.
        boolean showGrey = item.getPrice().compareTo(BigDecimal.ZERO) == 0 && _position == FIRST_ITEM;
        if (showGrey) {
            textColor = R.color.grey;
        } else {
            textColor = R.color.green;
        }

        String currency = ((IMerchant) invoice.getMerchant()).getCurrencySymbol();
        _cartItemView.showCurrencyImage(textColor, currency);
    }

    /**
     * Called from bind and again on every price event, so it must reset anything a previous price
     * left in the view.
     */
    private void updatePrice(PPHInvoice invoice, InvoiceItem item) {
        String priceInText = getItemPrice(invoice, item);
        _cartItemView.setUnitPrice(priceInText);

        Optional<String> expression = getInvoiceItemExpression(item, invoice);
        String expr;
        // The expression appears only when all four conditions hold. Otherwise it is cleared to an
        // empty string so that text from an earlier state does not linger.
        if (expression.hasValue() && _chargeView.isOrderEntryOpened() && _chargeView.isCalculatorVisible() && _position == FIRST_ITEM) {
            expr = expression.getValue();
        } else {
            expr = "";
        }
        _cartItemView.setCalculatorExpression(expr);

        // In MultiPane mode the currency symbol of a non-inventory item is redrawn, so its
        // grey/green colour follows the new price.
        if (Charge.View.Mode.MultiPane.equals(_chargeView.getMode()) && !invoice.isFromInventory(item))
            showCurrencyImage(invoice, item);
    }

    /**
     * With order entry open, the first non-inventory row hides its quantity and other rows show it
     * only if it is above zero. A zero or negative quantity leaves visibility as it was. With
     * order entry closed, only a first row priced at 0 hides it.
     */
    void initQuantityView(PPHInvoice invoice, InvoiceItem item, int position) {
        BigDecimal quantity = invoice.getQuantityForItem(item);
        boolean isFromInventory = invoice.isFromInventory(item);
        String quantityInText = Money.formatStripTrailingZeros(quantity);
        _cartItemView.setItemQuantity(quantityInText);

        if (_chargeView.isOrderEntryOpened()) {
            if (position == FIRST_ITEM && !isFromInventory) {
                _cartItemView.updateItemQuantityVisibility(false);
            } else if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                _cartItemView.updateItemQuantityVisibility(true);
            }
        } else if (position == FIRST_ITEM && item.getPrice().doubleValue() == 0) {
            _cartItemView.updateItemQuantityVisibility(false);
        } else {
            _cartItemView.updateItemQuantityVisibility(true);
        }
    }

    /**
     * bind calls this on every binding; removeInvoiceListener detaches the same instance from the
     * dispatcher.
     */
    void registerInvoiceListener() {
        if (_invoiceEventDispatcher != null) {
            _invoiceEventDispatcher.addInvoiceListener(_invoiceListener);
        }
    }

    private class InvoiceListener extends InvoiceListenerAdapter {
        @Override
        public void onItemPriceUpdated(PPHInvoice invoice, InvoiceItem item) {
            // Each handler returns early unless the event is for this row's item and the row is
            // visible.
            if (!canHandleItemChange(item)) return;

            updatePrice(invoice, item);
            // The price field is asked to take focus only while order entry is open with the
            // numpad showing.
            _cartItemView.updatePriceFocus(_chargeView.isOrderEntryOpened() && _chargeView.isNumpadVisible());
        }

        @Override
        public void onItemQuantityUpdated(PPHInvoice invoice, InvoiceItem item) {
            if (!canHandleItemChange(item)) return;

            BigDecimal qty = invoice.getQuantityForItem(item);
            String quantityInText = Money.formatStripTrailingZeros(qty);
            String lineItemPrice = getItemPrice(invoice, item);
            // The line total is recomputed from the new quantity, not just the unit price.
            _cartItemView.updateItemQuantity(lineItemPrice, quantityInText, showQuantityAnimation(qty));
        }

        @Override
        public void onItemNameUpdated(PPHInvoice invoice, InvoiceItem item) {
            if (!canHandleItemChange(item)) return;
            _cartItemView.setProductName(item.getName());
        }

        @Override
        public void onItemDescUpdated(PPHInvoice invoice, InvoiceItem item) {
            if (!canHandleItemChange(item)) return;
            _cartItemView.setProductDescription(item.getDescription());
        }

        @Override
        public void onItemUpdated(PPHInvoice invoice, InvoiceItem item) {
            if (!canHandleItemChange(item)) return;
            _cartItemView.setProductName(item.getName());
            // After setting the name this reuses the price handler, which runs the same guard
            // again before updating the price.
            onItemPriceUpdated(invoice, item);
        }
    }

    /**
     * Captures the invoice and item at request time, because the presenter's own fields may point
     * to another item by the time the image arrives.
     */
    class ItemImageCallback implements ImageLoader.ImageListener {
        private final PPHInvoice _invoice;
        private InvoiceItem _cartItem;

        public ItemImageCallback(PPHInvoice invoice, InvoiceItem item) {
            _invoice = invoice;
            _cartItem = item;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            Bitmap bmp = response.getBitmap();
            if (bmp != null) {
                // The bitmap is cached on the invoice even when the row has been rebound, so a
                // later bind finds it through getImageForItem.
                _invoice.setImageForItem(_cartItem, bmp);
                if (isStillBound()) {
                    _cartItemView.setImageBitmap(bmp);
                }
            } else if (isStillBound()) {
                // Volley's ImageLoader can first answer immediately with no bitmap when the image
                // is not cached. The default drawable then fills the row until the real image
                // arrives.
                _cartItemView.setImageDrawable(R.drawable.image_default_48);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (isStillBound()) {
                _cartItemView.setImageDrawable(R.drawable.image_default_48);
            }
        }

        private boolean isStillBound() {
            InvoiceItem boundItem = CartItemPresenter.this._cartItem;
            // Compares the captured item's id with the presenter's current item. Example: if the
            // row is rebound from item A to item B before A's download ends, this is false and A's
            // image is not drawn on B's row.
            return boundItem != null && boundItem.getInventoryId().equals(_cartItem.getInventoryId());
        }
    }

    class CartBackKeyListener implements CartEditText.BackKeyListener {
        @Override
        public void onBackKeyPressed() {
            _cartItemView.hideKeyboard();
        }
    }

    class ItemPriceFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                _cartItemView.onItemPriceFocused();
                onItemPriceFocused();
            }
        }
    }

    class ItemNameEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                _cartItemView.hideKeyboard();
            }

            // Returning false lets the default editor-action handling also run after the keyboard
            // is hidden.
            return false;
        }
    }

    class ItemPriceTouchListener implements CartEditText.OnTouchListener {
        @Override
        public void onTouch() {
            onItemPriceTouched();
            // After a price tap the soft keyboard is hidden for this row.
            DeviceUtils.hideKeyboardFor(_cartItemView, _cartItemView.getContext());
        }
    }

    class ItemNameFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                onItemNameFocused();
            }

            // This runs whether the field gains or loses focus. It writes the view's description
            // text into the invoice as the item's name.
            String description = _cartItemView.getDescription();
            updateItemDescription(description);
        }
    }

    class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateDeleteAddButtons();
            // Keeps the cursor at the end of the text after each change.
            _cartItemView.setDescriptionSelection(s.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    void removeInvoiceListener() {
        if (_invoiceEventDispatcher != null) {
            _invoiceEventDispatcher.removeInvoiceListener(_invoiceListener);
        }
    }

    public void updateDeleteAddButtons() {
        _orderEntryView.updateDeleteAddButtons();
    }

    public void onItemNameFocused() {
        _chargeView.notifyViewListener(_chargeView, Charge.View.ChargeActions.NAME_FIELD_TAPPED);
        if (_chargeView.isOrderEntryOpened()) {
            // Order entry is hidden and price editing turned off, so the user can edit the name.
            _chargeView.hideOrderEntry(false);
            _cartItemView.disableEditablePrice();
        }
    }

    public void updateItemDescription(String itemName) {
        PPHInvoice invoice = _model.invoice.value();

        if (invoice != null) {
            // The item is looked up again by inventory id in the current invoice. If it is no
            // longer there, nothing is written.
            Optional<InvoiceItem> item = invoice.getItem(_cartItem.getInventoryId());
            if (item.hasValue()) {
                invoice.setNameForItemWithoutNotifying(item.getValue().getInventoryId(), itemName);
                _chargeView.updateAddDeleteButtons();
            }
        }
    }

    public void onItemPriceTouched() {
        _chargeView.notifyViewListener(_chargeView, Charge.View.ChargeActions.PRICE_FIELD_TAPPED);
    }

    public void onItemPriceFocused() {
        // The numpad is shown only when the calculator isn't already visible, then order entry is
        // opened.
        if (!_orderEntryView.isCalculatorVisible()) {
            _orderEntryView.showNumpad();
        }

        _chargeView.showOrderEntry();
    }

    private boolean canHandleItemChange(InvoiceItem item) {
        // Both conditions must hold: same inventory id as the bound item and a visible row.
        return item.getInventoryId().equals(_cartItem.getInventoryId()) && _cartItemView.getVisibility() == View.VISIBLE;
    }

    private boolean showQuantityAnimation(BigDecimal quantity) {
        PPHInvoice invoice = _model.invoice.value();
        boolean isFromInventory = invoice.isFromInventory(_cartItem);
        boolean shouldShow = false;
        // Animation applies only to inventory items with a quantity above one. In MultiPane mode
        // any row qualifies, otherwise only the first row with order entry open. A quantity of 1
        // gives false and 2 gives true.
        if (isFromInventory) {
            Charge.View.Mode mode = _chargeView.getMode();
            if (Charge.View.Mode.MultiPane.equals(mode)) {
                shouldShow = quantity.compareTo(BigDecimal.ONE) > 0;
            } else if (_position == FIRST_ITEM && _chargeView.isOrderEntryOpened()) {
                shouldShow = quantity.compareTo(BigDecimal.ONE) > 0;
            }
        }

        return shouldShow;
    }

    private String getItemPrice(PPHInvoice invoice, InvoiceItem item) {
        // The line cost comes from the invoice's calculation for the item and is formatted with
        // the merchant's country locale.
        BigDecimal lineItemPrice = InvoiceImpl.Tools.calculateItemCost(invoice, item);
        IMerchant merchant = (IMerchant) invoice.getMerchant();
        return Money.toFormattedCurrency(lineItemPrice.doubleValue(), merchant.getCountry().getLocale());
    }

    private Optional<String> getInvoiceItemExpression(InvoiceItem item, PPHInvoice invoice) {
        Optional<String> expression;
        // A null invoice yields an absent expression rather than a lookup.
        if (invoice == null) {
            expression = Optional.absent();
        } else {
            expression = invoice.getInvoiceItemExpression(item.getInventoryId());
        }
        return expression;
    }

    public boolean isEditableItem() {
        return _isEditableItem;
    }

}
