/*
 * Plain holder for one contact. Each of the eight fields starts null and has a getter and a
 * setter. toString serialises whichever fields are set into one JSON object.
 */
package com.paypal.here.domain.onboarding;

import com.paypal.android.base.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact picked from the address book during web onboarding. toString gives the JSON object that
 * is handed back to the onboarding page.
 */
public class PersonalInfo {

    private String _firstName;
    private String _lastName;
    private String _phone;
    private String _email;
    private String _street;
    private String _city;
    private String _state;
    private String _zip;

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public String getPhone() {
        return _phone;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        _email = email;
    }

    public String getStreet() {
        return _street;
    }

    public void setStreet(String street) {
        _street = street;
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String city) {
        _city = city;
    }

    public String getState() {
        return _state;
    }

    public void setState(String state) {
        _state = state;
    }

    public String getZip() {
        return _zip;
    }

    public void setZip(String zip) {
        _zip = zip;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an unset field is missing from
            // the JSON rather than present as null.
            json.put("firstName", _firstName);
            json.put("lastName", _lastName);
            json.put("phone", _phone);
            json.put("email", _email);
            json.put("street", _street);
            json.put("city", _city);
            json.put("state", _state);
            json.put("zip", _zip);
        } catch (JSONException e) {
            // Only the exception message is logged. The JSON built up to the failing put is still
            // returned.
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
        // Returns "{}" when every field is null.
        return json.toString();
    }
}
