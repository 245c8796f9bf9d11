package com.paypal.here.domain.merchant;

/**
 * Merchant types of Remote Status
 */
public enum RemoteStatus {
    /**
     * Declaration order fixes ordinal() and values(); reordering changes both.
     */
    NOT_ELIGIBLE, INITIAL, RESTRICTED, FULL_PRIVS, IN_PROGRESS;
}
