/*
 * Holds a card typed in by hand as plain, unencrypted values behind the ManualEntryCardData
 * interface. The constructor stores the raw number and derives the issuer from it once. Setters
 * change the other fields in place, and copy rebuilds an equivalent object through the same
 * constructor.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.CardIssuer;
import com.paypal.merchant.sdk.domain.ManualEntryCardData;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import org.json.JSONObject;

public class ManualEntryCardDataImpl implements ManualEntryCardData {

    private String mCardNumber;
    private String mPostalCode;
    private String mCardHoldersName;
    private SecureCreditCard.DataSourceType mDataSourceType;
    private String mExpirationDate;
    private String mCvv2;
    private CardIssuer mCardIssuer;

    /**
     * Shared by every instance. In this mode getSecureData returns null, and the raw fields are
     * the only card data.
     */
    private static final SecureCreditCard.EncryptionMode mEncryptionMode = SecureCreditCard.EncryptionMode.UnEncrypted;

    public ManualEntryCardDataImpl(String cardNumber, String expDate,
            String cvvNumber, String postalCode) {
        mCardNumber = cardNumber;
        mExpirationDate = expDate;
        mCvv2 = cvvNumber;
        // The issuer is fixed at construction from the number. The number has no setter, so issuer
        // and number stay in agreement.
        mCardIssuer = CardIssuer.getType(cardNumber);
        mPostalCode = postalCode;
    }

    @Override
    public boolean isSignatureRequired() {
        return false;
    }

    @Override
    public boolean isPinRequired() {
        return false;
    }

    @Override
    public String getFirstFourDigits() {
        // A number shorter than four characters gives null, and a null number throws
        // NullPointerException. Example: "12345678" gives "1234".
        return mCardNumber.length() >= 4 ? mCardNumber.substring(0, 4) : null;
    }

    @Override
    public String getLastFourDigits() {
        // Example: "12345678" gives "5678". A number of exactly four characters is returned whole
        // by both this getter and getFirstFourDigits.
        return mCardNumber.length() >= 4 ? mCardNumber.substring(
                mCardNumber.length() - 4, mCardNumber.length()) : null;
    }

    @Override
    public String getCardHoldersName() {
        return mCardHoldersName;
    }

    @Override
    public void setCardHoldersName(String cardHoldersName) {
        mCardHoldersName = cardHoldersName;
    }

    @Override
    public String getCVVNumber() {
        return mCvv2;
    }

    @Override
    public void setCVVNumber(String cvvNumber) {
        mCvv2 = cvvNumber;
    }

    @Override
    public String getExpiryDate() {
        return mExpirationDate;
    }

    @Override
    public void setExpiryDate(String expDate) {
        mExpirationDate = expDate;
    }

    @Override
    public JSONObject getSecureData() {
        return null;
    }

    @Override
    public SecureCreditCard.EncryptionMode getEncryptionMode() {
        return mEncryptionMode;
    }

    @Override
    public String getPostalCode() {
        return mPostalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    @Override
    public String getRawCardNumber() {
        return mCardNumber;
    }

    @Override
    public ManualEntryCardData copy() {

        // Going through the constructor recomputes the issuer from the same number. The holder's
        // name is not a constructor argument, so it is copied separately.
        ManualEntryCardData manualEnteredCardData = new ManualEntryCardDataImpl(
                mCardNumber, mExpirationDate, mCvv2,mPostalCode);
        manualEnteredCardData.setCardHoldersName(mCardHoldersName); // name of the card holder
        return manualEnteredCardData;
    }

    @Override
    public boolean isManualEntry() {
        return true;
    }

    /**
     * Both this method and getReaderType report ENTER regardless of any field.
     */
    @Override
    public SecureCreditCard.DataSourceType getDataSourceType() {
        return SecureCreditCard.DataSourceType.ENTER;
    }

    public SecureCreditCard.DataSourceType getReaderType() {
        return SecureCreditCard.DataSourceType.ENTER;
    }

    @Override
    public CardIssuer getCardIssuer() {
        return mCardIssuer;
    }

}
