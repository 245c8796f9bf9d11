/*
 * Specializes the generic association view for the option-set screen. It supplies an action bar
 * with back, the select-options header and a plus image, and a list adapter that renders
 * option-set rows. Tapping the plus image raises ADD_PRESSED through notifyViewListener.
 * AssociateItemsPresenter handles that event by saving and then asking the controller to open the
 * add screen.
 */
package com.paypal.here.activities.managecatalog.associations.items;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsListAdapter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsView;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;

public class AssociateItemsView extends GenericManageAssociationsView {

    public AssociateItemsView(ActionBarActivity activity) {
        super(activity);
    }

    @Override
    protected PPHActionBar buildActionBar(ActionBarActivity parentActivity, ActionBar actionBar) {
        return ActionBarFactory.createBackTitleImage(parentActivity, getContext().getString(R.string.select_options_to_associate_header_text),
                R.drawable.ic_plus_white, actionBar, new AddOptionClickListener());
    }

    @Override
    protected GenericManageAssociationsListAdapter buildListAdapter() {
        // The adapter gets the base view's model and inflater, so it shows the same element list
        // the presenter fills.
        return new AssociateItemsListAdapter(getContext(), _model, _inflater);
    }

    class AddOptionClickListener implements View.OnClickListener {
        private AddOptionClickListener() {}

        @Override
        public void onClick(View v) {
            // AssociateItemsView.this makes the outer view, not the listener, the event source.
            notifyViewListener(AssociateItemsView.this, GenericManageAssociations.View.ManageAssociationsAction.ADD_PRESSED);
        }
    }
}
