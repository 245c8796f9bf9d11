/*
 * Builds and renders the rows of the shopping-cart list by keeping two parallel lists: `_itemList`
 * holds each row's data object, and `_typeList` holds its `ItemTypes` at the same index.
 * `refreshItemList` rebuilds both lists from the model's invoice and flags every time
 * `notifyDataSetChanged` is called. The rows come in a fixed order: an optional add-item row, the
 * cart items in reversed order, the discount row, the tax row, then an optional clear-order row.
 * `getView` switches on each row's type ordinal and calls a render method, which reuses the
 * recycled view when it fits and otherwise inflates a new one.
 */
package com.paypal.here.activities.charge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.activities.charge.orderentry.OrderEntry;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChargeItemListAdapter extends BaseAdapter
{
    // region ItemTypes
    public enum ItemTypes
    {
        /**
         * Each constant's ordinal is the view type that `getItemViewType` returns, so the
         * constants' order fixes view type ids 0 to 4, and `getViewTypeCount` returns their count.
         */
        CART_ITEM,
        TAX,
        DISCOUNT,
        CLEAR_ORDER,
        ADD_ITEM;
    }
    // endregion

    // region Member Variables
    protected final Charge.View _chargeView;
    protected final ChargeModel _model;
    /**
     * Holds `InvoiceItem` objects for cart rows, the invoice's discount total and tax amount, and
     * plain `Object` placeholders for the add-item and clear-order rows; it must stay the same
     * length as `_typeList`.
     */
    protected final List<Object> _itemList;
    protected final List<ItemTypes> _typeList;
    /**
     * Set only when the model has a non-null invoice, so it keeps the last such invoice if the
     * model's invoice later becomes null.
     */
    protected PPHInvoice _invoice;

    private final LayoutInflater _layoutInflater;
    private final OrderEntry.View _orderView;
    private final PPHInvoice.InvoiceEventDispatcher _invoiceEventDispatcher;
    private final String _currencySymbol;

    /**
     * These ids are made once, when the class is loaded, so the fixed rows keep the same id across
     * refreshes and across adapter instances.
     */
    private static final int TAX_ID = Integer.valueOf(InvoiceItemUtil.createNewLocalId());
    private static final int DISCOUNT_ID = Integer.valueOf(InvoiceItemUtil.createNewLocalId());
    private static final int ADD_ITEM_ID = Integer.valueOf(InvoiceItemUtil.createNewLocalId());
    private static final int CLEAR_ORDER_ID = Integer.valueOf(InvoiceItemUtil.createNewLocalId());

    // endregion

    // region Constructors
    public ChargeItemListAdapter(LayoutInflater layoutInflater, ChargeModel model, Charge.View chargeView,
    OrderEntry.View orderView, PPHInvoice.InvoiceEventDispatcher invoiceEventDispatcher)
    {
        _model = model;
        _layoutInflater = layoutInflater;
        _chargeView = chargeView;
        _orderView = orderView;
        _invoiceEventDispatcher = invoiceEventDispatcher;

        _itemList = new ArrayList<>();
        _typeList = new ArrayList<>();
        // Read once at construction, so later changes to the model's currency symbol are not
        // picked up here.
        _currencySymbol = _model.currencySymbol.value();
    }
    // endregion

    public int getItemPosition(InvoiceItem item)
    {
        // Matches by `equals` against every row; it returns the first matching index, or -1 when
        // no row matches.
        return _itemList.contains(item) ? _itemList.indexOf(item) : -1;
    }

    // region BaseAdapter Methods
    @Override
    public int getCount()
    {
        return _itemList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return _itemList.get(i);
    }

    @Override
    public long getItemId(int position)
    {
        // Stays -1 for an empty list, for a position at or past the end, and for any row that none
        // of the checks below matches.
        long itemId = -1;

        if (!_itemList.isEmpty() && (position < this.getCount()))
        {
            ItemTypes type = _typeList.get(position);
            Object item = getItem(position);

            // Cart items are checked first by their class; the tax row is recognised by its data
            // being a `String`, and the remaining fixed rows by their recorded type.
            if (item instanceof InvoiceItem)
            {
                // Cart items use their inventory ID as item ID
                itemId = Long.valueOf(((InvoiceItem) item).getInventoryId());
            }
            else if (isTaxItem(item))
            {
                itemId = TAX_ID;
            }
            else if (ItemTypes.CLEAR_ORDER.equals(type))
            {
                itemId = CLEAR_ORDER_ID;
            }
            else if (ItemTypes.ADD_ITEM.equals(type))
            {
                itemId = ADD_ITEM_ID;
            }
            else if (ItemTypes.DISCOUNT.equals(type))
            {
                itemId = DISCOUNT_ID;
            }
        }

        return itemId;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        // If the type is none of these, for example -1 from an empty type list, the passed-in view
        // is returned unchanged.
        if (ItemTypes.CART_ITEM.ordinal() == getItemViewType(position))
        {
            view = renderCartItemView(view, position);
        }
        else if (ItemTypes.TAX.ordinal() == getItemViewType(position))
        {
            view = renderTaxItem(view);
        }
        else if (ItemTypes.DISCOUNT.ordinal() == getItemViewType(position))
        {
            view = renderDiscountItem(view, position);
        }
        else if (ItemTypes.ADD_ITEM.ordinal() == getItemViewType(position))
        {
            view = renderAddItemView();
        }
        else if (ItemTypes.CLEAR_ORDER.ordinal() == getItemViewType(position))
        {
            view = renderClearOrder(view);
        }

        return view;
    }

    private View renderClearOrder(View view)
    {
        // A recycled view is reused only when its id is the clear-order layout's id; any other
        // view is replaced by a newly inflated one.
        if (view == null || view.getId() != R.id.clear_order_layout)
        {
            view = _layoutInflater.inflate(R.layout.shopping_cart_clear_order, null);
        }

        return view;
    }

    private View renderAddItemView()
    {
        // The recycled view is ignored, so a new add-item layout is inflated on every call.
        return _layoutInflater.inflate(R.layout.shopping_cart_add_item, null);
    }

    public boolean isTaxItem(Object item)
    {
        return item instanceof String;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The rows are rebuilt before the superclass notifies observers, so the list reads the new
        // count and types on its next layout.
        refreshItemList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns -1 only when the list is empty; a position past the end of a non-empty list
        // throws from `List.get`.
        return _typeList.isEmpty() ? -1 : _typeList.get(position).ordinal();
    }

    @Override
    public int getViewTypeCount()
    {
        return ItemTypes.values().length;
    }

    // endregion

    void refreshItemList()
    {
        _itemList.clear();
        _typeList.clear();

        // The add-item and clear-order rows appear only while the order-entry panel is closed.
        boolean isAdvanceOptionsVisible = !_chargeView.isOrderEntryOpened();

        if (isAdvanceOptionsVisible)
        {
            // The placeholder keeps the two lists aligned; a new `Object` equals nothing else, so
            // `getItemPosition` never matches it.
            _itemList.add(new Object());
            _typeList.add(ItemTypes.ADD_ITEM);
        }

        // Add order items to list
        final PPHInvoice invoice = _model.invoice.value();
        if (invoice != null)
        {
            _invoice = invoice;

            final List<InvoiceItem> items = invoice.getItems();
            // Reversed so the cart shows the items in the opposite order to the one `getItems`
            // returns.
            Collections.reverse(items);
            _itemList.addAll(items);
            // One `CART_ITEM` entry is added per item. For example, with 3 items, both options
            // visible, and discount and tax enabled, there are 7 rows: `ADD_ITEM`, three
            // `CART_ITEM`, `DISCOUNT`, `TAX`, `CLEAR_ORDER`.
            for (int i = 0; i < items.size(); i++)
            {
                _typeList.add(ItemTypes.CART_ITEM);
            }

            if (_model.discountEnabled.value())
            {
                _itemList.add(invoice.getDiscountTotal());
                _typeList.add(ItemTypes.DISCOUNT);
            }

            if (_model.taxEnabled.value())
            {
                _itemList.add(invoice.getTaxAmount());
                _typeList.add(ItemTypes.TAX);
            }

            // The clear-order row is added only when there is at least one item to clear.
            if (isAdvanceOptionsVisible && !items.isEmpty())
            {
                _itemList.add(new Object());
                _typeList.add(ItemTypes.CLEAR_ORDER);
            }
        }
    }

    private View renderCartItemView(View view, int position)
    {
        final InvoiceItem item = (InvoiceItem) _itemList.get(position);

        CartItemView cartItemView;
        // A recycled view that the validator accepts is reused; the binder then rebinds it to this
        // position's item on every call.
        if (CartItemView.Validator.isValidCartItem(view))
        {
            cartItemView = (CartItemView) view;
        }
        else
        {
            cartItemView = CartItemView.Tools.createNew(_layoutInflater);
        }

        cartItemView.getBinder().bind(position, _chargeView, _orderView, _model, item, _invoiceEventDispatcher);

        return cartItemView;
    }

    private View renderTaxItem(View view)
    {
        CartTaxItemView cartTaxItemView;
        if (CartTaxItemView.Validator.isValidCartTaxItem(view))
        {
            cartTaxItemView = (CartTaxItemView) view;
        }
        else
        {
            cartTaxItemView = CartTaxItemView.Tools.createNew(_layoutInflater);
        }

        // Called on every render, whether the view is reused or new, so the tax row always
        // reflects the current model.
        cartTaxItemView.init(_model, _invoiceEventDispatcher);

        return cartTaxItemView;
    }

    private View renderDiscountItem(View view, int position)
    {
        final BigDecimal discount = (BigDecimal) getItem(position);

        final View layoutView;
        // Any recycled view is reused unless its id marks it as a cart-item row or a tax row,
        // because those layouts lack the discount row's name, amount and image views.
        if (view != null && R.id.shopping_cart_item != view.getId() && R.id.shopping_cart_tax_item != view.getId())
        {
            layoutView = view;
        }
        else
        {
            layoutView = _layoutInflater.inflate(R.layout.shopping_cart_discount_item, null);
        }

        final TextView discountNameText = (TextView) layoutView.findViewById(R.id.name);
        final TextView discountTotalText = (TextView) layoutView.findViewById(R.id.amount);

        renderDiscountImage(layoutView);

        discountNameText.setText(R.string.Discount);
        discountTotalText.setText(formatDiscount(discount));

        return layoutView;
    }

    private void renderDiscountImage(final View layoutView)
    {
        final ImageView image = (ImageView) layoutView.findViewById(R.id.image);
        image.setBackgroundResource(R.color.pink);
        image.setImageResource(R.drawable.ic_sale_discount);
    }

    private String formatDiscount(BigDecimal discount)
    {
        // The amount is shown in parentheses, as "(" plus the `Money` text for the discount in the
        // model's currency plus ")".
        return "(" + new Money(discount, _model.currencyCode.value()) + ")";
    }
}
