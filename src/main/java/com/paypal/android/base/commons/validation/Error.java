/*
 * Holds an error message both as given and as multi-line text, built once in the constructor
 * either from an argument name, value and message or from a message followed by one stack frame
 * per line.
 */
package com.paypal.android.base.commons.validation;

/**
 * Simple Error object, that has formatted and non formatted
 * error message
 * 
 *
 */
public class Error {
    private final String _message;
    private final String _formattedMessage;

    public Error(final String argumentName, final String argumentValue,
            final String errorMessage) {
        _message = errorMessage;
        _formattedMessage = formatMessage(argumentName, argumentValue,
                errorMessage);
    }

    /**
     * The formatted text is built from the raw message before it is stored, so both fields hold
     * the same message.
     */
    public Error(final String errorMessage,
            final StackTraceElement[] stackTrace) {
        _formattedMessage = formatMessage(errorMessage, stackTrace);
        _message = errorMessage;
    }

    public String getMessage() {
        return _message;
    }

    private String formatMessage(final String argumentName,
            final String argumentValue, final String errorMessage) {
        // StringBuilder appends a null name, value or message as "null", so those fields are
        // always labelled even when missing.
        final StringBuilder sb = new StringBuilder("Error Occurred! - ");
        sb.append("argumentName - ").append(argumentName);
        sb.append("\n");
        sb.append("argumentValue - ").append(argumentValue);
        sb.append("\n");
        sb.append("errorMessage - ").append(errorMessage);

        return sb.toString();
    }

    private String formatMessage(final String errorMessage,
            final StackTraceElement[] stackTrace) {
        final StringBuilder sb = new StringBuilder("Error Occurred! - ");
        sb.append("errorMessage - ").append(errorMessage);
        sb.append("\n");

        // Each frame gets its own trailing newline, so the text always ends with a line break; an
        // empty array leaves only the header and message line.
        for (final StackTraceElement element : stackTrace) {
            sb.append(element.toString()).append("\n");
        }

        return sb.toString();
    }

    public String getFormattedMessage() {
        return _formattedMessage;
    }
}
