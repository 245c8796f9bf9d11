/*
 * Holds one payer's identity, names, birth date, phone, postal address, nationality and tax id,
 * and carries them across Android parcels. PayPalUser keeps a list of these. Its entry 0 is the
 * logged-in payer, built with the four-identity constructor and then filled through setAttribute
 * from response elements. Each further address becomes an entry made by the PayPalUser
 * constructor, which copies identity and names from entry 0. writeToParcel and the Parcel
 * constructor must keep the same field order, and a null birth date travels as 0. equals and
 * hashCode cover every field in the same order.
 */
package com.paypal.android.base.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.Core;
import com.paypal.android.base.util.HashCodeUtil;

import java.util.Date;

/**
 * Specifies user information as a PayerInfoObject.
 */
public class PayerInfoObject implements Parcelable
{
    /**
     * Each String field starts as the empty string, which lets equals call equals on them
     * directly; only dateOfBirth and nationality start as null.
     */
    private String payer = "";

    private String payerId = "";

    private String payerStatus = "";

    private String payerCountry = "";

    private String firstName = "";

    private String middleName = "";

    private String lastName = "";

    private Date dateOfBirth = null;

    private String phoneNumber = "";

    private String streetAddress1 = "";

    private String streetAddress2 = "";

    private String cityName = "";

    private String stateOrProvince = "";

    private String postalCode = "";

    private Country nationality = null;

    private String m_taxID = "";

    /**
     * Default constructor
     * 
     */
    public PayerInfoObject()
    {
        // Reassigns the same empty defaults as the field initializers, then replaces the null
        // nationality with a Country built from Core's current country, so an object from this
        // constructor has a nationality.
        payer = "";
        payerId = "";
        payerStatus = "";
        payerCountry = "";

        firstName = "";
        middleName = "";
        lastName = "";

        setDateOfBirth(null);
        phoneNumber = "";
        streetAddress1 = "";
        streetAddress2 = "";
        cityName = "";
        stateOrProvince = "";
        postalCode = "";
        m_taxID = "";
        nationality = new Country(Core.getCurrentCountry());
    }

    /**
     * Constructor from a parcel
     * 
     * @param parcelo 
     */
    public PayerInfoObject(Parcel parcelo)
    {
        // Reads fields in exactly the order writeToParcel writes them; moving or adding a field on
        // one side without the other shifts every later value.
        payer = parcelo.readString();
        payerId = parcelo.readString();
        payerStatus = parcelo.readString();
        payerCountry = parcelo.readString();

        firstName = parcelo.readString();
        middleName = parcelo.readString();
        lastName = parcelo.readString();

        // The long overload turns 0 back into a null birth date, mirroring how writeToParcel
        // encodes null.
        setDateOfBirth(parcelo.readLong());
        phoneNumber = parcelo.readString();
        streetAddress1 = parcelo.readString();
        streetAddress2 = parcelo.readString();
        cityName = parcelo.readString();
        stateOrProvince = parcelo.readString();
        postalCode = parcelo.readString();

        nationality = parcelo.readParcelable(Country.class.getClassLoader());
        m_taxID = parcelo.readString();
    }

    /**
     * Builds an extra entry for the given user, whose entry 0 must exist. Identity fields and
     * first and last names come from entry 0. Middle name, address, phone, birth date and tax id
     * keep their empty or null defaults, and nationality is the current country from Core rather
     * than the user's.
     */
    public PayerInfoObject(PayPalUser u)
    {
        this.payer = u.getPayerInfo(0).payer;
        this.payerId = u.getPayerInfo(0).payerId;
        this.payerStatus = u.getPayerInfo(0).payerStatus;
        this.payerCountry = u.getPayerInfo(0).payerCountry;

        nationality = new Country(Core.getCurrentCountry());

        PayerInfoObject pio = u.getPayerInfo(0);
        this.firstName = pio.getFirstName();
        this.lastName = pio.getLastName();
    }

