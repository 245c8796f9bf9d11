package com.paypal.here.activities.manageoptions;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

/**
 * Activity for an option set. On a back press it hands off to ManageOptionDetailController first
 * when that has its model, then runs the default back handling and the slide-right exit animation.
 */
public class ManageOptionDetailActivity extends PPHActivity<GenericManageCatalogModel<ProductOptionSet>> {

    private ManageOptionDetailController _productOptionsDetailController;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.catalog_back),
                getSupportActionBar());
        _productOptionsDetailController = new ManageOptionDetailController();
    }

    @Override
    public void onBackPressed() {
        // The controller made in onCreate is never started, so it has no model to check for changes.
        if(_productOptionsDetailController != null && _productOptionsDetailController._model != null) {
            _productOptionsDetailController.onBackPressed();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}
