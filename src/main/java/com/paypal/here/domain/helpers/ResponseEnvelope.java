/*
 * Carries the metadata of a server reply, bound by Gson from the timestamp, ack, build and
 * correlationId keys, with ack read as a ResponseStatus.
 */
package com.paypal.here.domain.helpers;

import com.google.gson.annotations.SerializedName;

public final class ResponseEnvelope {

    @SerializedName("timestamp")
    private String _timestamp;

    @SerializedName("ack")
    private ResponseStatus _status;

    @SerializedName("build")
    private String _build;

    @SerializedName("correlationId")
    private String _correlationId;

    public ResponseEnvelope() {

    }

    public ResponseStatus getStatus() {
        return _status;
    }

    public void setStatus(ResponseStatus status) {
        this._status = status;
    }

    /**
     * True only for Success; SuccessWithWarning gives false here, though DefaultResponse.Tools
     * counts it as success. Needs a status to be set.
     */
    public boolean isSuccess() {
        return _status.equals(ResponseStatus.Success);
    }

    /**
     * Has no setter; Gson fills it from the timestamp key.
     */
    public String getTimestamp() {
        return _timestamp;
    }

    public String getBuild() {
        return _build;
    }

    public void setBuild(String build) {
        this._build = build;
    }

    public String getCorrelationId() {
        return _correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this._correlationId = correlationId;
    }

}