    /**
     * Copy constructor: strings are immutable, so sharing them is enough, but the Date reference
     * is shared with the source rather than copied, and nationality goes through a Country
     * constructor.
     */
    public PayerInfoObject(PayerInfoObject pio)
    {
        this.payer = pio.payer;
        this.payerId = pio.payerId;
        this.payerStatus = pio.payerStatus;
        this.payerCountry = pio.payerCountry;

        this.firstName = pio.firstName;
        this.middleName = pio.middleName;
        this.lastName = pio.lastName;

        this.dateOfBirth = pio.dateOfBirth;
        this.phoneNumber = pio.phoneNumber;
        this.streetAddress1 = pio.streetAddress1;
        this.streetAddress2 = pio.streetAddress2;
        this.cityName = pio.cityName;
        this.stateOrProvince = pio.stateOrProvince;
        this.postalCode = pio.postalCode;
        this.nationality = new Country(pio.nationality);
        this.m_taxID = pio.m_taxID;
    }

    /**
     * Sets only the four identity fields. super() does not run the default constructor, so
     * nationality stays null and every other field keeps its empty-string or null initializer.
     */
    public PayerInfoObject(String payer, String payerId, String payerStatus,
            String payerCountry)
    {
        super();
        this.payer = payer;
        this.payerId = payerId;
        this.payerStatus = payerStatus;
        this.payerCountry = payerCountry;
    }

    /**
     * Setter method for values
     * 
     * @param key
     *            , what to set
     * @param value
     *            , the value to set
     */
    public void setAttribute(String key, String value)
    {
        // Keys are case-sensitive element names such as those under PayerName and Address in a
        // response; any other key, for example "PayerStatus", is ignored without error.
        if (key.equals("FirstName"))
        {
            this.firstName = value;
        }
        else if (key.equals("MiddleName"))
        {
            this.middleName = value;
        }
        else if (key.equals("LastName"))
        {
            this.lastName = value;
        }
        else if (key.equals("Street1"))
        {
            this.streetAddress1 = value;
        }
        else if (key.equals("Street2"))
        {
            this.streetAddress2 = value;
        }
        else if (key.equals("CityName"))
        {
            this.cityName = value;
        }
        else if (key.equals("StateOrProvince"))
        {
            this.stateOrProvince = value;
        }
        else if (key.equals("PostalCode"))
        {
            this.postalCode = value;
        }
        else if (key.equals("Country"))
        {
            // Only nationality changes here; payerCountry keeps its previous value.
            this.nationality = new Country(value);
        }
    }

