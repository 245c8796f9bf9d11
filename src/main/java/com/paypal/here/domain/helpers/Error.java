/*
 * Holds one error entry from a server reply: message, id, parameters, and a category and severity
 * that are turned from text into enums when set.
 */
package com.paypal.here.domain.helpers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Error {

    private String _message;

    private ErrorCategory _category;

    private String _id;

    @SerializedName("parameter")
    private List<String> _errorParameters;

    private ErrorSeverity _severity;

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        this._message = message;
    }

    public ErrorCategory getCategory() {
        return _category;
    }

    public void setCategory(String category) {

        // Throws IllegalArgumentException for any text that is not exactly System, Application or
        // Request, leaving the old category in place.
        this._category = ErrorCategory.getCategoryByName(category);
    }

    public ErrorSeverity getSeverity() {
        return _severity;
    }

    public void setSeverity(String severity) {
        // Likewise throws unless the text is exactly Error or Warning.
        this._severity = ErrorSeverity.getSeverityByName(severity);
    }

    public String getId() {
        return _id;
    }

    /**
     * Sets the value read back by getId, which DefaultResponse.Tools tests for an authentication
     * error.
     */
    public void setErrorId(String errorId) {
        this._id = errorId;
    }

    public List<String> getErrorParameter() {
        return _errorParameters;
    }

    public void setErrorParameter(List<String> errorParameters) {
        this._errorParameters = errorParameters;
    }


}
