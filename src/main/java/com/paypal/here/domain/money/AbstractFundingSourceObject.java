package com.paypal.here.domain.money;

import android.os.Parcelable;

import java.util.Comparator;
import java.util.Currency;

import junit.framework.Assert;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This abstract class is for Funding Source Objects
 */
public abstract class AbstractFundingSourceObject implements Parcelable {

    /**
     * Fields default to "" and the setters map null to "". This keeps the string comparisons in
     * isBank, isCard, isEqualTo and compareTo free of null fields set through them.
     */
    protected String amount = "";
    protected String _mID = "";
    protected String method = "";
    protected String type = "";
    protected String subType = "";
    protected String currencyCode = "";
    protected String currencyId = "";
    protected String displayId = "";
    protected boolean backupRequired = true;


    /**
     * Reads each child element's first child node value, or "" when it has none. Tag names are
     * matched case-insensitively.
     */
    public AbstractFundingSourceObject(final Node node) {
        final NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            final Node childNode = list.item(i);
            final String name = childNode.getNodeName();
            final NodeList children = childNode.getChildNodes();
            final String value = children.getLength() > 0
                    ? children.item(0).getNodeValue() : "";
            // InternalID and instrumentId both set the same ID, and Last4 and display both set the
            // display ID. When both are present, the later child in document order wins.
            if (name.equalsIgnoreCase("InternalID")) {
                this.setmID(value);
            } else if (name.equalsIgnoreCase("instrumentId")) {
                this.setmID(value);
            } else if (name.equalsIgnoreCase("Method")) {
                this.setMethod(value);
            } else if (name.equalsIgnoreCase("Type")) {
                this.setType(value);
            } else if (name.equalsIgnoreCase("Subtype")) {
                this.setSubType(value);
            } else if (name.equalsIgnoreCase("CurrencyCode")) {
                this.setCurrencyCode(value);
            } else if (name.equalsIgnoreCase("Last4")) {
                this.setDisplayID(value);
            } else if (name.equalsIgnoreCase("BackupRequired")) {
                // Only the exact text "1" gives true. Any other text, including "true", gives
                // false. An absent tag keeps the default true.
                this.setBackupRequired(value.equals("1") ? true : false);
            } else if (name.equalsIgnoreCase("display")) {
                this.setDisplayID(value);
            }
        }
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(final String amount) {
        this.amount = amount == null ? "" : amount;
    }

    public String getmID() {
        return _mID;
    }

    public void setmID(final String m) {
        this._mID = m == null ? "" : m;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(final String method) {
        this.method = method == null ? "" : method;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type == null ? "" : type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(final String subType) {
        if (subType == null) {
            this.subType = "";
        } else {
            this.subType = subType;
        }
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(final String currencyCode) {
        if (currencyCode == null) {
            this.currencyCode = "";
        } else {
            this.currencyCode = currencyCode;
        }
    }

    /**
     * Convenience method for a type-safe currency.
     *
     * @param currency
     */
    public void setCurrencyCode(final Currency currency) {
        // A null currency fails this JUnit assertion before getCurrencyCode is reached.
        Assert.assertNotNull("oops", currency);
        this.currencyCode = currency.getCurrencyCode();
    }

    public String getCurrencyID() {
        return currencyId;
    }

    public void setCurrencyID(final String currencyID) {
        this.currencyId = currencyID == null ? "" : currencyID;
    }

    public String getDisplayID() {
        return displayId;
    }

    public void setDisplayID(final String displayID) {
        this.displayId = displayID == null ? "" : displayID;
    }

    public boolean backupRequired() {
        return backupRequired;
    }

    public void setBackupRequired(final boolean backupRequired) {
        this.backupRequired = backupRequired;
    }

    /**
     *
     * @param fso
     * @return true if each object has the same type and display id
     */
    public boolean isEqualTo(final AbstractFundingSourceObject fso) {
        // Compares only type and display ID, not method or ID. fso must be non-null.
        return (displayId.equals(fso.displayId) && type.equals(fso.type));
    }

    public abstract String toString();

    /**
     * Either the type or one of the method spellings marks a bank. One object can satisfy both
     * isBank and isCard.
     */
    public boolean isBank() {
        return (type.equals("bank") ||
                method.equals("Bank") ||
                method.equals("AddFundsMethodBank"));
    }

    public boolean isCard() {
        return (type.equals("card") ||
                method.equals("CreditCard"));
    }

    public boolean isBalance() {
        return type.equals("balance");
    }

    /**
     * Orders funding sources: balances first (by currency code), then banks, then cards
     * (both by display id). Equality is expected to be checked by the caller.
     *
     * @param otherFSO is this object to be compared with the other object.
     * @return an integer less than, equal to, or greater than zero as this object is less than,
     * equal to, or greater than {@code otherFSO}, respectively.
     */
    public int compareTo(final AbstractFundingSourceObject otherFSO) {
        // Order: balances by currency code, then banks, then cards by display ID. For example, a
        // "EUR" balance sorts before a "USD" balance. Objects of none of these kinds sort after
        // banks and before cards, and compare as 0 with each other.
        int result;
        if (this.isBalance()) {
            result = otherFSO.isBalance() ? currencyCode.compareTo(otherFSO.currencyCode) : -1;
        } else if (this.isBank()) {
            if(otherFSO.isBalance()) {
                result =  1;
            } else if (!otherFSO.isCard() && otherFSO.isBank()) {
                result =  displayId.compareTo(otherFSO.displayId);
            } else {
                result = -1;
            }
        } else {
            // A card ranks after any non-card. An object of unknown kind ranks after balances and
            // banks, before cards, and returns 0 against another object of unknown kind.
            result = this.isCard() ? (otherFSO.isCard() ? displayId.compareTo(otherFSO.displayId) : 1)
                    : (otherFSO.isBalance() || otherFSO.isBank() ? 1 : (otherFSO.isCard() ? -1 : 0));
        }
        return result;
    }


    public static class FSOComparator implements Comparator<AbstractFundingSourceObject> {
        @Override
        public int compare(final AbstractFundingSourceObject lhs, final AbstractFundingSourceObject rhs) {
            // Objects with the same type and display ID give 0 before compareTo is consulted.
            return lhs.isEqualTo(rhs) ? 0 : lhs.compareTo(rhs);
        }
    }
}
