/*
 * Describes one POST that files a feedback ticket as JSON. The ServiceInterface reads headers,
 * URI, method, limits and priority from the overrides, and takes the body from
 * createRequestString. That body nests the requester, subject, comment body, custom fields and
 * tags under a single ticket object.
 */
package com.paypal.merchantcore.services.feedback;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchantcore.domain.feedback.FeedbackAppInfo;
import com.paypal.merchantcore.domain.feedback.FeedbackInfo;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendFeedbackRequest extends AbstractRequest {

    final private FeedbackInfo _feedback;
    final private FeedbackAppInfo _feedbackAppInfo;

    private static final String ZEN_RECENT_ERROR = "20824298";
    /**
     * These strings are sent verbatim as custom field ids.
     */
    private static final String ZEN_APPVERSION = "20842052";
    private static final String ZENDEVICEFIELD = "20833213";
    private static final String ZEN_OS_VERSION = "20834681";
    /**
     * Added to every ticket's tags right after the login tag.
     */
    private static final String ZEN_NEWGEN_TAG = "2.X";

    public SendFeedbackRequest(FeedbackInfo feedback, FeedbackAppInfo feedbackAppInfo) {
        _feedback = feedback;
        _feedbackAppInfo = feedbackAppInfo;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public String getURI() {
        // When AllServers.isLive() is false, the scheme and host of the configured URL are
        // replaced by the chosen base URI, and the path and query stay. A URL that does not start
        // with http or https is returned unchanged.
        String url = _feedbackAppInfo.getFeedbackServiceUrl();
        // Off the live server the ticket goes to the chosen server, on the same path.
        return AllServers.isLive() ? url : url.replaceFirst("^https?://[^/]+", AllServers.getHereAPIBaseURI());
    }

    @Override
    public String getPayloadAsString() {
        return createRequestString();
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public int getMaxRetries() {
        return 1;
    }

    @Override
    public int getMaxNetworkTimeout() {
        return 20000;
    }

    @Override
    public ServiceRequest.Priority getPriority() {
        return ServiceRequest.Priority.NORMAL;
    }

    private String createRequestString() {

        // The order here is the order of entries in custom_fields: device name, OS version, app
        // version.
        ArrayList<BasicNameValuePair> customFields = new ArrayList<>();
        customFields.add(new BasicNameValuePair(ZENDEVICEFIELD, _feedback.getDeviceName()));
        customFields.add(new BasicNameValuePair(ZEN_OS_VERSION, _feedback.getOsVersion()));
        customFields.add(new BasicNameValuePair(ZEN_APPVERSION, _feedback.getAppVersion()));

        JSONObject jsonObject = new JSONObject();
        JSONObject ticket = new JSONObject();
        JSONArray customFieldArray = new JSONArray();
        JSONObject commentBody = new JSONObject();
        JSONObject requester = new JSONObject();
        JSONArray tags = new JSONArray();

        String requesterName;
        String requesterEmail;
        // Stays as the tag unless the user is logged in.
        String loggedInTag = "not-logged-in";

        try {
            // The nested objects are attached before they are filled. org.json keeps the same
            // instances, so the later puts still appear in the output.
            jsonObject.put("ticket", ticket);
            if (_feedback.isUserLoggedIn()) {
                requesterName = _feedback.getPayerName();
                requesterEmail = _feedback.getEmail();
                // For example, country code GB gives the tag "logged-in GB".
                loggedInTag = "logged-in " + _feedback.getCountryCode();
            } else {
                // Anonymous feedback gets a fixed name and reply address instead of user data.
                requesterName = "Mobile Submitter";
                requesterEmail = "noreply@feedback.example";
            }

            requester.put("email", requesterEmail);
            requester.put("name", requesterName);
            ticket.put("requester", requester);
            ticket.put("subject", "PayPal Here Feedback from " + requesterName);
            commentBody.put("body", _feedback.getFeedback());
            ticket.put("comment", commentBody);
            ticket.put("custom_fields", customFieldArray);

            for (BasicNameValuePair field : customFields) {
                JSONObject customField = new JSONObject();
                customField.put("id", field.getName());
                customField.put("value", field.getValue());
                customFieldArray.put(customField);
            }

            tags.put(loggedInTag);
            tags.put(ZEN_NEWGEN_TAG);

            if (_feedback.isTestFeedback()) {
                tags.put("DEBUG");
            }
            // A rating of "4" adds the tag "4 Star App Rating", and an empty rating adds "No App
            // Rating".
            if (_feedback.getAppRating().isEmpty()) {
                tags.put("No App Rating");
            } else {
                tags.put("" + _feedback.getAppRating() + " Star App Rating");
            }
            ticket.put("tags", tags);

            return jsonObject.toString();
        } catch (Exception ex) {
            return "";
        }
    }
}
