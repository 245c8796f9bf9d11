/*
 * Supplies the category-specific parts of the generic catalog list view. It provides the
 * empty-list hint title and body, the add-tip label, and the list adapter, all built from the
 * parent activity's resources and the model.
 */
package com.paypal.here.activities.managecatalog.category;

import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.GenericManageCatalogView;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.ui.adapter.ProductCategoryListAdapter;

public class ManageCategoryView extends GenericManageCatalogView<ProductCategory> {

    public ManageCategoryView(final ActionBarActivity parent) {
        super(parent);
    }

    @Override
    protected String getEmptyListHintTitle() {
        // Strings are resolved through the parent activity, so they follow its current resources.
        return _parent.getString(R.string.category_hint_title);
    }

    @Override
    protected String getEmptyListHintBody() {
        return _parent.getString(R.string.category_hint_body);
    }

    @Override
    protected String getAddTipText() {
        return _parent.getString(R.string.add_new_category_label);
    }

    @Override
    protected ProductCategoryListAdapter buildNewListAdapter() {
        // The adapter is built from the current values of the model's locale, list elements and
        // items, with the category row layout; unlike the inventory adapter it also receives the
        // items value.
        return new ProductCategoryListAdapter(_parent, _model.locale.value(), _model.listElements.value(), _model.items.value(), R.layout.layout_category_list_item);
    }
}
