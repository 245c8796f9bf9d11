/*
 * Category specialisation of the generic view. It supplies an action bar with back, a title and a
 * plus image whose click raises ADD_PRESSED, plus the category list adapter bound to the shared
 * model.
 */
package com.paypal.here.activities.managecatalog.associations.categories;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsListAdapter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsView;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.ui.views.actionbarViews.PPHActionBar;

public class AssociateCategoryView extends GenericManageAssociationsView {

    public AssociateCategoryView(ActionBarActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    protected PPHActionBar buildActionBar(ActionBarActivity parentActivity, ActionBar ab) {

        // The plus image's clicks go to AddCategoryClickListener; the title comes from the
        // category selection string.
        return ActionBarFactory.createBackTitleImage(parentActivity,
                getContext().getString(R.string.select_category_title_associate),
                R.drawable.ic_plus_white,
                ab,
                new AddCategoryClickListener());

    }

    class AddCategoryClickListener implements View.OnClickListener {

        private AddCategoryClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The view listener delivers this event to the category presenter, which saves the
            // current ticks and then calls goToAdd.
            notifyViewListener(AssociateCategoryView.this,
                    GenericManageAssociations.View.ManageAssociationsAction.ADD_PRESSED);
        }
    }

    @Override
    protected GenericManageAssociationsListAdapter buildListAdapter() {
        // The adapter gets this view's model and inflater, so it reads the same elementList that
        // the tap handler edits.
        return new AssociateCategoryListAdapter(getContext(), _model, _inflater);
    }

}
