/*
 * Parses the XML reply to an analyze-withdraw call and copies the withdrawal token, the equivalent
 * amount and its currency, and the fee and its currency into the WithdrawObject passed to the
 * constructor. The bytes become a DOM, with DOCTYPE declarations refused where the parser supports
 * it. A reply flagged by replyHasErrors, or any exception while parsing or reading nodes, ends in
 * onFailure; a full pass ends in onSuccess. Both only set isSuccess, and the caller reads the
 * filled object through getWithdrawObject.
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
 * Parse and store data about a current analyze Withdraw request
 */
public class GMAnalyzeWithdrawResponse extends AbstractXmlResponse {

    /**
     * This is the caller's own instance, which parseResponse updates in place, so the caller's
     * reference sees the results without calling the getter.
     */
    private WithdrawObject _withdrawObject;

    /**
     * Creates an object containing information about a pending Withdraw operation
     */
    public GMAnalyzeWithdrawResponse(WithdrawObject withdrawObject) {
        this._withdrawObject = withdrawObject;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {

        // The bytes are decoded with the platform default charset here and re-encoded as UTF-8
        // before parsing.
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
                // Returning right after onFailure keeps an error reply from updating the session
                // token or writing any field of the withdraw object.
                onFailure(networkResponse);
                return;
            }

            // update session token
            TokenManager.setSessionToken(doc);

            // Withdraw Token
            NodeList transactionID = doc.getElementsByTagName("WithdrawalToken");
            if (transactionID != null && transactionID.getLength() > 0) {
                // Reads the first text child of the first WithdrawalToken element. An element with
                // no children makes item(0) null, and the resulting NullPointerException is caught
                // below and reported as failure. An empty string leaves the token unchanged.
                Node tId = transactionID.item(0).getChildNodes().item(0);
                String tidStr = tId.getNodeValue();
                if (tidStr != null && tidStr.length() > 0)
                    _withdrawObject.setWithdrawToken(tidStr);
            }

            // equivalent amount
            NodeList equivalentAmts = doc.getElementsByTagName("EquivalentAmount");
            if (equivalentAmts != null && equivalentAmts.getLength() > 0) {
                Node equivalentAmt = equivalentAmts.item(0);

                // The amount is stored before the currency is checked, so the branch below can
                // still clear it. A missing currencyID attribute throws, and the whole parse
                // fails.
                String amtStr = equivalentAmt.getChildNodes().item(0).getNodeValue();
                if (amtStr != null && amtStr.length() > 0)
                    _withdrawObject.setEquivilantAmount(amtStr);

                String ccuidStr = equivalentAmt.getAttributes().getNamedItem("currencyID")
                    .getNodeValue();
                if (ccuidStr != null && ccuidStr.length() > 0) {

                    // when we withdraw in the account currency, we don't need
                    //  an equivalent amount (it's the same amount!)
                    if (_withdrawObject.getPaymentCurrencyID().equals(ccuidStr)) {
                        _withdrawObject.setEquivilantAmount(null);
                    } else
                        _withdrawObject.setEquivilantAmountCurrencyId(ccuidStr);
                }
            }

            // amount fee
            NodeList feeAmts = doc.getElementsByTagName("FeeAmount");
            if (feeAmts != null && feeAmts.getLength() > 0) {
                Node feeAmt = feeAmts.item(0);

                String amtStr = feeAmt.getChildNodes().item(0).getNodeValue();
                if (amtStr != null && amtStr.length() > 0)
                    _withdrawObject.setFeeAmount(amtStr);

                // Unlike the equivalent amount, the fee currency is recorded whatever the payment
                // currency is.
                String ccuidStr = feeAmt.getAttributes().getNamedItem("currencyID").getNodeValue();
                if (ccuidStr != null && ccuidStr.length() > 0)
                    _withdrawObject.setFeeCurrencyId(ccuidStr);
            }

            // Success only means that the reply parsed without errors. A token, amount or fee
            // whose element was absent keeps its earlier value.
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
        // Declares that an empty reply is not one this parser accepts.
        return false;
    }

    public WithdrawObject getWithdrawObject() {
        return _withdrawObject;
    }

}
