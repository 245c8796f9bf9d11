/*
 * Turns incoming deep-link URIs into two kinds of pending work: a sideloaded invoice held in
 * memory, and third-party item lists saved to a repository. createFromURI parses the query into a
 * ThirdPartyInvoice that stays current until discardThirdPartyInvoice moves it into the
 * last-discarded slot. The inventory import methods store an ItemsDTO in
 * ThirdPartyInventoryRepository: parsed items, a library URL, or the unlink marker. Nothing
 * reaches the inventory until onActivityResumed runs, which either unlinks or asks the merchant
 * whether to add, replace or cancel. Library URLs are fetched over the network and parsed back
 * through deserializeItems.
 */
package com.paypal.here.services.thirdpartyintegration;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;
import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.communication.requests.GenericRequest;
import com.paypal.here.communication.response.GenericResponse;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.shopping.ItemsDTO;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Extends the lifecycle adapter only to override onActivityResumed, which is where pending
 * repository entries are acted on.
 */
public class ThirdPartyIntegrationService extends ActivityLifecycleListenerAdapter {
    /**
     * Returned by decodeItems for empty input.
     */
    public static final String EMPTY_ITEMS = "";
    /**
     * Query parameter name read by importItemsFromThirdPartyInventoryUrl.
     */
    public static final String URL = "url";
    private static final String LOG_TAG = ThirdPartyIntegrationService.class.getSimpleName();
    private static final String AS_PARAM = "as";
    private static final String ITEMS_PARAM = "items";
    /**
     * createFromURI compares this ignoring case, but importItemsFromThirdPartyInventory compares
     * exactly, so an "as" value of "B64" decodes invoices but not item lists.
     */
    private static final String B64 = "b64";

    /**
     * Keys are lowercase because getAcceptedPayments lowercases each token before the lookup.
     */
    private static Map<String, PaymentMethod> sPaymentMethodMap =
            new HashMap<String, PaymentMethod>();
    /**
     * Default list used when "accepted" is absent or empty; callers see methods in this insertion
     * order.
     */
    private static List<PaymentMethod> sPaymentMethods = new ArrayList<PaymentMethod>();

    static {
        sPaymentMethodMap.put("cash", PaymentMethod.CASH);
        sPaymentMethodMap.put("card", PaymentMethod.CREDITCARD);
        sPaymentMethodMap.put("paypal", PaymentMethod.PAYPAL);
        sPaymentMethodMap.put("invoice", PaymentMethod.INVOICE);
        sPaymentMethodMap.put("check", PaymentMethod.CHECK);

        sPaymentMethods.add(PaymentMethod.CASH);
        sPaymentMethods.add(PaymentMethod.CREDITCARD);
        sPaymentMethods.add(PaymentMethod.PAYPAL);
        sPaymentMethods.add(PaymentMethod.CHECK);
        sPaymentMethods.add(PaymentMethod.INVOICE);
    }

    private final ThirdPartyInventoryRepository _thirdPartyInventoryRepository;
    private final IInventoryService _inventoryService;
    private final IMerchantService _merchantService;
    private final TrackingService _trackingService;
    private final ServiceInterface _serviceInterface;

    /**
     * Set only when createFromURI parses an invoice, so a failed parse leaves any earlier invoice
     * in place.
     */
    private ThirdPartyInvoice _thirdPartyInvoice;
    private String _lastUri;
    private ThirdPartyInvoice _lastDiscardedInvoice;

    public ThirdPartyIntegrationService(ThirdPartyInventoryRepository thirdPartyInventoryRepository,
                                        IMerchantService merchantService, IInventoryService inventoryService,
                                        TrackingService trackingService, ServiceInterface serviceInterface) {
        this._thirdPartyInventoryRepository = thirdPartyInventoryRepository;
        this._inventoryService = inventoryService;
        this._merchantService = merchantService;
        this._trackingService = trackingService;
        this._serviceInterface = serviceInterface;
    }

