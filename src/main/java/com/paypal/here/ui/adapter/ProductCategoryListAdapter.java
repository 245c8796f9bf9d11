/*
 * Binds category rows with the category's name and the number of given items that list the
 * category, or a no-items text when none do.
 */
package com.paypal.here.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.paypal.here.R;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.ProductCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of item categories: the name (R.id.item_name) and how many items are in the category
 * (R.id.description).
 */
public class ProductCategoryListAdapter extends AbstractCatalogListAdapter<ProductCategory> {

    private final List<InventoryItem> _items;

    public ProductCategoryListAdapter(Context context, Locale locale, List<ProductCategory> categories,
                                      List<InventoryItem> items, int layoutId) {
        super(context, locale, categories, layoutId);
        // Keeps the given item list as it is, not a copy; a null list counts as empty.
        _items = items == null ? new ArrayList<InventoryItem>() : items;
    }

    @Override
    protected String getElementName(ProductCategory element) {
        return element.getName();
    }

    @Override
    protected void bindView(View row, ProductCategory element) {
        ((TextView) row.findViewById(R.id.item_name)).setText(element.getName());
        TextView count = (TextView) row.findViewById(R.id.description);
        int itemCount = countItemsIn(element);
        // Zero shows the no-items string instead of "0".
        if (itemCount > 0) {
            count.setText(String.valueOf(itemCount));
        } else {
            count.setText(R.string.no_items_associated);
        }
    }

    /**
     * Scans every item each time a row is bound; this uses the categories collection's contains,
     * so it depends on how ProductCategory defines equals.
     */
    private int countItemsIn(ProductCategory category) {
        int count = 0;
        for (InventoryItem item : _items) {
            if (item.getProduct().getCategories().contains(category)) {
                count++;
            }
        }
        return count;
    }
}
