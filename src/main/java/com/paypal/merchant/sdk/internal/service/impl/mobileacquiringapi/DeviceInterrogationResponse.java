/*
 * Handles the XML reply to DeviceInterrogation. onSuccess pulls the device reference token and the
 * security details into the inherited fields. Only when a token was found does it persist that
 * token and any nonces that came back. isSuccess ends true only if every write succeeds.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stores the device reference token and the nonces of a successful DeviceInterrogation, which
 * DeviceAuthenticateUser reads back. A reply without a device reference token is a failure.
 */
public class DeviceInterrogationResponse extends AbstractXmlResponse {

    private static final String LOG_TAG = DeviceInterrogationResponse.class.getSimpleName();

    @Override
    public void onSuccess(Document doc) {
        NodeList drtNodes = doc.getElementsByTagName("deviceReferenceToken");
        // An element that is present but empty, such as <deviceReferenceToken/>, has no child
        // nodes and is skipped, leaving the token unset.
        if (drtNodes.getLength() > 0 && drtNodes.item(0).getChildNodes().getLength() > 0) {
            parseDRT(drtNodes.item(0), "deviceReferenceToken");
        }
        NodeList securityNodes = doc.getElementsByTagName("securityDetails");
        if (securityNodes.getLength() > 0) {
            parseSecurityDetails(securityNodes.item(0));
        }

        // Without a token this response writes nothing and reports error 01034.
        if (m_DRT == null || m_DRT.length() == 0) {
            addError(new ServiceError("01034", "No device reference token in the response", null));
            isSuccess = false;
            return;
        }

        // The token is written first, so if that write throws, the nonces are not written either.
        // A nonce missing from the reply is never written here.
        try {
            writeDRT(m_DRT);
            if (m_deviceNonce != null) {
                writeDeviceNonce(m_deviceNonce);
            }
            if (m_applicationNonce != null) {
                writeApplicationNonce(m_applicationNonce);
            }
            isSuccess = true;
        } catch (IOException e) {
            Logging.e(LOG_TAG, "Exception while storing the device tokens. Exception: ", e);
            addError(new ServiceError("01034", "Unable to store the device reference token", e.getMessage()));
            isSuccess = false;
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    public boolean canHandleEmptyResponse() {
        return false;
    }
}