    /**
     * The query is split by hand on '&' and then on the first '=' only, so values that contain '='
     * stay whole. For example "invoice=abc==" yields key "invoice" and value "abc==". Pairs
     * without '=' are dropped, and a repeated key keeps its last value. Returns null when the
     * invoice JSON cannot be parsed.
     */
    public ThirdPartyInvoice createFromURI(Uri data) {
        ThirdPartyInvoice.Tools.Builder builder = new ThirdPartyInvoice.Tools.Builder();

        String encodedQuery = data.getEncodedQuery();
        Logging.d(LOG_TAG, "Trying to create third party invoice from data - " + encodedQuery);

        StringTokenizer tokenizer = new StringTokenizer(encodedQuery, "&");
        Map<String, String> queryMap = new HashMap<String, String>();

        while (tokenizer.hasMoreElements()) {
            String keyVal = tokenizer.nextToken();
            // The limit of 2 keeps trailing '=' characters, such as Base64 padding, inside the
            // value.
            String[] keyValPair = keyVal.split("=", 2);

            if (keyValPair.length > 1) {
                queryMap.put(keyValPair[0], keyValPair[1]);
            }
        }

        // Values are decoded only after splitting, so encoded '&' or '=' inside a value cannot
        // break the pair parsing.
        String acceptedList = Uri.decode(queryMap.get("accepted"));
        String returnUrl = Uri.decode(queryMap.get("returnUrl"));
        String as = Uri.decode(queryMap.get(AS_PARAM));
        String step = Uri.decode(queryMap.get("step"));
        String payerPhone = Uri.decode(queryMap.get("payerPhone"));
        String invoiceData = Uri.decode(queryMap.get("invoice"));

        ThirdPartyInvoice.SideLoaderVersion version = ThirdPartyInvoice.SideLoaderVersion.ONE;
        // Version two is chosen when any path segment equals "v2". In that case returnUrl is kept
        // exactly as given, including its query and a null value.
        if (data.getPathSegments() != null && data.getPathSegments().contains("v2")) {
            version = ThirdPartyInvoice.SideLoaderVersion.TWO;
            builder.setVersion(version);

        } else {
            builder.setVersion(version);

            // Version one keeps only the part of the return URL before its query
            if (StringUtils.isNotEmpty(returnUrl) && returnUrl.contains("?")) {
                int index = returnUrl.indexOf('?');
                returnUrl = returnUrl.substring(0, index);
            } else if (returnUrl == null) {
                returnUrl = "";
            }
        }

        // Both versions default a missing step to empty.
        if (step == null) {
            step = "";
        }

        builder.setReturnUrl(returnUrl);
        builder.setStep(step);

        StringBuilder invoiceDataBuilder = new StringBuilder();
        // Base64 flag 0 is the default alphabet; the decoded bytes become a string in the platform
        // default charset.
        if (B64.equalsIgnoreCase(as)) {
            byte[] decoded = Base64.decode(invoiceData, 0);
            invoiceDataBuilder.append(new String(decoded));
        } else {
            invoiceDataBuilder.append(invoiceData);
        }

        InvoiceDetails.Invoice invoice =
                InvoiceDetails.Invoice.Tools.createFromJson(invoiceDataBuilder.toString());

        ThirdPartyInvoice thirdPartyInvoice = null;
        // When createFromJson returns null, no builder result is made and the method returns null.
        if (invoice != null) {
            String payerEmail = invoice.getPayerEmail();
            // An empty payer email is replaced by a fixed placeholder address.
            payerEmail = StringUtils.defaultIfEmpty(payerEmail, "noreply@merchant.example");

            BusinessInfo customerInfo = new BusinessInfo();
            customerInfo.setPhone(payerPhone);
            customerInfo.setEmail(payerEmail);

            builder.setCustomerInfo(customerInfo);

            List<PaymentMethod> acceptedPaymentMethodList;
            acceptedPaymentMethodList = getAcceptedPayments(acceptedList);

            builder.setAcceptedPaymentMethodList(acceptedPaymentMethodList);
            builder.setInvoice(invoice);

            // The built invoice is both returned and kept as the current invoice for
            // getThirdPartyInvoice.
            thirdPartyInvoice = _thirdPartyInvoice = builder.build();
        }

        return thirdPartyInvoice;
    }

    /**
     * Tokens are split on commas and lowercased; unknown tokens are skipped and duplicates are
     * kept. Whitespace is not trimmed, so "Card,check,bitcoin,card" gives [CREDITCARD, CHECK,
     * CREDITCARD] and "cash, card" gives only [CASH]. If every token is unknown, the result is an
     * empty list, not the default list.
     */
    private static List<PaymentMethod> getAcceptedPayments(String acceptedList) {
        List<PaymentMethod> acceptedPaymentMethodList;
        if (TextUtils.isEmpty(acceptedList)) {
            // Wrapped read-only so callers cannot alter the shared static default.
            acceptedPaymentMethodList = Collections.unmodifiableList(sPaymentMethods);
        } else {
            acceptedPaymentMethodList = new ArrayList<PaymentMethod>();
            StringTokenizer acceptedMethodsTokenizer = new StringTokenizer(acceptedList, ",");

            while (acceptedMethodsTokenizer.hasMoreElements()) {
                String s = acceptedMethodsTokenizer.nextToken().toLowerCase();

                if (sPaymentMethodMap.containsKey(s.toLowerCase())) {
                    acceptedPaymentMethodList.add(sPaymentMethodMap.get(s));
                }
            }

            acceptedPaymentMethodList = Collections.unmodifiableList(acceptedPaymentMethodList);
        }

        return acceptedPaymentMethodList;
    }

