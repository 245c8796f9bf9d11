/*
 * Hosts the screen where inventory items are ticked on or off for one option; it writes nothing to
 * the inventory itself. initComponents reads the option name and any earlier pending added and
 * removed item ids from the intent. It passes them to AssociateOptionsPresenter, which shows the
 * stored links with those pending changes applied. On back, the rows are compared against their
 * stored state. The added ids, removed ids and linked-item count are returned to the caller with
 * RESULT_OK.
 */
package com.paypal.here.activities.managecatalog.associations.options;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsView;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller for associating inventory items with an option.
 *
 * The associations are not saved here; the added and removed item ids are
 * passed back to the calling activity, which handles them.
 */
@ReportingMetadata(AssociateOptionsReportingDescriptor.class)
public class AssociateOptionsController extends DefaultController<GenericManageAssociationsModel> implements GenericManageAssociations.Controller {

    /**
     * Counts rows ticked when back is pressed; getAddedAndRemovedItems fills it, and it is
     * returned as optionAssociateCount.
     */
    private int _linkedItemCount = 0;

    private GenericManageAssociationsPresenter _presenter;
    private GenericManageAssociationsView _view;

    private List<Long> _itemsAdded;
    private List<Long> _itemsRemoved;

    @Override
    public void initComponents() {

        Intent intent = getIntent();

        //take any information from the caller
        String optionName = intent.getStringExtra("optionAssociateName");

        // Either array is null when the caller passed none; the presenter then skips that step.
        long[] itemsRemovedIds = intent.getLongArrayExtra("itemsRemoved");
        long[] itemsAddedIds = intent.getLongArrayExtra("itemsAdded");

        _model = new GenericManageAssociationsModel();
        // The option name is set on the model before the presenter is built, because
        // buildAssociationList matches items by this name.
        _model.associationName.set(optionName);
        _view = new AssociateOptionsView(this);
        _presenter = new AssociateOptionsPresenter(_model, _view, this, getDomainServices(), itemsRemovedIds, itemsAddedIds);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    /**
     * Left empty; AssociateOptionsView builds no add button.
     */
    @Override
    public void goToAdd() {
    }

    //passes the added and removed item ids and the number of linked items back to the caller
    @Override
    public void onBackPressed(){
        Intent data = new Intent();

        // Must run before the extras are put, because it fills _itemsAdded, _itemsRemoved and
        // _linkedItemCount.
        getAddedAndRemovedItems();

        //pass the data back to the calling activity
        data.putExtra("itemsAdded", convertToLongArray(_itemsAdded));
        data.putExtra("itemsRemoved", convertToLongArray(_itemsRemoved));
        data.putExtra("optionAssociateCount", _linkedItemCount);

        // finish is called directly rather than super.onBackPressed, so the caller receives the
        // result set here.
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Unboxes into a primitive array because the extras are written as long[], not List<Long>.
     */
    private long[] convertToLongArray(List<Long> longList){
        long[] returnArray = new long[longList.size()];

        for(int i = 0; i < longList.size(); i++){
            returnArray[i] = longList.get(i);
        }

        return returnArray;
    }

    private void getAddedAndRemovedItems() {
        _itemsAdded = new ArrayList<Long>();
        _itemsRemoved = new ArrayList<Long>();
        List<GenericManageAssociationsPresenter.AssociatedElements> elements = _model.elementList.value();

        for(GenericManageAssociationsPresenter.AssociatedElements element : elements) {
            InventoryItem inventoryItem = (InventoryItem) element.getElement();
            if(element.isAssociated()) {
                _linkedItemCount++;
            }
            // Only rows whose state changed are listed. A row that was ticked and is still ticked
            // adds to _linkedItemCount but goes in neither list. A row that was unticked and is
            // now ticked goes to _itemsAdded.
            if(element.isAssociated() && !element.wasAssociated()) {
                _itemsAdded.add(inventoryItem.getId());
            }
            else if(!element.isAssociated() && element.wasAssociated()) {
                _itemsRemoved.add(inventoryItem.getId());
            }
        }
    }

}
