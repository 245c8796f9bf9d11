/*
 * Declares the merchant-side calls of the SDK. Apart from the two access-token methods, every
 * method returns nothing and hands its result to a ServiceCallback typed with that result. The two
 * preference calls use a DefaultResponseHandler instead, which pairs the result with a PPError of
 * BasicErrors. Locations are passed as plain latitude and longitude doubles rather than as a
 * location object.
 */
package com.paypal.merchant.sdk.internal.service;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.MerchantLogo;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.domain.ActiveMerchantsInfo;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;

import java.util.List;

/**
 * The merchant calls of the SDK: status, check-in locations and clients, logo, user info and
 * preferences.
 */
public interface MerchantService {

    /**
     * Takes no callback and returns nothing, so a caller gets no token back from this call or from
     * refreshAccessToken.
     */
    void getAccessToken();

    void refreshAccessToken();

    void getMerchantStatus(ServiceCallback<MerchantStatus> callback);

    void checkInMerchant(double latitude, double longitude, String note,
            ServiceCallback<CheckedInMerchantLocation> callback);

    void checkoutMerchant(ServiceCallback<Boolean> callback);

    /**
     * Takes the implementation class CheckedInMerchantLocationImpl rather than the public
     * interface, but answers with the interface type.
     */
    void saveMerchantLocation(CheckedInMerchantLocationImpl checkedInMerchantLocation,
            ServiceCallback<CheckedInMerchantLocation> callback);

    void getCheckedInMerchantLocationList(ServiceCallback<List<CheckedInMerchantLocation>> callback);

    void setMerchantLogo(Bitmap logo, ServiceCallback<MerchantLogo> callback);

    void deleteMerchantLogo(ServiceCallback<MerchantLogo> callback);

    void getMerchantLogo(ServiceCallback<MerchantLogo> callback);

    void getCheckedInClients(ServiceCallback<List<CheckedInClient>> callback);

    void getMerchantUserInfo(ServiceCallback<MerchantUserInfo> callback);

    void searchActiveMerchants(double latitude, double longitude, ServiceCallback<ActiveMerchantsInfo> callback);

    /**
     * Answers with ActiveMerchantsInfo, the same result type as searchActiveMerchants, although it
     * also takes a note.
     */
    void checkinCustomer(double latitude, double longitude, String note,
            ServiceCallback<ActiveMerchantsInfo> callback);

    void saveMerchantPreferences(String ccStatementName, String varId,
            DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> resultHandler);

    void getMerchantPreferences(
            DefaultResponseHandler<Merchant.MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler);
}
