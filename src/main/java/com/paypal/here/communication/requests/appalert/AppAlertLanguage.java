package com.paypal.here.communication.requests.appalert;

/**
 * The languages that app alert messages come in, each with the id of its bundled message file;
 * -1 means the app bundles none, so the messages are asked from the server.
 */
public enum AppAlertLanguage {
    US("en_US", -1),
    UK("en_GB", -1),
    AU("en_AU", -1),
    HK("zh_HK", -1),
    JP("ja_JP", -1);

    private final String _lang;
    private final int _id;

    AppAlertLanguage(String lang, int id) {
        _lang = lang;
        _id = id;
    }

    public String getLang() {
        return _lang;
    }

    public int getId() {
        return _id;
    }
}
