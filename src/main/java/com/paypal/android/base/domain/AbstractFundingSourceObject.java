/*
 * Builds a funding source from the child elements of a DOM node, matching element names without
 * regard to case and keeping each element's first child value as text. Every string field starts
 * as "" and each setter turns null into "", so getters never return null on an object built here;
 * backupRequired starts true. The kind tests read type and method, and compareTo and FSOComparator
 * use them to order balances, banks and cards. Subclasses supply toString and the Parcelable
 * methods.
 */
package com.paypal.android.base.domain;

import android.os.Parcelable;

import java.util.Comparator;
import java.util.Currency;

import junit.framework.Assert;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractFundingSourceObject implements Parcelable {

    protected String amount;
    protected String _mID;
    protected String method;
    protected String type;
    protected String subType;
    protected String currencyCode;
    protected String currencyId;
    protected String displayId;
    protected boolean backupRequired;

    public AbstractFundingSourceObject(Node parentNode) {
        amount = "";
        _mID = "";
        method = "";
        type = "";
        subType = "";
        currencyCode = "";
        currencyId = "";
        displayId = "";
        backupRequired = true;

        // Only each element's first child value is read, so <Type>bank</Type> yields "bank" and an
        // empty element yields ""; nodes whose names match no branch below, such as text nodes,
        // are skipped.
        NodeList nl = parentNode.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            String name = n.getNodeName();
            NodeList nl2 = n.getChildNodes();
            String val = "";
            if (nl2.getLength() > 0) {
                val = nl2.item(0).getNodeValue();
            }

            // InternalID and instrumentId both feed _mID, as Last4 and display both feed
            // displayId; when a node holds both, the one later in document order wins.
            if (name.equalsIgnoreCase("InternalID")) {
                setmID(val);
            } else if (name.equalsIgnoreCase("instrumentId")) { 
            	setmID(val);
            } else if (name.equalsIgnoreCase("Method")) {
                setMethod(val);
            } else if (name.equalsIgnoreCase("Type")) {
                setType(val);
            } else if (name.equalsIgnoreCase("Subtype")) {
                setSubType(val);
            } else if (name.equalsIgnoreCase("CurrencyCode")) {
                setCurrencyCode(val);
            } else if (name.equalsIgnoreCase("Last4")) {
                setDisplayID(val);
            } else if (name.equalsIgnoreCase("BackupRequired")) {
                // Only the exact text "1" means true; "0", "true" or an empty element all clear
                // the flag that defaulted to true.
                setBackupRequired(val.equals("1") ? true : false);
            } else if (name.equalsIgnoreCase("display")) {
                setDisplayID(val);
            }
        }
    }

    @Override
    public abstract String toString();

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = (amount != null) ? amount : "";
    }

    public String getmID() {
        return _mID;
    }

    public void setmID(String mID) {
        this._mID = (mID != null) ? mID : "";
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = (method != null) ? method : "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = (type != null) ? type : "";
    }
    
    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
    	if (subType == null) 
    		this.subType = "";
    	else
    		this.subType = subType;
    }
    	

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
    	if (currencyCode == null)
    		this.currencyCode = "";
    	else
            this.currencyCode = currencyCode;
    }
    
    /**
     * Unlike the String overload, null is not mapped to "": junit's Assert throws
     * AssertionFailedError, and a Currency such as EUR stores its code "EUR".
     */
    public void setCurrencyCode(Currency currencyId) {
    	
    	Assert.assertNotNull("oops", currencyId);
    	this.currencyCode = currencyId.getCurrencyCode();
    }

    public String getCurrencyID() {
        return currencyId;
    }

    public void setCurrencyID(String currencyID) {
        this.currencyId = (currencyID != null) ? currencyID : "";
    }

    public String getDisplayID() {
        return displayId;
    }

    public void setDisplayID(String displayID) {
        this.displayId = (displayID != null) ? displayID : "";
    }

    public boolean backupRequired() {
        return backupRequired;
    }

    public void setBackupRequired(boolean backupRequired) {
        this.backupRequired = backupRequired;
    }

    /**
     * Two sources match when displayId and type are both equal with case counted, so a bank and a
     * card with the same last four digits stay distinct; fso must not be null.
     */
    public boolean isEqualTo(AbstractFundingSourceObject fso) {
        return this.displayId.equals(fso.displayId) && this.type.equals(fso.type);
    }

    public boolean isBank() {
        return type.equals("bank") || method.equals("Bank") || method.equals("AddFundsMethodBank");
    }

    public boolean isCard() {
        return type.equals("card") || method.equals("CreditCard");
    }

    public boolean isBalance() {
        return type.equals("balance");
    }

    /**
     * Puts balances before banks and banks before cards; balances sort by currency code, banks and
     * cards by displayId. Sources of no known kind sort after all others and equal to each other.
     */
    public int compareTo(AbstractFundingSourceObject another) {

    	
        // A balance facing any non-balance keeps this -1 and sorts first; two balances compare
        // currency codes, so USD against EUR gives a positive value and EUR comes first.
        int retVal = -1;

        if (isBalance()) {
            if (another.isBalance()) {
                retVal = currencyCode.compareTo(another.currencyCode);
            }
        } else if (isBank()) {
            if (another.isBalance()) {
                retVal = 1;
            } else if (another.isBank()) {
                retVal = displayId.compareTo(another.displayId);
            } else if (another.isCard()) {
                retVal = -1;
            }
        } else if (isCard()) {
            if (another.isBalance() || another.isBank()) {
                retVal = 1;
            } else if (another.isCard()) {
                retVal = displayId.compareTo(another.displayId);
            } else {
                // A card returns -1 against a source of no known kind, placing the card ahead.
                retVal = -1;
            }
        } else {
            retVal = (another.isBalance() || another.isBank() || another.isCard()) ? 1 : 0;
        }

        return retVal;
    }

    public static class FSOComparator implements Comparator<AbstractFundingSourceObject> {

        @Override
        public int compare(AbstractFundingSourceObject lhs, AbstractFundingSourceObject rhs) {
            int retVal = -1;

            // The isEqualTo check comes first, so two sources with the same displayId and type
            // give 0 even where compareTo would differ; two balances with empty displayIds and
            // codes USD and EUR compare equal here.
            if (lhs.isEqualTo(rhs)) {
                retVal = 0;
            } else {
                retVal = lhs.compareTo(rhs);
            }

            return retVal;
        }
    }
}
