/*
 * An immutable value for one REST link, plus a converter that turns a JSON array of link objects
 * into a list of them. The list keeps the array's order.
 */
package com.paypal.merchant.sdk.internal.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link HATEOASLinks} read from [{"href": ..., "rel": ..., "method": ...}].
 */
public class HATEOASLinksImpl implements HATEOASLinks {

    private final String mHref;
    private final String mRel;
    private final String mMethod;

    public HATEOASLinksImpl(String href, String rel, String method) {
        mHref = href;
        mRel = rel;
        mMethod = method;
    }

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    public String getRel() {
        return mRel;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    public static class Converters {

        /**
         * href and rel are required in each link, method is optional.
         */
        public static List<HATEOASLinks> fromJson(JSONArray linksJson) throws JSONException {
            // An empty array gives an empty list. Any element that is not a JSON object makes
            // getJSONObject throw, and the whole conversion fails with no partial list.
            List<HATEOASLinks> links = new ArrayList<HATEOASLinks>();
            for (int i = 0; i < linksJson.length(); i++) {
                JSONObject link = linksJson.getJSONObject(i);
                // getString throws JSONException when href or rel is absent. optString gives an
                // empty string rather than null when method is absent, so test for an empty string
                // to detect a link without a method.
                links.add(new HATEOASLinksImpl(link.getString("href"), link.getString("rel"), link.optString("method")));
            }
            return links;
        }
    }
}
