/*
 * Lists the acknowledgement values a server reply may carry; each constant's text equals its own
 * name.
 */
package com.paypal.here.domain.helpers;

public enum ResponseStatus {

    Success("Success"),
    Failure("Failure"),
    Warning("Warning"),
    SuccessWithWarning("SuccessWithWarning"),
    FailureWithWarning("FailureWithWarning");

    private String _name;

    ResponseStatus(String name) {
        this._name = name;
    }

    public String getName() {
        return this._name;
    }

    public static ResponseStatus getStatusByName(String name) {
        // Exact, case-sensitive lookup by that text; unknown or null names throw
        // IllegalArgumentException.
        for (ResponseStatus status : values()) {
            if (status.getName().equals(name)) {
                return status;
            }
        }

        throw new IllegalArgumentException("Invalid status name!");
    }
}
