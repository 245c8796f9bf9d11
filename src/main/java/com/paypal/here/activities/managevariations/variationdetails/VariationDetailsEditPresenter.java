/*
 * Presents the screen for editing a variation that already exists. It loads the stored name, price
 * and barcode into the model, then saves changes through the inventory service on a valid DONE. It
 * also handles deletion. If the parent item is on the active invoice, the view first asks for
 * confirmation. The CONFIRM or CANCEL event then removes the variation or just closes the prompt.
 * The delete button appears only when the item has more than one variation.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.PaymentService;

public class VariationDetailsEditPresenter extends AbstractVariationDetailsPresenter {

    private final long _variationId;
    private PaymentService _paymentService;
    /**
     * Holds the same inventory item id as the inherited field. The methods in this class read this
     * one.
     */
    private long _inventoryId;

    protected VariationDetailsEditPresenter(
            VariationDetailsModel model,
            VariationDetails.View view,
            VariationDetails.Controller controller,
            long variationId,
            long inventoryId,
            DomainServices domainServices,
            ApplicationServices applicationServices) {
        super(model, view, controller, inventoryId, domainServices, applicationServices);
        _variationId = variationId;
        _inventoryId = inventoryId;
        _paymentService = domainServices.paymentService;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // Runs after the parent has registered the price formatter.
        initializeModel();
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // With a single variation left, the button is hidden, so the last variation cannot be
        // removed from this screen.
        if (_inventoryService.getInventoryItem(_inventoryId).getProduct().getVariations().size() > 1) {
            _view.toggleDeleteButton(true);
        } else {
            _view.toggleDeleteButton(false);
        }

        _view.setTitle(R.string.edit_variation_title);
    }

    private void initializeModel() {
        // Reads the stored variation for this item and variation id; its values become the
        // starting point for the unsaved-changes check.
        ProductVariation variation = _inventoryService.getItemVariation(_inventoryId, _variationId);
        _model.variationName.set(variation.getName());
        _model.variationPrice.set(variation.getPrice());
        // Cleared after loading, so a screen that is opened and left unchanged closes without a
        // save prompt.
        _model.itemHasUnsavedChanges.set(false);
        _model.variationBarcode.set(variation.getBarcode());
    }

    @Override
    protected void onDoneEvent() {
        _inventoryService.updateVariationForInventoryItem(_inventoryId, _variationId,
                _model.variationName.value(), _model.variationPrice.value(),
                _model.variationBarcode.value());
        _controller.handleManageVariationSuccess();
    }

    @Override
    protected boolean isDuplicateVariationName() {
        return StringUtils.isNotEmpty(_model.variationName.value()) &&
                _inventoryService.isDuplicateVariationName(_inventoryId,
                        _variationId,
                        _model.variationName.value());
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // The parent handles DONE and the save-prompt replies first. This method then handles only
        // the delete events.
        super.processViewEvent(event);

        EventType eventType = event.type;
        if (eventType == VariationDetails.View.VariationDetailsActions.DELETE_PRESSED) {
            deleteItem();
        } else if (eventType == VariationDetails.View.VariationDetailsActions.CONFIRM_DELETE_OF_ITEM_IN_CART) {
            _view.dismiss();
            deleteItemConfirmed();
        } else if (eventType == VariationDetails.View.VariationDetailsActions.CANCEL_DELETE_OF_ITEM_IN_CART) {
            _view.dismiss();
        }
    }

    private void deleteItem() {
        // Looks up the parent item on the active invoice, keyed by its id as a string. If it is
        // there, the view shows the in-cart prompt, and the removal waits for
        // CONFIRM_DELETE_OF_ITEM_IN_CART.
        if (_paymentService.getActiveInvoice().getItem(String.valueOf(_inventoryId)).hasValue()) {
            _view.showItemInCartPrompt();
        } else {
            deleteItemConfirmed();
        }
    }

    private void deleteItemConfirmed() {
        // Removes the variation, then closes the screen through the controller.
        _inventoryService.removeVariationFromInventoryItem(_inventoryId, _variationId);
        _controller.handleManageVariationSuccess();
    }
}
