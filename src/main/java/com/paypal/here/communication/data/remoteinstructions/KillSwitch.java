/*
 * Holds a remote kill-switch state: an active flag with a title and a body message. Gson binds it
 * through the field annotations, and plain accessors expose it.
 */
package com.paypal.here.communication.data.remoteinstructions;

import com.google.gson.annotations.SerializedName;

public class KillSwitch {

    /**
     * This field has no SerializedName, so Gson binds it by its field name. All three fields keep
     * their defaults when the JSON omits them.
     */
    boolean _active = false;
    @SerializedName("message_title")
    String _messageTitle = "";
    @SerializedName("message_body")
    String _messageBody = "";


    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) {
        this._active = active;
    }

    public String getMessageTitle() {
        return _messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this._messageTitle = messageTitle;
    }

    public String getMessageBody() {
        return _messageBody;
    }

    public void setMessageBody(String messageBody) {
        this._messageBody = messageBody;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The Active line appears only when the flag is true. The title and body lines are skipped
        // only when those fields are set to null.
        if (isActive()) {
            sb.append("\nActive = true");
        }
        if (_messageTitle !=null) {
            sb.append("\nMessageTitle -").append(_messageTitle);
        }
        if (_messageBody !=null) {
            sb.append("\nMessageBody -").append(_messageBody);
        }
        return sb.toString();
    }
}
