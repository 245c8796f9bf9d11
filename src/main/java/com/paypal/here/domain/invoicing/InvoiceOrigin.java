/*
 * Lists where an invoice was created, web or API, with the text used for each, and maps that text
 * back to a constant.
 */
package com.paypal.here.domain.invoicing;

import com.paypal.android.base.commons.exception.InvalidArgumentException;

public enum InvoiceOrigin {
    WEB("Web"),
    API("API");

    private String _name;

    InvoiceOrigin(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public static InvoiceOrigin getOriginByName(String name) {
        // Exact, case-sensitive match; anything else, null included, throws
        // InvalidArgumentException naming the name argument.
        for (InvoiceOrigin origin : values()) {
            if (origin.getName().equals(name)) {
                return origin;
            }
        }

        throw new InvalidArgumentException("name", "Invalid Invoice Origin name !");
    }
}
