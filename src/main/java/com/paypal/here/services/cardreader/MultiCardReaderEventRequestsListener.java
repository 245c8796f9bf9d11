package com.paypal.here.services.cardreader;

/**
 * APIs to request Multi-card Reader events
 */

public interface MultiCardReaderEventRequestsListener
{
    /**
     * Asks the presentation layer to launch the dialog to switch readers
     */
    void showSwitchReadersDialog();
}
