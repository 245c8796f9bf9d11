package com.paypal.android.base.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.Core;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.util.HashCodeUtil;
import com.paypal.android.base.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Object that represents a Paypal User, along with access to the currently
 * logged in user
 */
public class PayPalUser implements Parcelable
{
    /**
     * Tag passed to Logging; hasValidBankAccount passes the literal "PayPalUser" directly.
     */
    private static final String LOG_TAG = "PayPalUser";

    public static enum LoginType {
    	/** logged in as an email based account */
        Email,

        /** logged in as a phone user */
        Phone,

        /** not logged in (or no way to identify) */
        None;
    }

    /**
     * Android finds this field by name to rebuild instances. It delegates to the Parcel
     * constructor, whose read order must match writeToParcel.
     */
    public static final Parcelable.Creator<PayPalUser> CREATOR = new Parcelable.Creator<PayPalUser>()
    {
        public PayPalUser createFromParcel(Parcel in)
        {
            return new PayPalUser(in);
        }

        public PayPalUser[] newArray(int size)
        {
            return new PayPalUser[size];
        }
    };

    /** The email address of this user */
    private String emailAddress;

    private boolean pinEstablished;

    private Country userCountry;

    private String payerId;

    private String accountType;

    private Currency primaryCurrency;

    private final List<PayerInfoObject> payerInfo;

    private LoginType m_lastLogin;

    private PhoneNumber m_phoneNumber;
    
    private String m_userArtifact;

    /**
     * Captures the set of supported fields and their values for this user so
     * that the mobile client code is aware of data fields it can render for this
     * user and the format in which they are accessible.
     */
    private Map<String, String> m_supportedFeatures = new HashMap<String, String>();

    /** The "current" user */
    private static PayPalUser m_currentUser = null;

    /**
     * The payer list starts with one entry because unmake_pref_body reads payerInfo.get(0). The
     * other fields are filled from the application locale.
     */
    private PayPalUser()
    {
        this.payerInfo = new ArrayList<PayerInfoObject>();
        payerInfo.add(new PayerInfoObject());
        // Must come after the add above, because unmake_pref_body reads index 0.
        unmake_pref_body();
    }

    /**
     * Restores a user from a '~'-separated preference string. Fewer than seven fields falls back
     * to locale defaults.
     */
    private PayPalUser(String prefBody)
    {
        this.payerInfo = new ArrayList<PayerInfoObject>();
        payerInfo.add(new PayerInfoObject());
        unmake_pref_body(prefBody);
    }

