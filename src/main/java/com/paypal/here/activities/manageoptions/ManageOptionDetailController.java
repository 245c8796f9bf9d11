/*
 * Hosts the option set detail screen. It reads the option set id and an optional inventory item id
 * from the launching intent, builds the model, view and presenter and wires them together, then
 * forwards lifecycle calls to the presenter. It owns navigation: it launches the association
 * screen with request code 1 and folds that screen's result back into the model before asking the
 * presenter to refresh. Leaving is gated on the model's two change flags, which the presenter
 * clears before it triggers a back press after saving or cancelling.
 */
package com.paypal.here.activities.manageoptions;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managecatalog.associations.options.AssociateOptionsController;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

public class ManageOptionDetailController
        extends DefaultController<ManageOptionDetailModel> implements ManageOptionDetail.Controller {
    @ReportingMetadata
    ReportingDescriptor _reportingDescriptor;
    private ManageOptionDetail.Presenter _presenter;
    private ManageOptionDetailView _view;

    @Override
    public void initComponents() {
        Intent activityIntent = getIntent();
        _reportingDescriptor = ManageOptionDetailReportingDescriptor.createNew(activityIntent);
        String optionSetupId = activityIntent.getStringExtra("optionSetupId");
        // A missing inventoryitemid yields -1. Save attaches the set to an item only for ids of
        // zero or more, and the reporting descriptor picks its page on the same test.
        Long inventoryItemId = activityIntent.getLongExtra("inventoryitemid", -1);

        // An empty id marks a new option set, so the presenter skips loading and save adds rather
        // than replaces.
        optionSetupId = optionSetupId == null ? "" : optionSetupId;
        _model = new ManageOptionDetailModel();
        _model.optionSetID.set(optionSetupId);
        _model.optionsModified.set(false);
        _model.inventoryID.set(inventoryItemId);
        _model.optionSetNameChanged.set(false);
        _view = new ManageOptionDetailView(this);
        _presenter = new ManageOptionDetailPresenter(this, _model, _view, this, getDomainServices());
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    private boolean wasOptionModified() {

        return _model.optionsModified.value() || _model.optionSetNameChanged.value();
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits the prompt replaces leaving. The presenter's SAVE and CANCEL handlers
        // clear both flags before calling back press again, so that second pass exits.
        if (wasOptionModified()) {
            _view.showSavePrompt();
        } else {
            super.onBackPressed();
            finish();
            if(getIntent().hasExtra("inventoryitemid")) {
                overridePendingTransition(R.anim.hold, R.anim.slide_down);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches goToAssociateItem. Any added or removed item id marks the set
        // modified; for example, itemsAdded of length 2 and itemsRemoved of length 0 set
        // optionsModified to true.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            _model.itemsAdded.set(data.getLongArrayExtra("itemsAdded"));
            _model.itemsRemoved.set(data.getLongArrayExtra("itemsRemoved"));
            _model.optionCount.set(data.getIntExtra("optionAssociateCount", 0));
            if (_model.itemsAdded.value().length > 0 || _model.itemsRemoved.value().length > 0) {
                _model.optionsModified.set(true);
            }
            _presenter.resetModelAfterAssociations();
        }
    }

    @Override
    public void goToAssociateItem() {
        final Intent intent = new Intent(this, AssociateOptionsController.class);
        // Pending association changes go out under the same keys that onActivityResult reads them
        // back from.
        intent.putExtra("optionAssociateName", _model.optionSetName.value());
        intent.putExtra("itemsAdded", _model.itemsAdded.value());
        intent.putExtra("itemsRemoved", _model.itemsRemoved.value());
        startActivityForResult(intent, 1);
    }
}
