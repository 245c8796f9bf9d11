/*
 * Holds one customer check-in (tab) as the server reports it: createNewInstance sets status, id
 * and check-in time, and the setters fill the rest, turning date texts into Date objects. Every
 * date goes through parseDate, which tries four ISO 8601 patterns in turn. copy makes a new object
 * whose fields refer to the same values, and compareTo orders clients by check-in time, newest
 * first.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInClientStatus;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * {@link CheckedInClient} read from the server's list of tabs. The server's dates are ISO 8601
 * texts; a date that does not parse reads as null.
 */
public class CheckedInClientImpl implements CheckedInClient {

    private static final String LOG_TAG = CheckedInClientImpl.class.getSimpleName();
    /**
     * Tried in order: with milliseconds then without, first with an RFC 822 zone such as +0000,
     * then with an ISO zone such as +00:00 or Z; the first pattern that parses wins.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    private String mCheckInId;
    private String mClientId;
    private String mClientsName;
    private String mPhotoUrl;
    private CheckedInClientStatus mStatus;
    private Date mCreatedDate;
    private Date mExpiresDate;
    private Date mUpdatedDate;
    private Tip mTip;

    /**
     * Private, so instances come only from createNewInstance or copy.
     */
    private CheckedInClientImpl() {
    }

    /**
     * @param status      the server's status name, e.g. "active"
     * @param checkInId   the id of the check-in (tab)
     * @param createdDate when the customer checked in
     */
    public static CheckedInClientImpl createNewInstance(String status, String checkInId, String createdDate) {
        CheckedInClientImpl client = new CheckedInClientImpl();
        client.mStatus = CheckedInClientStatus.getEnum(status);
        client.mCheckInId = checkInId;
        // A null, empty or unparsable text leaves the check-in time null, which sorts such a
        // client last.
        client.mCreatedDate = parseDate(createdDate);
        return client;
    }

    @Override
    public String getCheckInId() {
        return mCheckInId;
    }

    @Override
    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    @Override
    public String getClientsName() {
        return mClientsName;
    }

    public void setClientsName(String clientsName) {
        mClientsName = clientsName;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    @Override
    public CheckedInClientStatus getStatus() {
        return mStatus;
    }

    @Override
    public Date getCreatedDate() {
        return mCreatedDate;
    }

    @Override
    public Date getExpiresDate() {
        return mExpiresDate;
    }

    public void setDateExpires(String dateExpires) {
        // Takes the raw server text and stores the parsed Date, or null when no pattern matches.
        mExpiresDate = parseDate(dateExpires);
    }

    @Override
    public Date getUpdatedDate() {
        return mUpdatedDate;
    }

    public void setDateUpdated(String dateUpdated) {
        mUpdatedDate = parseDate(dateUpdated);
    }

    @Override
    public Tip getTip() {
        return mTip;
    }

    public void setTip(Tip tip) {
        mTip = tip;
    }

    @Override
    public CheckedInClient copy() {
        CheckedInClientImpl copy = new CheckedInClientImpl();
        copy.mCheckInId = mCheckInId;
        copy.mClientId = mClientId;
        copy.mClientsName = mClientsName;
        copy.mPhotoUrl = mPhotoUrl;
        copy.mStatus = mStatus;
        copy.mCreatedDate = mCreatedDate;
        copy.mExpiresDate = mExpiresDate;
        copy.mUpdatedDate = mUpdatedDate;
        // The Dates and the Tip are shared with the original, not duplicated; a Date changed
        // through one object is changed in the other as well.
        copy.mTip = mTip;
        return copy;
    }

    /**
     * The most recent check-in comes first; clients without a check-in time come last.
     */
    @Override
    public int compareTo(CheckedInClient other) {
        Date mine = getCreatedDate();
        Date theirs = other.getCreatedDate();
        if (mine == null || theirs == null) {
            // If only this date is null the result is 1 and this client sorts after; if only the
            // other's is null it is -1; both null give 0.
            return mine == null ? (theirs == null ? 0 : 1) : -1;
        }
        // The arguments are reversed to sort newest first: a client who checked in later gets a
        // negative result and comes before an earlier one.
        return theirs.compareTo(mine);
    }

    private static Date parseDate(String date) {
        if (date == null || date.length() == 0) {
            return null;
        }
        // A new SimpleDateFormat is made for each attempt, so no formatter is shared between
        // calls; SimpleDateFormat is not thread-safe.
        for (String format : DATE_FORMATS) {
            try {
                // Locale.US keeps parsing independent of the device's locale; parse(String)
                // ignores any text after a match.
                return new SimpleDateFormat(format, Locale.US).parse(date);
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Reached only when all four patterns fail; the caller then stores null.
        Logging.e(LOG_TAG, "Unparsable check-in date: " + date);
        return null;
    }
}