    /**
     * Creates a user from the given email address or phone number and the
     * account details in the response document.
     * 
     * @throws IllegalArgumentException
     */
    public PayPalUser(String email, PhoneNumber phone,
            LoginType lastLogin, final Document responseFile) throws IllegalArgumentException
    {
        // Assert throws AssertionFailedError, an Error rather than IllegalArgumentException, when
        // both email and phone are null.
        Assert.assertFalse(
                "that's not allowed, one or other has to be valid",
                (email == null) && (phone == null));

        emailAddress = email;
        m_lastLogin = lastLogin;

        // Each tag read through getNodeValue must be present and have a child node, or a
        // NullPointerException follows.
        accountType = getNodeValue(responseFile, "AccountType");
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        primaryCurrency = Currency.getInstance(getNodeValue(responseFile,
                "PrimaryCurrency"));
        userCountry = new Country(getNodeValue(responseFile, "PayerCountry"));

        // payerId is taken from the "PayerID" element.
        payerId = getNodeValue(responseFile, "PayerID");

        PayerInfoObject pio = new PayerInfoObject(
                getNodeValue(responseFile, "Payer"),
                getNodeValue(responseFile, "PayerID"),
                getNodeValue(responseFile, "PayerStatus"),
                getNodeValue(responseFile, "PayerCountry"));

        // PayerIdentity - Initially for payer 0!!!
        NodeList nl = (responseFile.getElementsByTagName("PayerName").item(0)).getChildNodes();
        String attrName = null;
        Node node = null;
        Node valueNode = null;

        // Each child element name is passed to setAttribute. Whitespace text nodes arrive as
        // "#text", which setAttribute ignores. Empty elements are skipped and keep their ""
        // defaults.
        for (int i = 0; i < nl.getLength(); i++)
        {
            node = nl.item(i);
            attrName = node.getNodeName();
            valueNode = node.getChildNodes().item(0);

            // Only set the string value if there's someone there to set it!
            if (valueNode != null)
            {
                pio.setAttribute(attrName, valueNode.getNodeValue());
            }
            node = null;
            valueNode = null;
        }

        // Any valid user needs to indicate PIN status.
        pinEstablished = getNodeValue(responseFile, "PinEstablished").equalsIgnoreCase(
            "true");

        // If they passed in a phone number use it, otherwise parse it out of
        // the response.
        if (phone != null)
        {
            m_phoneNumber = phone;
        }
        else
        {
            // When present, CountryCode and PhoneNumber must each hold a text child.
            nl = (responseFile.getElementsByTagName("Phone").item(0)).getChildNodes();

            String countryCode = null;
            String phoneNumber = null;

            for (int i = 0; i < nl.getLength(); i++)
            {
                node = nl.item(i);
                attrName = node.getNodeName();

                // The phone part.
                if (attrName.equals("CountryCode"))
                {
                    valueNode = node.getChildNodes().item(0);
                    countryCode = valueNode.getNodeValue();
                }

                if (attrName.equals("PhoneNumber"))
                {
                    valueNode = node.getChildNodes().item(0);
                    phoneNumber = valueNode.getNodeValue();
                }
            }

            // A number is built only when both parts were found; otherwise m_phoneNumber stays
            // null. countryCode only gates this, and the country comes from
            // Core.getCurrentCountry().
            if (countryCode != null && phoneNumber != null)
                m_phoneNumber = new PhoneNumber(Core.getCurrentCountry(), phoneNumber);
        }

        // The final list is assigned only here in this constructor. Index 0 is always the
        // logged-in payer.
        payerInfo = new ArrayList<PayerInfoObject>();

        // Must precede the address loop, because PayerInfoObject(this) reads getPayerInfo(0).
        payerInfo.add(pio); // First payer info object, logged in user

        // Addresses next
        NodeList nl2 = responseFile.getElementsByTagName("Address");

        // The first Address is merged into pio. Each later one becomes a new entry that copies
        // payer identity and names from index 0.
        for (int i = 0; i < nl2.getLength(); i++)
        {
            nl = (nl2.item(i)).getChildNodes();

            PayerInfoObject pio2 = null;

            for (int j = 0; j < nl.getLength(); j++)
            {
                // pio2 is created on the first child, so a later Address with no children creates
                // nothing, and the null check below skips it.
                if (i == 0)
                { // Since the payer info comes first, and is already created!
                    pio2 = pio;
                }
                else if (pio2 == null)
                {
                    pio2 = new PayerInfoObject(this);

                    pio2.setFirstName(pio.getFirstName());
                    pio2.setLastName(pio.getLastName());
                }
                node = nl.item(j);
                attrName = node.getNodeName();
                valueNode = node.getChildNodes().item(0);

                if (valueNode != null)
                {
                    pio2.setAttribute(attrName, valueNode.getNodeValue());
                }
            }

            // The first address belongs to the logged in payer, later ones
            // are added as further payer info entries
            if (i != 0)
            {
                if (pio2 != null)
                {
                    payerInfo.add(pio2);
                }
            }
        }
    }

    /**
     * Returns the value of the first child of the first element with this tag. A missing or empty
     * element throws NullPointerException.
     */
    private String getNodeValue(Document responseFile, String key)
    {
        return responseFile.getElementsByTagName(key).item(0).getChildNodes().item(
                0).getNodeValue();
    }

    /**
     * @return Email address
     */
    public String getEmailAddress()
    {
        return emailAddress;
    }

    /**
     * @return Phone number
     */
    public PhoneNumber getPhoneNumber()
    {
        return m_phoneNumber;
    }

    /**
     * Gets the user artifact associated with this user.
     * @return See above.
     */
    public String getUserArtifact()
    {
        return m_userArtifact;
    }

    /**
     * Sets the user artifact associated with this user.
     * @param artifact The artifact to set for this user.
     */
    public void setUserArtifact(String artifact)
    {
        // Stored with a prefix that the getter keeps; "abc" is stored as "USERARTIFACT-abc".
        // Passing getUserArtifact() back in prefixes it twice.
        m_userArtifact = "USERARTIFACT-" + artifact;
    }
    
    /**
     * @return Country of the user
     */
    public Country getUserCountry()
    {
        return userCountry;
    }

    /**
     * @return Account type of the user
     */
    public String getAccountType()
    {
        return accountType;
    }

    /**
     * @return Primary currency of the user
     */
    public Currency getPrimaryCurrency()
    {
        return primaryCurrency;
    }

    /**
     * @return Code of the primary currency of the user
     */
    public String getPrimaryCurrencyCode()
    {
        return primaryCurrency.getCurrencyCode();
    }

    /**
     * @return The id of the payer
     */
    public String getPayerId()
    {
        return payerId;
    }

