package com.paypal.here.services.newlogin.oauth;

/**
 * Result of asking for a two-factor code: the nonce that the code must be sent back with.
 */
public class AuthenticationChallengeResponseDTO {

    private String _nonce;

    public String getNonce() {
        return _nonce;
    }

    public void setNonce(String nonce) {
        _nonce = nonce;
    }
}