    /**
     * Wraps the invoice from the last successful createFromURI, as long as it has not been
     * discarded since.
     */
    public Optional<ThirdPartyInvoice> getThirdPartyInvoice() {
        return Optional.of(_thirdPartyInvoice);
    }

    /**
     * Keeps the invoice recoverable through getLastDiscardedInvoice. A second call in a row
     * overwrites that slot with null.
     */
    public void discardThirdPartyInvoice() {
        _lastDiscardedInvoice = _thirdPartyInvoice;
        _thirdPartyInvoice = null;
    }

    public ThirdPartyInvoice getLastDiscardedInvoice() {
        return _lastDiscardedInvoice;
    }

    /**
     * getQueryParameter already percent-decodes the values. The returned ItemsDTO is not used
     * here; the effect that matters is the repository save inside deserializeItems.
     */
    public void importItemsFromThirdPartyInventory(Uri data) {

        String itemsEncoding = data.getQueryParameter(AS_PARAM);
        String items = data.getQueryParameter(ITEMS_PARAM);

        // A link without items has nothing to import: no empty entry is stored for the import dialog
        if (StringUtils.isEmpty(items)) {
            return;
        }
        if (B64.equals(itemsEncoding)) {
            importItems(decodeItems(items));
        } else {
            importItems(items);
        }
    }

    /**
     * Also reached from ThirdPartyLibraryParser when a fetched library response is parsed.
     */
    private ItemsDTO importItems(String items) {
        ItemsDTO parsed = deserializeItems(items);

        return parsed;
    }

    /**
     * The wrapper check is a plain substring test. Text such as {"items":[...]} is parsed as an
     * ItemsDTO object, and a bare array [{...}] is parsed as an item list. Any text containing
     * "items" anywhere takes the first path. Both paths save the result, which is what
     * onActivityResumed later finds.
     */
    private ItemsDTO deserializeItems(String items) {
        ItemsDTO itemsDTO;
        if (items.contains(ITEMS_PARAM)) {
            itemsDTO = JsonUtil.tryParseResponse(items, ItemsDTO.class);
            _thirdPartyInventoryRepository.save(itemsDTO);
        } else {
            // a bare list of items: read as items (an untyped parse gives maps, not items)
            List<ItemsDTO.Item> itemsList = JsonUtil.createGson().fromJson(items,
                    new TypeToken<List<ItemsDTO.Item>>() { }.getType());
            itemsDTO = new ItemsDTO();
            itemsDTO.setItems(itemsList);
            _thirdPartyInventoryRepository.save(itemsDTO);
        }
        return itemsDTO;
    }

    private String decodeItems(String itemsEncoded) {

        String result;
        if (StringUtils.isEmpty(itemsEncoded)) {
            result = EMPTY_ITEMS;
        } else {
            // The decoded bytes become a string in the platform default charset.
            byte[] decoded = Base64.decode(itemsEncoded.getBytes(), 0);
            result = new String(decoded);
        }

        return result;
    }

    /**
     * An empty or absent url parameter saves the ItemsDTO.UNLINK marker instead of a library.
     * onActivityResumed looks up "unlink" and removes the library.
     */
    public void importItemsFromThirdPartyInventoryUrl(Uri data) {
        String url = data.getQueryParameter(URL);

        if (StringUtils.isEmpty(url)) {
            _thirdPartyInventoryRepository.save(ItemsDTO.UNLINK);
        } else {
            ItemsDTO itemsDTO = new ItemsDTO(url);
            _thirdPartyInventoryRepository.save(itemsDTO);
        }
    }

