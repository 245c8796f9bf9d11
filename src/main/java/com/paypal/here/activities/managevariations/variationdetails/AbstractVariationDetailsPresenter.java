/*
 * Runs the screen shared by adding and editing one variation of an inventory item, keeping its
 * name, price and barcode in the model. The view sends DONE, SAVE_CHANGES or IGNORE_CHANGES
 * events. Each save path first validates the entry, then calls the subclass's onDoneEvent to store
 * it. The back key asks to save only when the price formatter has flagged an unsaved change.
 * Subclasses supply the duplicate-name check and the storing step, and close the screen through
 * the controller.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.status.PPHStatusService;

import java.math.BigDecimal;

public abstract class AbstractVariationDetailsPresenter
        extends AbstractPresenter<VariationDetails.View, VariationDetailsModel, VariationDetails.Controller>
        implements VariationDetails.Presenter {

    protected IMerchantService _merchantService;
    protected IInventoryService _inventoryService;
    private DomainServices _domainServices;
    protected PPHStatusService _appStatusService;
    /**
     * Id of the parent inventory item that the variation belongs to, fixed at construction.
     */
    protected final long _inventoryId;

    protected AbstractVariationDetailsPresenter(
            VariationDetailsModel model,
            VariationDetails.View view,
            VariationDetails.Controller controller,
            long inventoryId,
            DomainServices domainServices,
            ApplicationServices applicationServices) {
        super(model, view, controller);

        _domainServices = domainServices;
        _merchantService = _domainServices.merchantService;
        _inventoryService = _domainServices.inventoryService;
        _appStatusService = applicationServices.appStatusService;
        _inventoryId = inventoryId;
    }

    @Override
    public void initComponents() {
        // Needs an active user with a currency code, since the formatter is built from it.
        String currencyCode = _merchantService.getActiveUser().getCurrencyCode();
        // Registers the price formatter under "currencyFormatter", with 9 as its length limit, so
        // that typed prices reach the model through onFormatComplete below.
        _model.addFormatter("currencyFormatter", new VariationPriceFormatter(currencyCode, 9));
    }

    @Override
    public void onBackKeyPressed() {
        // The flag is set only by the price formatter, so an edit that touches only the name or
        // barcode closes the screen without a prompt.
        if (_model.itemHasUnsavedChanges.value()) {
            _view.showSavePrompt();
        } else {
            finish();
        }
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // Hides the barcode field when the app status service does not allow barcodes.
        if (!_appStatusService.isBarcodeAllowed()) {
            _view.hideBarcode();
        }

        // Overwrites the locale the model set in its constructor with the locale of the active
        // user's country.
        _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);

        EventType eventType = event.type;
        if (eventType == VariationDetails.View.VariationDetailsActions.DONE) {
            if (validateEntry()) {
                onDoneEvent();
            }
        } else if (eventType == VariationDetails.View.VariationDetailsActions.SAVE_CHANGES) {
            _view.dismiss();
            if (validateEntry()) {
                onDoneEvent();
            }
        } else if (eventType == VariationDetails.View.VariationDetailsActions.IGNORE_CHANGES) {
            _view.dismiss();
            finish();
        }
    }

    protected void finish() {
        _controller.handleManageVariationSuccess();
    }

    protected abstract void onDoneEvent();

    /**
     * A duplicate name is checked first and reported alone. Otherwise an empty name and a negative
     * price are each reported, so both messages appear for name "" and price -1. A price of zero
     * passes.
     */
    private boolean validateEntry() {
        boolean validInput;
        if (isDuplicateVariationName()) {
            _view.showDuplicateItemNamePopup();
            validInput = false;
        } else if (!StringUtils.isNotEmpty(_model.variationName.value()) ||
                _model.variationPrice.value().doubleValue() < 0.0) {
            if (StringUtils.isEmpty(_model.variationName.value())) {
                _view.showItemDescriptionInvalid();
            }
            if (_model.variationPrice.value().doubleValue() < 0.0) {
                _view.showItemPriceInvalid();
            }
            validInput = false;
        } else {
            validInput = true;
        }
        return validInput;
    }

    protected abstract boolean isDuplicateVariationName();

    @Override
    public void modelChanged(ModelChangeEvent event) {
        // Model changes are intentionally ignored here.
    }

    @Override
    public void hideKeyboard(android.view.View view) {
        _view.hideKeyboard(view);
    }

    @Override
    public void handleBarcodeScanResult(String barcode) {
        _view.updateBarcodeFromScan(barcode);
        _model.variationBarcode.set(barcode);
    }

    public void onScanBarcodeClicked() {
        _controller.launchBardcodeScan();
    }

    /**
     * Turns the formatted price text back into a BigDecimal in the model, and colours the price by
     * its sign.
     */
    class VariationPriceFormatter extends CurrencyFormatter {

        private VariationPriceFormatter(String currencyCode, int maxLenght) {
            super(currencyCode, maxLenght);
        }

        @Override
        public void onFormatComplete(String text) {
            super.onFormatComplete(text);

            // Keeps the digits and the decimal mark before parsing, a comma mark becoming a
            // point (the formatted price has no grouping). For example, "US$1234,50" becomes
            // "1234.50".
            String price = text.replace(',', '.').replaceAll("[^\\d.]", "");

            // Continues the example above: "1234.50" is parsed to the value 1234.50 (parsing is
            // done by BigDecimalUtils).
            BigDecimal bdValue = BigDecimalUtils.formatAsBigDecimal(price);

            // compareTo ignores scale, so 1.5 and 1.50 count as equal. Reformatting an unchanged
            // price therefore neither sets the price again nor marks unsaved changes.
            if (bdValue.compareTo(_model.variationPrice.value()) != 0) {
                _model.variationPrice.set(bdValue);
                _model.itemHasUnsavedChanges.set(true);
            }

            // True only for a price above zero; zero and negative prices give false.
            _view.updateVariationPriceColor(
                    _model.variationPrice.value().compareTo(BigDecimal.ZERO) == 1
            );
        }
    }
}