    /**
     * @return Whether this user is in Pin mode or not
     */
    public boolean getPinEstablished()
    {
        return pinEstablished;
    }

    public void setPinEstablished(boolean truthable)
    {
        pinEstablished = truthable;
    }

    public boolean isNonFullMobileCountry()
    {
        return Core.getPerCountryInterface().isNonFullMobileCountry(getUserCountry());
    }

    /**
     * @return Is the user from a commercial version (PayPal)
     */
    public boolean isInCommercialCountry()
    {
        return Core.getPerCountryInterface().isCommercialCountry(getUserCountry());
    }

    /**
     * @param index
     *            Position of the payer information in the list.
     * 
     * @return The payer information at the given position
     */
    public PayerInfoObject getPayerInfo(int index)
    {
        // The assert only guards a null list; an index out of range throws
        // IndexOutOfBoundsException.
        Assert.assertNotNull("PayPalUser", payerInfo);
        return payerInfo.get(index);
    }

    /**
     * @return An array list of payer information
     */
    public List<PayerInfoObject> getPayerInfo()
    {
        // Returns the live list, so changes made by callers change this user.
        return payerInfo;
    }


    public void addPayerInfo(PayerInfoObject pio)
    {
        payerInfo.add(pio);
    }

    public boolean hasValidBankAccount()
    {
        String status;
        boolean verified;
        // Index 0 is the logged-in payer. The null check covers a null entry, not an empty list.
        PayerInfoObject pio = this.getPayerInfo(0);

        if (pio == null){
            Logging.d("PayPalUser", "hasValidBankAccount VERIFIED: false (payer was null)");
            return false;
        }

        status = pio.getPayerStatus();
        Logging.d("PayPalUser", "hasValidBankAccount VERIFIED: "+status);
        // The match ignores case, so "Verified" and "VERIFIED" both count.
        verified = (status.compareToIgnoreCase("verified") == 0);

        return verified;
    }

    /**
     * Constructor using a parcel
     * 
     * @param parcel
     */
    public PayPalUser(Parcel parcel)
    {
        // Read order must mirror writeToParcel exactly. The boolean travels as the string "true"
        // or "false".
        emailAddress = parcel.readString();

        pinEstablished = Boolean.parseBoolean(parcel.readString());

        userCountry = parcel.readParcelable(Country.class.getClassLoader());

        payerId = parcel.readString();
        accountType = parcel.readString();
        primaryCurrency = Currency.getInstance(parcel.readString());

        int length = parcel.readInt();

        this.payerInfo = new ArrayList<PayerInfoObject>();

        for (int i = 0; i < length; i++)
        {
            payerInfo.add((PayerInfoObject) parcel.readParcelable(PayerInfoObject.class.getClassLoader()));
        }

        // Hashtable throws NullPointerException on a null key or value, unlike a HashMap.
        m_supportedFeatures = new Hashtable<String, String>();
        length = parcel.readInt();
        for (int i = 0; i < length; i += 1)
        {
            String key = parcel.readString();
            String value = parcel.readString();
            m_supportedFeatures.put(key, value);
        }

        m_phoneNumber = parcel.readParcelable(PhoneNumber.class.getClassLoader());
        String lastLogin = parcel.readString();
        m_lastLogin = lastLogin == null ? null : LoginType.valueOf(lastLogin);
        m_userArtifact = parcel.readString();
    }

    /**
     * Sets the supported features map.
     * 
     * @param supportedFeatures
     */
    public void setSupportedFeatures(Map<String, String> supportedFeatures)
    {
        // Keeps the caller's map by reference. A null map makes setSupportedFeature a no-op and
        // getSupportedFeature return null.
        m_supportedFeatures = supportedFeatures;
    }

