/*
 * Links an invoice item to the product it came from and keeps the item's description and price in
 * line with the chosen variation and option values. The constructor and both setters rewrite the
 * description. They also rewrite the price, except for variation changes on variable-priced items,
 * so the item reflects each selection as soon as it is made.
 */
package com.paypal.here.domain.shopping;

import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.util.List;

public class VariationsOptionsAssociation {

    private ProductVariation _selectedVariation;
    private List<ProductOptionValue> _selectedOptions;
    private Product _product;
    private InvoiceItem _invoiceItem;
    private boolean _isVariablePricedItem;
    /**
     * Sum of the option prices last added to the item's price. updatePrice takes it off again
     * before adding the new sum, so options are not counted twice. It starts at zero, so the
     * item's starting price is treated as holding no options.
     */
    private BigDecimal _appliedOptionsPrice = BigDecimal.ZERO;

    public VariationsOptionsAssociation(InvoiceItem invoiceItem, Product product, ProductVariation selectedVariation, List<ProductOptionValue> selectedOptions, boolean isVariablePricedItem) {
        _invoiceItem = invoiceItem;
        _product = product;
        _selectedVariation = selectedVariation;
        _selectedOptions = selectedOptions;
        _isVariablePricedItem = isVariablePricedItem;
        updateDescription();
        updatePrice();
    }

    public void setSelectedVariation(ProductVariation selectedVariation) {
        // A variation not among the product's variations is ignored, but the description is still
        // rewritten.
        if(_product.getVariations().contains(selectedVariation)) {
            _selectedVariation = selectedVariation;
        }
        updateDescription();
        if(!_isVariablePricedItem) {
            updatePrice();
        }
    }

    public void setSelectedOptions(List<ProductOptionValue> selectedOptions) {
        // The price is recomputed even for variable-priced items, adding the option prices to the
        // invoice item's price without the previously applied options.
        _selectedOptions = selectedOptions;
        updateDescription();
        updatePrice();
    }

    public ProductVariation getSelectedVariation() {
        return _selectedVariation;
    }

    public List<ProductOptionValue> getSelectedOptions() {
        return _selectedOptions;
    }

    public Product getProduct() {
        return _product;
    }

    private void updateDescription() {
        String description = "";

        // The variation's name is shown only when the product has more than one variation. Option
        // names follow, comma-separated, as in "Large, Extra shot, Oat milk".
        if(_selectedVariation != null && _product.hasMoreThanOneVariation()) {
            description = _selectedVariation.getName();
        }
        if(_selectedOptions != null) {
            for(ProductOptionValue pop : _selectedOptions) {
                description += ((description.isEmpty()) ? "" : ", ") + pop.getName();
            }
        }
        _invoiceItem.setDescription(description);
    }

    /**
     * Take a variable-priced item at 5.50, of which 0.50 came from options: choosing options of
     * 0.75 and 0.25 gives 5.00 plus 1.00, so 6.00, and records 1.00 as applied. Otherwise, a
     * selected variation's price replaces the base before the options are added.
     */
    private void updatePrice() {
        BigDecimal price = _invoiceItem.getPrice().subtract(_appliedOptionsPrice);
        if (_selectedVariation != null && !_isVariablePricedItem) {
            price = _selectedVariation.getPrice();
        }

        BigDecimal optionsPrice = BigDecimal.ZERO;
        if(_selectedOptions != null) {
            for(ProductOptionValue pop : _selectedOptions) {
                optionsPrice = optionsPrice.add(pop.getPrice());
            }
        }
        price = price.add(optionsPrice);
        _appliedOptionsPrice = optionsPrice;
        _invoiceItem.setPrice(price);
    }

    public InvoiceItem getInvoiceItem() {
        return _invoiceItem;
    }
}
