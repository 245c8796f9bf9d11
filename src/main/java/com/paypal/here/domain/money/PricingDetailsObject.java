package com.paypal.here.domain.money;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.util.Money;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Object that represents the pricing details for a transaction
 */
public class PricingDetailsObject implements Parcelable {

    private boolean selectableFee = false;
    private String feeBearer = "";
    private Money fee;

    /**
     * Parcelable factory. It delegates to the Parcel constructor, which reads in writeToParcel's
     * order.
     */
    public static final Creator<PricingDetailsObject> CREATOR = new Creator<PricingDetailsObject>() {
        @Override
        public PricingDetailsObject createFromParcel(final Parcel in) {
            return new PricingDetailsObject(in);
        }

        @Override
        public PricingDetailsObject[] newArray(final int size) {
            return new PricingDetailsObject[size];
        }
    };
    private String feeAmount = "";
    private String feeCurrency = "";

    private PricingDetailsObject() {

    }

    /**
     * Constructor for parcel
     *
     * @param in
     */
    public PricingDetailsObject(final Parcel in) {
        // Read order must match writeToParcel: selectableFee as text, then feeBearer, feeAmount
        // and feeCurrency. fee is rebuilt from feeAmount and feeCurrency when an amount is present.
        selectableFee = Boolean.parseBoolean(in.readString());
        feeBearer = in.readString();
        feeAmount = in.readString();
        feeCurrency = in.readString();
        if (feeAmount != null && feeAmount.length() > 0) {
            fee = new Money(feeAmount, feeCurrency);
        }
    }

    public PricingDetailsObject(final Node payload) {

        // extract the list of children nodes
        final NodeList nodes = payload.getChildNodes();

        // for every child
        for (int i = 0; i < nodes.getLength(); i++) {
            // grab the node
            final Node pricingDetailNode = nodes.item(i);
            if (pricingDetailNode.getChildNodes().getLength() < 1) {
                continue;
            }

            // grab the name
            final String pricingName = pricingDetailNode.getNodeName();

            // grab the value
            final String value = pricingDetailNode.getChildNodes().item(0).getNodeValue();

            // assign the value
            if (pricingName.compareTo("Fee") == 0) {
                // the currency comes from the node's currencyID attribute
                final String currency = pricingDetailNode.getAttributes()
                        .getNamedItem("currencyID").getNodeValue();
                this.fee = new Money(value, currency);
                this.feeAmount = value;
                this.feeCurrency = currency;
            } else if (pricingName.equalsIgnoreCase("FeeBearer")) {
                // Stored as received. isFeeBearerTheReciever and senderPaysFees test it against
                // the two strings from feeBearerToString.
                this.feeBearer = value;
            } else if (pricingName.equalsIgnoreCase("SelectableFee")) {
                // Only the exact text "1" gives true. Any other value leaves selectableFee false.
                this.selectableFee = value.equals("1") ? true : false;
            }

        }

    }

    /**
     * @return true if the buyer can alter who will bear the fees
     */
    public boolean getSelectableFee() {
        return selectableFee;
    }

    /**
     *
     * @return true if the payee will bear the fees, and false otherwise
     */
    public boolean isFeeBearerTheReciever() {
        // This is an exact, case-sensitive match, while senderPaysFees ignores case. An empty or
        // unrecognised bearer makes both return false.
        return feeBearer.equals("ApplyFeeToReceiver");
    }

    /**
     * This method will set the PricingDetailsObject to have the receiver of the transaction
     * be the party bearing the fees if ${code true} is passed, and vice versa
     *
     * @param receiver
     */
    public void setFeeBearerIsReceiver(final boolean receiver) {
        // Both branches store feeBearerToString(receiver), so feeBearer always ends up as one of
        // its two strings.
        if (receiver) {
            feeBearer = feeBearerToString(receiver);
        } else {
            feeBearer = feeBearerToString(receiver);
        }
    }

    /**
     * This method will assist with converting a boolean to its String
     * counterpart, "ApplyFeeToReceiver" and "ApplyFeeToSender"
     *
     * @param bearer
     */
    public static String feeBearerToString(final boolean bearer) {
        if (bearer) {
            return "ApplyFeeToReceiver";
        } else {
            return "ApplyFeeToSender";
        }
    }


    /**
     * fee is set from a "Fee" child in the Node constructor, or rebuilt from a parcel that
     * carries a fee amount. Otherwise it is null.
     */
    public boolean feeIsZero() {
        return fee.isZero();
    }

    /**
     * @return the fee amount as a plain String
     */
    public String formatFee() {
        return fee.getAmount().toPlainString();

    }

    /**
     * get who is responsible for payment of a fee
     *
     * @return true if the fees are the responsibility of the sender, or false
     * if they are the receiver
     */
    public boolean senderPaysFees() {
        return this.feeBearer.equalsIgnoreCase("applyfeetosender");
    }

    public Money getFee() {
        return fee;
    }

    /**
     * feeAmount and feeCurrency are filled from a parcel or from a "Fee" child in the Node
     * constructor. Otherwise they stay "".
     */
    public String getFeeAmount() {
        return feeAmount;
    }

    public String getFeeCurrency() {
        return feeCurrency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest,
                              @SuppressWarnings("unused") final int flags) {
        // Write order must match the Parcel constructor. The boolean is written as text and read
        // back with Boolean.parseBoolean.
        dest.writeString(Boolean.toString(this.selectableFee));
        dest.writeString(this.feeBearer);
        dest.writeString(this.feeAmount);
        dest.writeString(this.feeCurrency);
    }

}