    /**
     * Does nothing until the repository holds entries and an eligible merchant is logged in.
     * Entries stay stored otherwise, so the check repeats on a later resume. An unlink entry takes
     * priority over pending imports and clears all of them.
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        final List<ItemsDTO> thirdPartyInventory = _thirdPartyInventoryRepository.getAll();

        if (!thirdPartyInventory.isEmpty()) {
            if (_merchantService.isMerchantLoggedIn() && _merchantService.getActiveUser().isEligible()) {
                Optional<ItemsDTO> unLink = _thirdPartyInventoryRepository.getBy("unlink");
                if (unLink.hasValue()) {
                    //Unlinking from third party library.
                    _inventoryService.removeThirdPartyInventoryLibrary();
                    _merchantService.storeMerchantPreferences();
                    _thirdPartyInventoryRepository.removeAll();
                } else {
                    showImportDialog(activity, thirdPartyInventory);
                }
            }
        }
    }

    /**
     * Yes appends to the existing inventory (replaceExisting false). No replaces it (true). Cancel
     * empties the repository without touching the inventory.
     */
    private void showImportDialog(final Activity activity, final List<ItemsDTO> thirdPartyInventory) {
        final PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.inventory_sideloading_dialog_title));
        alertDialogBuilder.setMessage(activity.getString(R.string.inventory_sideloading_dialog_msg));
        alertDialogBuilder.setPositiveButton(R.string.Yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                doImportItems(activity, thirdPartyInventory, false);
            }
        });
        alertDialogBuilder.setNeutralButton(R.string.No, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                doImportItems(activity, thirdPartyInventory, true);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.Cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                _thirdPartyInventoryRepository.removeAll();
            }
        });
        alertDialogBuilder.show();
    }

    private void doImportItems(final Activity activity, List<ItemsDTO> thirdPartyInventory, final boolean replaceExisting) {
        // Only the first stored entry is imported; removeAll in addItems drops any others.
        final ItemsDTO itemsDTO = thirdPartyInventory.get(0);
        Optional<String> itemsUrl = itemsDTO.getItemsLibraryUrl();
        if (itemsUrl.hasValue()) {
            // The library is registered before the fetch, so it stays registered even if the
            // request fails.
            _inventoryService.addThirdPartyInventoryLibrary(itemsUrl.getValue());
            // A GET request with an empty body.
            GenericRequest request = new GenericRequest(ServiceRequest.RequestMethod.GET, itemsUrl.getValue(), "");

            final GenericResponse<ItemsDTO> response = new GenericResponse<ItemsDTO>() {
                @Override
                public void doParseResponse(byte[] responseBytes) {
                    ThirdPartyLibraryParser parser = new ThirdPartyLibraryParser();
                    ItemsDTO responseDto = parser.invoke(new String(responseBytes));
                    onSuccess(responseDto);
                }
            };

            final InternalServiceCallback callback = new InternalServiceCallback<GenericResponse<ItemsDTO>>() {
                @Override
                public void invoke(GenericResponse<ItemsDTO> result) {
                    // Closes the progress dialog shown after submit.
                    PPHDialog.dismiss();

                    if (result.isSuccess()) {
                        // Convert ItemsDTO to List<Product>
                        // Add to inventory
                        // Reset ThirdPartyInventoryRepository
                        addItems(result.getData(), Product.Type.THIRD_ARTY, replaceExisting);
                        _merchantService.storeMerchantPreferences();

                    } else {
                        // Show unable to retrieve items list
                        // Reset ThirdPartyInventoryRepository
                        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(activity);
                        alertDialogBuilder.setTitle(activity.getString(R.string.inventory_sideloading_error_title));
                        alertDialogBuilder.setMessage(activity.getString(R.string.inventory_sideloading_error_msg));
                        alertDialogBuilder.setPositiveButton(R.string.OK, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PPHDialog.dismiss();
                                // On failure the pending entries are cleared only when OK is
                                // tapped.
                                _thirdPartyInventoryRepository.removeAll();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public GenericResponse<ItemsDTO> getResponse() {
                    return response;
                }
            };
            _serviceInterface.submit(request, callback);
            PPHDialog.ProgressDialogBuilder progress = new PPHDialog.ProgressDialogBuilder(activity);
            // Shown after submitting; the callback dismisses it on both success and failure.
            progress.show();
        } else {
            // Inline items need no network call and are added at once.
            addItems(itemsDTO, Product.Type.IN_APP, replaceExisting);
            _merchantService.storeMerchantPreferences();
        }
    }

    /**
     * Converts the items to products and either replaces or appends them. It then empties the
     * repository so the import prompt does not reappear on the next resume.
     */
    private void addItems(ItemsDTO itemsDTO, Product.Type type, boolean replace) {
        List<Product> products = ItemsDTO.Converters.toProducts(itemsDTO, type);
        if (replace) {
            _inventoryService.replaceItemsInInventory(products);
        } else {
            _inventoryService.addMultipleItemsToInventory(products);
        }
        _thirdPartyInventoryRepository.removeAll();
    }

    /**
     * Only stored here and handed back by getLastUri; nothing else in this class reads it.
     */
    public void setLastUri(String uri) {
        _lastUri = uri;
    }

    public String getLastUri() {
        return _lastUri;
    }

    /**
     * Adapts importItems to the Action interface so the network response can be parsed inside
     * doParseResponse. The private constructor limits creation to this class.
     */
    class ThirdPartyLibraryParser implements Action<ItemsDTO, String> {
        private ThirdPartyLibraryParser() {
        }

        @Override
        public ItemsDTO invoke(String data) {
            return importItems(data);
        }
    }
}
