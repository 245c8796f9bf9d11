/*
 * Hosts the screen where option sets are ticked on or off for one inventory item. initComponents
 * reads the item id and a reporting flag from the launching intent. It then builds the model, an
 * AssociateItemsView and an AssociateItemsPresenter around them, and wires them with MVPFactory.
 * Back presses and resumes are forwarded to the presenter, which saves or reloads the association
 * list. The presenter calls goToAdd after saving, and goToAdd opens the option detail screen for
 * the same item.
 */
package com.paypal.here.activities.managecatalog.associations.items;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsView;
import com.paypal.here.activities.manageoptions.ManageOptionDetailController;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * Controller for associating options with a single inventory item.
 * The associations are saved when the user presses the add button or when the back button is pressed.
 **/
public class AssociateItemsController extends DefaultController<GenericManageAssociationsModel> implements GenericManageAssociations.Controller {

    @ReportingMetadata
    ReportingDescriptor _reportingDescriptor;

    //the currently active inventory item id
    private long _inventoryId;
    private GenericManageAssociationsView _view;
    private GenericManageAssociationsPresenter _presenter;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        // The descriptor subclass depends on the intent's "ismanageitemadd" flag, so reporting
        // tells adding an item apart from editing one.
        _reportingDescriptor = AssociateItemsReportingDescriptor.createNew(intent);
        // Falls back to -1 when the extra is absent. The same id goes to the presenter and, in
        // goToAdd, to the option detail screen under the same extra key.
        _inventoryId = intent.getLongExtra("inventoryitemid", -1);
        _model = new GenericManageAssociationsModel();
        _view = new AssociateItemsView(this);
        _presenter = new AssociateItemsPresenter(_model, _view, this, _domainServices, _inventoryId);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter's onBackKeyPressed writes the ticked option names back to the item's
        // product.
        _presenter.onBackKeyPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter rebuilds the list here, so returning from the add screen shows any newly
        // created option sets.
        _presenter.onResume();
    }

    @Override
    public void goToAdd() {
        Intent intent = new Intent(this, ManageOptionDetailController.class);
        intent.putExtra("inventoryitemid", _inventoryId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }
}
