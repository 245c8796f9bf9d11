/*
 * Fills a BusinessInfo, returned as a BuyerInfo, from one address-book contact by running one
 * query per kind of detail (name, organisation, phone, email, postal address) against the contacts
 * Data table. Each query filters by contact ID and MIME type; only the first matching row is read,
 * and its cursor is closed before the next query runs. A detail with no row, or whose query gives
 * a null cursor, keeps whatever the new object held. A column that is absent or null becomes an
 * empty string.
 */
package com.paypal.here.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.merchant.sdk.domain.BuyerInfo;

/**
 * Reads a contact picked from the address book into customer details: name, company, first phone
 * number, first email and first postal address. A detail the contact lacks is left empty.
 */
public final class ContactPickerUtil {

    /**
     * Two placeholders, filled in order by query with the contact ID and then the MIME type of one
     * kind of data.
     */
    private static final String SELECTION = ContactsContract.Data.CONTACT_ID + " = ? AND "
            + ContactsContract.Data.MIMETYPE + " = ?";

    private ContactPickerUtil() {
    }

    public static BuyerInfo getBuyerInfoFromContactID(ContentResolver resolver, String contactId) {
        BusinessInfo info = new BusinessInfo();

        // Given and family names come from the structured-name row, not from the contact's display
        // name.
        Cursor cursor = query(resolver, contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.setFirstName(getString(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                info.setLastName(getString(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            }
            cursor.close();
        }

        cursor = query(resolver, contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.setBusinessName(getString(cursor, ContactsContract.CommonDataKinds.Organization.COMPANY));
            }
            cursor.close();
        }

        cursor = query(resolver, contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.setPhone(getString(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            cursor.close();
        }

        cursor = query(resolver, contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                info.setEmail(getString(cursor, ContactsContract.CommonDataKinds.Email.ADDRESS));
            }
            cursor.close();
        }

        // The address is attached even when the contact has no postal row, so setBillingAddress
        // always receives a non-null object.
        AddressImpl address = new AddressImpl();
        cursor = query(resolver, contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                address.setLine1(getString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                address.setCity(getString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                address.setState(getString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                address.setPostalCode(getString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                address.setCountryCode(getString(cursor, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
            }
            cursor.close();
        }
        info.setBillingAddress(address);
        return info;
    }

    private static Cursor query(ContentResolver resolver, String contactId, String mimeType) {
        // A null projection asks for every column of the Data row; getString then finds each
        // needed column by name.
        return resolver.query(ContactsContract.Data.CONTENT_URI, null, SELECTION, new String[]{contactId, mimeType}, null);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the row lacks; that case and a null value both
        // yield "", so the setters above never get null from here.
        String value = index < 0 ? null : cursor.getString(index);
        return value == null ? "" : value;
    }
}