    @Override
    public int hashCode()
    {
        // Folds each field into a seed of 47 in the same order equals compares them. The birth
        // date is folded as its millisecond time, or 0 when null, so equal objects give equal
        // hashes.
        return HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
                HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
                HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(HashCodeUtil.hash(
                HashCodeUtil.hash(47, payer), payerId), payerStatus), payerCountry), firstName), middleName),
                lastName), (dateOfBirth == null) ? 0L : dateOfBirth.getTime()), phoneNumber), streetAddress1),
                streetAddress2), cityName), stateOrProvince), postalCode), nationality), m_taxID);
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
        PayerInfoObject other = (PayerInfoObject) obj;

        // These string fields are dereferenced on this side without a null check, while
        // dateOfBirth and nationality are compared null-safely further down.
        if (!payer.equals(other.payer))
            return false;
        if (!payerId.equals(other.payerId))
            return false;
        if (!payerStatus.equals(other.payerStatus))
            return false;
        if (!payerCountry.equals(other.payerCountry))
            return false;
        if (!firstName.equals(other.firstName))
            return false;
        if (!middleName.equals(other.middleName))
            return false;
        if (!lastName.equals(other.lastName))
            return false;
        if (dateOfBirth == null ? other.dateOfBirth != null : !dateOfBirth.equals(other.dateOfBirth))
            return false;
        if (!phoneNumber.equals(other.phoneNumber))
            return false;
        if (!streetAddress1.equals(other.streetAddress1))
            return false;
        if (!streetAddress2.equals(other.streetAddress2))
            return false;
        if (!cityName.equals(other.cityName))
            return false;
        if (!stateOrProvince.equals(other.stateOrProvince))
            return false;
        if (!postalCode.equals(other.postalCode))
            return false;
        if (nationality == null ? other.nationality != null : !nationality.equals(other.nationality))
            return false;
        if (!m_taxID.equals(other.m_taxID))
            return false;

        return true;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName)
    {
        this.middleName = middleName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setNationality(Country nationality)
    {
        this.nationality = nationality;
    }

    public void setStateOrProvince(String stateOrProvince)
    {
        this.stateOrProvince = stateOrProvince;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setStreetAddress1(String streetAddress1)
    {
        this.streetAddress1 = streetAddress1;
    }

    public void setStreetAddress2(String streetAddress2)
    {
        this.streetAddress2 = streetAddress2;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public void setPayerCountry(String payerCountry)
    {
        this.payerCountry = payerCountry;
    }

    public void setTaxID(String taxID)
    {
        this.m_taxID = taxID;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getStateOrProvince()
    {
        return stateOrProvince;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getStreetAddress1()
    {
        return streetAddress1;
    }

    public String getStreetAddress2()
    {
        return streetAddress2;
    }

    public String getCityName()
    {
        return cityName;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public Country getNationality()
    {
        return nationality;
    }

    public String getPayerStatus()
    {
        return payerStatus;
    }

    public String getTaxID()
    {
        return m_taxID;
    }

    public void setDateOfBirth(Date dateOfBirth)
    {
        this.dateOfBirth = dateOfBirth;
    }

    public Date getDateOfBirth()
    {
        return dateOfBirth;
    }

    public void setDateOfBirth(long date)
    {
        // Zero stands for no date: setDateOfBirth(0) gives null, and any other value, such as
        // 86400000, gives a Date that many milliseconds after the epoch.
        if (date == 0)
        {
            this.dateOfBirth = null;
        }
        else
        {
            this.dateOfBirth = new Date(date);
        }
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
        parcelo.writeString(payer);
        parcelo.writeString(payerId);
        parcelo.writeString(payerStatus);
        parcelo.writeString(payerCountry);

        parcelo.writeString(firstName);
        parcelo.writeString(middleName);
        parcelo.writeString(lastName);

        // A null birth date is written as 0, so the reader's setDateOfBirth(long) restores it as
        // null.
        if (null == dateOfBirth)
        {
            parcelo.writeLong(0);
        }
        else
        {
            parcelo.writeLong(dateOfBirth.getTime());
        }
        parcelo.writeString(phoneNumber);
        parcelo.writeString(streetAddress1);
        parcelo.writeString(streetAddress2);
        parcelo.writeString(cityName);
        parcelo.writeString(stateOrProvince);
        parcelo.writeString(postalCode);

        // nationality is written as a nested Parcelable with flags 0; the Parcel constructor reads
        // it back with Country's class loader.
        parcelo.writeParcelable(nationality, 0);
        parcelo.writeString(m_taxID);
    }

    /**
     * Android uses this creator to rebuild instances, including those PayPalUser reads with
     * readParcelable; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<PayerInfoObject> CREATOR = new Parcelable.Creator<PayerInfoObject>()
    {
        public PayerInfoObject createFromParcel(Parcel in)
        {
            return new PayerInfoObject(in);
        }

        public PayerInfoObject[] newArray(int size)
        {
            return new PayerInfoObject[size];
        }
    };

    /**
     * Sets both country fields from one Country: nationality holds the object itself and
     * payerCountry its toString form.
     */
    public void reset(Country country)
    {
        this.payerCountry = country.toString();
        this.nationality = country;
    }
}
