/*
 * Builds one tracking-event POST request. The constructor captures the reporting context, session
 * identity, login flag and location. When serialized, the event's own parameters are merged with a
 * set of context-derived parameters into a JSON body shaped as {"events": {"actor", "channel",
 * "event_params", "tracking_event"}}. Header values and the target URI depend on whether the
 * network environment is live. Priority, method, retry count and timeout are constants that the
 * networking layer reads from the overrides.
 */
package com.paypal.merchantcore.services.reporting.fpti.networking;

import com.paypal.android.base.util.StringUtils;
import com.paypal.merchantcore.reporting.ReportingContext;
import com.paypal.merchantcore.reporting.ReportingEvent;
import com.paypal.merchantcore.services.reporting.fpti.service.FPTIUtils;
import com.paypal.networking.NetworkEnvironment;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FPTIRequest extends AbstractRequest {
    String _channel;
    ReportingContext _fptiConfiguration;
    boolean _isLoggedIn;
    String _latitude;
    String _longitude;
    String _merchantID;
    NetworkEnvironment _networkEnvironment;
    ReportingEvent _event;
    String _trackingEvent;
    String _visitID;
    String _visitorID;

    public FPTIRequest(ReportingContext context, NetworkEnvironment environment, ReportingEvent event, String vid, String mid, boolean isLoggedIn, String latitude, String longitude) {
        _fptiConfiguration = context;
        // The tracking event is stamped when the request is built, so a request that waits in a
        // queue still carries its creation time. The "t" parameter, by contrast, is taken only
        // when the payload is serialized.
        _trackingEvent = Long.toString(System.currentTimeMillis());
        _channel = "mobile";
        _event = event;
        _visitID = vid;
        _latitude = latitude;
        _longitude = longitude;
        _isLoggedIn = isLoggedIn;
        _networkEnvironment = environment;
        _merchantID = mid;
        // The visitor ID is read from the context rather than passed in, so a null context or a
        // null GUID fails here or later during formatting.
        _visitorID = _fptiConfiguration.GUID;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject jsonRoot = new JSONObject();
        JSONObject events = new JSONObject();
        JSONObject actor = new JSONObject();
        JSONObject eventParams = new JSONObject();
        String toReturn = "";
        try {
            actor.put("tracking_visitor_id", FPTIUtils.formatVisitorIDForBackend(_visitorID));
            actor.put("tracking_visit_id", FPTIUtils.formatVisitIDForBackend(_visitID));
            Map<String, String> customParams = _event.getParameters();
            // Map.putAll lets every additional parameter replace an event parameter with the same
            // key.
            customParams.putAll(getAditionalParameters());
            for (Map.Entry<String, String> entry: customParams.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Null values are left out of event_params entirely, such as "mrid" when no
                // merchant account is set.
                if (value != null) {
                    // The three page keys are matched case-insensitively and prefixed with the
                    // server and page name component. For example, server "s", component "c" and
                    // value "home" give "s:c:home".
                    if (key.toString().equalsIgnoreCase("page") || key.toString().equalsIgnoreCase("pgln") || key.toString().equalsIgnoreCase("pgrp")) {
                        eventParams.put(key.toString(), _fptiConfiguration.server + ":" + _fptiConfiguration.pageNameComponent + ":" + value.toString());
                    }
                    else {
                        eventParams.put(key.toString(), value.toString());
                    }
                }
            }
            events.put("actor", actor);
            events.put("channel", "mobile");
            events.put("event_params", eventParams);
            events.put("tracking_event", _trackingEvent);
            jsonRoot.put("events", events);
        } catch (JSONException e) {
            return toReturn;
        }
        return jsonRoot.toString();

    }

    /**
     * Values here come from the context and the constructor arguments. "vid" is the GUID with
     * hyphens removed, so "ab-12" becomes "ab12". "mapv" joins version and code with a hyphen,
     * while "mosv" joins OS and version with no separator.
     */
    private Map<String, String> getAditionalParameters() {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("fpti", FPTIUtils.formatVisitorIDForBackend(_visitorID));
        keyValues.put("mrid", _merchantID);
        keyValues.put("bchn", _fptiConfiguration.channel);
        keyValues.put("bzsr", _fptiConfiguration.server);
        keyValues.put("vid", _fptiConfiguration.GUID.replace("-", ""));
        keyValues.put("t", Long.toString(System.currentTimeMillis()));
        keyValues.put("g", "300");
        keyValues.put("srce", "native_app");
        keyValues.put("mapv", _fptiConfiguration.appVersion + "-" + _fptiConfiguration.appVersionCode);
        keyValues.put("mosv", _fptiConfiguration.os + _fptiConfiguration.osVersion);
        keyValues.put("mdvs", _fptiConfiguration.deviceName);
        keyValues.put("mcar", _fptiConfiguration.carrier);
        keyValues.put("vers", _fptiConfiguration.reportingVersion);
        keyValues.put("rsta", _fptiConfiguration.displayLanguage);
        // "lgin" is always present, with the value "in" or "out" taken from the login flag.
        if (_isLoggedIn) {
            keyValues.put("lgin", "in");
        }
        else {
            keyValues.put("lgin", "out");
        }
        // Location is added only when both coordinates are non-empty. For example, "1.5" and "2.5"
        // give "1.5:2.5".
        if (StringUtils.isNotEmpty(_latitude) && StringUtils.isNotEmpty(_longitude)) {
            keyValues.put("lalo", _latitude + ":" + _longitude);
        }
        return keyValues;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> values = new HashMap<>();
        // The device auth header is sent only when a visit ID exists, which in FPTIImpl happens
        // after logLogin sets the session ID.
        if (StringUtils.isNotEmpty(_visitID)) {
            values.put("X-PAYPAL-DEVICE-AUTH-TOKEN", _visitID);
        }
        values.put("X-PAYPAL-REQUEST-DATA-FORMAT", "JSON");
        values.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "JSON");
        values.put("X-PAYPAL-APPLICATION-ID", _fptiConfiguration.appID);
        values.put("X-PAYPAL-REQUEST-SOURCE", "MPA-DEVICE");
        values.put("X-PAYPAL-DEVICE-IPADDRESS", "127.0.0.1");
        values.put("User-Agent", _fptiConfiguration.userAgent);
        // Only non-live environments get the extra CLIENT-AUTH header.
        if (!_networkEnvironment.isLive()) {
            values.put("CLIENT-AUTH", "No Cert");
        }
        return values;
    }

    @Override
    public String getURI() {
        // Live traffic goes to a fixed production host, and every other environment uses its own
        // host with the same path.
        if (_networkEnvironment.isLive()) {
            return "https://api.paypal.com/v1/tracking/events";
        }
        return _networkEnvironment.getEnvironmentHost() + "/v1/tracking/events";
    }

    @Override
    public ServiceRequest.Priority getPriority() {
        return ServiceRequest.Priority.LOW;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public int getMaxRetries() {
        // Retry count and timeout are fixed for every tracking request, and the networking client
        // reads them through these overrides.
        return 3;
    }

    @Override
    public int getMaxNetworkTimeout() {
        return 20000;
    }
}
