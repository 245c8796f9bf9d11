/*
 * Holds a payment's fee, who bears it and whether the fee is selectable, parsed from a DOM node or
 * restored from a parcel. Amount and currency are kept both as strings and as a Money value. Only
 * the strings are parcelled, and the Money is rebuilt from them on read. The fee bearer is a
 * string that the helper methods compare against ApplyFeeToReceiver and ApplyFeeToSender, and it
 * is empty until set.
 */
package com.paypal.android.base.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.util.Money;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Pricing details of a payment: the fee, who bears it and whether it is
 * selectable.
 */
public class PricingDetailsObject implements Parcelable
{
    private boolean selectableFee;
    private String feeBearer;

    private String feeAmount;

    private String feeCurrency;

    private Money fee;

    /**
     * Default constructor
     * 
     */
    private PricingDetailsObject()
    {
        // fee stays null here; it is set only when a Fee element or a non-empty parcelled amount
        // supplies one.
        selectableFee = false;
        feeBearer = "";

        feeAmount = "";
        feeCurrency = "";
    }

    /**
     * Constructor from a parcel
     * 
     * @param parcelo 
     */
    public PricingDetailsObject(Parcel parcelo)
    {
        selectableFee = Boolean.parseBoolean(parcelo.readString());
        feeBearer = parcelo.readString();

        feeAmount = parcelo.readString();
        feeCurrency = parcelo.readString();
        // An empty or null amount leaves fee null, so an object that never saw a Fee element
        // round-trips without a Money value.
        if (feeAmount != null && feeAmount.length() > 0)
        {
            fee = new Money(feeAmount, feeCurrency);
        }
    }

    public PricingDetailsObject(Node dom)
    {
        this();

        NodeList itemList = dom.getChildNodes();

        for (int i = 0; i < itemList.getLength(); ++i)
        {
            Node currentNode = itemList.item(i);
            int sze = currentNode.getChildNodes().getLength();

            // The first child with no children of its own ends the whole loop, so elements after
            // an empty element or after a whitespace text node are not read.
            if (sze < 1)
            {
                break;
            }
            String nodeName, val;
            nodeName = currentNode.getNodeName();
            val = currentNode.getChildNodes().item(0).getNodeValue();

            // Fee is matched case-sensitively, unlike FeeBearer and SelectableFee; its text is the
            // amount and its currencyID attribute is the currency.
            if (nodeName.compareTo("Fee") == 0)
            {
                feeAmount = val;
                feeCurrency = currentNode.getAttributes().getNamedItem(
                        "currencyID").getNodeValue();
                fee = new Money(feeAmount, feeCurrency);
            }
            else if (nodeName.equalsIgnoreCase("FeeBearer"))
            {
                feeBearer = val;
            }
            else if (nodeName.equalsIgnoreCase("SelectableFee"))
            {
                // Only the exact text "1" counts as selectable, so "true" gives false.
                selectableFee = val.equals("1");
            }
        }
    }

    public boolean getSelectableFee()
    {
        return selectableFee;
    }

    public boolean isFeeBearerTheReciever()
    {
        // Exact, case-sensitive match, whereas senderPaysFees ignores case; with the empty default
        // both return false.
        return this.feeBearer.equals("ApplyFeeToReceiver");
    }

    public void setFeeBearerIsReceiver(boolean b)
    {
        if (b)
        {
            feeBearer = "ApplyFeeToReceiver";
        }
        else
        {
            feeBearer = "ApplyFeeToSender";
        }
    }

    public static String feeBearerToString(boolean b)
    {
        return (b) ? "ApplyFeeToReceiver" : "ApplyFeeToSender";
    }

    /**
     * Both this and formatFee need fee to be set, which holds only after a Fee element or a
     * non-empty parcelled amount.
     */
    public boolean feeIsZero()
    {
        return fee.isZero();
    }

    public String formatFee()
    {
        return fee.getAmount().toPlainString();
    }

    public boolean senderPaysFees()
    {
        return feeBearer.equalsIgnoreCase("applyfeetosender");
    }

    public Money getFee()
    {
        return fee;
    }

    public String getFeeAmount()
    {
        return feeAmount;
    }

    public String getFeeCurrency()
    {
        return feeCurrency;
    }

    /**
     * @see Parcelable#describeContents()
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    public void writeToParcel(Parcel parcelo, int arg1)
    {
        // fee itself is not written; the Parcel constructor rebuilds it from amount and currency,
        // read in this same order.
        parcelo.writeString(Boolean.toString(selectableFee));
        parcelo.writeString(feeBearer);

        parcelo.writeString(feeAmount);
        parcelo.writeString(feeCurrency);
    }

    public static final Parcelable.Creator<PricingDetailsObject> CREATOR = new Parcelable.Creator<PricingDetailsObject>()
    {
        public PricingDetailsObject createFromParcel(Parcel in)
        {
            return new PricingDetailsObject(in);
        }

        public PricingDetailsObject[] newArray(int size)
        {
            return new PricingDetailsObject[size];
        }
    };
}
