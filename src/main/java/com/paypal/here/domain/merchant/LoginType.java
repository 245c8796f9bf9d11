/*
 * Lists the login kinds: email, phone, or none.
 */
package com.paypal.here.domain.merchant;

public enum LoginType {
    Email,
    Phone,
    None,
}
