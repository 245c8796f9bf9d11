/*
 * Hosts the category list screen. The activity gives itself a back-titled action bar, then
 * attaches a single ManageCategoryController fragment to the content view, tagged with that
 * class's simple name. If the fragment manager already holds a fragment with that tag after a
 * re-creation, the activity reuses it. On back, the fragment acts first and may consume the press
 * while searching; otherwise the activity finishes as usual with a slide-out animation.
 */
package com.paypal.here.activities.managecatalog.category;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(ManageCategoryReportingDescriptor.class)
public class ManageCategoryActivity extends PPHActivity<GenericManageCatalogModel<ProductCategory>> {
    private ManageCategoryController _manageCategoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.catalog_back), actionBar);

        // Looking the fragment up by tag before adding it keeps a fragment restored by the
        // fragment manager from being added a second time on top of itself.
        _manageCategoryFragment = (ManageCategoryController) getSupportFragmentManager()
                .findFragmentByTag(ManageCategoryController.class.getSimpleName());
        if (_manageCategoryFragment == null) {
            _manageCategoryFragment = new ManageCategoryController();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, _manageCategoryFragment, ManageCategoryController.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The field is null until onCreate runs. The fragment gets the first chance to leave
        // search mode, which ends the back press here, or set its transition.
        if (_manageCategoryFragment != null && _manageCategoryFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
        // The exit animation is requested right after super.onBackPressed() starts finishing the
        // activity.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);

    }
}
