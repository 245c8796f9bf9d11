/*
 * Builds a JSON request that creates a help-desk ticket from a FeedbackInfo. getURI returns the
 * fixed endpoint. getHeaderValues adds a JSON content type and a Basic authorization header to the
 * parent's headers. getPayloadAsString rebuilds the ticket body on each call: requester, subject,
 * comment, three numbered custom fields, and tags chosen from the login state, test flag and app
 * rating.
 */
package com.paypal.here.communication.requests;

import android.util.Base64;

import com.paypal.here.domain.feedback.FeedbackInfo;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a request that posts mobile feedback as a Zendesk ticket.
 */
public class SendFeedbackRequest extends AbstractJsonRequest {

    /**
     * Added as the second tag of every ticket.
     */
    private static final String ZEN_NEWGEN_TAG = "2.X";

    /**
     * Custom field ids, sent as strings under custom_fields alongside the device, OS and app
     * version values.
     */
    private static final String ZENDEVICEFIELD = "20833213";
    private static final String ZEN_OS_VERSION = "20834681";
    private static final String ZEN_APPVERSION = "20842052";
    private static final String ZENDESKURL = "https://helpdesk.example/api/v2/tickets.xml";
    private static final String ZEN_RECENT_ERROR = "20824298";


    private final FeedbackInfo _feedback;

    public SendFeedbackRequest(FeedbackInfo feedbackInfo) {
        _feedback = feedbackInfo;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headerMap = super.getHeaderValues();
        headerMap.put("Content-Type", "application/json");
        // The user and password are joined as user:password and Base64-encoded. Base64.DEFAULT
        // wraps its output with line breaks, so newlines are stripped to keep the header on one
        // line.
        headerMap.put("Authorization",
                String.format("Basic %s", Base64.encodeToString(String.format("%s:%s",
                        "feedback-submitter@mail.example", "<ZENDESK_PASSWORD>").getBytes(), Base64.DEFAULT))
                        .replace("\n", ""));
        return headerMap;
    }

    @Override
    public String getURI() {
        return ZENDESKURL;
    }

    /**
     * Returns the ticket as a JSON string for the POST request.
     */
    @Override
    public String getPayloadAsString() {
        return createRequestString();
    }

    private String createRequestString() {

        // The order here fixes the order of entries in custom_fields.
        ArrayList<BasicNameValuePair> customFields = new ArrayList<BasicNameValuePair>();
        customFields.add(new BasicNameValuePair(ZENDEVICEFIELD, _feedback.getDeviceName()));
        customFields.add(new BasicNameValuePair(ZEN_OS_VERSION, _feedback.getOsVersion()));
        customFields.add(new BasicNameValuePair(ZEN_APPVERSION, _feedback.getAppVersion()));

        String reqString = "";
        try {

            JSONObject ticketData = new JSONObject();
            JSONObject ticketInfo = new JSONObject();
            JSONArray jsonCustomFields = new JSONArray();
            JSONObject comment = new JSONObject();
            JSONObject requester = new JSONObject();
            JSONArray tags = new JSONArray();

            // ticketInfo is put before it is filled. JSONObject keeps the reference, so later puts
            // still appear in the output, and the same holds for jsonCustomFields.
            ticketData.put("ticket", ticketInfo);

            String tag;
            String userName;
            String email;

            // Logged-out users get a fixed placeholder name and no-reply address, and their tag
            // carries no country code. A logged-in user with country code "US" gets the single tag
            // "logged-in US".
            if (_feedback.isUserLoggedIn()) {
                userName = _feedback.getPayerName();
                email = _feedback.getEmail();
                tag = "logged-in " + _feedback.getCountryCode();

            } else {
                tag = "not-logged-in";
                userName = "Mobile Submitter";
                email = "noreply@mail.example";
            }

            requester.put("email", email);
            requester.put("name", userName);

            ticketInfo.put("requester", requester);
            ticketInfo.put("subject", "PayPal Here Feedback from " + userName);
            comment.put("body", _feedback.getFeedback());
            ticketInfo.put("comment", comment);
            ticketInfo.put("custom_fields", jsonCustomFields);
            for (BasicNameValuePair nvp : customFields) {
                JSONObject field = new JSONObject();
                field.put("id", nvp.getName());
                field.put("value", nvp.getValue());
                jsonCustomFields.put(field);
            }

            //Add tags
            tags.put(tag);
            tags.put(ZEN_NEWGEN_TAG);

            // Tags are added in this order: login tag, version tag, optional DEBUG, then the
            // rating tag. A rating of "4" adds "4 Star App Rating", and an empty rating adds "No
            // App Rating".
            if (_feedback.isTestFeedback())
                tags.put("DEBUG");

            //Add rating tag
            if (_feedback.getAppRating().isEmpty())
                tags.put("No App Rating");
            else
                tags.put(_feedback.getAppRating() + " Star App Rating");

            ticketInfo.put("tags", tags);

            reqString = ticketData.toString();

        } catch (Exception ex) {


        }


        // Any exception while building, including a null rating, leaves reqString empty, so
        // getPayloadAsString then returns an empty string.
        return reqString;
    }
}
