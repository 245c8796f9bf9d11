/*
 * Lists an item's variations with each one's name and its price formatted for the given locale. A
 * variation shows the variable-price label in place of an amount when the whole item is
 * variable-priced or when it has no price. The list is used as given and is not copied.
 */
package com.paypal.here.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.paypal.android.base.util.Money;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductVariation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of an item's variations: name (R.id.variation_name) and price (R.id.variation_price), or
 * the variable-price label when the item is priced at sale time. Rows use
 * R.layout.variation_option_grid_item.
 */
public class VariationsListAdapter extends BaseAdapter {

    private final Context _context;
    private final LayoutInflater _inflater;
    private final Locale _locale;
    private final List<ProductVariation> _variations;
    private final boolean _isVariablePriced;

    public VariationsListAdapter(Context context, Locale locale, List<ProductVariation> variations,
                                 Boolean isVariablePriced) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _locale = locale;
        // A null list is treated as empty, so getCount returns 0 and no rows are built.
        _variations = variations == null ? new ArrayList<ProductVariation>() : variations;
        // A null flag counts as fixed pricing.
        _isVariablePriced = isVariablePriced != null && isVariablePriced;
    }

    @Override
    public int getCount() {
        return _variations.size();
    }

    @Override
    public Object getItem(int position) {
        return _variations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise it inflates a new one from the grid
        // layout.
        View row = convertView != null ? convertView : _inflater.inflate(R.layout.variation_option_grid_item, parent, false);
        ProductVariation variation = _variations.get(position);
        ((TextView) row.findViewById(R.id.variation_name)).setText(variation.getName());
        TextView price = (TextView) row.findViewById(R.id.variation_price);
        // A variation without a price shows the label too, so doubleValue is never called on null.
        if (_isVariablePriced || variation.getPrice() == null) {
            price.setText(_context.getString(R.string.inventory_item_variable_price_label));
        } else {
            price.setText(Money.toFormattedCurrency(variation.getPrice().doubleValue(), _locale));
        }
        return row;
    }
}
