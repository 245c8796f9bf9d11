package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * A key or certificate file read from, or written to, the reader for its encryption keys.
 */
public class TerminalKey {

    private String fileName;
    private byte[] content;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
