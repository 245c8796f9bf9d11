/*
 * Fills the variation list for one inventory item and keeps it current. initComponents stores the
 * variable-price flag, the active merchant's currency and locale, and loads the variations.
 * onResume registers for inventory changes and reloads the list; onPause unregisters, so changes
 * made while paused are picked up by that reload. Editing is started by a model change of
 * variationToEdit, and adding by the ADD_VARIATION view event.
 */
package com.paypal.here.activities.managevariations.variations;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryChangeListener;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.List;

public class ManageVariationsPresenter extends AbstractPresenter<ManageVariations.View, ManageVariationsModel, ManageVariations.Controller> implements ManageVariations.Presenter, IInventoryChangeListener {

    private IInventoryService _inventoryService;
    private IMerchantService _merchantService;
    private long _inventoryID;

    public ManageVariationsPresenter(final ManageVariationsModel model, final ManageVariations.View view, final ManageVariations.Controller navigator, final DomainServices domainServices, final long inventoryID) {
        super(model, view, navigator);
        _merchantService = domainServices.merchantService;
        _inventoryService = domainServices.inventoryService;
        _inventoryID = inventoryID;
    }


    @Override
    public void initComponents() {
        // Compares the product's price type with VARIABLE, so any other type yields false.
        _model.isVariablePriced.set(_inventoryService.getInventoryItem(_inventoryID).getProduct().getPriceType().equals(Product.PriceType.VARIABLE));
        _model.currency.set(_merchantService.getActiveUser().getMerchantCurrency());
        _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
        updateVariations();
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        // The change is matched by the identity of the property object, not by its key name.
        if (event.propertyKey == _model.variationToEdit) {
            final ProductVariation variation = _model.variationToEdit.value();
            _controller.goToEditVariation(variation);
        }
    }

    @Override
    public void processViewEvent(final ViewEvent event) {
        final EventType eventType = event.type;

        // The base class handles the event first, before the add check runs.
        super.processViewEvent(event);

        if (eventType == ManageVariations.View.ManageVariationsActions.ADD_VARIATION) {
            _controller.goToAddVariation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener on pause stops reloads while the screen is not in front.
        _inventoryService.removeOnChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        _inventoryService.registerOnChangeListener(this);
        updateVariations();
    }

    @Override
    public void onInventoryChanged(List<InventoryItem> updatedItems) {
        // Any inventory change reloads the whole list, whichever items were updated.
        updateVariations();
    }

    private void updateVariations() {
        // Reads the item again and replaces the list. The view rebuilds its adapter when
        // variationList changes.
        _model.variationList.set(_inventoryService.getInventoryItem(_inventoryID).getProduct()
                .getVariations());
    }
}
