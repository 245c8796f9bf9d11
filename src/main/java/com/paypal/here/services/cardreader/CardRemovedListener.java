package com.paypal.here.services.cardreader;

/**
 * Single-method callback for card removal, kept separate from CardDataListener.
 */
public interface CardRemovedListener {

    /**
     * Event passed when the card has been removed from the reader.
     */
    void onCardRemoved();
}