    /**
     * Gets the supported features map.
     * 
     * @return see above.
     */
    public Map<String, String> getSupportedFeatures()
    {
        return m_supportedFeatures;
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
    public void writeToParcel(Parcel parcel, int arg1)
    {
        parcel.writeString(emailAddress);
        parcel.writeString(Boolean.toString(pinEstablished));

        parcel.writeParcelable(userCountry, 0);

        parcel.writeString(payerId);
        parcel.writeString(accountType);

        parcel.writeString(primaryCurrency.getCurrencyCode());

        // The count goes first so the reader knows how many entries follow.
        parcel.writeInt(payerInfo.size());

        for (PayerInfoObject i : payerInfo)
        {
            parcel.writeParcelable(i, 0);
        }

        parcel.writeInt(m_supportedFeatures.size());
        // Entries are written as alternating key and value strings, matching the reader's loop.
        for (String key : m_supportedFeatures.keySet())
        {
            parcel.writeString(key);
            parcel.writeString(m_supportedFeatures.get(key));
        }

        parcel.writeParcelable(m_phoneNumber, 0);
        parcel.writeString(m_lastLogin == null ? null : m_lastLogin.name());
        parcel.writeString(m_userArtifact);
    }

    /**
     * Sets the supported feature in the map - if it exists.
     * 
     * @param feature
     *            see above.
     * @param format
     *            see above.
     */
    public void setSupportedFeature(String feature, String format)
    {
        // If there is no existing map, nothing can be added.
        if (m_supportedFeatures != null)
        {
            m_supportedFeatures.put(feature, format);
        }
    }

    /**
     * Gets the supported feature from the map.
     * 
     * @param feature
     *            see above.
     * @return see above.
     */
    public String getSupportedFeature(String feature)
    {
        // If there is no existing map, return null.
        if (m_supportedFeatures == null)
        {
            return null;
        }

        return m_supportedFeatures.get(feature);
    }

    /**
     * @return The current logged in user
     */
    public static PayPalUser getCurrentUser()
    {
        return m_currentUser;
    }

    /**
     * Forget the current saved user!
     */
    public static void logoutCurrentUser()
    {
        m_currentUser = null;
    }

    private void unmake_pref_body(String prefBody)
    {
        String[] body = prefBody.split("[~]");

        if (body.length < 7)
        {
            unmake_pref_body();
            return;
        }

        this.emailAddress = body[0];

        Country country = new Country(body[3]);

        this.userCountry = country;
        this.primaryCurrency = Currency.getInstance(body.length > 3 ? body[4]
                : "BRL");

        this.accountType = "";

        PayerInfoObject payerInfo = this.payerInfo.get(0);

        payerInfo.setFirstName(body[1]);
        payerInfo.setLastName(body[2]);
        payerInfo.setNationality(country);
        payerInfo.setPayerCountry(country.getCode());

        // 6th part is the phone number in the serialized format
        String phone = body[5];

        // "none" means no phone; a value that fails to parse also leaves the phone null.
        if (!phone.equals("none"))
        {
            try
            {
                m_phoneNumber = PhoneNumber.fromPersistedString(phone);
            }
            catch (InvalidArgumentException e)
            {
                m_phoneNumber = null;
            }
        }

        // 7th part is either true or false for a phone login, or the login type name
        String isPhoneLogin = body[6];

        // "true" and "false" map to Phone and Email. Anything else must be an exact LoginType
        // name, or valueOf throws IllegalArgumentException.
        if (isPhoneLogin.equals("true"))
        {
            m_lastLogin = LoginType.Phone;
        }
        else if (isPhoneLogin.equals("false"))
        {
            m_lastLogin = LoginType.Email;
        }
        else
        {
            // look up from name
            m_lastLogin = LoginType.valueOf(isPhoneLogin);
        }
    }

    /**
     * Locale defaults. Currency.getInstance throws IllegalArgumentException if the locale's
     * country is not a supported ISO 3166 code.
     */
    private void unmake_pref_body()
    {
        Country country = new Country(PlatformUtil.getApplicatonDefaultLocale().getCountry());
        Currency currency = Currency.getInstance(PlatformUtil.getApplicatonDefaultLocale());

        this.emailAddress = "";

        this.userCountry = country;
        this.primaryCurrency = currency;

        this.accountType = "";

        PayerInfoObject payerInfo = this.payerInfo.get(0);

        payerInfo.setNationality(country);
        payerInfo.setPayerCountry(country.getCode());

    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares; the payer list and the features map are
        // left out of both. String.valueOf lets a null login type hash as "null".
        return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
                HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(47, emailAddress), m_phoneNumber),
                        pinEstablished), userCountry), payerId), accountType), primaryCurrency),
                String.valueOf(m_lastLogin));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PayPalUser other = (PayPalUser) obj;
        if (emailAddress == null ? other.emailAddress != null : !emailAddress.equals(other.emailAddress))
            return false;
        if (m_phoneNumber == null ? other.m_phoneNumber != null : !m_phoneNumber.equals(other.m_phoneNumber))
            return false;
        if (pinEstablished != other.pinEstablished)
            return false;
        // Only email and phone are compared null-tolerantly. The remaining fields are
        // dereferenced, so they must be non-null on this object.
        if (!userCountry.equals(other.userCountry))
            return false;
        if (!payerId.equals(other.payerId))
            return false;
        if (!accountType.equals(other.accountType))
            return false;
        if (!primaryCurrency.equals(other.primaryCurrency))
            return false;
        if (m_lastLogin != other.m_lastLogin)
            return false;

        return true;
    }

}
