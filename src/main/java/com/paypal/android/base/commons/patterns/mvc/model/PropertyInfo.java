package com.paypal.android.base.commons.patterns.mvc.model;

/**
 * Represents a serializable property of {@link Model}.
 * This class a simple utility class used to associate custom
 * {@link PropertyKeys} and typesafe serialized names.
 */
public class PropertyInfo {
    public final String name;
    public final PropertyKeys property;

    /**
     * The serialized name and the property are stored as given; neither is checked for null.
     */
    public PropertyInfo(String serializedName, PropertyKeys property) {
        this.name = serializedName;
        this.property = property;
    }
}
