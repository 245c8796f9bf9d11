/*
 * Base presenter for a catalog-management screen; subclasses supply the element list and the
 * deletion of selected elements. It fills the model from the active merchant and the inventory
 * service, listens for inventory changes only between onResume and onPause, and rebuilds
 * listElements on each resume and each change. View events for add and delete, and a change of
 * elementToEdit, become controller navigation or the subclass delete, while search taps are passed
 * on to the view.
 */
package com.paypal.here.activities.managecatalog;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryChangeListener;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.List;

/**
 *
 * Presenter handle all event related to view and model update
 *
 */
public abstract class  GenericManageCatalogPresenter<T> extends AbstractPresenter<GenericManageCatalog.View<T>, GenericManageCatalogModel<T>, GenericManageCatalog.Controller<T>> implements GenericManageCatalog.Presenter<T>, IInventoryChangeListener {


    private final IMerchantService _merchantService;
    private final IInventoryService _inventoryService;
    private final IMerchant _merchant;


    public GenericManageCatalogPresenter(GenericManageCatalogModel<T> model, GenericManageCatalog.View<T> view, GenericManageCatalog.Controller<T> controller, DomainServices domainServices) {
        super(model, view, controller);

        _merchantService = domainServices.merchantService;
        _inventoryService = domainServices.inventoryService;
        // The active user is read once here; initComponents and onStart take the currency from it,
        // while the locale is read again through the merchant service.
        _merchant = _merchantService.getActiveUser();
    }

    @Override
    public void initComponents() {
        _model.currency.set(_merchant.getMerchantCurrency());
        _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
        _model.listElements.set(getListItems());
        _model.items.set(_inventoryService.getInventoryItems());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with the registration in onResume, so no inventory callbacks arrive
        // while paused; the search bar and any selection mode are also closed.
        _inventoryService.removeOnChangeListener(this);
        _view.closeSearchBar();
        _view.cancelActionMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        _inventoryService.registerOnChangeListener(this);
        // Reloaded because inventory changes made while paused were not delivered to this
        // listener.
        _model.listElements.set(getListItems());
    }

    @Override
    public void onInventoryChanged(final List<InventoryItem> inventoryItems) {
        // The passed list is ignored; getListItems rebuilds the elements, and setting the property
        // makes the view build a new adapter.
        _model.listElements.set(getListItems());
    }

    @Override
    public boolean isInSearchMode() {

        return _view.isInSearchMode();
    }

    @Override
    public void onSearchTapped() {

        _view.openSearchBar();
    }

    @Override
    public void onCancelSearchTapped() {
        _view.closeSearchBar();
    }

    @Override
    public void onClearSearchTapped() {
        _view.clearSearchCriteria();
    }

    @Override
    public void onAddNewItemTapped() {
        _controller.goToAdd();
    }

    @Override
    public void modelChanged(final ModelChangeEvent modelChangeEvent) {
        // Property keys are compared by identity, so only a change of elementToEdit, set by a row
        // tap outside selection mode, opens the edit screen.
        if (modelChangeEvent.propertyKey == _model.elementToEdit) {
            T editElement = _model.elementToEdit.value();
            _controller.goToEdit(editElement);
        }
    }

    @Override
    public void processViewEvent(ViewEvent event) {

        final EventType eventType = event.type;
        super.processViewEvent(event);

        if(eventType == GenericManageCatalog.View.ManageCatalogActions.ADD_ELEMENT){
            onAddNewItemTapped();
        }else if(eventType == GenericManageCatalog.View.ManageCatalogActions.DELETE_PRESSED){
            deleteSelectedItems();
        }

    }

    /**
     * Called only when the view sends DELETE_PRESSED from its selection mode.
     */
    protected abstract void deleteSelectedItems();


    /**
     * Source of listElements; it runs on init, on each resume and on each inventory change.
     */
    protected abstract List<T> getListItems();

    /**
     * Handle the event "back button pressed"
     * If in search mode, close it before going back
     */
    @Override
    public void onBackKeyPressed() {
        if (_view.isInSearchMode()) {
            _view.closeSearchBar();
        }
        super.onBackKeyPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only an empty model gets its currency here, so a model that already holds values keeps
        // them.
        if (_model.isEmpty()) {
            _model.currency.set(_merchant.getMerchantCurrency());
        }
    }


}
