/*
 * Lists the two error severities with their wire text and resolves text back to a constant.
 */
package com.paypal.here.domain.helpers;

/**
 * Error severity list <br/>
 */
public enum ErrorSeverity {

    ERROR("Error"),

    WARNING("Warning");

    private String _name;

    ErrorSeverity(String name) {
        this._name = name;
    }

    public String getName() {
        return this._name;
    }

    public static ErrorSeverity getSeverityByName(String name) {
        // Exact, case-sensitive match; null or any other text throws IllegalArgumentException.
        for (ErrorSeverity severity : values()) {
            if (severity.getName().equals(name)) {
                return severity;
            }
        }

        throw new IllegalArgumentException("Invalid error severity name!");
    }
}
