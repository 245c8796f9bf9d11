/*
 * Abstract presenter that takes the inventory service from the domain services. On initComponents
 * it asks the subclass to fill the model's element list through buildAssociationList. Model
 * changes are not handled here, because the view redraws itself. AssociatedElements is the row
 * type stored in that list: it pairs an element with its current and original association flags
 * and a positional id.
 */
package com.paypal.here.activities.managecatalog.associations;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;

public abstract class GenericManageAssociationsPresenter<T extends Object>
                                    extends AbstractPresenter<GenericManageAssociations.View,
                                                              GenericManageAssociationsModel,
                                                              GenericManageAssociations.Controller>
                                    implements GenericManageAssociations.Presenter{

    protected final DomainServices _domainServices;
    public final IInventoryService _inventoryService;

    public GenericManageAssociationsPresenter (GenericManageAssociationsModel model,
                                               GenericManageAssociations.View view,
                                               GenericManageAssociations.Controller controller,
                                               DomainServices domainServices) {

        super(model, view, controller);
        _domainServices = domainServices;
        // Cached once at construction so subclasses can query and update inventory directly.
        _inventoryService = domainServices.inventoryService;

    }

    @Override
    public void initComponents() {
        buildAssociationList();
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    /**
     * Must set the model's elementList; both the adapter and the view's tap handler index into it
     * by position.
     */
    protected abstract void buildAssociationList();


    public static class AssociatedElements<T> {
        /**
         * Set by the builder from the element's position in the built list.
         */
        private int _id;
        /**
         * The current choice, flipped by row taps and read when saving.
         */
        private boolean _isAssociated = false;
        /**
         * The state at the time the list was built, kept so it can be compared with the current
         * choice.
         */
        private boolean _wasAssociated = false;
        private T _element = null;

        public void setIsAssociated(boolean value ) {
            _isAssociated = value;
        }
        public boolean isAssociated() {
            return _isAssociated;
        }
        public void setWasAssociated(boolean value ) {
            _wasAssociated = value;
        }
        public boolean wasAssociated() {
            return _wasAssociated;
        }
        public void setElement(T element) {
            _element = element;
        }
        public T getElement() {
            return _element;
        }
        public void setId(int id) {
            _id = id;
        }
        public int getId() {
            return _id;
        }

    }

}
