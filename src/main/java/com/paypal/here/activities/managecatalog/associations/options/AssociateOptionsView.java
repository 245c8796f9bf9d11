/*
 * Specializes the generic association view for picking inventory items for an option. It supplies
 * a back-and-title action bar with no add button, and an adapter that shows item rows with product
 * images.
 */
package com.paypal.here.activities.managecatalog.associations.options;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsListAdapter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsView;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;

public class AssociateOptionsView extends GenericManageAssociationsView {

    public AssociateOptionsView(ActionBarActivity activity) {
        super(activity);
    }

    @Override
    protected PPHActionBar buildActionBar(ActionBarActivity parentActivity, ActionBar actionBar) {
        // Unlike the option-set screen's action bar, this one has no plus image, so the view
        // raises no ADD_PRESSED event.
        return ActionBarFactory.createBackTitle(parentActivity, getContext().getString(R.string.select_items_to_associate_header_text), actionBar);
    }

    @Override
    protected GenericManageAssociationsListAdapter buildListAdapter() {
        // The shared ImageDownloadingService instance is passed so rows can download product
        // pictures.
        return new AssociateOptionsListAdapter(getContext(), _model, _inflater, ImageDownloadingService.getInstance());
    }
}
