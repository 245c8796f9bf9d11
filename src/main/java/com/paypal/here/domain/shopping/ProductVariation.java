/*
 * Holds one variation of a product: an optional id, a name, an optional price and a barcode. It
 * moves that data between three forms: a four-string Android Parcel, a string-keyed map that
 * fromPreference reads back, and a Bundle built by the nested Converters. Variations sort by name
 * without regard to case.
 */
package com.paypal.here.domain.shopping;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ProductVariation implements Parcelable, Comparable<ProductVariation> {

    private static final String NAME = "name";
    private static final String PRICE = "price";
    private static final String BARCODE = "code";

    private Long _id;
    private String _name;
    private BigDecimal _price;
    /**
     * Starts empty rather than null, and setBarcode keeps it that way by turning a null or empty
     * argument into an empty string; the Parcel constructor and fromBundle assign it directly
     * instead.
     */
    private String _barcode = "";

    public ProductVariation() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them: id, name, price, barcode. A
     * null id was written as the text "null" by String.valueOf, so that text maps back to null. A
     * price written as "12.50" comes back as a BigDecimal with scale 2.
     */
    public ProductVariation(Parcel from) {
        String[] str = new String[4];
        from.readStringArray(str);

        _id = "null".equals(str[0]) ? null : Long.valueOf(str[0]);
        _name = str[1];
        _price = str[2] == null ? null : new BigDecimal(str[2]);
        _barcode = str[3];
    }

    /**
     * Rebuilds a variation from a map shaped like asMap's output; the id is not in the map and
     * comes from varId. A missing price stays null and a missing barcode keeps the empty default.
     */
    public static ProductVariation fromPreference(Map<String, Object> vMap, long varId) {
        ProductVariation variation = new ProductVariation();
        variation._name = (String) vMap.get(NAME);

        if (vMap.get(PRICE) != null) {
            variation._price = Product.jsonToBigDecimal(vMap.get(PRICE));
        }

        if (vMap.get(BARCODE) != null) {
            variation._barcode = (String)vMap.get(BARCODE);
        }
        variation._id = varId;

        return variation;
    }

    /**
     * Price is stored as its BigDecimal text, so 12.50 goes in as "12.50". The barcode key is left
     * out when the barcode is empty, and fromPreference reads that back as an empty barcode.
     */
    public Map<String, Object> asMap() {
        Map<String, Object> vMap = new HashMap<String, Object>();
        vMap.put(NAME, getName());

        if(getPrice() != null) {
            vMap.put(PRICE, getPrice().toString());
        }

        if(StringUtils.isNotEmpty(_barcode)){
            vMap.put(BARCODE, _barcode);
        }

        return vMap;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public BigDecimal getPrice() {
        return _price;
    }

    public void setPrice(BigDecimal price) {
        this._price = price;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Orders by name ignoring case, so "apple" sorts before "Banana"; both names must be non-null.
     */
    public int compareTo(ProductVariation other) {
        return this._name.compareToIgnoreCase(other.getName());
    }

    public void writeToParcel(Parcel dest, int flags) {
        String[] strs = new String[4];
        strs[0] = String.valueOf(_id);
        strs[1] = _name;
        strs[2] = _price == null ? null : _price.toString();
        strs[3] = _barcode;

        dest.writeStringArray(strs);
    }

    /**
     * Android uses this creator to rebuild variations from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public ProductVariation createFromParcel(Parcel in) {
            return new ProductVariation(in);
        }

        public ProductVariation[] newArray(int size) {
            return new ProductVariation[size];
        }
    };

    public String getBarcode() {
        return _barcode;
    }

    public void setBarcode(String barcode) {
        _barcode = StringUtils.defaultIfEmpty(barcode, "");
    }

    /**
     * Uses its own name and price keys with the same text as the outer ones, and the outer "code"
     * key for the barcode.
     */
    public static class Converters {
        private static final String NAME = "name";
        private static final String PRICE = "price";
        private static final String ID = "id";

        public static Bundle toBundle(ProductVariation pv) {
            if(pv == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(NAME, pv.getName());
            if (pv.getPrice() != null) {
                // The price travels as a double and fromBundle rebuilds it with
                // BigDecimal.valueOf, so 12.50 comes back as 12.5: equal in value but with scale
                // 1.
                bundle.putDouble(PRICE, pv.getPrice().doubleValue());
            }
            bundle.putLong(ID, pv.getId());
            bundle.putString(BARCODE, pv._barcode);
            return bundle;
        }

        public static ProductVariation fromBundle(Bundle bundle) {
            if(bundle == null) {
                return null;
            }
            String name = bundle.getString(NAME);
            String barcode = bundle.getString(BARCODE);
            double price = bundle.getDouble(PRICE);
            Long id = bundle.getLong(ID);
            ProductVariation pv = new ProductVariation();
            pv.setId(id);
            pv.setName(name);
            // getDouble yields 0.0 for an absent key, so this check keeps a price that was never
            // written as null instead of zero.
            if (bundle.containsKey(PRICE)) {
                pv.setPrice(BigDecimal.valueOf(price));
            }
            pv._barcode = barcode;
            return pv;
        }

    }
}
