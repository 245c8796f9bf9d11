/*
 * Parses a withdrawal-options XML reply into a new WithdrawObject that holds a sorted list of
 * destination funding sources and the remaining withdrawal limits per currency. The DOM builder
 * refuses DOCTYPE declarations where the parser supports it. An error reply or any exception goes
 * to onFailure, and a completed parse goes to onSuccess; each only sets isSuccess. Unlike the
 * analyze and withdraw responses, this class creates its own WithdrawObject instead of filling one
 * from the caller, and it does not update the session token.
 */
package com.paypal.here.communication.response;

import android.os.Parcel;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.domain.money.AbstractFundingSourceObject;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractXmlResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *         Parse and store the list of valid withdrawal destinations
 *         received from the PayPal GetAccountWithdrawalOptions call.
 */
public class GMGetWithdrawOptionsResponse extends AbstractXmlResponse {

    /**
     * This stays null until a reply gets past the error check. It is created before any node is
     * read, so an exception partway through leaves it partly filled.
     */
    private WithdrawObject _withdrawObject;

    @Override
    public void parseResponse(ServiceNetworkResponse httpResponse) {
        // Kept in the inherited field so that the raw reply remains reachable after parsing.
        networkResponse = httpResponse;

        String responseString = new String(httpResponse.data);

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
                onFailure(httpResponse);
                return;
            }

            // set container for withdrawal data
            _withdrawObject = new WithdrawObject();


            NodeList dest = doc.getElementsByTagName("WithdrawalDestinationOptions");
            ArrayList<AbstractFundingSourceObject> al = new ArrayList<AbstractFundingSourceObject>();

            // Each WithdrawalDestinationOptions element becomes one funding source. With no such
            // elements the list is empty, not null.
            for (int i = 0; i < dest.getLength(); i++) {
                al.add(makeFundingSourceObject(dest.item(i)));
            }

            // Sort the funding sources
            Collections.sort(al, new AbstractFundingSourceObject.FSOComparator());

            // The list is stored after sorting, so readers get the order defined by FSOComparator.
            _withdrawObject.setWithdrawDestOptions(al);

            NodeList limits = doc.getElementsByTagName("WithdrawalLimits");
            if (limits != null && limits.getLength() > 0) {
                Node limitNode = limits.item(0);
                NodeList limitChildren = limitNode.getChildNodes();
                // Only the direct children of the first WithdrawalLimits element are scanned, and
                // whitespace text nodes are skipped because their name is "#text". For example, a
                // remainingAmounts child with currencyID "USD" and text "500" leads to
                // addLimitMax("USD", "500").
                for (int i = 0; i < limitChildren.getLength(); i++) {
                    Node childNode = limitChildren.item(i);
                    if (childNode.getNodeName().equals("remainingAmounts")) {
                        // A remainingAmounts element with no text child makes item(0) null. The
                        // NullPointerException is caught below and fails the whole parse.
                        String amtStr = childNode.getChildNodes().item(0).getNodeValue();
                        if (amtStr != null && amtStr.length() > 0) {
                            String ccuidStr = childNode.getAttributes().getNamedItem("currencyID")
                                .getNodeValue();
                            if (ccuidStr != null && ccuidStr.length() > 0) {
                                _withdrawObject.addLimitMax(ccuidStr, amtStr);
                            }
                        }
                    }
                }
            }

            onSuccess(doc);

        } catch (Exception e) {
            onFailure(httpResponse);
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

    public Optional<WithdrawObject> getWithdrawObjectOptional() {
        return Optional.of(_withdrawObject);
    }

    /*
     * Simple factory creating anonymous concrete instances of
     * AbstractFundingSourceObject
     */
    private AbstractFundingSourceObject makeFundingSourceObject(Node child) {
        // Each call wraps the node in a new anonymous subclass. Its toString joins getMethod and
        // getDisplayID with a single space, so method "X" and display ID "Y" print as "X Y".
        return new AbstractFundingSourceObject(child) {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }

            @Override
            public String toString() {
                return this.getMethod() + " " + this.getDisplayID();
            }
        };
    }


}
