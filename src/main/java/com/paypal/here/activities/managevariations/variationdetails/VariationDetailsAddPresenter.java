/*
 * Presents the screen for adding a new variation to an inventory item. It starts the model with
 * empty values, hides the delete button, and on a valid DONE adds the variation through the
 * inventory service, then closes the screen.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;

import java.math.BigDecimal;

public class VariationDetailsAddPresenter extends AbstractVariationDetailsPresenter {

    protected VariationDetailsAddPresenter(
            VariationDetailsModel model,
            VariationDetails.View view,
            VariationDetails.Controller controller,
            long inventoryId,
            DomainServices domainServices,
            ApplicationServices applicationServices) {
        super(model, view, controller, inventoryId, domainServices, applicationServices);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // Runs after the parent has registered the price formatter, giving an empty name and
        // barcode, a zero price and a clean unsaved-changes flag.
        _model.variationName.set("");
        _model.variationPrice.set(BigDecimal.ZERO);
        _model.itemHasUnsavedChanges.set(false);
        _model.variationBarcode.set("");
    }

    @Override
    protected void onDoneEvent() {
        // Called only after validateEntry passes, so the name is non-empty and the price is not
        // negative.
        _inventoryService
                .addVariationToInventoryItem(
                        _inventoryId,
                        _model.variationName.value(),
                        _model.variationPrice.value(),
                        _model.variationBarcode.value());
        _controller.handleManageVariationSuccess();
    }

    /**
     * An empty name short-circuits to false without calling the service, so validation then
     * reports the empty name instead of a duplicate.
     */
    @Override
    protected boolean isDuplicateVariationName() {
        // A new variation has no id yet, so -1 is passed
        return StringUtils.isNotEmpty(_model.variationName.value())
                &&
                _inventoryService.isDuplicateVariationName(_inventoryId, -1L,
                        _model.variationName.value());
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // A variation not yet stored has nothing to delete.
        _view.toggleDeleteButton(false);
    }

}
