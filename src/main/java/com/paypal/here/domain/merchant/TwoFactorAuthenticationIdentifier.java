/*
 * Plain holder for three strings: a type, a token identifier and a display form of that
 * identifier. Each has a getter and a setter with no checks, and all three start as null.
 */
package com.paypal.here.domain.merchant;

public class TwoFactorAuthenticationIdentifier {
    public String getType() {
        return _type;
    }

    public void setType(String _type) {
        this._type = _type;
    }

    private String _type;

    public String getTokenIdentifier() {
        return _tokenIdentifier;
    }

    public void setTokenIdentifier(String _tokenIdentifier) {
        this._tokenIdentifier = _tokenIdentifier;
    }

    public String getTokenIdentifierDisplay() {
        return _tokenIdentifierDisplay;
    }

    public void setTokenIdentifierDisplay(String _tokenIdentifierDisplay) {
        this._tokenIdentifierDisplay = _tokenIdentifierDisplay;
    }

    private String _tokenIdentifier;
    private String _tokenIdentifierDisplay;

}
