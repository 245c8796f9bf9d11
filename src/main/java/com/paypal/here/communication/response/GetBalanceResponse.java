/*
 * Parses an account-balance XML reply into a GetBalanceDTO. The DTO holds one primary balance and
 * a list of other holdings, and each is a Money built from an element's text and its currencyID
 * attribute. The reply becomes a DOM with DOCTYPE declarations refused where supported. The
 * session token is then updated from the document and the primary balance is logged. Any exception
 * along the way calls onFailure and leaves the DTO as it was; a full pass builds the DTO and calls
 * onSuccess, both only setting isSuccess.
 */
package com.paypal.here.communication.response;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.util.Money;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse and store data about a current account balance
 */
public class GetBalanceResponse extends AbstractXmlResponse {

    private GetBalanceDTO _balanceDTO;

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        // Kept in the inherited field so that the raw reply stays reachable.
        this.networkResponse = networkResponse;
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
            replyHasErrors(doc, responseString);

            // update session token
            TokenManager.setSessionToken(doc);

            // primary balance
            Node child = doc.getElementsByTagName("PrimaryBalance").item(0).getChildNodes().item(0);
            String posStr = child.getNodeValue();

            Node ccuidNode = doc.getElementsByTagName("PrimaryBalance").item(0).getAttributes()
                .getNamedItem("currencyID");
            // Pairs the amount text with the currency code, so "125.50" with "USD" gives a USD
            // balance of 125.50.
            Money primaryBalance = new Money(posStr, ccuidNode.getNodeValue());
            List<Money> otherBalances = new ArrayList<Money>();

            Logging.d(Logging.LOG_PREFIX,
                "PrimaryBalance " + primaryBalance.getCurrency().getCurrencyCode() + " "
                        + primaryBalance.getAmount().toPlainString());

            // other holdings
            NodeList otherNode = doc.getElementsByTagName("OtherHoldings");
            // Each OtherHoldings element adds one Money, and with none the list is empty. One
            // holding without text or without a currencyID fails the whole parse.
            for (int i = 0; i < otherNode.getLength(); i++) {
                Node ohNode = otherNode.item(i);
                String ohNodeValue = ohNode.getChildNodes().item(0).getNodeValue();

                Node ohCurrency = ohNode.getAttributes().getNamedItem("currencyID");
                Money ohPair = new Money(ohNodeValue, ohCurrency.getNodeValue());
                otherBalances.add(ohPair);
            }

            // The DTO is created only after every node has been read, so a failure partway through
            // never publishes a half-filled DTO.
            _balanceDTO = new GetBalanceDTO();
            _balanceDTO.setPrimaryBalance(primaryBalance);
            _balanceDTO.setOtherBalances(otherBalances);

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

    /**
     * Returns null until a parse has completed successfully.
     */
    public GetBalanceDTO getBalanceDTO() {
        return _balanceDTO;
    }

}
