/*
 * Holds the cart-item editor's state as named, validated properties layered on ManageItemModel,
 * which supplies among others itemPrice, locale and currencyCode. The activity fills these
 * properties before the presenter is created. The helper methods turn typed text into a display
 * price, tell whether the item has a variable price or fractional quantity, and tell whether the
 * price differs from the original.
 */
package com.paypal.here.activities.charge.editCartItem;

import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotNull;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.manageitem.ManageItemModel;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.domain.shopping.ProductOptionValue;
import com.paypal.here.domain.shopping.ProductVariation;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class EditCartItemModel extends ManageItemModel {

    @NotNull
    public final Property<Boolean> newItem = new Property<Boolean>("NEW_ITEM", this);

    @NotNull
    public final Property<Boolean> taxEnabled = new Property<Boolean>("TAX_ENABLED", this);

    @NotNull
    public final Property<InvoiceItem> editedItem = new Property<InvoiceItem>("EDITED_ITEM", this);

    @NotNull
    public final Property<BigDecimal> quantity = new Property<BigDecimal>("QUANTITY", this);

    // since we're inheriting from manage item
    // we only need to add the properties we can't
    // get from the baseModel or ManageItemModel.
    @NotNull
    public final Property<Product.Type> productType = new Property<Product.Type>("PRODUCT_TYPE", this);

    @NotNull
    //used to check against itemPrice()
    public final Property<BigDecimal> originalPrice = new Property<BigDecimal>("ORIGINAL_PRICE", this);

    @NotNull
    //used when passing type between activities
    public final Property<Product.PriceType> priceType = new Property<Product.PriceType>("PRICE_TYPE", this);

    @NotNull
    //used when passing type between activities
    public final Property<Product.QuantityType> quantityType = new Property<Product.QuantityType>("QUANTITY_TYPE", this);

    @NotEmpty
    public final Property<Boolean> hasVariationsOrOptions = new Property<Boolean>("HAS_VARIATIONS_OR_OPTIONS", this);

    @NotEmpty
    public final Property<Product> product = new Property<Product>("PRODUCT", this);

    @NotEmpty
    public final Property<List<ProductVariation>> variations = new Property<List<ProductVariation>>("VARIATIONS", this);
    
    @NotEmpty
    public final Property<ProductVariation> selectedVariation = new Property<ProductVariation>("SELECTED_VARIATION", this);
    
    @NotEmpty
    public final Property<Long> itemID = new Property<Long>("ITEM_ID", this);

    @NotEmpty
    public final Property<PPHInvoice> activeInvoice = new Property<PPHInvoice>("ACTIVE_INVOICE", this);

    @NotEmpty
    public final Property<List<ProductOptionSet>> options = new Property<List<ProductOptionSet>>("OPTIONS", this);

    /**
     * Keyed by option name. Each value lists that option's chosen values and is empty when none
     * are chosen.
     */
    @NotEmpty
    public final Property<Map<String, List<ProductOptionValue>>> selectedOptions = new Property<Map<String, List<ProductOptionValue>>>("SELECTED_OPTIONS_BY_NAME_MAP", this);

    public EditCartItemModel(IMerchant merchant) {
        super(merchant);

        // Runs after every property field above is assigned, because Java field initialisers
        // complete before the rest of the constructor body.
        tryInitValidation();
    }

    public String getFormattedPrice(CharSequence charSequencePrice) {
        // Keeps only the digits. For example, "$1,234.56" becomes "123456", which is then
        // formatted as a plain amount. Input that strips to nothing gives a formatted zero, and
        // more than 9 remaining characters gives "".
        String unformattedPrice = charSequencePrice.toString().replaceAll("\\D", "");
        if (StringUtils.isEmpty(unformattedPrice)) {
            // The zero case is formatted with the locale, while other amounts are formatted with
            // the currency code.
            return Money.toFormattedCurrency(Double.valueOf(0.0), locale.value());
        } else if (unformattedPrice.length() <= 9) {
            return Money.formatPlainAmount(unformattedPrice, currencyCode.value());
        }
        else {
            return "";
        }
    }

    /**
     * The activity's defaults, FIXED and UNSPECIFIED, make this false. Either a VARIABLE price or
     * a FRACTIONAL quantity on its own makes it true.
     */
    public boolean isVariableItem() {
    	return Product.PriceType.VARIABLE.equals(priceType.value())
    			|| Product.QuantityType.FRACTIONAL.equals(quantityType.value());
    }
    
    /**
     * Needs originalPrice to hold a value. BigDecimal.equals also compares scale, so 5.0 against
     * 5.00 counts as a change.
     */
    public boolean didPriceChange() {
    	return !originalPrice.value().equals(itemPrice.value());
    }
    
}
