package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * An image file for one of the reader's own screens, with the index of that screen.
 */
public class ConfigurableImage {

    private final String imageName;
    private final int screenIndex;

    public ConfigurableImage(String imageName, int screenIndex) {
        this.imageName = imageName;
        this.screenIndex = screenIndex;
    }

    public String getImageName() {
        return imageName;
    }

    public int getScreenIndex() {
        return screenIndex;
    }
}
