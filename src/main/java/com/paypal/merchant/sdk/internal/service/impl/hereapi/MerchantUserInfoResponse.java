/*
 * Maps an OpenID userinfo reply into a MerchantUserInfo holding names, email, phone number,
 * business name, and an address and country when an address object is present. Every value is read
 * with optString or optJSONObject, so missing keys never throw. That is why success is set
 * unconditionally.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class MerchantUserInfoResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = MerchantUserInfoResponse.class.getSimpleName();

    private MerchantUserInfo mUserInfo;

    public void onSuccess(JSONObject response) {
        // optString returns "" for a missing key, so each setter below receives "" rather than
        // null.
        String familyName = response.optString("family_name");
        String openId = response.optString("user_id");
        String givenName = response.optString("given_name");
        String emailId = response.optString("email");
        response.optString("verified");
        String phoneNumber = response.optString("phone_number");
        String businessName = response.optString("businessName");

        Address address = null;
        // The user id and email go into the constructor; the other values are applied through
        // setters afterwards.
        mUserInfo = new MerchantUserInfo(openId, emailId);
        JSONObject addressObj = response.optJSONObject("address");
        if (addressObj != null) {
            String city = addressObj.optString("locality");
            // The same "country" value feeds both the address builder and the Country object
            // below.
            String countryCode = addressObj.optString("country");
            String postcode = addressObj.optString("postal_code");
            String state = addressObj.optString("region");
            String addressLine1 = addressObj.optString("street_address");
            address = DomainFactory.newAddressBuilder().setCity(city)
                        .setCountryCode(countryCode)
                        .setPostalCode(postcode)
                        .setState(state).setLine1(addressLine1)
                        .build();
            Country country = new Country(addressObj.optString("country"));
            mUserInfo.setCountry(country);
        }

        // address is non-null only when an "address" object was present; without one, neither the
        // address nor the country is set.
        if (address != null) {
            mUserInfo.setAddress(address);
        }
        mUserInfo.setPhoneNumber(phoneNumber);
        mUserInfo.setBusinessName(businessName);
        mUserInfo.setGivenName(givenName);
        mUserInfo.setFamilyName(familyName);
        mUserInfo.setInfoType(MerchantUserInfo.UserInfoType.TYPE_OPENID);
        // Set even for an empty reply such as {}, which yields a user info object whose values are
        // all "".
        isSuccess = true;
    }

    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    public MerchantUserInfo getMerchantUserInfo() {
        return mUserInfo;
    }
}
