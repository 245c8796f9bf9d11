/*
 * Hosts the catalog screen as an activity: initComponents builds the model, view and presenter,
 * wires them through MVPFactory, then runs setup on the chosen navigation controller. When the
 * is_tablet resource is true, navigation goes to CatalogControllerMultiPane, which swaps fragments
 * within this screen; otherwise this class starts a separate activity for each section with a
 * slide transition. The presenter is only created in initComponents, so onDestroy checks it for
 * null before forwarding.
 */
package com.paypal.here.activities.catalog;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managecatalog.category.ManageCategoryActivity;
import com.paypal.here.activities.managecatalog.inventory.ManageInventoryActivity;
import com.paypal.here.activities.managecatalog.options.ManageOptionsActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

@ReportingMetadata(CatalogReportingDescriptor.class)
public class CatalogController extends DefaultController<CatalogModel> implements Catalog.Controller {

    private CatalogView _view;
    protected Catalog.Presenter _presenter;

    @Override
    public void initComponents() {

        ActionBar actionBar = getSupportActionBar();
        ActionBarFactory.createBackTitle(this, getString(R.string.ManageItemsRow), actionBar);

        _model = new CatalogModel();
        _view = new CatalogView(getResources().getBoolean(R.bool.is_tablet));

        // getController is called once here so the presenter and the setup call share one
        // controller instance; on a tablet each call would build a new multi-pane controller.
        Catalog.Controller controller = getController();
        _presenter = new CatalogPresenter(_model, _view, controller, _domainServices);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));

        // setup runs after setContentView because the tablet controller's setup commits a fragment
        // into catalog_container, which must already be in the content view.
        controller.setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_presenter != null) {
            _presenter.onDestroy();
        }
    }

    /**
     * Returns the controller to use, depending on the mode being single or multi pane
     * @return The controller
     */
    public Catalog.Controller getController() {
        return getResources().getBoolean(R.bool.is_tablet) ? new CatalogControllerMultiPane(this, this) : this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setup() {
        // single pane mode needs no setup
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToItems() {
        startActivity(new Intent(CatalogController.this, ManageInventoryActivity.class));
        // Applies the slide_left_in and hold animation pair to the activity just started;
        // goToOptions and goToCategories use the same pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToOptions() {
        startActivity(new Intent(CatalogController.this, ManageOptionsActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void goToCategories() {
        startActivity(new Intent(CatalogController.this, ManageCategoryActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }
}
