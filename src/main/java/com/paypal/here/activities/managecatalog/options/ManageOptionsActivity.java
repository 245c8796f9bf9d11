/*
 * Hosts the option-set list screen: it sets a back-titled action bar, then finds or creates the
 * ManageOptionsController fragment under its simple class name and places it over the content
 * area. Back presses go to that fragment first, and the activity closes only when the fragment
 * does not consume them.
 */
package com.paypal.here.activities.managecatalog.options;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(value = ManageOptionsReportingDescriptor.class)
public class ManageOptionsActivity extends PPHActivity<GenericManageCatalogModel<ProductOptionSet>>
{
    private ManageOptionsController _manageOptionsController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBarFactory.createBackTitleMenu(this,getString(R.string.catalog_back), getSupportActionBar());

        // The fragment is looked up by tag first, so a recreated activity whose fragment manager
        // restored the earlier fragment reuses it instead of stacking a second controller on the
        // content view.
        _manageOptionsController = (ManageOptionsController) getSupportFragmentManager().findFragmentByTag(ManageOptionsController.class.getSimpleName());

        if (_manageOptionsController == null)
        {
            _manageOptionsController = new ManageOptionsController();
            // The tag given here is the same one searched for above, so the two must stay in step.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, _manageOptionsController, ManageOptionsController.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The controller sees the back key first; leaving search mode ends the back press there.
        // Otherwise super runs the default back handling, and the transition set afterwards applies
        // to the close.
        if (_manageOptionsController != null && _manageOptionsController.onBackPressed())
            return;
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}
