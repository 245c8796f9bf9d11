/*
 * Holds the current merchant, the merchant context and the accepted payment methods in memory.
 * Previous-login records are also mirrored to shared preferences as one JSON object keyed by payer
 * ID. The constructor loads that JSON, and updatePreviousLoginInfo and removePreviousLoginInfo
 * rewrite it in full through commitPreviousLoginInfoMap. clearPreviousLoginInfoMap clears only
 * memory, so the stored copy remains until the next commit. The last logged-in payer ID is a
 * separate preference: updatePreviousLoginInfo writes it, and getPreviousLoginInfo uses it to pick
 * an entry.
 */
package com.paypal.here.dao.repositories.merchant;

import android.content.Context;

import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.MyApp;
import com.paypal.here.domain.merchant.IMutableMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.merchant.sdk.domain.PaymentMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMemoryRepository implements MerchantRepository {
    private final Context _context;
    private IMutableMerchant _merchant;
    private MerchantContext _merchantContext;


    /**
     * Starts as the five default methods in a fixed order, which resetAcceptedPayments restores.
     */
    private List<PaymentMethod> _acceptedPayments;
    private Map<String,PreviousLoginInfo> _previousLoginInfoMap;

    public MerchantMemoryRepository(Context context) {
        _context = context;
        _acceptedPayments = new ArrayList<>();
        _acceptedPayments.add(PaymentMethod.CASH);
        _acceptedPayments.add(PaymentMethod.INVOICE);
        _acceptedPayments.add(PaymentMethod.CHECK);
        _acceptedPayments.add(PaymentMethod.PAYPAL);
        _acceptedPayments.add(PaymentMethod.CREDITCARD);

        _previousLoginInfoMap = new HashMap<>();

        // load previous login info Map from cache
        String previousLoginInfo = SharedPreferenceUtil.getStringPreference(_context,
                "previouslogininfomap", "");
        // The catch leaves the map empty when nothing has been stored yet or the text is not a
        // JSON object. A failure partway through keeps the entries already read.
        try {
            JSONObject jsonObject = new JSONObject(previousLoginInfo);
            Iterator<String> payerIdIterator = jsonObject.keys();
            while (payerIdIterator.hasNext()) {
                String key = payerIdIterator.next();
                _previousLoginInfoMap.put(key, new PreviousLoginInfo(jsonObject.getJSONObject(key)));
            }
        } catch (JSONException e) {
        }
    }


    @Override
    public void resetAcceptedPayments() {
        _acceptedPayments = new ArrayList<>();
        _acceptedPayments.add(PaymentMethod.CASH);
        _acceptedPayments.add(PaymentMethod.INVOICE);
        _acceptedPayments.add(PaymentMethod.CHECK);
        _acceptedPayments.add(PaymentMethod.PAYPAL);
        _acceptedPayments.add(PaymentMethod.CREDITCARD);
    }

    @Override
    public IMutableMerchant getMerchant() {
        return _merchant;
    }

    @Override
    public void setMerchant(IMutableMerchant merchant) {
        _merchant = merchant;
    }

    @Override
    public void setAcceptedPaymentMethods(List<PaymentMethod> paymentMethods) {
        // Copies the contents into the existing list, so later changes to the caller's list have
        // no effect. A null argument makes addAll throw NullPointerException.
        _acceptedPayments.clear();
        _acceptedPayments.addAll(paymentMethods);
    }

    @Override
    public List<PaymentMethod> getAcceptedPaymentMethods() {
        // Returns a copy so that callers cannot change the stored list.
        return new ArrayList<PaymentMethod>(_acceptedPayments);
    }

    @Override
    public void setLastGoodLoginCountry(Country country) {
        Assert.Argument.isNotNull("country", country);
        // Written through the application context rather than _context, under its own preference
        // key.
        SharedPreferenceUtil.setPreference(MyApp.getContext(), "LastGoodLoginCountry", country);
    }

    @Override
    public Map<String, PreviousLoginInfo> getPreviousLoginInfoMap() {
        // Returns the live map, so direct edits by callers are not persisted until some later
        // commit.
        return _previousLoginInfoMap;
    }

    @Override
    public void removePreviousLoginInfo(PreviousLoginInfo info){
        // Entries are removed by the record's payer ID, then the stored JSON is rewritten without
        // it.
        _previousLoginInfoMap.remove(info.getPayerId());
        commitPreviousLoginInfoMap();
    }

    @Override
    public void clearPreviousLoginInfoMap(){
        // Only memory is cleared. The preference still holds the old entries, which are reloaded
        // on the next construction unless a commit overwrites them first.
        _previousLoginInfoMap.clear();
    }

    @Override
    public String getLastLoggedInPayerId() {
        return SharedPreferenceUtil.getStringPreference(_context, "lastloggedinpayerid", "");
    }

    @Override
    public PreviousLoginInfo getPreviousLoginInfo() {
        String payerId = SharedPreferenceUtil.getStringPreference(_context, "lastloggedinpayerid", "");
        // Returns null when the map is empty, no payer ID was recorded, or the recorded ID has no
        // entry.
        return (_previousLoginInfoMap.keySet().size() > 0 && !payerId.isEmpty()) ?
                _previousLoginInfoMap.get(payerId) :
                null;
    }

    @Override
    public void updatePreviousLoginInfo(PreviousLoginInfo previousLoginInfo, String payerId){
        // The map is saved before the last payer ID is recorded, so the ID always points at a
        // committed entry.
        _previousLoginInfoMap.put(payerId, previousLoginInfo);
        commitPreviousLoginInfoMap();
        SharedPreferenceUtil.setPreference(_context, "lastloggedinpayerid", payerId);
    }

    private void commitPreviousLoginInfoMap(){
        JSONObject jsonObject = new JSONObject();
        Iterator<Map.Entry<String, PreviousLoginInfo>> iterator = _previousLoginInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PreviousLoginInfo> entry = iterator.next();
            try {
                // An entry whose JSON fails is skipped, so it is missing from the stored copy
                // after the next reload.
                jsonObject.put(entry.getKey(), entry.getValue().getJSONObject());
            } catch (JSONException e) {
            }
        }
        // The whole map replaces the previous stored value on each commit.
        SharedPreferenceUtil.setPreference(_context, "previouslogininfomap", jsonObject.toString());
    }

    @Override
    public void setMerchantContext(MerchantContext merchantContext) {
        _merchantContext = merchantContext;
    }

    @Override
    public MerchantContext getMerchantContext() {
        return _merchantContext;
    }


}
