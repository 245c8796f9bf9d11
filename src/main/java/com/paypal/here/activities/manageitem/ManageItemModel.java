/*
 * Holds the manage-item screen's observable state as Property fields, each built with a string key
 * and registered with this model. Presenters set them, the view renders them, and
 * ManageItemReportingDescriptor listens for changes to itemType. Validation annotations on the
 * fields take effect through tryInitValidation in the constructor.
 */
package com.paypal.here.activities.manageitem;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotNull;
import com.paypal.here.activities.merchantlocaleinfo.MerchantLocaleInfoModel;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.TaxRate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class ManageItemModel extends MerchantLocaleInfoModel {

    @NotEmpty
    public final Property<Long> inventoryID = new Property<Long>("INVENTORY_ID", this);

    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>("LOCALE", this);

    @NotEmpty
    public final Property<String> itemName = new Property<String>("ITEM_NAME", this);

    @NotNull
    public final Property<BigDecimal> itemPrice = new Property<BigDecimal>("ITEM_PRICE", this);

    @NotEmpty
    public final Property<String> imageURL = new Property<String>("IMAGE_URL", this);

    @NotEmpty
    public final Property<Product> originalProduct = new Property<Product>("ORIGINAL_PRODUCT", this);

    @NotEmpty
    public final Property<Boolean> hasImageChanged = new Property<Boolean>("HAS_ITEM_CHANGED", this);

    @NotEmpty
    public final Property<Boolean> hasUnsavedChanges = new Property<Boolean>("HAS_UNSAVED_CHANGES", this);

    @NotEmpty
    public final Property<Boolean> isAddItem = new Property<Boolean>("IS_ADD_ITEM", this);

    @NotEmpty
    public final Property<List<TaxRate>> taxList = new Property<List<TaxRate>>("TAX_LIST", this);

    @NotEmpty
    public final Property<TaxRate> taxRate = new Property<TaxRate>("TAX_RATE", this);

    @NotEmpty
    public final Property<String> barcode = new Property<String>("BARCODE", this);

    /**
     * Each change to this property makes the reporting descriptor log a link named after the new
     * type.
     */
    @NotEmpty
    public final Property<ManageItem.ItemType> itemType = new Property<ManageItem.ItemType>("ITEM_TYPE", this);

    @NotEmpty
	public final Property<Integer> variationCount = new Property<Integer>("VARIATION_COUNT",this);

    @NotEmpty
	public final Property<Integer> optionCount = new Property<Integer>("OPTION_COUNT",this);

    @NotEmpty
	public final Property<Integer> categoryCount = new Property<Integer>("CATEGORY_COUNT",this);

	public ManageItemModel(IMerchant merchant) {
        super (merchant);
		// Field initializers run after super(merchant) and before this call, so every Property
		// already exists when validation is set up.
		tryInitValidation();
	}
}
