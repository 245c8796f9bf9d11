/*
 * List view for product option sets on top of the generic catalog view; it supplies the list
 * adapter and the texts for the add tip and the empty-list hint.
 */
package com.paypal.here.activities.managecatalog.options;

import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.activities.managecatalog.GenericManageCatalogView;
import com.paypal.here.ui.adapter.ProductOptionsListAdapter;

import java.util.List;
import java.util.Locale;

public class ManageOptionsView extends GenericManageCatalogView
{
    public ManageOptionsView(ActionBarActivity parent)
    {
        super(parent);
    }

    @Override
    protected ProductOptionsListAdapter buildNewListAdapter()
    {
        // The model is cast to the raw GenericManageCatalogModel to read its locale and
        // list-element properties; the adapter gets their values at build time and uses the
        // manage_options_list_item row layout.
        return new ProductOptionsListAdapter(_parent, (Locale) ((GenericManageCatalogModel) _model).locale.value(), (List) ((GenericManageCatalogModel) _model).listElements.value(), R.layout.manage_options_list_item);
    }

    @Override
    protected String getAddTipText()
    {
        return _parent.getString(R.string.add_new_option_label);
    }

    @Override
    protected String getEmptyListHintTitle()
    {
        return _parent.getString(R.string.catalog_no_options_title);
    }

    @Override
    protected String getEmptyListHintBody()
    {
        return _parent.getString(R.string.catalog_no_options_hint);
    }

}
