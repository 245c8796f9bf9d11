/*
 * Represents a named category of products. Equality and hash use the exact name, while compareTo
 * ignores case. A category moves between components as a Parcel holding a one-element string
 * array, as a Bundle read back through the nested Builder, or as a preference map whose name is
 * under key "n".
 */
package com.paypal.here.domain.shopping;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Product categories determine how we can group together items
 *
 */
public class ProductCategory implements Parcelable, Comparable<ProductCategory> {
    /**
     * Rebuilds categories through the Parcel constructor, which reads the array that writeToParcel
     * wrote.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };
    private static final String NAME = "name";

    public enum FilterType {
        ONE, ANY, ALL
    }

    /**
     * Category name
     */
    private String name;

    public ProductCategory() {
    }

    public ProductCategory(Parcel in) {
        // The array length must match the single string that writeToParcel writes.
        String[] data = new String[1];
        in.readStringArray(data);
        this.name = data[0];
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static ProductCategory fromPreference(Map<String, Object> json) {
        ProductCategory category = new ProductCategory();
        category.setName((String) json.get("n"));
        return category;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            equal = true;
        } else if (obj == null || (getClass() != obj.getClass())) {
            equal = false;
        } else {
            ProductCategory cat = (ProductCategory) obj;
            equal = this.name.equals(cat.name);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public int compareTo(ProductCategory category) {
        // Sorting ignores case, so "Food" and "food" compare as 0 even though equals treats them
        // as different.
        return this.name.compareToIgnoreCase(category.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String.valueOf turns a null name into the text "null", which the Parcel constructor then
        // keeps as the name.
        dest.writeStringArray(new String[] { String.valueOf(name) });
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putString(NAME, getName());
        return data;
    }

    public static class Builder {
        private String _name;

        public Builder(Bundle bundle) {
            _name = bundle.getString(NAME);
        }

        public ProductCategory create() {
            ProductCategory category = new ProductCategory();
            category.setName(_name);
            return category;
        }
    }
}
