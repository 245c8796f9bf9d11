/*
 * Category presenter that builds one AssociatedElements row per known category and marks those
 * already on the inventory item. It writes the ticked categories back to the item's product.
 * Saving happens on back press and just before navigating to add a category. The list is rebuilt
 * on initComponents and on every resume, so saving before navigation keeps the user's toggles from
 * being replaced by stored state on return.
 */
package com.paypal.here.activities.managecatalog.associations.categories;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociations;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsModel;
import com.paypal.here.activities.managecatalog.associations.GenericManageAssociationsPresenter;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.services.DomainServices;

import java.util.ArrayList;
import java.util.List;

public class AssociateCategoryPresenter extends GenericManageAssociationsPresenter<ProductCategory> {

    private final long _inventoryId;

    public AssociateCategoryPresenter (GenericManageAssociationsModel model,
                                       GenericManageAssociations.View view,
                                       GenericManageAssociations.Controller controller,
                                       DomainServices domainServices,
                                       long inventoryId) {

        super(model, view, controller, domainServices);
        _inventoryId = inventoryId;

    }

    @Override
    public void processViewEvent(ViewEvent event) {

        // The type is read before the base class handles the event.
        EventType type = event.type;
        super.processViewEvent(event);

        if (type == GenericManageAssociations.View.ManageAssociationsAction.ADD_PRESSED) {
            // Saved first so the resume rebuild after returning from the add screen reflects the
            // current ticks.
            save();
            _controller.goToAdd();
        }
    }

    /**
     * Collects the elements whose current flag is set, in list order, and replaces the product's
     * whole category list with them. It then pushes the product update; wasAssociated is not
     * consulted. For example, with categories A, B and C where A and C are ticked, the product
     * ends up with exactly A and C.
     */
    private void save() {

        List<GenericManageAssociationsPresenter.AssociatedElements> untypedList =
                ((GenericManageAssociationsModel) _model).elementList.value();
        List<ProductCategory> catList = new ArrayList<ProductCategory>();

        for (GenericManageAssociationsPresenter.AssociatedElements elem : untypedList) {
            if (elem.isAssociated() ) {
                catList.add((ProductCategory)elem.getElement());
            }
        }

        // The item is fetched fresh on each save rather than kept from list building.
        InventoryItem item = _inventoryService.getInventoryItem(_inventoryId);
        item.getProduct().setCategories(catList);
        _inventoryService.updateItemInInventory(_inventoryId, item.getProduct());

    }

    @Override
    public void onBackKeyPressed() {
        save();
    }

    @Override
    public void onResume() {
        super.onResume();
        buildAssociationList();
    }

    @Override
    protected void buildAssociationList() {

        InventoryItem item = _inventoryService.getInventoryItem(_inventoryId);
        List<ProductCategory> categories = _inventoryService.getCategories();
        List<GenericManageAssociationsPresenter.AssociatedElements> elementList =
                new ArrayList<GenericManageAssociationsPresenter.AssociatedElements>();

        // Gives ids 0, 1, 2 and so on, matching each row's list position.
        int counter = 0;
        for (ProductCategory category : categories) {

            AssociatedElements<ProductCategory> elem =
                    new AssociatedElements<ProductCategory>();

            elem.setId(counter++);
            elem.setElement(category);

            // Relies on the product's category list contains check to decide the initial tick.
            if (item.getProduct().getCategories().contains(category)) {
                elem.setWasAssociated(true);
                elem.setIsAssociated(true);
            } else {
                elem.setWasAssociated(false);
                elem.setIsAssociated(false);
            }

            elementList.add(elem);

        }

        ((GenericManageAssociationsModel) _model).elementList.set(elementList);
    }

}
