/*
 * Plain string labels passed to the tracking services. Each value is spelled exactly like its
 * field name, so renaming a field leaves the reported text unchanged unless the string is edited
 * too.
 */
package com.paypal.here.services.reporting;

/**
 * Constants passed to tracking services
 *
 */
public class TrackingConstants {

    public static final String Checkin = "Checkin";
    public static final String Check = "Check";
    public static final String Invoice = "Invoice";
    public static final String Key = "Key";
    /**
     * Chippin, Chipsign and Chippinsign are three separate labels; Chippinsign is written out in
     * full, not joined from the other two.
     */
    public static final String Chippin = "Chippin";
    public static final String Chipsign = "Chipsign";
    public static final String Chippinsign = "Chippinsign";
    public static final String Swipe = "Swipe";
    public static final String Cash = "Cash";
    public static final String Launch = "Launch";
    public static final String TransferFundsComplete = "TransferFundsComplete";
    public static final String RegistrationStart = "RegistrationStart";
    public static final String RegistrationEnd = "RegistrationEnd";
    public static final String DevicePurchaseEnd = "DevicePurchaseEnd";
    public static final String MerchantPhotoAdded = "MerchantPhotoAdded";
    public static final String SignIn = "SignIn";
}
