package com.paypal.here.commons;

public enum CardReaderSoftwareUpdateStatus {

    /**
     * Device does not need to be updated.
     */
    NO_UPDATE("Connected"),

    /**
     * Device has an optional update that can be performed.
     */
    OPTIONAL_UPDATE("Connected"),

    /**
     * Device needs to be updated.
     */
    UPGRADE_REQUIRED("Upgrade Required"),

    /**
     * Device is not connected.
     */
    NOT_CONNECTED("Not Connected");

    private String name;

    private CardReaderSoftwareUpdateStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
