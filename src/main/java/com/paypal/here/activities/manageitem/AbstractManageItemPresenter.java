/*
 * Presents the item editor shared by the add and edit screens. It binds a ManageItemModel to the
 * view, saves edits into the inventory item whose ID is in model.inventoryID, and navigates
 * through the controller. initComponents loads tax rates, formatters and item metadata into the
 * model. onViewInitialized then pushes that metadata to the view and clears the unsaved-changes
 * flag. Model changes mark the form dirty only after a subclass sets _initialized, and view events
 * go to validation and to the abstract onDoneEvent and handleIgnoreChanges hooks. Price and
 * barcode are reloaded from the item's default variation after each refresh and each successful
 * save.
 */
package com.paypal.here.activities.manageitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyValueConverter;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.communication.response.barcode.MiloProductDTO;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.BitmapUtils;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onDoneEvent, handleIgnoreChanges and the barcode tracking hooks, and must set
 * _initialized themselves, since nothing in this class sets it to true.
 */
public abstract class AbstractManageItemPresenter extends
        AbstractPresenter<ManageItem.View, ManageItemModel, ManageItem.Controller> implements ManageItem.Presenter {
    protected final IInventoryService _inventoryService;
    protected final IMerchantService _merchantService;
    protected final IMerchant _merchant;
    protected final ITaxService _taxService;
    protected final PPHStatusService _appStatusService;
    protected final ImageDownloadingService _imageDownloadingService;
    protected final TrackingServiceDispatcher _trackingServiceDispatcher;
    /**
     * Gates modelChanged: while false, model writes, including the ones made during setup, neither
     * mark the form dirty nor reset the price.
     */
    protected boolean _initialized = false;

    /**
     * Called from MiloRequestHandler after a barcode lookup succeeds; reportBarcodeNotFound is its
     * counterpart on error.
     */
    abstract void reportBarcodeFound();

    abstract void reportBarcodeNotFound();

    /**
     * The merchant is captured once here from the active user, while initComponents reads the
     * active user again for currency and locale.
     */
    protected AbstractManageItemPresenter(final ManageItemModel model, final ManageItem.View view,
            final ManageItem.Controller controller, final DomainServices domainServices,
            final ApplicationServices applicationServices) {
        super(model, view, controller);

        this._inventoryService = domainServices.inventoryService;
        this._merchantService = domainServices.merchantService;
        this._merchant = this._merchantService.getActiveUser();
        this._taxService = domainServices.taxService;
        this._appStatusService = applicationServices.appStatusService;
        this._imageDownloadingService = applicationServices.imageDownloadingService;
        this._trackingServiceDispatcher = domainServices.trackingDispatcher;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the tax spinner on every start so the shown selection matches model.taxRate.
        this._view.updateTaxSpinner();
    }

    /**
     * Builds a Product from the form fields and carries over the stored item's variations, options
     * and categories, so saving the form does not drop what the other editors set.
     */
    protected Product generateProductFromModel() {
        // The price is normalised with formatAsAmount before it goes into both the product and the
        // single-variation price update below.
        BigDecimal bigDecimal = BigDecimalUtils.formatAsAmount(this._model.itemPrice.value());
        // An unset tax rate falls back to TaxRate.NO_TAX, the same entry placed first in the tax
        // list.
        final TaxRate taxRate = this._model.containsValue(this._model.taxRate) ? this._model.taxRate.value()
                : TaxRate.NO_TAX;
        Product.Builder builder = new Product.Builder(Product.Type.IN_APP, this._model.itemName.value(), bigDecimal)
                .setTaxRate(taxRate).setBarcode(this._model.barcode.value()).setPictureID(-1);

        final ManageItem.ItemType type = this._model.itemType.value();
        // FixedPrice sets neither type and keeps the builder defaults; VariablePrice changes only
        // the price type and FractionalQuantity only the quantity type.
        if (ManageItem.ItemType.VariablePrice.equals(type)) {
            builder.setPriceType(Product.PriceType.VARIABLE);
        } else if (ManageItem.ItemType.FractionalQuantity.equals(type)) {
            builder.setQuantityType(Product.QuantityType.FRACTIONAL);
        }

        // Need to retain any existing variations or options
        Product product = this._inventoryService.getInventoryItem(this._model.inventoryID.value()).getProduct();
        List<ProductVariation> variations = product.getVariations();
        final List<String> options = product.getOptions();
        final List<ProductCategory> categories = product.getCategories();

        // If there is a single variation in the list, then it is the default. In that case,
        // reset the variation so that the new item price overwrites the previous item price
        if (!variations.isEmpty() && variations.size() == 1) {
            variations.get(0).setPrice(bigDecimal);
        }

        builder.setVariations(variations);
        builder.setOptions(options);
        builder.setCategories(categories);
        return builder.create();
    }

    /**
     * Adds a default variation built from the current form to the item, then reloads price,
     * barcode and counts into the model so variationCount includes it.
     */
    protected void addDefaultVariationToItem() {
        this._inventoryService.addDefaultVariationToItem(this._model.inventoryID.value(), this.generateProductFromModel());
        this.refreshItemMetadataModel();
    }

    @Override
    public void setFocusOnItemName() {
        this._view.setFocusOnItemName();
    }

    @Override
    public void setItemImage(final WeakReference<Bitmap> bitmapSoftReference) {
        // Marks the image as changed; hasUnsavedChanges is not touched here.
        this._model.hasImageChanged.set(true);
        this._view.setItemImage(bitmapSoftReference);
    }

    @Override
    public void setItemImageFromPath(String path) {
        // Scaling to thumbnail size here
        Bitmap bitmap = BitmapUtils.getScaledBitmapToFitBounds(200 /* limitWidth */, 200 /* limitHeight */, path);
        // A null result from the scaler leaves hasImageChanged untouched and shows the camera
        // error toast instead.
        if (bitmap != null) {
            this._model.hasImageChanged.set(true);
            this._view.setItemImageFromBmp(bitmap);
        } else {
            _controller.toastCameraError();
        }
    }

    protected void finish() {
        // Closes the screen only when the controller is itself an Activity; otherwise the call
        // does nothing.
        if (this._controller instanceof Activity) {
            ((Activity) this._controller).finish();
        }
    }

    @Override
    public void initComponents() {
        // Fills the model; refreshItemMetadata updates the view only if it is already initialized,
        // and otherwise onViewInitialized shows the metadata later.
        final String currencyCode = this._merchantService.getActiveUser().getCurrencyCode();

        this._model.addConverter(new PriceVisibilityConverter());
        // The formatter is registered under the key currencyFormatter with a limit of 9 digits,
        // and its callbacks write back the price and set its colour.
        this._model.addFormatter("currencyFormatter", new ItemPriceFormatter(currencyCode, 9));

        // Set the locale for the price field
        this._model.locale.set(this._merchantService.getActiveUser().getCountry().getLocale());

        // Populate the tax list
        List<TaxRate> taxRateList = new ArrayList<TaxRate>();
        // NO_TAX goes in first, followed by the rates from the tax service in the order it returns
        // them.
        taxRateList.add(TaxRate.NO_TAX);
        taxRateList.addAll(this._taxService.getAllTaxRates());
        this._model.taxList.set(taxRateList);

        this.refreshItemMetadata();
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // The barcode row is hidden when the status service disallows barcodes; nothing here shows
        // it again.
        if (!this._appStatusService.isBarcodeAllowed()) {
            this._view.hideBarcode();
        }
        this._view.setTaxList();
        this._view.toggleItemCategories(this._merchantService.getMerchantContext().areItemCategoriesEnabled());
        this._view.updateTaxSpinner();
        // Pushes the loaded metadata to the view, then clears hasUnsavedChanges so the setup
        // writes do not count as user edits.
        this.refreshItemMetadataUI();
        // reset add item model
        this._model.hasUnsavedChanges.set(false);
    }

    @Override
    public void onBackKeyPressed() {
        // With no pending edits, leaving discards through handleIgnoreChanges before finishing;
        // otherwise the save prompt is shown and the screen stays open.
        if (this._model.hasUnsavedChanges.value()) {
            this._view.showSavePrompt();
        } else {
            this.handleIgnoreChanges();
            this.finish();
        }
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
        // Only set the unSaveChanges flag to true after the UI has initialized
        if (this._initialized) {
            // Any model change after setup marks the form dirty; the check avoids re-setting a
            // flag that is already true.
            if (!this._model.hasUnsavedChanges.value()) {
                this._model.hasUnsavedChanges.set(true);
            }

            // Switching the type to VariablePrice sets the stored price to zero; switching to
            // another type leaves the price as it is.
            if (event.propertyKey == this._model.itemType) {
                final ManageItem.ItemType type = this._model.itemType.value();
                if (ManageItem.ItemType.VariablePrice.equals(type)) {
                    this._model.itemPrice.set(BigDecimal.ZERO);
                }
            }
        }
    }

    @Override
    public void processViewEvent(final ViewEvent viewEvent) {
        super.processViewEvent(viewEvent);

        EventType eventType = viewEvent.type;
        // A valid DONE runs the subclass save, then reloads price and barcode from the default
        // variation and syncs that variation from the saved item. Invalid input leaves the screen
        // open with the view's error markers.
        if (eventType == ManageItem.View.ManageItemActions.DONE) {
            if (this.validateEntry()) {
                this.onDoneEvent();
                this._model.itemPrice.set(this._inventoryService.getDefaultVariationPrice(this._model.inventoryID.value
                        ()));
                this._model.barcode.set(this._inventoryService.getDefaultVariationBarcode(this._model.inventoryID
                        .value()));
                this._inventoryService.updateDefaultVariationFromItem(this._model.inventoryID.value());
            }
        } else if (eventType == ManageItem.View.ManageItemActions.SAVE_CHANGES) {
            // The save prompt is dismissed before validation, so an invalid entry returns the user
            // to the form with its error markers instead of to the prompt.
            this._view.dismiss();
            if (this.validateEntry()) {
                this.onDoneEvent();
                this._model.itemPrice.set(this._inventoryService.getDefaultVariationPrice(this._model.inventoryID.value
                        ()));
                this._model.barcode.set(this._inventoryService.getDefaultVariationBarcode(this._model.inventoryID
                        .value()));
                this._inventoryService.updateDefaultVariationFromItem(this._model.inventoryID.value());
            }
        } else if (eventType == ManageItem.View.ManageItemActions.IGNORE_CHANGES) {
            // Ignoring discards through the subclass hook and then closes the screen.
            this._view.dismiss();
            this.handleIgnoreChanges();
            this.finish();
        } else if (eventType == ManageItem.View.ManageItemActions.ITEM_IMAGE_PRESSED) {
            this._controller.gotoPhotoSelector();
        }

    }

    /**
     * Copies the default variation's data into the item first, so the values read into the model
     * below match the stored variation.
     */
    private void refreshItemMetadata() {
        this._inventoryService.updateItemFromDefaultVariation(this._model.inventoryID.value());
        this.refreshItemMetadataModel();

        if (this._view.isInitialized()) {
            this.refreshItemMetadataUI();
        }
    }

    /**
     * Reads every value from the inventory service by inventoryID. Counts are the sizes of the
     * product's lists, so an item holding only its default variation gets variationCount 1.
     */
    private void refreshItemMetadataModel() {
        this._model.itemPrice.set(this._inventoryService.getDefaultVariationPrice(this._model.inventoryID.value()));
        this._model.barcode.set(this._inventoryService.getDefaultVariationBarcode(this._model.inventoryID.value()));

        InventoryItem inventoryItem = this._inventoryService.getInventoryItem(this._model.inventoryID.value());
        this._model.variationCount.set(inventoryItem.getProduct().getVariations().size());
        this._model.optionCount.set(inventoryItem.getProduct().getOptions().size());
        this._model.categoryCount.set(inventoryItem.getProduct().getCategories().size());
    }

    /**
     * updatePrice runs last and depends on variationCount through itemHasRange, so the model must
     * be refreshed before this is called.
     */
    private void refreshItemMetadataUI() {
        this._view.updateBarcode(this._model.barcode.value());
        this._view.setVariationCount();
        this._view.setOptionCount();
        this._view.setCategoryCount();
        this.updatePrice();
    }

    public void onScanBarcodeClicked() {
        this._controller.launchBarcodeScan();
    }

    public void onBarcodeHelpClicked() {
        this._view.showBarcodeHelp();
    }

    /**
     * The service supplies the price text for the item in the model's locale, and the view is told
     * whether that text is a range.
     */
    protected void updatePrice() {
        this._view.updatePriceField(this._inventoryService.getPriceRangeForItem(this._model.inventoryID.value(),
                this._model.locale.value()), this.itemHasRange());
    }

    /**
     * Collects every error instead of stopping at the first, so name and price can be flagged
     * together. A missing name fails for all types. A negative price fails only for items that are
     * not VariablePrice, and zero passes: 0.00 is accepted, -0.01 is not.
     */
    private boolean validateEntry() {
        boolean result = true;
        final ManageItem.ItemType type = this._model.itemType.value();

        if (ManageItem.ItemType.VariablePrice.equals(type)) {
            if (StringUtils.isEmpty(this._model.itemName.value())) {
                this._view.showItemDescriptionInvalid();
                result = false;
            }
        } else {
            if (StringUtils.isEmpty(this._model.itemName.value())) {
                this._view.showItemDescriptionInvalid();
                result = false;
            }

            if (this._model.itemPrice.value().doubleValue() < 0) {
                this._view.showItemPriceInvalid();
                result = false;
            }
        }

        return result;
    }

    /**
     * Writes the current form into the stored item and syncs its default variation before leaving,
     * so the editor opens with the unsaved edits. The options and categories handlers below follow
     * the same order, and onReturnFromVariationsOptionsCategories reloads the result.
     */
    public void onVariationsClicked() {
        this._inventoryService.updateItemInInventory(this._model.inventoryID.value(), this.generateProductFromModel());
        this._inventoryService.updateDefaultVariationFromItem(this._model.inventoryID.value());
        this._controller.goToVariations();
    }

    public void onOptionsClicked() {
        this._inventoryService.updateItemInInventory(this._model.inventoryID.value(), this.generateProductFromModel());
        this._inventoryService.updateDefaultVariationFromItem(this._model.inventoryID.value());
        this._controller.goToOptions();
    }

    public void onCategoriesClicked() {
        this._inventoryService.updateItemInInventory(this._model.inventoryID.value(), this.generateProductFromModel());
        this._inventoryService.updateDefaultVariationFromItem(this._model.inventoryID.value());
        this._controller.goToCategories();
    }

    @Override
    public void handleBarCodeScanned(String barcode) {
        // The scanned code is shown and stored first; the lookup result reaches
        // MiloRequestHandler, which fills only fields that are still empty.
        this._view.updateBarcode(barcode);
        this._model.barcode.set(barcode);

        // now use milo service to get more item data
        this._inventoryService.getMiloData(this._model.barcode.value(), new MiloRequestHandler());
    }

    /**
     * This method should handle refreshing any data that may have been modified by
     * updates from the variation, category or options editors
     */
    @Override
    public void onReturnFromVariationsOptionsCategories() {
        this.refreshItemMetadata();
    }

    @Override
    public void handleTaxRateChanges(final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(TaxRate.class.getName());
            // A missing intent or bundle leaves the tax list and the selection unchanged.
            if (bundle != null) {
                TaxRate newTaxRate = TaxRate.Converters.fromBundle(bundle);
                List<TaxRate> taxes = this._model.taxList.value();

                // Add the new taxRate before the last item in the list
                taxes.add(taxes.size() - 1, newTaxRate);

                this._model.taxList.set(taxes);
                this._model.taxRate.set(newTaxRate); // Set's the selected tax rate
                this._view.setTaxList();
                this._view.updateTaxSpinner(); // Update currently displays selected data
            }
        }
    }

    /**
     * Keeps the digits and the decimal mark before parsing, a comma mark becoming a point (the
     * formatted price has no grouping). For example, "US$1234,50" becomes "1234.50". The form is only marked dirty when the parsed value differs by compareTo,
     * so 1.5 and 1.50 count as equal and re-formatting alone does not dirty it.
     */
    private void updatePriceAfterFormat(final String displayedPrice) {
        // updated price is extracted from the formatted string every time
        String newPriceAsString = displayedPrice.replace(',', '.').replaceAll("[^\\d.]", "");
        BigDecimal tempItemPrice = BigDecimalUtils.formatAsBigDecimal(newPriceAsString);

        if (tempItemPrice.compareTo(this._model.itemPrice.value()) != 0) {
            this._model.itemPrice.set(tempItemPrice);
            this._model.hasUnsavedChanges.set(true);
        }
    }

    private void updatePriceTextColor() {
        // compareTo returns 1 only for a strictly positive price, so 0.00 counts as not positive.
        this._view.updatePriceTextColor(this._model.itemPrice.value().compareTo(BigDecimal.ZERO) == 1);
    }

    /**
     * An item with more than one variation has a price range
     *
     * @return true if the item has a price range, false otherwise
     */
    private boolean itemHasRange() {
        return this._model.variationCount.value() > 1;
    }

    /**
     * On the Add activity, this will result in the clean up of any temporary items
     */
    protected abstract void handleIgnoreChanges();

    protected abstract void onDoneEvent();

    /**
     * Maps an item type to a Boolean that is false only for VariablePrice, so fixed-price and
     * fractional-quantity items get true.
     */
    class PriceVisibilityConverter implements PropertyValueConverter<Boolean, ManageItem.ItemType> {
        private PriceVisibilityConverter() {
        }

        @Override
        public Boolean convertSource(final ManageItem.ItemType value) {
            return !ManageItem.ItemType.VariablePrice.equals(value);
        }

        @Override
        public ManageItem.ItemType convertTarget(final Boolean value) {
            return null;
        }
    }

    /**
     * Wraps CurrencyFormatter so an item with several variations shows the service's range text
     * unformatted and never has its model price overwritten from that text.
     */
    class ItemPriceFormatter extends CurrencyFormatter {
        private ItemPriceFormatter(final String currencyCode, final int maxDigits) {
            super(currencyCode, maxDigits);
        }

        @Override
        public String format(final String priceString) {
            // A price range is output instead of the unformatted string
            return itemHasRange() ? priceString : super.format(priceString);
        }

        @Override
        public void onFormatComplete(final String formattedPrice) {
            // A range text would not parse to one price: a text such as 1.00 - 5.00 would reduce
            // to 1.005.00. Parsing is therefore skipped for ranges, while the colour still
            // updates.
            if (!itemHasRange()) {
                updatePriceAfterFormat(formattedPrice);
            }
            updatePriceTextColor();
        }
    }

    private static final int ITEM_BOUNDS = 200;

    /**
     * Receives the product lookup started by handleBarCodeScanned, fills only fields the user left
     * empty, and reports the outcome through the subclass tracking hooks.
     */
    class MiloRequestHandler implements GenericCallBack,
            DefaultResponseHandler<MiloProductDTO, PPError<PPError.BasicErrors>> {

        private MiloRequestHandler() {
        }

        @Override
        public void onCallBack(EventType eventType) {
        }

        @Override
        public void onSuccess(final MiloProductDTO miloProductDTO) {
            // Need to prevent overwriting user's input in case they've already started entering data
            if (StringUtils.isEmpty(_view.getItemDescription())
                    && miloProductDTO.getName().hasValue()
                    && StringUtils.isNotEmpty(miloProductDTO.getName().getValue())) {
                _view.setItemDescription(miloProductDTO.getName().getValue());
            }

            // Again, do NOT overwrite a previously set image
            if (StringUtils.isEmpty(_model.imageURL.value())
                    && miloProductDTO.getImageUrl().hasValue()
                    && StringUtils.isNotEmpty(miloProductDTO.getImageUrl().getValue())) {
                // An existing imageURL is kept; only an empty one is replaced, and then the view
                // is asked to render the item image.
                _model.imageURL.set(miloProductDTO.getImageUrl().getValue());
                _view.renderItemImage();
            }

            // Tracking fires after every success, whether or not any field was filled.
            reportBarcodeFound();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> basicErrorsPPError) {
            // Every error is reported as barcode not found.
            reportBarcodeNotFound();
        }
    }

}
