/*
 * Holds one selectable option value: a name, a price added to the item, and an id. A new value
 * starts with an empty name and a zero price, and fromPreference keeps that zero when the map has
 * no price. The value travels as a Parcel of three strings and is written to JSON through asMap.
 * ProductOptionSet sorts its values by name with compareTo, ignoring case.
 */
package com.paypal.here.domain.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * A selectable option value, optionally with a price
 *
 */
public class ProductOptionValue implements Parcelable, Comparable<ProductOptionValue> {

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ProductOptionValue createFromParcel(Parcel in) {
            return new ProductOptionValue(in);
        }

        public ProductOptionValue[] newArray(int size) {
            return new ProductOptionValue[size];
        }
    };

    /**
     * Name of the option value
     */
    private String name;
    /**
     * It can have a price modifier
     */
    private BigDecimal price;
    private String id;

    public ProductOptionValue() {
        name = "";
        price = BigDecimal.ZERO;
    }

    public ProductOptionValue(ProductOptionValue original) {
        this.name = original.getName();
        this.price = original.getPrice();
        this.id = original.getId();
    }

    /**
     * Reads id, name and price in the same order that writeToParcel writes them. The price is
     * parsed back from its string form with its scale, so "1.50" stays 1.50.
     */
    public ProductOptionValue(Parcel in) {
        String[] data = new String[3];
        in.readStringArray(data);
        this.id = data[0];
        this.name = data[1];
        this.price = new BigDecimal(data[2]);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static ProductOptionValue fromPreference(Map<String, Object> json) {
        ProductOptionValue value = new ProductOptionValue();
        value.name = (String) json.get("name");
        if (json.get("price") != null) {
            // Parsing goes through the value's string form, so a JSON number such as 0.5 becomes
            // BigDecimal 0.5.
            value.price = Product.jsonToBigDecimal(json.get("price"));
        }
        value.id = (String) json.get("id");

        return value;
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", getName());
        if (getPrice() != null) {
            // The price is written as a string so the JSON keeps the exact decimal text. A null
            // price or id is left out of the map rather than written as null.
            map.put("price", getPrice().toString());
        }
        if (getId() != null) {
            map.put("id", getId());
        }

        return map;
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] { this.id, this.name, this.price.toString() });
    }

    @Override
    public int compareTo(ProductOptionValue another) {
        return this.name.compareToIgnoreCase(another.getName());
    }
}
