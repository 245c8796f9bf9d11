/*
 * Declares the merchant calls an application makes: reading the active merchant directly,
 * registering MerchantListener objects, and asynchronous calls that report through a
 * DefaultResponseHandler whose error side is a PPError carrying a MerchantErrors code. Check-in,
 * check-out and the logo set and remove calls all answer with a Merchant. The list queries and
 * getMerchantLogo answer with their own result types.
 */
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

/**
 * Merchant related APIs: the active merchant, check-in locations and clients, and the merchant's
 * logo.
 */
public interface MerchantManager {

    /**
     * Codes for the PPError that reaches onError in each call below that takes a response handler.
     */
    public enum MerchantErrors {
        Unknown,
        Failure,
        ServerError,
        NetworkError,
        NetworkTimeout,
        BadConfiguration,
        InvalidOperation,
        NotYetImplemented,
        RequestAlreadyInFlight,
        AlreadyActive,
        InvalidMerchant,
        InvalidCredentials,
        InvalidCredentialsFormat,
        InvalidEnvironment,
        InsufficientCredentialsInformation,
        UnsupportedRegion,
        InvalidLocation,
        LocationNotFound,
        LocationNotOwned,
        LocationUnknown,
        MerchantAlreadyCheckedIn,
        MerchantNotCheckedIn
    }

    Merchant getActiveMerchant();

    void registerMerchantListener(MerchantListener listener);

    void unregisterMerchantListener(MerchantListener listener);

    /**
     * Answers with the Merchant rather than a location; checkoutMerchant answers with the same
     * type.
     */
    void checkinMerchant(String bannerMessage, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler);

    void checkoutMerchant(DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler);

    void getCheckedInClientsList(DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> responseHandler);

    void getCheckedInMerchantLocationsList(DefaultResponseHandler<List<CheckedInMerchantLocation>, PPError<MerchantErrors>> responseHandler);

    void getMerchantLogo(DefaultResponseHandler<Bitmap, PPError<MerchantErrors>> responseHandler);

    void setMerchantLogo(Bitmap logo, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler);

    void removeMerchantLogo(DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler);
}
