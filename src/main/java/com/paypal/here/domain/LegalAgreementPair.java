package com.paypal.here.domain;

/**
 * One legal agreement of the list: the title shown to the merchant and the URL of its text.
 */
public class LegalAgreementPair {

    private final String _title;
    private final String _url;

    public LegalAgreementPair(String title, String url) {
        _title = title;
        _url = url;
    }

    public String getTitle() {
        return _title;
    }

    public String getUrl() {
        return _url;
    }
}
