/*
 * Builds the list of inventory items for the option-association screen. buildAssociationList marks
 * each item as both previously and currently associated when its product's option names contain
 * the model's association name. It then applies the caller's pending removals and additions to the
 * current flag only. The previous flag keeps the stored state. The controller later compares the
 * two flags to report what changed.
 */
package com.paypal.here.activities.managecatalog.associations.options;

import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.DomainServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for associating inventory items with an option.
 */
public class AssociateOptionsPresenter extends GenericManageAssociationsPresenter<InventoryItem> {

    private long _removedItems[];
    private long _addedItems[];

    public AssociateOptionsPresenter(GenericManageAssociationsModel model, GenericManageAssociations.View viewLoader, GenericManageAssociations.Controller controller, DomainServices domainServices,
                                     long[] removedItems, long[] addedItems) {
        super(model, viewLoader, controller, domainServices);

        // The arrays are cloned, so later writes to the caller's arrays do not reach this
        // presenter; null means no pending changes.
        if(removedItems != null) {
            _removedItems = removedItems.clone();
        } else {
            _removedItems = null;
        }
        if(addedItems != null) {
            _addedItems = addedItems.clone();
        } else {
            _addedItems = null;
        }

    }

    @Override
    protected void buildAssociationList() {

        // Every inventory item becomes a row, whether or not it is linked.
        List<InventoryItem> inventoryItems = _inventoryService.getInventoryItems();

        List<AssociatedElements> assocElements = new ArrayList<AssociatedElements>();

        //put inventory items into AssociatedElements
        int index = 0;
        for(InventoryItem inventoryItem : inventoryItems) {
            AssociatedElements<InventoryItem> assocElement = new AssociatedElements<InventoryItem>();
            assocElement.setId(index++);
            assocElement.setElement(inventoryItem);

            //determine if the option is associated to the item
            if(inventoryItem.getProduct().getOptions().contains(_model.associationName.value())){
                assocElement.setWasAssociated(true);
                assocElement.setIsAssociated(true);
            }
            else{
                assocElement.setWasAssociated(false);
                assocElement.setIsAssociated(false);
            }

            assocElements.add(assocElement);
        }

        // Removals are applied before additions, so an id present in both arrays ends up
        // associated. A stored link whose id is in the removed array gets wasAssociated true and
        // isAssociated false, so the controller reports it as removed again.
        if(_removedItems != null) {
            for (int i = 0; i < _removedItems.length; i++) {
                for (AssociatedElements assocElement : assocElements) {
                    // Ids not found among the current items are ignored; the break stops at the
                    // first matching row.
                    if (((InventoryItem) assocElement.getElement()).getId() == _removedItems[i]) {
                        assocElement.setIsAssociated(false);
                        break;
                    }
                }
            }
        }
        if(_addedItems != null) {
            for(int i = 0; i < _addedItems.length; i++) {
                for(AssociatedElements assocElement : assocElements) {
                    if(((InventoryItem)assocElement.getElement()).getId() == _addedItems[i]) {
                        assocElement.setIsAssociated(true);
                        break;
                    }
                }
            }
        }

        _model.elementList.set(assocElements);
    }

}
