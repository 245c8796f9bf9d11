/*
 * Binds option-set rows with the set's name and the names of its choices, joined by commas.
 */
package com.paypal.here.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;

import java.util.List;
import java.util.Locale;

/**
 * Rows of option sets: the set's name (R.id.item_name) and its choices, comma separated
 * (R.id.description).
 */
public class ProductOptionsListAdapter extends AbstractCatalogListAdapter<ProductOptionSet> {

    public ProductOptionsListAdapter(Context context, Locale locale, List<ProductOptionSet> optionSets, int layoutId) {
        super(context, locale, optionSets, layoutId);
    }

    @Override
    protected String getElementName(ProductOptionSet element) {
        return element.getName();
    }

    @Override
    protected void bindView(View row, ProductOptionSet element) {
        ((TextView) row.findViewById(R.id.item_name)).setText(element.getName());
        // Adds the separator only before the second and later names, so "Small" and "Large" give
        // "Small, Large", and a set with no choices gives empty text.
        StringBuilder values = new StringBuilder();
        for (ProductOptionValue value : element.getValues()) {
            if (values.length() > 0) {
                values.append(", ");
            }
            values.append(value.getName());
        }
        ((TextView) row.findViewById(R.id.description)).setText(values.toString());
    }
}
