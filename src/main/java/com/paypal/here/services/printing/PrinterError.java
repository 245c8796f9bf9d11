package com.paypal.here.services.printing;

/**
 * Errors encountered in printing operations
  */
public enum PrinterError {

    BLUETOOTH_OFF,
    STAR_WIFI_PRINTING_FAILED,
    BLUETOOTH_NON_EXIST

}
