/*
 * Holds the details of one transaction, read from a map of upper-case response field names, and
 * passes them between Android components as a Parcelable. The map constructor fills every field,
 * including a ship-to address and a note. The Parcel constructor and writeToParcel move fourteen
 * of the strings in one fixed order, which must stay the same on both sides. getDisplayAddress
 * joins the non-empty address parts into lines, and hasMoreDetails tells whether any address part
 * or the note has text.
 */
package com.paypal.here.domain.invoicing;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.util.StringUtils;

import java.util.Map;

public class NewTransactionDetails implements Parcelable {

    private static final String EmptyString = "";

    /**
     * Android calls createFromParcel to rebuild an instance from the data writeToParcel wrote, and
     * calls newArray to size arrays of this type.
     */
    public static final Creator<NewTransactionDetails> CREATOR = new Creator<NewTransactionDetails>() {

        @Override
        public NewTransactionDetails createFromParcel(Parcel source) {
            return new NewTransactionDetails(source);
        }

        @Override
        public NewTransactionDetails[] newArray(int size) {
            return new NewTransactionDetails[size];
        }
    };

    /**
     * Each string starts as EmptyString, and the private constructor leaves these defaults in
     * place; the public constructors overwrite them.
     */
    private String receiverEmail = EmptyString;
    private String transactionID = EmptyString;
    private String transactionType = EmptyString;
    private String paymentStatus = EmptyString;
    private String lName = EmptyString;
    private String lNumber = EmptyString;
    private String shipToName = EmptyString;
    private String shipToStreet = EmptyString;
    private String shipToStreet2 = EmptyString;
    private String shipToCity = EmptyString;
    private String shipToState = EmptyString;
    private String shipToCountryName = EmptyString;
    private String shipToZip = EmptyString;
    private String xmlNote = EmptyString;
    private String oldTransactionId = EmptyString;

    private NewTransactionDetails() {
        // Do not allow instantiation in this manner.
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so reordering only one side would swap fields, for example putting the city into
     * lName.
     */
    public NewTransactionDetails(Parcel source) {
        lName = source.readString();
        lNumber = source.readString();
        paymentStatus = source.readString();
        receiverEmail = source.readString();
        shipToCity = source.readString();
        shipToCountryName = source.readString();
        shipToName = source.readString();
        shipToState = source.readString();
        shipToStreet = source.readString();
        shipToStreet2 = source.readString();
        shipToZip = source.readString();
        transactionID = source.readString();
        transactionType = source.readString();
        xmlNote = source.readString();
    }

    /**
     * Initialize the transaction details from the pre-parsed elements of the response.
     *
     * @param elements a map of pre-parsed response fields keyed by field name
     * @param oldTransactionId the invoice transaction id associated with this request.
     */
    public NewTransactionDetails(Map<String, String> elements, String oldTransactionId) {
        // A key missing from elements makes get return null, and that null goes through
        // StringUtils.emptyIfNull before it is stored.
        receiverEmail = StringUtils.emptyIfNull(elements.get("RECEIVEREMAIL"));
        transactionID = StringUtils.emptyIfNull(elements.get("TRANSACTIONID"));
        transactionType = StringUtils.emptyIfNull(elements.get("TRANSACTIONTYPE"));
        paymentStatus = StringUtils.emptyIfNull(elements.get("PAYMENTSTATUS"));
        // Only the keys ending in 0 are read, so only one such name and one such number are kept.
        lName = StringUtils.emptyIfNull(elements.get("L_NAME0"));
        lNumber = StringUtils.emptyIfNull(elements.get("L_NUMBER0"));
        shipToName = StringUtils.emptyIfNull(elements.get("SHIPTONAME"));
        shipToStreet = StringUtils.emptyIfNull(elements.get("SHIPTOSTREET"));
        shipToStreet2 = StringUtils.emptyIfNull(elements.get("SHIPTOSTREET2"));
        shipToCity = StringUtils.emptyIfNull(elements.get("SHIPTOCITY"));
        shipToState = StringUtils.emptyIfNull(elements.get("SHIPTOSTATE"));
        shipToCountryName = StringUtils.emptyIfNull(elements.get("SHIPTOCOUNTRYNAME"));
        shipToZip = StringUtils.emptyIfNull(elements.get("SHIPTOZIP"));
        xmlNote = StringUtils.emptyIfNull(elements.get("NOTE"));
        this.oldTransactionId = oldTransactionId;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getLName() {
        return lName;
    }

    public String getLNumber() {
        return lNumber;
    }

    public String getXmlNote() {
        return xmlNote;
    }

    /**
     * Walks the ship-to fields from name to zip and ends each non-empty one with a newline. With
     * only name "A" and city "B" set, the result is "A\nB\n"; with none set, it is an empty
     * string.
     */
    public String getDisplayAddress() {
        StringBuilder builder = new StringBuilder();

        appendIfPresent(builder, shipToName);
        appendIfPresent(builder, shipToStreet);
        appendIfPresent(builder, shipToStreet2);
        appendIfPresent(builder, shipToCity);
        appendIfPresent(builder, shipToState);
        appendIfPresent(builder, shipToCountryName);
        appendIfPresent(builder, shipToZip);

        return builder.toString();
    }

    /**
     * Calls length() on s, so s must not be null. Returns the same builder it was given.
     */
    private StringBuilder appendIfPresent(StringBuilder b, String s) {
        if (s.length() > 0) {
            b.append(s);
            b.append("\n");
        }
        return b;
    }

    /**
     * True when any ship-to part or the note has text. The transaction, status, email and item
     * fields do not count, so a record that has only a transaction id gives false.
     */
    public boolean hasMoreDetails() {
        return shipToName.length() > 0 ||
                shipToStreet.length() > 0 ||
                shipToStreet2.length() > 0 ||
                shipToCity.length() > 0 ||
                shipToState.length() > 0 ||
                shipToCountryName.length() > 0 ||
                shipToZip.length() > 0 ||
                xmlNote.length() > 0;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled form holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor, so the two must change
        // together.
        dest.writeString(lName);
        dest.writeString(lNumber);
        dest.writeString(paymentStatus);
        dest.writeString(receiverEmail);
        dest.writeString(shipToCity);
        dest.writeString(shipToCountryName);
        dest.writeString(shipToName);
        dest.writeString(shipToState);
        dest.writeString(shipToStreet);
        dest.writeString(shipToStreet2);
        dest.writeString(shipToZip);
        dest.writeString(transactionID);
        dest.writeString(transactionType);
        dest.writeString(xmlNote);
    }
}
