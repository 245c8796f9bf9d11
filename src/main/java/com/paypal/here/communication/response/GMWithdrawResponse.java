/*
 * Parses the XML reply to a withdraw call and stores the returned TransactionID as the withdraw
 * token on the WithdrawObject supplied by the caller. It follows the same shape as the analyze
 * response. DOCTYPE declarations are refused where supported, and error replies and exceptions go
 * to onFailure while a finished parse goes to onSuccess, both only setting isSuccess. The session
 * token is given the document only after the error check passes.
 */
package com.paypal.here.communication.response;

import com.paypal.android.base.TokenManager;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse and store data about a Withdraw request
 */
public class GMWithdrawResponse extends AbstractXmlResponse {

    /**
     * This is the caller's instance, and it is updated in place rather than replaced.
     */
    private WithdrawObject _withdrawObject;

    /**
     * Creates an object containing information about a pending Withdraw operation
     */
    public GMWithdrawResponse(WithdrawObject withdrawObject) {
        this._withdrawObject = withdrawObject;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {

        String responseString = new String(networkResponse.data);

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations so no external entities are resolved
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser; keep its defaults
        }
        DocumentBuilder dBuilder;
        try {

            dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new ByteArrayInputStream(
                responseString.getBytes("UTF-8")));

            // error check
            if (replyHasErrors(doc, responseString)) {
                onFailure(networkResponse);
                // Returning here keeps an error reply from touching the session token or the
                // withdraw token.
                return;
            }

            // update session token
            TokenManager.setSessionToken(doc);

            // the transaction id is stored as the withdraw token
            NodeList transactionID = doc.getElementsByTagName("TransactionID");
            if (transactionID != null && transactionID.getLength() > 0) {
                // Takes the first text child of the first TransactionID element. An element with
                // no children throws, which is caught below and reported as failure. An empty
                // value leaves the existing token unchanged.
                Node tId = transactionID.item(0).getChildNodes().item(0);
                String tidStr = tId.getNodeValue();
                if (tidStr != null && tidStr.length() > 0)
                    _withdrawObject.setWithdrawToken(tidStr);
            }

            // A reply with no TransactionID element still counts as success, and the withdraw
            // token keeps whatever value it had before.
            onSuccess(doc);

        } catch (Exception e) {
            onFailure(networkResponse);
        }
    }

    @Override
    public void onSuccess(Document doc) {
        isSuccess = true;

    }

    @Override
    public void onFailure(ServiceNetworkResponse httpResponse) {
        isSuccess = false;
    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    public WithdrawObject getWithdrawObject() {
        return _withdrawObject;
    }

}
