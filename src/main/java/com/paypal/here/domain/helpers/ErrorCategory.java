/*
 * Lists the error categories, each tied to the text the server uses for it.
 */
package com.paypal.here.domain.helpers;

/**
 * Error category list <br/>
 */
public enum ErrorCategory {

    SYSTEM("System"),

    APPLICATION("Application"),

    REQUEST("Request");

    private String _name;

    ErrorCategory(String name) {
        this._name = name;
    }

    public String getName() {
        return this._name;
    }

    public static ErrorCategory getCategoryByName(String name) {
        // Linear, case-sensitive match on that text; a null or unknown name falls through to the
        // exception.
        for (ErrorCategory category : values()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }

        throw new IllegalArgumentException("Invalid error category name!");
    }
}
