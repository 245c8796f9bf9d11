/*
 * Hosts the inventory item list screen. The activity sets a back-titled action bar and adds a
 * single ManageInventoryController fragment to the content view under that class's simple name. It
 * reuses the fragment the manager already holds after a re-creation. On back, the fragment acts
 * first and may consume the press while searching; otherwise the activity finishes with a
 * slide-out animation.
 */
package com.paypal.here.activities.managecatalog.inventory;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(ManageInventoryReportingDescriptor.class)
public class ManageInventoryActivity extends PPHActivity<GenericManageCatalogModel<InventoryItem>> {

    private ManageInventoryController _manageInventoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.catalog_back), actionBar);

        // The tag lookup comes before adding the fragment, so a fragment restored by the fragment
        // manager is not added a second time.
        _manageInventoryFragment = (ManageInventoryController) getSupportFragmentManager()
                .findFragmentByTag(ManageInventoryController.class.getSimpleName());
        if (_manageInventoryFragment == null) {
            _manageInventoryFragment = new ManageInventoryController();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, _manageInventoryFragment, ManageInventoryController.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The field is null until onCreate runs. The fragment gets the first chance to leave
        // search mode, which ends the back press here, or set its transition.
        if (_manageInventoryFragment != null && _manageInventoryFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        // The exit animation is requested only after super.onBackPressed() has started finishing
        // the activity.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);

    }
}
