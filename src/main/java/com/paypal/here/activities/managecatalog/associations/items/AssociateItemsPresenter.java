/*
 * Builds and saves the set of option sets linked to one inventory item. On each resume,
 * buildAssociationList loads the item and every option set from the inventory service. It marks
 * those whose name appears in the product's option names. save rebuilds the product's option-name
 * list from the ticked rows and writes it back through the inventory service. save runs on a back
 * press, and also before the controller is asked to open the add screen.
 */
package com.paypal.here.activities.managecatalog.associations.items;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.services.DomainServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for associating options with an inventory item; the associations are saved
 * when the user presses the add button or when the back button is pressed.
 */
public class AssociateItemsPresenter extends GenericManageAssociationsPresenter<ProductOptionSet>{

    /**
     * Id of the item whose product options are edited; fixed for the life of the presenter.
     */
    private final long _inventoryId;

    public AssociateItemsPresenter(GenericManageAssociationsModel model, GenericManageAssociations.View viewLoader, GenericManageAssociations.Controller controller, DomainServices domainServices, long inventoryId) {
        super(model, viewLoader, controller, domainServices);

        _inventoryId = inventoryId;
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        EventType eventType = viewEvent.type;

        // The base class handles every event first; only ADD_PRESSED gets extra handling here.
        super.processViewEvent(viewEvent);

        if(eventType == GenericManageAssociations.View.ManageAssociationsAction.ADD_PRESSED){
            // Saving before navigating stores the ticked options before the detail screen opens.
            // The list is rebuilt from storage in onResume when this screen returns.
            save();
            _controller.goToAdd();
        }
    }

    private void save() {
        // Options are stored by name, not by id. For example, rows Size (ticked), Color (unticked)
        // and Flavor (ticked) give the list [Size, Flavor], which replaces the product's whole
        // option list.
        List<AssociatedElements> elements = _model.elementList.value();

        List<String> options = new ArrayList<String>();

        for(AssociatedElements element : elements){
            if(element.isAssociated()){
                options.add(((ProductOptionSet) element.getElement()).getName());
            }
        }

        // The item is fetched fresh, and its product is given the new list before the update call.
        InventoryItem inventoryItem = _inventoryService.getInventoryItem(_inventoryId);
        inventoryItem.getProduct().setOptions(options);

        _inventoryService.updateItemInInventory(_inventoryId, inventoryItem.getProduct());

    }

    //calls the functionality to save the data if the back button is pressed
    @Override
    public void onBackKeyPressed() {
        save();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up option sets created on the add screen.
        buildAssociationList();
    }

    @Override
    protected void buildAssociationList() {

        InventoryItem inventoryItem = _inventoryService.getInventoryItem(_inventoryId);
        List<ProductOptionSet> options = _inventoryService.getOptions();

        List<AssociatedElements> assocElements = new ArrayList<AssociatedElements>();

        //put options into AssociatedElements if it is associated to this single
        //inventory item, set to associated
        int index = 0;
        for(ProductOptionSet option : options){
            AssociatedElements<ProductOptionSet> assocElement = new AssociatedElements<ProductOptionSet>();
            // Ids are list positions 0, 1, 2 and so on, in the order getOptions returns the option
            // sets.
            assocElement.setId(index++);
            assocElement.setElement(option);

            //determine if the item contains the option for association
            if(inventoryItem.getProduct().getOptions().contains(option.getName())){
                // Both flags start equal, so a row differs from its stored state only after the
                // user toggles it.
                assocElement.setWasAssociated(true);
                assocElement.setIsAssociated(true);
            }
            else{
                assocElement.setWasAssociated(false);
                assocElement.setIsAssociated(false);
            }

            assocElements.add(assocElement);
        }

        _model.elementList.set(assocElements);
    }
}
