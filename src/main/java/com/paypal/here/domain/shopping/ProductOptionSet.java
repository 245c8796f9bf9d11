package com.paypal.here.domain.shopping;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.util.json.JsonUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of values we can select for an item such as a choice of size (S, M,
 * L)<br>
 * <br>
 * <b>WARNING: This object doesn't support Parcelable or Bundles; if you want/need to pass it in an intent you need
 * to implement it.
 *
 */
public class ProductOptionSet implements Comparable<ProductOptionSet> {
    private String id;
    private String name;
    private List<ProductOptionValue> values;
    private ProductOptionSelection select;

    public ProductOptionSet() { }

    /**
     * The list is new, but it holds the same ProductOptionValue objects, so edits to a value show
     * in both sets.
     */
    public ProductOptionSet(ProductOptionSet original) {
        this.id = original.getId();
        this.name = original.getName();

        List<ProductOptionValue> newValues = new ArrayList<ProductOptionValue>();
        if (original.getValues() != null) {
            newValues.addAll(original.getValues());
        }

        this.values = newValues;
        this.select = original.getSelect();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * When values is null, each call returns a new empty list and additions to it are lost;
     * otherwise the live list is returned.
     */
    public List<ProductOptionValue> getValues() {
        if (values == null) {
            return new ArrayList<ProductOptionValue>();
        }
        return values;
    }

    /**
     * Sorts the given list in place by name, ignoring case, before storing it. A null list throws.
     */
    public void setValues(List<ProductOptionValue> values) {
        sortOptionValuesByAlpha(values);
        this.values = values;
    }

    public ProductOptionSelection getSelect() {
        return select;
    }

    public void setSelect(ProductOptionSelection select) {
        this.select = select;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * E.g. values 1.00, 0.50, 2.00: any gives 0 to 3.50, since every option may be added and none
     * is required; exactlyOne gives 0.50 to 2.00; atMostOne gives 0 to 2.00, since at most one
     * option may be added and none is required.
     */
    public PriceRange getPriceRange() {
        BigDecimal lowestPrice = BigDecimal.ZERO;
        BigDecimal totalPrice = BigDecimal.ZERO;

        if ((values != null) && (!values.isEmpty())) {
            // if the option set allows the buyer to select exactly one option, start the lowest
            // price from the first value so the minimum is taken among the values.
            if (select.equals(ProductOptionSelection.exactlyOne)) {
                lowestPrice = values.get(0).getPrice();
            }

            for (ProductOptionValue optionValue : values) {
                BigDecimal optionPrice = optionValue.getPrice();
                if (select.equals(ProductOptionSelection.any)) {
                    // select multiple options, so add all options to total.
                    totalPrice = totalPrice.add(optionPrice);
                } else if (select.equals(ProductOptionSelection.exactlyOne)) {
                    totalPrice = (totalPrice.compareTo(optionPrice) == -1) ? optionPrice : totalPrice;
                    lowestPrice = (lowestPrice.compareTo(optionPrice)) == 1 ? optionPrice : lowestPrice;
                } else if (select.equals(ProductOptionSelection.atMostOne)) {
                    totalPrice = (totalPrice.compareTo(optionPrice) == -1) ? optionPrice : totalPrice;
                }
            }
        }
        return new PriceRange(lowestPrice, totalPrice);
    }

    public static ProductOptionSet fromPreference(Map<String, Object> json) {
        ProductOptionSet optionSet = new ProductOptionSet();
        optionSet.setName((String) json.get("name"));
        String id = (String) json.get("id");
        if (StringUtils.isEmpty(id)) {
            // always set the ID in case we try to update the option set and we created
            // it without an ID
            optionSet.setId("ItemOption_" + optionSet.getName().toLowerCase());
        } else {
            // Ids have the form "ItemOption_" plus the lowercased name. The id is kept only when
            // the part after the first underscore matches the name, ignoring case. E.g. name
            // "Size" keeps "ItemOption_size" but replaces "ItemOption_color". A name that contains
            // "_" never matches, so its id is regenerated.
            String splitID[] = id.split("_");
            if (splitID.length > 1 && splitID[1].toLowerCase().equals(optionSet.getName().toLowerCase())) {
                optionSet.setId(id);
            } else {
                //some id may be incorrect, so checking that and if yes setting it like we would make new
                optionSet.setId("ItemOption_" + optionSet.getName().toLowerCase());
            }
        }

        // 0 = atMostOne
        // 1 = exactlyOne
        // otherwise = any
        if (((Double) json.get("required")).intValue() == 0) {
            optionSet.select = ProductOptionSelection.atMostOne;
        } else if (((Double) json.get("required")).intValue() == 1) {
            optionSet.select = ProductOptionSelection.exactlyOne;
        } else {
            optionSet.select = ProductOptionSelection.any;
        }

        List<Map<String, Object>> options = ((List<Map<String, Object>>) json.get("options"));
        if (options != null && options.size() > 0) {
            // A real list must be set first; otherwise getValues() would hand back a throwaway
            // list and the adds below would be lost.
            optionSet.setValues(new ArrayList<ProductOptionValue>());
            for (Map<String, Object> option : options) {
                ProductOptionValue value = ProductOptionValue.fromPreference(option);
                optionSet.getValues().add(value);
            }
        }

        sortOptionValuesByAlpha(optionSet.getValues());

        return optionSet;
    }

    /**
     * addPrice is always true. "options" is always written, possibly as an empty list, because
     * getValues() never returns null. A null select writes 0, which reads back as atMostOne.
     */
    public String asJson() throws IOException {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("name", getName());
        options.put("addPrice", true);

        if (getId() != null) {
            options.put("id", getId());
        }

        int req = 0;
        if (getSelect() == ProductOptionSelection.exactlyOne) {
            req = 1;
        } else if (getSelect() == ProductOptionSelection.any) {
            req = 2;
        }

        options.put("required", req);

        if (getValues() != null) {
            List<Map<String, Object>> optionValues = new ArrayList<Map<String, Object>>();
            for (ProductOptionValue value : getValues()) {
                optionValues.add(value.asMap());
            }
            options.put("options", optionValues);
        }

        return JsonUtil.createGson().toJson(options);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int compareTo(ProductOptionSet another) {
        // Orders by name ignoring case; a null name on either side throws.
        return this.name.compareToIgnoreCase(another.getName());
    }

    private static void sortOptionValuesByAlpha(List<ProductOptionValue> values) {
        Collections.sort(values);
    }
}
