/*
 * Runs the screen that edits one line item of the active invoice. initComponents registers five
 * value converters and fills the model from the edited item, the invoice and the tax and merchant
 * services. User actions and model changes log tracking links and otherwise only feed quantity
 * text back to the view. On done, the name and price are validated, then quantity, price, name,
 * tax, options and variation are written into the active invoice before the controller is told to
 * finish. Cancel and remove may swap a newly added variable item for a fresh blank item so the
 * cart keeps an entry to fill in.
 */
package com.paypal.here.activities.charge.editCartItem;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.commons.Constants;
import com.paypal.here.commons.dto.DTOFactory;
import com.paypal.here.commons.dto.InvoiceDTO;
import com.paypal.here.commons.dto.InvoiceItemDTO;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.invoice.InvoiceItemUtil;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Every report helper picks a custom or library link from the model's productType, so productType
 * must be set in initComponents before any of them run.
 */
public class EditCartItemPresenter extends
        AbstractPresenter<IEditCartItem.View, EditCartItemModel, IEditCartItem.Controller> implements
        IEditCartItem.Presenter, FPTIInstrumentation {

    private final IMerchantService _merchantService;
    private final ITaxService _taxService;
    private final IInventoryService _inventoryService;
    private final PaymentService _paymentService;
    private final InvoiceManagementService _invoiceManagementService;

    /**
     * All link, page-view and error-page reporting in this presenter goes through this dispatcher.
     */
    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    public EditCartItemPresenter(final EditCartItemModel model, final IEditCartItem.View view,
            final IEditCartItem.Controller controller, final IMerchantService merchantService,
            final ITaxService taxService, final IInventoryService inventoryService,
            final PaymentService paymentService, final InvoiceManagementService invoiceManagementService,
            final TrackingServiceDispatcher trackingServiceDispatcher) {
        super(model, view, controller);

        _merchantService = merchantService;
        _taxService = taxService;
        _inventoryService = inventoryService;
        _paymentService = paymentService;
        _invoiceManagementService = invoiceManagementService;
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initComponents() {
        // The converters are inner classes because they read the model's locale, currency symbol,
        // price type and quantity type when they convert.
        _model.addConverter(new ProductInfoVisibilityConverter());
        _model.addConverter(new EditProductInfoVisibilityConverter());
        _model.addConverter(new ProductPriceConverter());
        _model.addConverter(new ProductQuantityConverter());
        _model.addConverter(new DecreaseBtnStateConverter());

        final PPHInvoice invoice = _paymentService.getActiveInvoice();
        final InvoiceItem editedItem = _model.editedItem.value();

        // With no edited item the model is left unfilled and no page view is reported.
        if (editedItem != null) {
            final Product.Type productType;
            // An item counts as IN_APP only when its inventory id marks it as coming from
            // inventory and the invoice does not treat it as a variable item; anything else is
            // CUSTOM.
            if (InvoiceItemUtil.isItemFromInventory(editedItem.getInventoryId())
                    && !invoice.isVariableItem(editedItem)) {
                productType = Product.Type.IN_APP;
            } else {
                productType = Product.Type.CUSTOM;
            }
            _model.productType.set(productType);
            _model.itemName.set(editedItem.getName());
            _model.originalPrice.set(editedItem.getPrice());

            // The ProductPriceConverter uses this locale both to format prices and to parse typed
            // price text back.
            _model.locale.set(_merchantService.getActiveUser().getCountry().getLocale());

            // The quantity comes from the invoice, not from the item itself.
            _model.quantity.set(invoice.getQuantityForItem(editedItem));

            _model.hasVariationsOrOptions.set(invoice.hasVariationOrOptions(editedItem));

            if (_model.isVariableItem() && _model.newItem.value()) {
                // There is no initial Variation/Option, so set the item price
                // to 0 in order not to show any price
                _model.itemPrice.set(BigDecimal.ZERO);
            } else if (_model.isVariableItem() && _model.hasVariationsOrOptions.value() && _model.selectedOptions.value() != null) {
                // If we're editing an item that has options, the price needs to
                // be updated
                BigDecimal price = editedItem.getPrice();
                // Each selected option's price is subtracted from the item's stored price to get
                // the base price shown for editing. For example, a stored price of 12.00 with
                // options priced 2.00 and 1.50 gives 8.50.
                for (String itemName : _model.selectedOptions.value().keySet()) {
                    for (ProductOptionValue selectedValue : _model.selectedOptions.value().get(itemName)) {
                        price = price.subtract(selectedValue.getPrice());
                    }
                }

                _model.itemPrice.set(price);
            } else {
                // If this is, in fact, a fixed price item, we show its base price
                _model.itemPrice.set(editedItem.getPrice());
            }

            // NO_TAX goes first, so the list offers "no tax" ahead of every rate the tax service
            // returns.
            final List<TaxRate> taxRates = new ArrayList<TaxRate>();
            taxRates.add(TaxRate.NO_TAX);
            taxRates.addAll(_taxService.getAllTaxRates());
            _model.taxList.set(taxRates);

            final com.paypal.merchant.sdk.domain.shopping.TaxRate taxRate = editedItem.getTaxRate();
            // The default flag travels into the domain TaxRate built by fromSdk.
            final boolean isDefaultRate = _taxService.isDefault(taxRate.getId());
            _model.taxRate.set(TaxRate.Converters.fromSdk(taxRate, isDefaultRate));

            // When variations exist but none is selected, the first one becomes the selection.
            if (_model.selectedVariation.value() == null && _model.variations.value() != null
                    && _model.variations.value().size() > 0) {
                _model.selectedVariation.set(_model.variations.value().get(0));
            }

            _model.taxEnabled.set(_taxService.isTaxEnabled());

            reportEditItemPageView();
        }
    }

    @Override
    public void onResume() {
        // Only variable items get extra view setup, and it runs on every resume.
        if (_model.isVariableItem()) {
            _view.initViewForVariableItem();
        }
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        // Keys are compared by identity against the model's property objects. The changes only log
        // tracking links and do not change the model.
        final PropertyKeys propertyKey = event.propertyKey;
        if (propertyKey == _model.taxRate) {
            reportTaxChange();
        } else if (propertyKey == _model.itemName) {
            reportNameChanged();
        } else if (propertyKey == _model.selectedVariation) {
            reportSelectVariation();
        } else if (propertyKey == _model.selectedOptions) {
            reportSelectOption();
        }
    }

    @Override
    public void processViewEvent(final ViewEvent event) {
        super.processViewEvent(event);

        // The superclass handles the event first, and DONE then follows the same save path as
        // onSaveEditedItem.
        if (event.type == IEditCartItem.View.EditCartItemActions.DONE) {
            onSaveEditedItem();
        }
    }

    private void reportSelectOption() {
        reportLinkClick(Links.LibraryItemQuantityEditItemSelectOption);
    }

    private void reportSelectVariation() {
        reportLinkClick(Links.LibraryItemQuantityEditItemSelectVariation);
    }

    /**
     * Reached only from a tap on the quantity field, not from the increment and decrement buttons.
     */
    private void reportQuantityChange() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditItemQty);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditItemQty);
        }
    }

    /**
     * Name and price edits are logged only for custom items.
     */
    private void reportNameChanged() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditItemName);
        }
    }

    private void reportPriceChanged() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditItemPrice);
        }
    }

    private void reportTaxChange() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditTax);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditTax);
        }
    }

    @Override
    public void onProductQuantityTapped() {
        reportQuantityChange();
    }

    @Override
    public void onIncreaseItemQuantity() {
        reportIncreaseItemQuantity();

        // The model is not written here. The view receives the new text, which presumably returns
        // through the quantity converter.
        BigDecimal value = _model.quantity.value();

        // toBigInteger drops the fraction after adding one, so 2.5 becomes "3" and 4 becomes "5".
        _view.updateQuantity(value.add(BigDecimal.ONE).toBigInteger().toString());
    }

    private void reportIncreaseItemQuantity() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditIncrement);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditIncrement);
        }
    }

    @Override
    public void onDecreaseItemQuantity() {
        reportDecreaseItemQuantity();
        // The fraction is dropped before subtracting. For example, 2.7 becomes 2 and then "1",
        // while 0.5 becomes 0 and stays "0" because it is below one.
        BigDecimal decreasedValue = _model.quantity.value().setScale(0, BigDecimal.ROUND_DOWN);
        if (decreasedValue.compareTo(BigDecimal.ONE) < 0) {
            // Don't allow a negative quantity
            decreasedValue = BigDecimal.ZERO;
        } else {
            decreasedValue = decreasedValue.subtract(BigDecimal.ONE);
        }

        _view.updateQuantity(decreasedValue.toBigInteger().toString());
    }

    private void reportDecreaseItemQuantity() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditDecrement);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditDecrement);
        }
    }

    @Override
    public void onSaveEditedItem() {
        reportDoneClicked();
        // The view is told done was pressed before validation, whether or not the save goes ahead.
        _view.onDonePressed();
        // If the name or price fails, isProductInvalid has already shown the errors and nothing is
        // written to the invoice.
        if (!isProductInvalid()) {

            final PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
            final InvoiceDTO invoice = DTOFactory.createInvoice(activeInvoice);

            final InvoiceItem editedItem = _model.editedItem.value();
            // This DTO lookup only supplies the inventory id used for the inventory update further
            // down.
            final InvoiceItemDTO invoiceItem = invoice.getItem(editedItem.getInventoryId());

            final BigDecimal quantity = _model.quantity.value();

            final boolean quantityChanged = !activeInvoice.getQuantityForItem(editedItem).equals(quantity);

            // A quantity of zero removes the item
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                onRemoveItem();
            } else {
                if (quantityChanged) {
                    // The quantity must be stored before the price, because the price is rewritten
                    // whenever either value changed.
                    activeInvoice.setQuantityForItem(editedItem.getInventoryId(), quantity);
                }

                boolean priceChanged = !editedItem.getPrice().equals((_model.itemPrice.value()));
                // The price is passed as a double, so it loses BigDecimal precision on the way
                // into the invoice.
                if (priceChanged || quantityChanged) {
                    activeInvoice.setPriceForItem(editedItem.getInventoryId(),
                            _model.itemPrice.value().doubleValue());
                }

                // The flag is reused here to mean the name differs from the item's current name.
                priceChanged = !editedItem.getName().equals(_model.itemName.value());
                if (priceChanged) {
                    activeInvoice.setNameForItem(editedItem.getInventoryId(), _model.itemName.value());
                }

                final TaxRate newTaxRate = _model.taxRate.value();

                final long inventoryId = invoiceItem.getInventoryId();

                if (!editedItem.getTaxRate().equals(newTaxRate)) {
                    activeInvoice.setTaxForItem(editedItem.getInventoryId(), newTaxRate);

                    // Always apply for future
                    if (_inventoryService.getInventoryItem(inventoryId) != null) {
                        _inventoryService.getInventoryItem(
                                inventoryId).getProduct().setTax(newTaxRate);
                        _merchantService.storeMerchantPreferences();
                    }
                }

                if (_model.selectedOptions.value() != null) {
                    final List<ProductOptionValue> selectedOptionList = new ArrayList<ProductOptionValue>();
                    // Option values are grouped by option name in a map and are flattened into one
                    // list for the invoice.
                    for (String itemName : _model.selectedOptions.value().keySet()) {
                        for (ProductOptionValue selectedValue : _model.selectedOptions.value().get(itemName)) {
                            selectedOptionList.add(selectedValue);
                        }
                    }
                    // Options and variation are looked up by the model's itemID as a string, not
                    // by inventory id.
                    activeInvoice.changeSelectedOptionsForItem(
                            String.valueOf(_model.itemID.value()), selectedOptionList);
                }

                if (_model.selectedVariation.value() != null) {
                    activeInvoice.changeSelectedVariationForItem(
                            String.valueOf(_model.itemID.value()), _model.selectedVariation.value());
                }

                // The controller is told to finish only after every change has been written.
                _controller.onDone();
            }
        }
    }

    private void reportDoneClicked() {
        // A price-change link is logged before the done link, whatever the product type.
        if (_model.didPriceChange()) {
            reportPriceChanged();
        }

        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditDone);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditDone);
        }
    }

    /**
     * Both fields are validated before any error is shown, so name and price errors can appear
     * together. A name that passes validation but is empty still counts as invalid.
     */
    private boolean isProductInvalid() {
        final ValidationResults itemNameResults = _model.validate(_model.itemName);
        final boolean priceError = _model.validate(_model.itemPrice).hasErrors();
        final boolean itemNameIsEmpty = StringUtils.isEmpty(_model.itemName.value());

        if (itemNameResults.hasErrors() || itemNameIsEmpty) {
            _view.showItemDescriptionInvalid();
        }

        if (priceError) {
            _view.showItemPriceInvalid();
        }

        return itemNameResults.hasErrors() || priceError || itemNameIsEmpty;
    }

    @Override
    public void reportLinkClick(final Links links) {
        _trackingServiceDispatcher.logLink(links);
    }

    @Override
    public void reportPageView(final Pages pages) {
        _trackingServiceDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(final Errors errors) {
        _trackingServiceDispatcher.logErrorPageView(errors);
    }

    private void reportEditItemPageView() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportPageView(Pages.CartQuantityItemCustom);
        } else {
            reportPageView(Pages.CartQuantityItemLibrary);
        }
    }

    @Override
    public void onCancelEditItem() {
        reportCancelClick();

        // A newly added item that is variable or has variations or options is swapped out before
        // the controller cancels.
        if (_model.newItem.value() && (_model.isVariableItem() || _model.hasVariationsOrOptions.value())) {
            onCancelAddVariableItem();
        }

        // The controller's cancel runs in every case, after any cleanup.
        _controller.onCancel();
    }

    private void reportCancelClick() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditCancel);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditCancel);
        }
    }

    @Override
    public void onRemoveItem() {
        reportRemoveItem();

        // A newly added variable item needs the invoice cleaned up
        if (_model.isVariableItem() && _model.newItem.value()) {
            // The condition here is narrower than in onCancelEditItem: it does not consider
            // hasVariationsOrOptions.
            onCancelAddVariableItem();
        } else {
            doRemoveItem();
        }
        // onDone runs after either branch, so the caller finishes the screen even though nothing
        // was saved.
        _controller.onDone();
    }

    private PPHInvoice doRemoveItem() {
        final PPHInvoice activeInvoice = _paymentService.getActiveInvoice();
        // Unlike onCancelAddVariableItem, this uses the invoice's ordinary removeItem.
        activeInvoice.removeItem(_model.editedItem.value());
        return activeInvoice;
    }

    private void onCancelAddVariableItem() {
        final PPHInvoice invoice = _paymentService.getActiveInvoice();
        // The edited item is removed without notifying and replaced by a new item from the invoice
        // management service at the default quantity.
        invoice.removeItemWithoutNotifying(_model.editedItem.value());
        invoice.addItem(_invoiceManagementService.createNewInvoiceItem(),
                PPHInvoice.DEFAULT_ITEM_QUANTITY);
    }

    private void reportRemoveItem() {
        if (_model.productType.value() == Product.Type.CUSTOM) {
            reportLinkClick(Links.CustomItemQuantityEditRemove);
        } else {
            reportLinkClick(Links.LibraryItemQuantityEditRemove);
        }
    }

    /**
     * Non-custom items always show product info. A custom item shows it only when its price is
     * FIXED and its quantity is FRACTIONAL. For example, IN_APP gives true, and CUSTOM with a
     * FIXED price and non-fractional quantity gives false.
     */
    class ProductInfoVisibilityConverter implements PropertyValueConverter<Boolean, Product.Type> {

        private ProductInfoVisibilityConverter() {}

        @Override
        public Boolean convertSource(final Product.Type productType) {

            final Product.PriceType priceType = _model.priceType.value();
            final Product.QuantityType quantityType = _model.quantityType.value();

            return !Product.Type.CUSTOM.equals(productType)
                    || (
                    Product.PriceType.FIXED.equals(priceType) && Product.QuantityType.FRACTIONAL.equals(quantityType)
            );
        }

        @Override
        public Product.Type convertTarget(final Boolean value) {
            return null; // Do nothing
        }
    }

    class EditProductInfoVisibilityConverter implements PropertyValueConverter<Boolean, Product.Type> {

        private EditProductInfoVisibilityConverter() {}

        @Override
        public Boolean convertSource(final Product.Type productType) {

            final Product.QuantityType quantityType = _model.quantityType.value();
            // True only for a custom item whose quantity type is not FRACTIONAL. For example,
            // CUSTOM with a FRACTIONAL quantity gives false, so this converter and
            // ProductInfoVisibilityConverter can both be true only for a custom, non-fractional
            // item with a FIXED price.
            return Product.Type.CUSTOM.equals(productType) && !Product.QuantityType.FRACTIONAL.equals(quantityType);
        }

        @Override
        public Product.Type convertTarget(final Boolean value) {
            return null; // Do nothing
        }
    }

    class ProductPriceConverter implements PropertyValueConverter<String, BigDecimal> {

        private ProductPriceConverter() {}

        @Override
        public String convertSource(final BigDecimal price) {
            // The price is formatted through a double in the model's locale, so the text depends
            // on that locale being set in initComponents.
            return Money.toFormattedCurrency(price.doubleValue(), _model.locale.value());
        }

        @Override
        public BigDecimal convertTarget(final String value) {
            // Each character of the symbol, the NBSP, '$' and the locale's grouping separator sits
            // inside one character class and is removed, and the locale's decimal separator becomes
            // '.'. For example, "$1,234.50" becomes "1234.50" in a US locale, and an empty result
            // gives zero.
            final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(_model.locale.value());
            String val = value.replaceAll("[$" + symbols.getGroupingSeparator() + Constants.NBSP
                    + _model.currencySymbol.value() + "]", "");
            val = val.replace(symbols.getDecimalSeparator(), '.');

            // Any leftover character that is not a digit or '.' makes the BigDecimal constructor
            // throw NumberFormatException.
            return StringUtils.isEmpty(val) ? BigDecimal.ZERO : new BigDecimal(val);
        }
    }

    class ProductQuantityConverter implements PropertyValueConverter<String, BigDecimal> {

        private ProductQuantityConverter() {}

        @Override
        public String convertSource(final BigDecimal value) {
            return Money.formatStripTrailingZeros(value);
        }

        @Override
        public BigDecimal convertTarget(final String value) {
            // An empty string or a lone "." becomes zero, so text such as "2.50" parses as typed
            // and clearing the field gives a quantity of zero. Other non-numeric text throws
            // NumberFormatException.
            return StringUtils.isNotEmpty(value) && !value.equals(".") ? new BigDecimal(value) : BigDecimal.ZERO;
        }
    }

    class DecreaseBtnStateConverter implements PropertyValueConverter<Boolean, BigDecimal> {

        private DecreaseBtnStateConverter() {}

        @Override
        public Boolean convertSource(final BigDecimal value) {
            // The decrease button is enabled only for a quantity above zero. For example, 0.5
            // enables it and 0 disables it, which matches the floor of zero in
            // onDecreaseItemQuantity.
            return value.compareTo(BigDecimal.ZERO) > 0;
        }

        @Override
        public BigDecimal convertTarget(final Boolean value) {
            return BigDecimal.ZERO; // Do nothing
        }
    }
}
