/*
 * Turns a merchant search reply into Merchant objects. onSuccess walks the checkins array, skips
 * entries whose distance is above 20, and builds an address and a MerchantImpl for each remaining
 * entry. It then wraps the list in an ActiveMerchantsInfo. The per-entry fields are scratch state
 * reused across iterations, and the getters return what the last onSuccess call left.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.domain.ActiveMerchantsInfo;
import com.paypal.merchant.sdk.internal.domain.AddressImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response for a merchant search; holds the merchants found near the searched location.
 */
public class SearchMerchantsResponse extends AbstractJsonResponse {
	
	/**
     * Logging tag
     */
    private static final String LOG_TAG = SearchMerchantsResponse.class.getSimpleName();
    
    private ArrayList<Merchant> mAvailableMerchants;
    
    /**
     * Assigned only after the whole checkins array is read without a JSONException. Otherwise it
     * keeps its previous value, which is null before any success.
     */
    ActiveMerchantsInfo mCheckedInMerchants = null;
    
    /**
     * These fields are overwritten for each entry, so after the loop they describe the last entry
     * read. The id, name and distance are set even for entries that are then skipped.
     */
    private String mLocationId;
	private String mMerchantId;
	private String mMerchantName;
	private String mLine1;
	private String mState;
	private String mPostalCode;
	private String mCountry;
	private String mCity;
	private Address mMerchantAddress;
	private String mMerchantDistance;


	/**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(JSONObject jsonResponse) {
    	
    	// A fresh list is made on every call, so a failed parse leaves only the merchants added
    	// before the failing entry.
    	mAvailableMerchants = new ArrayList<Merchant>();
    	
        try {
        	
        	JSONArray checkinsJsonArray = jsonResponse.getJSONArray("checkins");
        	for (int i = 0; i < checkinsJsonArray.length(); i++) {
        		JSONObject merchantInfo = checkinsJsonArray.getJSONObject(i);
        		mLocationId = merchantInfo.getString("locationId");
        		mMerchantId = merchantInfo.getString("merchantId");
        		mMerchantName = merchantInfo.getString("merchantName");
        		// A non-numeric distance makes parseDouble throw NumberFormatException below,
        		// which the JSONException handler does not catch.
        		mMerchantDistance = merchantInfo.getString("distance");
        		//Retrieve the Merchant address data
        		
        		JSONObject address = merchantInfo.getJSONObject("address");
        		//Check if the merchant is within range; skip it otherwise
        		double MakeDoubleMerchantDistance = Double.valueOf(Double.parseDouble(mMerchantDistance));
        		
        		// The threshold is compared against the numeric text of "distance", e.g. "20"
        		// stays, "20.1" is skipped.
        		if (MakeDoubleMerchantDistance > 20) {
        			// Only this entry is skipped; the entries are not sorted by distance, so
        			// later ones may still be in range.
        			continue;
        		}
        		
        		// The address object is read before the distance check, so every entry needs one.
        		// Its fields are required only for kept entries, and a missing one aborts the
        		// whole parse.
        		mLine1 = address.getString("line1");
        		mState = address.getString("state");
        		mPostalCode = address.getString("postalCode");
        		mCountry = address.getString("country");
        		mCity = address.getString("city");
                //Constructing the address object
                Address.Builder addressBuilder = new AddressImpl.Builder();
                
                addressBuilder.setCity(mCity).setCountryCode(mCountry).setPostalCode(mPostalCode).setLine1(mLine1).setState(mState);
                
                mMerchantAddress = addressBuilder.build();
                // Only the name and address are supplied. The locationId and merchantId are not
                // passed to the merchant.
                Merchant addMerchant = new MerchantImpl(mMerchantName, null, mMerchantAddress, null, null, null);
                
                mAvailableMerchants.add(addMerchant);
                // The element fetched is the one just added, so this also sets its business name
                // to merchantName.
                mAvailableMerchants.get(mAvailableMerchants.size() - 1).setBusinessName(mMerchantName);
        	}
        	
        	mCheckedInMerchants = new ActiveMerchantsInfo(mAvailableMerchants);
        	
        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in onSuccess of SearchMerchantsResponse. Exception: ", exp);
            isSuccess = false;
            return;
        }
        
        isSuccess = true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }
    
    public ActiveMerchantsInfo getCheckedInMerchants() {
    	return mCheckedInMerchants;
    }
    
	public ArrayList<Merchant> getAvailableMerchants() {
        return mAvailableMerchants;
    }
}
