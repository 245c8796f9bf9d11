/*
 * Synchronizes the merchant's preference JSON, built from the merchant, tax and inventory
 * services, with the server, sending it only when it differs from the copy cached in
 * MerchantContext. Each public save method starts a new thread that calls getChangedPreferences,
 * which builds the current JSON and compares it as a set against the cached string. When they
 * differ, the method writes a cache value and calls save, which submits a
 * MerchantSetPreferencesRequest. The callback resubmits a failed request up to MAX_RETRY times,
 * resets the cache to an empty array once retries run out, and clears pending tax and inventory
 * deletions on success.
 */
package com.paypal.here.services.merchant;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.paypal.android.base.Logging;
import com.paypal.here.communication.requests.merchant.MerchantSetPreferencesRequest;
import com.paypal.here.communication.requests.merchant.MerchantSetPreferencesResponse;
import com.paypal.here.dao.repositories.merchant.MerchantRepository;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.IMutableMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.MerchantImpl;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class PreferencesSyncManager {

    private static final String LOG_TAG = PreferencesSyncManager.class.getSimpleName();

    private final ServiceInterface _serviceInterface;
    private ITaxService _taxService;
    private IInventoryService _inventoryService;
    private Gson _objectMapper;
    private MerchantRepository _merchantRepository;

    /**
     * With a value of 1, a failed save is resubmitted once, so a request is sent at most twice per
     * save call.
     */
    private static final int MAX_RETRY = 1;
    private int retries = 0;

    public PreferencesSyncManager(ServiceInterface serviceInterface,
                                  ITaxService taxService, IInventoryService inventoryService,
                                  Gson objectMapper, MerchantRepository merchantRepository) {

        _serviceInterface = serviceInterface;
        _taxService = taxService;
        _inventoryService = inventoryService;

        _objectMapper = objectMapper;
        _merchantRepository = merchantRepository;
    }

    public void save(final IMerchant merchant, final JSONArray items) {

        retries = 0;

        // The request and response are built once and reused, so a retry resubmits exactly the
        // same request, and getResponse hands the same response object to every attempt.
        final MerchantSetPreferencesRequest request = new MerchantSetPreferencesRequest(merchant, items);
        final MerchantSetPreferencesResponse response = new MerchantSetPreferencesResponse();

        InternalServiceCallback callback = new InternalServiceCallback<MerchantSetPreferencesResponse>() {

            // Counts the resubmits of this save only, separate from other saves.
            private int retries = 0;

            @Override
            public void invoke(MerchantSetPreferencesResponse callbackResponse) {

                // hasErrors and isSuccess are checked independently. The retry branch does not
                // return, so both blocks are evaluated for every response.
                if (callbackResponse.hasErrors())  {
                    if (retries < MAX_RETRY) {
                        retries++;
                        _serviceInterface.submit(request, this);

                    } else {
                        Logging.d(LOG_TAG, "MAX_RETRY hit, cannot send preferences");
                        retries = 0;
                        // Empty the cached copy so the next change check sends the preferences again.
                        _merchantRepository.getMerchantContext().setMerchantPreferences("[]");
                    }

                }

                // On success, the options, items, variation sets and tax IDs queued for deletion
                // are emptied.
                if(callbackResponse.isSuccess()) {
                    Logging.d(LOG_TAG, "preferences were set");
                    _inventoryService.clearOptionsToDelete();
                    _inventoryService.clearItemsToDelete();
                    _inventoryService.clearVariationSetsToDelete();
                    _taxService.clearTaxIDsToDelete();

                }
            }

            @Override
            public MerchantSetPreferencesResponse getResponse() {
                return response;
            }
        };

        // First submission; on failure the callback resubmits itself through the same service
        // interface.
        _serviceInterface.submit(request, callback);
    }

    public void saveOptionsOnDelete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread. An empty payload means the preferences match the
                // cached copy and nothing is sent.
                final JSONArray payload = getChangedPreferences();

                if (payload.length() > 0) {

                    MerchantContext merchantContext = _merchantRepository.getMerchantContext();
                    // The cache receives the options-only JSON, not the payload being sent. It is
                    // written before the network call, so the cache changes even if the save later
                    // fails, and becomes an empty array once retries run out.
                    merchantContext.setMerchantPreferences(createPreferenceJSONOptionsOnly().toString());

                    IMutableMerchant merchant = _merchantRepository.getMerchant();
                    save(merchant, payload);
                }
            }
        }).start();
    }

    public void saveOptionChanges() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray payload = getChangedPreferences();

                if (payload.length() > 0) {

                    MerchantContext merchantContext = _merchantRepository.getMerchantContext();
                    merchantContext.setMerchantPreferences(createPreferenceJSONOptionsOnly().toString());

                    IMutableMerchant merchant = _merchantRepository.getMerchant();
                    save(merchant, payload);
                }
            }
        }).start();
    }

    /**
     * Same flow as saveOptionChanges, except that the cached copy is the removeOptionsUpdateItems
     * JSON.
     */
    public void saveOptionAndItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray payload = getChangedPreferences();

                if (payload.length() > 0) {

                    MerchantContext merchantContext = _merchantRepository.getMerchantContext();
                    merchantContext.setMerchantPreferences(createPreferenceJSONOptionsAndItems().toString());

                    IMutableMerchant merchant = _merchantRepository.getMerchant();
                    save(merchant, payload);
                }
            }
        }).start();
    }

    private JSONArray createPreferenceJSON() {
        return MerchantImpl.Converters.toJSONArray(_merchantRepository.getMerchant(), _taxService, _inventoryService, _objectMapper);
    }

    private JSONArray createPreferenceJSONOptionsOnly() {
        return MerchantImpl.Converters.optionsOnlyJSONArray(_inventoryService);
    }

    private JSONArray createPreferenceJSONOptionsAndItems() {
        return MerchantImpl.Converters.removeOptionsUpdateItems(_inventoryService, _objectMapper);
    }

    /**
     * Writes the full current preference JSON to the cache with no comparison and no network call,
     * so a later change check compares against this snapshot.
     */
    public void savePreferencesToMerchantContext() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                _merchantRepository.getMerchantContext()
                        .setMerchantPreferences(createPreferenceJSON().toString());
            }
        }).start();
    }

    /**
     * Returns the full preference array when it differs from the cached one, and an empty array
     * otherwise. Both sides are parsed with Gson and compared as sets, so order and duplicates are
     * ignored. A current [a, b] against a cached [b, a] or [a, a, b] counts as unchanged, while a
     * cached [] against a non-empty current array counts as changed.
     */
    private JSONArray getChangedPreferences() {
        JSONArray newPreferences = createPreferenceJSON();

        JsonArray currentPreferences = JsonUtil.tryParseResponse(newPreferences.toString(), JsonArray.class);

        JsonArray previousPreferences = JsonUtil.tryParseResponse(_merchantRepository
                .getMerchantContext()
                .getMerchantPreferences(), JsonArray.class);

        Set<JsonElement> currentPrefSet = setOfElements(currentPreferences);

        Set<JsonElement> previousPrefSet = setOfElements(previousPreferences);

        // if unchanged, return an empty array so callers skip the service call
        if (previousPrefSet.equals(currentPrefSet)) {
            return new JSONArray();
        }

        return newPreferences;
    }

    /**
     * Collects elements into a HashSet, relying on Gson's content-based equals and hashCode for
     * JsonElement, so structurally equal elements collapse into one entry.
     */
    static Set<JsonElement> setOfElements(JsonArray prefArray) {
        final Set<JsonElement> set = new HashSet<JsonElement>();
        for (JsonElement i : prefArray) {
            set.add(i);
        }
        return set;
    }

    public void storeMerchantPreferences() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray payload = getChangedPreferences();

                if (payload.length() > 0) {

                    MerchantContext merchantContext = _merchantRepository.getMerchantContext();
                    // Unlike the option-saving methods, this caches the exact payload it sends.
                    merchantContext.setMerchantPreferences(payload.toString());

                    IMutableMerchant merchant = _merchantRepository.getMerchant();
                    save(merchant, payload);
                }
            }
        }).start();
    }

}
