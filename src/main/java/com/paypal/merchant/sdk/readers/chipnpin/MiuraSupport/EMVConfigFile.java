package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * One EMV configuration file on the reader, as named in DF0D with its version in DF7F.
 */
public class EMVConfigFile {

    private final String fileName;
    private final String fileVersion;

    public EMVConfigFile(String fileName, String fileVersion) {
        this.fileName = fileName;
        this.fileVersion = fileVersion;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileVersion() {
        return fileVersion;
    }
}
