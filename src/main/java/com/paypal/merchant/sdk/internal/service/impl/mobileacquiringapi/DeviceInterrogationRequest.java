/*
 * Builds the SOAP 1.1 XML request for DeviceInterrogation. getPayloadAsString reads the stored
 * device reference token and both nonces, then writes them into the envelope together with the
 * device's id, model and OS version. The headers declare SOAP11 and XML for both request and
 * response. DeviceInterrogationResponse stores its values through writeDRT and the nonce writers,
 * which are the counterparts of the readers used here.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import android.os.Build;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * DeviceInterrogation: the first step of a login. It tells the server about this device and the
 * tokens it holds, and gets back the device reference token and nonces that
 * DeviceAuthenticateUser then sends.
 */
public class DeviceInterrogationRequest extends AbstractXmlRequest {

    private static final String LOG_TAG = DeviceInterrogationRequest.class.getSimpleName();

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("DeviceInterrogation");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        // Sent before any login, so there is no session token to add.
        Map<String, String> headerValues = new HashMap<String, String>();
        headerValues.put("X-PAYPAL-MESSAGE-PROTOCOL", "SOAP11");
        headerValues.put("SOAPAction", "urn:DeviceInterrogation");
        headerValues.put("X-PAYPAL-REQUEST-DATA-FORMAT", "XML");
        headerValues.put("X-PAYPAL-RESPONSE-DATA-FORMAT", "XML");
        headerValues.put("X-PAYPAL-APPLICATION-ID", SDKCore.getAppID());
        headerValues.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
        // A fixed loopback address is sent, not the device's real network address.
        headerValues.put("X-PAYPAL-DEVICE-IPADDRESS", "127.0.0.1");
        headerValues.put("User-Agent", AllServers.getUserAgent());
        return headerValues;
    }

    @Override
    public String getPayloadAsString() {
        // These defaults are used when nothing can be read: an empty token and the literal None
        // for each nonce.
        String drt = "";
        String deviceNonce = "None";
        String applicationNonce = "None";
        // The reads run in order, so an IOException keeps only what was read before it. For
        // example, if readDRT succeeds and readDeviceNonce throws, the token is sent with both
        // nonces still None. The payload is still built rather than failing.
        try {
            drt = readDRT();
            deviceNonce = readDeviceNonce();
            applicationNonce = readApplicationNonce();
        } catch (IOException ioEx) {
            Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", ioEx);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<soap:Envelope ")
                .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:pt=\"urn:mobile:adapter:types:pt\"")
                .append(">")
                .append("<soap:Header/>")
                .append("<soap:Body>")
                .append("<pt:DeviceInterrogationRequest>");

        // Protocol and library versions are fixed strings, not read from the build.
        tag(sb, "version", "2.0");
        tag(sb, "paypalAppId", SDKCore.getAppID());
        tag(sb, "mplVersion", "4.0");
        tag(sb, "deviceReferenceToken", drt);

        sb.append("<deviceDetails>");
        tag(sb, "deviceId", SDKCore.getInstallationGUID());
        tag(sb, "deviceName", Build.MODEL);
        // deviceName holds only the model, while deviceModel joins manufacturer and model with a
        // space. Manufacturer M and model X give deviceName X and deviceModel M X.
        tag(sb, "deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
        tag(sb, "systemName", "Android");
        tag(sb, "systemVersion", Build.VERSION.RELEASE);
        sb.append("</deviceDetails>");

        sb.append("<securityDetails>");
        tag(sb, "applicationNonce", applicationNonce);
        tag(sb, "deviceNonce", deviceNonce);
        sb.append("</securityDetails>");

        // Closing tags must mirror the opening order above, or the envelope is not well-formed
        // XML.
        sb.append("</pt:DeviceInterrogationRequest>");
        sb.append("</soap:Body>");
        sb.append("</soap:Envelope>");

        return sb.toString();
    }
}
