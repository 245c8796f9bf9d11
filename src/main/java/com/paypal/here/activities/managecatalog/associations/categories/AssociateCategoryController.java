/*
 * Activity hosting the category-association screen. It reads the inventory item id and the
 * add/edit flag from its intent, then wires the model, AssociateCategoryView and
 * AssociateCategoryPresenter together through MVPFactory. Back and resume are forwarded to the
 * presenter. goToAdd opens the category detail screen, carrying the same id and flag.
 */
package com.paypal.here.activities.managecatalog.associations.categories;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsView;
import com.paypal.here.activities.managecategory.ManageCategoryDetailController;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

public class AssociateCategoryController extends DefaultController<GenericManageAssociationsModel>
                                       implements GenericManageAssociations.Controller {

    @ReportingMetadata
    ReportingDescriptor _reportingDescriptor;

    private GenericManageAssociationsView _view;
    private GenericManageAssociationsPresenter _presenter;
    private long _inventoryId;
    private boolean _isAddItem;

    @Override
    public void initComponents() {

        Intent i = getIntent();
        // The descriptor picks the add or edit reporting page from the same ismanageitemadd extra
        // that is read just below.
        _reportingDescriptor = AssociateCategoryReportingDescriptor.createNew(i);

        // Becomes -1 when the extra is absent.
        _inventoryId = i.getLongExtra("inventoryitemid", -1);
        _isAddItem = i.getBooleanExtra("ismanageitemadd", false);
        _model = new GenericManageAssociationsModel();
        _view = new AssociateCategoryView(this);
        _presenter = new AssociateCategoryPresenter(_model, _view, this, _domainServices, _inventoryId);

        // The model, view and presenter must all be built before hookup, which returns the content
        // view.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter saves the current selections here, after the activity's own back handling
        // has started.
        _presenter.onBackKeyPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter rebuilds the list here, so a category created on the detail screen appears
        // on return.
        _presenter.onResume();
    }

    @Override
    public void goToAdd () {
        Intent intent = new Intent(this, ManageCategoryDetailController.class);
        // The id and flag are passed on unchanged so the detail screen acts on the same item and
        // reporting mode.
        intent.putExtra("inventoryitemid", _inventoryId);
        intent.putExtra("ismanageitemadd", _isAddItem);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

}
