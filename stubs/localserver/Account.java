/*
 * Part of the local server replacement (see LocalServer): the merchant's account - profile and
 * MerchantInitialize, preferences and catalog (MerchantSetPreferences / MerchantGetPreferences),
 * activation, card readers (status, free reader orders, MerchantSetReader, update instructions),
 * check-in locations and their tabs (MerchantCheckin, MerchantSaveLocation, MerchantGetLocation,
 * GetCustomerCheckins, and the customer side: CustomerSearchMerchants, CustomerCheckin), balance and withdrawals (the GM adapter SOAP calls), images,
 * CAL events, feedback tickets and the debug build's test-account picker.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import localserver.Store.Location;
import localserver.Store.Merchant;
import localserver.Store.Withdrawal;

import static localserver.Answer.arrOf;
import static localserver.Answer.dec;
import static localserver.Answer.esc;
import static localserver.Answer.money;
import static localserver.Answer.obj;
import static localserver.Answer.objOf;
import static localserver.Answer.str;

final class Account {
    private Account() {
    }

    /** The mobile-acquiring calls of this part; null for a name that is not one of them. */
    static Answer handle(Store s, Merchant m, Req r) {
        JsonObject in = r.json();
        try {
            switch (r.name) {
                case "MerchantInitialize":
                    return Answer.ok(initialize(m));
                case "MerchantSetPreferences":
                    setPreferences(m, arrOf(in, "preferences"));
                    return Answer.ok(obj("fingerprint", m.fingerprint()));
                case "MerchantGetPreferences":
                    return Answer.ok(obj("fingerprint", m.fingerprint()));
                case "MerchantActivate":
                    m.activated = true;
                    return Answer.ok(obj("status", "ACTIVATED"));
                case "MerchantGetReaderStatus":
                    return Answer.ok(obj("remainingFreeReaders", m.freeReaders));
                case "MerchantRequestReader": {
                    if (m.freeReaders <= 0) {
                        throw new Sales.Refusal("600002", "No free card reader is left for this account");
                    }
                    if (str(in, "addressId").isEmpty()) {
                        throw new Sales.Refusal("580022", "Invalid request parameter: addressId");
                    }
                    m.freeReaders--;
                    String order = s.next("RO-");
                    m.readerOrders.add(obj("orderId", order, "addressId", str(in, "addressId"),
                            "cardReaderType", str(in, "cardReaderType")));
                    return Answer.ok(obj("orderId", order, "remainingFreeReaders", m.freeReaders));
                }
                case "MerchantSetReader": {
                    JsonObject swiper = objOf(in, "swiper");
                    m.reader = swiper;
                    return Answer.ok(obj("status", str(swiper, "status")));
                }
                case "GetDeviceUpdateInfo":
                    return Answer.ok(obj("deviceUpdateInfoURL", "http://" + r.host + "/updates/info"));
                case "GetDeviceUpdateInstruction":
                    return Answer.ok(updateInstruction(s, r, in));
                case "MerchantCheckin": {
                    JsonObject where = objOf(in, "location");
                    Location l = checkIn(s, m, obj("name", m.get("businessName"), "latitude", str(where, "latitude"),
                            "longitude", str(where, "longitude"), "displayMessage", str(in, "status")));
                    return Answer.ok(obj("locationId", l.id));
                }
                case "MerchantCancelCheckin": {
                    Location l = location(s, m, str(in, "locationId"));
                    l.status = "closed";
                    l.updated = new Date();
                    return Answer.ok(obj("locationId", l.id));
                }
                case "MerchantSaveLocation": {
                    JsonObject fields = objOf(in, "location");
                    if (!str(fields, "locationId").isEmpty()) {
                        location(s, m, str(fields, "locationId"));
                    }
                    fields.remove("locationId");
                    return Answer.ok(obj("location", acquiringLocation(checkIn(s, m, fields))));
                }
                case "MerchantGetLocation": {
                    JsonArray list = new JsonArray();
                    for (Location l : s.locations.values()) {
                        if (l.merchant == m) {
                            list.add(acquiringLocation(l));
                        }
                    }
                    return Answer.ok(obj("locations", list));
                }
                case "MerchantInitReader":
                    return Answer.ok(readerKeys(s, m, in));
                case "CustomerSearchMerchants":
                    return Answer.ok(obj("checkins", searchLocations(s, m, objOf(in, "location"))));
                case "CustomerCheckin":
                    return Answer.ok(obj("checkinId", customerCheckIn(s, m, str(in, "merchantId"))));
                case "GetCustomerCheckins": {
                    JsonArray tabs = new JsonArray();
                    for (JsonObject tab : location(s, m, str(in, "locationId")).tabs.values()) {
                        tabs.add(tab);
                    }
                    return Answer.ok(obj("checkins", tabs));
                }
                case "SendImage":
                    return Answer.ok(saveImage(s, r, in));
                case "CalAddEvent":
                    return Answer.ok(obj("count", arrOf(in, "CalRemoteEvents").size()));
                default:
                    return null;
            }
        } catch (Sales.Refusal e) {
            return Answer.fail(e.code, e.getMessage());
        }
    }

    // ---- profile and preferences

    /**
     * MerchantInitialize: the envelope, the fingerprint of the stored preferences, the preferences
     * (the catalog is in them) exactly as MerchantSetPreferences stored them, and userDetails; a
     * merchant not activated yet has the remote status INITIAL.
     */
    static JsonObject initialize(Merchant m) {
        JsonArray preferences = new JsonArray();
        for (Map.Entry<String, String> e : m.preferences.entrySet()) {
            preferences.add(obj("name", e.getKey(), "value", e.getValue()));
        }
        JsonObject address = objOf(m.data, "address");
        JsonObject a = obj("id", "ADDR-" + m.payerId, "line1", str(address, "line1"), "line2", str(address, "line2"),
                "city", str(address, "city"), "state", str(address, "state"), "postalCode", str(address, "postalCode"),
                "country", str(address, "countryCode"), "countryCode", str(address, "countryCode"),
                "phoneNumber", m.get("phoneNumber"));
        JsonArray addresses = new JsonArray();
        addresses.add(a);
        JsonObject user = obj("payerId", m.payerId, "email", m.email, "firstName", m.get("firstName"),
                "lastName", m.get("lastName"), "businessName", m.get("businessName"), "payerCountryCode", m.country,
                "payerCountry", m.country, "currencyCode", m.currency, "phoneNumber", m.get("phoneNumber"),
                "addresses", addresses);
        JsonArray settings = new JsonArray();
        settings.add(obj("n", "CurrencyCode", "v", m.currency));
        // the card settings, under the product setting names the app reads
        JsonObject card = objOf(m.data, "cardSettings");
        String[][] names = {{"minimum", "MiniCCTxnAmt"}, {"maximum", "MaxTxnAmt"}, {"signatureRequiredAbove", "OptSigMax"}};
        for (String[] name : names) {
            if (card.has(name[0])) {
                settings.add(obj("n", name[1], "v", card.get(name[0]).getAsString()));
            }
        }
        // the features the merchant's account lacks (multi-reader orders, user management), then the cards
        JsonArray unavailable = new JsonArray();
        unavailable.addAll(arrOf(m.data, "unavailableFeatures"));
        if (!m.data.get("canProcessAMEX").getAsBoolean()) {
            unavailable.add("AMEX");
        }
        if (!m.data.get("canProcessDiscover").getAsBoolean()) {
            unavailable.add("DISC");
        }
        JsonObject out = obj("fingerprint", m.fingerprint(), "confirmedEmail", true, "unavailableFeatures", unavailable,
                "productSettings", settings, "preferences", preferences, "userDetails", user);
        if (!m.activated) {
            out.addProperty("remoteStatus", "INITIAL");
        }
        return out;
    }

    /**
     * Each {name, value} (or {n, v}) entry replaces the stored preference of that name; an entry
     * with an empty or null value removes it. Any change moves the fingerprint on.
     */
    static void setPreferences(Merchant m, JsonArray entries) {
        boolean changed = false;
        for (JsonElement e : entries) {
            if (!e.isJsonObject()) {
                throw new Sales.Refusal("580022", "Invalid request parameter: preferences");
            }
            JsonObject p = e.getAsJsonObject();
            String name = p.has("name") ? str(p, "name") : str(p, "n");
            String value = p.has("name") ? str(p, "value") : str(p, "v");
            if (name.isEmpty()) {
                throw new Sales.Refusal("580022", "Invalid request parameter: preference without a name");
            }
            String old = value.isEmpty() ? m.preferences.remove(name) : m.preferences.put(name, value);
            changed |= value.isEmpty() ? old != null : !value.equals(old);
        }
        if (changed) {
            m.preferencesVersion++;
        }
    }

    // ---- card readers

    /**
     * Modules to install: each component the reader reports at another version than the data file's
     * (a reader reports a version after its component's name, "M010-OS-7-5" for the data file's OS "7-5").
     */
    static JsonObject updateInstruction(Store s, Req r, JsonObject in) {
        JsonArray modules = new JsonArray();
        for (JsonElement e : arrOf(objOf(in, "deviceSoftwareInfo"), "components")) {
            JsonObject c = e.getAsJsonObject();
            String latest = str(s.readerSoftware, str(c, "name"));
            if (!latest.isEmpty() && !str(c, "version").endsWith("-" + latest)) {
                JsonArray urls = new JsonArray();
                urls.add("http://" + r.host + "/updates/" + str(c, "name") + "-" + latest);
                modules.add(obj("name", str(c, "name"), "version", latest, "estimatedDuration", 120, "urls", urls));
            }
        }
        return obj("isupdaterequired", modules.size() > 0, "modules", modules);
    }

    /**
     * MerchantInitReader, the card reader's key exchange: a plain stand-in (no HSM) that answers
     * each key file the SDK loads, derived from the reader's initial KSN.
     */
    private static JsonObject readerKeys(Store s, Merchant m, JsonObject in) {
        String ksn = str(in, "initialKSN");
        if (ksn.isEmpty() || str(in, "signedTerminalCert").isEmpty()) {
            throw new Sales.Refusal("580022", "Invalid request parameter: initialKSN and signedTerminalCert");
        }
        JsonObject out = new JsonObject();
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        for (String key : new String[] {"encryptedTmk", "tmkSignature"}) {
            out.add(key, obj("filename", key + ".bin", "content",
                    b64.encodeToString((key + ":" + m.payerId + ":" + ksn).getBytes(StandardCharsets.UTF_8))));
        }
        for (String key : new String[] {"encryptedIdek", "signedHsmPub", "sredInitKSN", "pinInitKSN", "encryptedIpek"}) {
            out.add(key, obj("filename", key + ".txt", "content", key.endsWith("KSN") ? ksn : key + ":" + ksn));
        }
        m.reader = obj("initialKSN", ksn, "keys", s.next("KEYS-"));
        return out;
    }

    static Answer updateInfo(Store s) {
        return Answer.json(200, obj("deviceUpdateInfo", s.readerSoftware));
    }

    // ---- check-in locations and tabs

    static Location location(Store s, Merchant m, String id) {
        Location l = s.locations.get(id);
        if (l == null || l.merchant != m) {
            throw new Sales.Refusal("580022", "Invalid request parameter: location " + id + " is not known");
        }
        return l;
    }

    /** Opens the merchant's check-in location (reusing the one it has) with the fields given. */
    static Location checkIn(Store s, Merchant m, JsonObject fields) {
        Location l = null;
        for (Location known : s.locations.values()) {
            if (known.merchant == m) {
                l = known;
            }
        }
        boolean placed = dec(fields, "latitude") != null && dec(fields, "longitude") != null;
        if (l == null ? !placed : fields.has("latitude") && !placed) {
            throw new Sales.Refusal("580022", "Invalid request parameter: latitude and longitude");
        }
        if (l == null) {
            l = new Location(s.next("LOC-"), m);
            s.locations.put(l.id, l);
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            l.fields.add(e.getKey(), e.getValue());
        }
        // a location saved as closed (the merchant checks out) is closed; any other save opens it
        l.status = "closed".equalsIgnoreCase(str(fields, "availability")) ? "closed" : "open";
        l.fields.addProperty("availability", l.status);
        l.updated = new Date();
        return l;
    }

    /** A location as the here-API answers it (all values as strings). */
    static JsonObject locationJson(Location l) {
        JsonObject f = l.fields;
        JsonObject out = obj("id", l.id, "name", str(f, "name").isEmpty() ? l.merchant.get("businessName")
                        : str(f, "name"), "status", l.status, "latitude", str(f, "latitude"), "longitude",
                str(f, "longitude"), "createDate", Answer.format(l.created, Answer.UTC_DATE, "UTC"),
                "updateDate", Answer.format(l.updated, Answer.UTC_DATE, "UTC"),
                "internalName", str(f, "internalName"), "mobility", str(f, "mobility").isEmpty() ? "fixed"
                        : str(f, "mobility"), "phoneNumber", str(f, "phoneNumber"), "gratuityType", "standard",
                "tabType", str(f, "tabType").isEmpty() ? "standard" : str(f, "tabType"),
                "availability", str(f, "availability").isEmpty() ? "open" : str(f, "availability"),
                "displayMessage", str(f, "displayMessage"));
        out.add("address", objOf(f, "address"));
        return out;
    }

    /** A location as the mobile-acquiring calls answer it: locationId, isDefault, ACTIVE or INACTIVE, numbers as numbers. */
    private static JsonObject acquiringLocation(Location l) {
        JsonObject out = locationJson(l);
        out.addProperty("locationId", l.id);
        out.addProperty("status", "open".equals(l.status) ? "ACTIVE" : "INACTIVE");
        out.addProperty("isDefault", true);
        out.add("latitude", l.fields.get("latitude"));
        out.add("longitude", l.fields.get("longitude"));
        return out;
    }

    /** Open locations of other merchants near the point, nearest first, distance in miles. */
    private static JsonArray searchLocations(Store s, Merchant me, JsonObject where) {
        BigDecimal lat = dec(where, "latitude");
        BigDecimal lon = dec(where, "longitude");
        if (lat == null || lon == null) {
            throw new Sales.Refusal("580022", "Invalid request parameter: location");
        }
        JsonArray out = new JsonArray();
        for (Location l : s.locations.values()) {
            if (l.merchant == me || !"open".equals(l.status)) {
                continue;
            }
            double miles = miles(lat.doubleValue(), lon.doubleValue(), dec(l.fields, "latitude").doubleValue(),
                    dec(l.fields, "longitude").doubleValue());
            JsonObject address = objOf(l.merchant.data, "address");
            out.add(obj("locationId", l.id, "merchantId", l.merchant.payerId, "merchantName",
                    l.merchant.get("businessName"), "distance", String.format(java.util.Locale.US, "%.2f", miles),
                    "address", obj("line1", str(address, "line1"), "city", str(address, "city"), "state",
                            str(address, "state"), "postalCode", str(address, "postalCode"), "country",
                            str(address, "countryCode"))));
        }
        return out;
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The signed-in user checks in, as a customer, at a merchant's open location: a new tab there. */
    private static String customerCheckIn(Store s, Merchant customer, String merchantOrLocation) {
        for (Location l : s.locations.values()) {
            if ("open".equals(l.status) && l.merchant != customer
                    && (l.id.equals(merchantOrLocation) || l.merchant.payerId.equals(merchantOrLocation))) {
                String id = s.next("TAB-");
                Date now = new Date();
                l.tabs.put(id, obj("id", id, "checkinId", id, "status", "open", "createDate", Answer.format(now, Answer.UTC_DATE, "UTC"),
                        "customerId", customer.payerId, "customerName",
                        customer.get("firstName") + " " + customer.get("lastName"),
                        "expirationDate", Answer.format(new Date(now.getTime() + 2 * 3600_000L), Answer.UTC_DATE, "UTC"),
                        "updateDate", Answer.format(now, Answer.UTC_DATE, "UTC"),
                        "photoUrl", "http://127.0.0.1/images/none"));
                return id;
            }
        }
        throw new Sales.Refusal("580022", "No open check-in location for " + merchantOrLocation);
    }

    /** The location of an open tab of this merchant; a payment by tab needs one. */
    static Location openTab(Store s, Merchant m, String tabId) {
        for (Location l : s.locations.values()) {
            JsonObject tab = l.tabs.get(tabId);
            if (l.merchant == m && tab != null) {
                if (!"open".equals(str(tab, "status"))) {
                    throw new Sales.Refusal("600002", "The customer's tab is no longer open");
                }
                return l;
            }
        }
        throw new Sales.Refusal("580022", "Invalid request parameter: checkinId " + tabId);
    }

    // ---- money: the GM adapter SOAP calls

    /** Balance, withdrawal options, analyze and withdraw, told apart by the element in the SOAP body. */
    static Answer gmCall(Store s, Req r) {
        String element = r.xmlElement();
        String session = r.xmlValue("SessionToken");
        Merchant m = s.sessions.get(session);
        if (m == null) {
            return gm(element, session, "<Ack>Failure</Ack>" + gmError("10002", "Authentication failed",
                    "The session token is not valid"));
        }
        String cur = m.currency;
        if (element.contains("Balance")) {
            return gm(element, session, "<Ack>Success</Ack><PrimaryBalance currencyID=\"" + cur + "\">"
                    + money(m.balance).toPlainString() + "</PrimaryBalance>");
        }
        if (element.contains("WithdrawOptions") || element.contains("WithdrawalOptions")) {
            JsonObject bank = objOf(m.data, "bank");
            return gm(element, session, "<Ack>Success</Ack><WithdrawalDestinationOptions><instrumentId>"
                    + esc(str(bank, "instrumentId")) + "</instrumentId><Method>Bank</Method><Type>bank</Type><Last4>"
                    + esc(str(bank, "last4")) + "</Last4><CurrencyCode>" + cur
                    + "</CurrencyCode><BackupRequired>0</BackupRequired></WithdrawalDestinationOptions>"
                    + "<WithdrawalLimits><remainingAmounts currencyID=\"" + cur + "\">"
                    + money(m.balance).toPlainString() + "</remainingAmounts></WithdrawalLimits>");
        }
        if (element.contains("AnalyzeWithdraw")) {
            BigDecimal amount = dec(r.xmlValue("WithdrawAmount"));
            String currency = r.xmlAttribute("WithdrawAmount", "currencyID");
            String instrument = r.xmlValue("instrumentId");
            String error = amount == null || amount.signum() <= 0 ? "The amount is not valid"
                    : !currency.isEmpty() && !currency.equals(cur) ? "The balance is held in " + cur
                    : amount.compareTo(m.balance) > 0 ? "The amount is more than the balance"
                    : !instrument.equals(str(objOf(m.data, "bank"), "instrumentId")) ? "Unknown bank account" : null;
            if (error != null) {
                return gm(element, session, "<Ack>Failure</Ack>" + gmError("10004", "Withdrawal refused", error));
            }
            Withdrawal w = new Withdrawal(s.next("WT-"), money(amount), money(BigDecimal.ZERO), instrument);
            m.withdrawals.put(w.token, w);
            return gm(element, session, "<Ack>Success</Ack><WithdrawalToken>" + w.token + "</WithdrawalToken>"
                    + "<EquivalentAmount currencyID=\"" + cur + "\">" + w.amount.toPlainString() + "</EquivalentAmount>"
                    + "<FeeAmount currencyID=\"" + cur + "\">" + w.fee.toPlainString() + "</FeeAmount>");
        }
        if (element.contains("Withdraw")) {
            Withdrawal w = m.withdrawals.get(r.xmlValue("WithdrawalToken"));
            if (w == null || w.transactionId != null || w.amount.add(w.fee).compareTo(m.balance) > 0) {
                return gm(element, session, "<Ack>Failure</Ack>" + gmError("10004", "Withdrawal refused",
                        "The withdrawal token is not valid or the balance is too low"));
            }
            w.transactionId = s.nextTransactionId();
            m.balance = m.balance.subtract(w.amount).subtract(w.fee);
            return gm(element, session, "<Ack>Success</Ack><TransactionID>" + w.transactionId + "</TransactionID>");
        }
        return gm(element, session, "<Ack>Failure</Ack>" + gmError("81002", "Unsupported call", element));
    }

    private static String gmError(String code, String shortMessage, String longMessage) {
        return "<Errors><ErrorCode>" + code + "</ErrorCode><ShortMessage>" + esc(shortMessage)
                + "</ShortMessage><LongMessage>" + esc(longMessage) + "</LongMessage></Errors>";
    }

    /** The GM answers carry the session token back (the app stores it from every answer). */
    private static Answer gm(String element, String session, String inner) {
        String name = element.endsWith("Req") ? element.substring(0, element.length() - 3) + "Response"
                : element + "Response";
        return Answer.xml("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><" + name + " xmlns=\"urn:ebay:api:PayPalAPI\"><SessionToken>" + esc(session)
                + "</SessionToken>" + inner + "</" + name + "></SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    // ---- images, feedback

    /** SendImage: a hex-coded PNG kept and served back at /images/{id}. */
    private static JsonObject saveImage(Store s, Req r, JsonObject in) {
        String hex = str(in, "imageData");
        if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            throw new Sales.Refusal("580022", "Invalid request parameter: imageData");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        String id = s.next("IMG-");
        s.images.put(id, bytes);
        String url = "http://" + r.host + "/images/" + id;
        JsonArray sizes = new JsonArray();
        sizes.add(obj("imageUrl", url, "imageWidth", in.get("imageWidth"), "imageHeight", in.get("imageHeight")));
        return obj("imageId", id, "specifiedSizeImageUrl", url, "imageFormat", "png", "resizedImageUrlDetails", sizes);
    }

    static Answer image(Store s, Req r) {
        byte[] bytes = s.images.get(r.name);
        return bytes == null ? Answer.json(404, obj("error", "not_found")) : new Answer(200, "image/png", bytes);
    }

    /**
     * The debug account picker, /getAccount/{country}/{stage}/{deviceId}: a test account of that
     * country that no other device holds, now held by this one; none left is a 404.
     */
    static Answer testAccount(Store s, String[] path) {
        String country = path.length > 2 ? path[2] : "";
        String device = path.length > 4 ? path[4] : "";
        for (Merchant m : s.merchants.values()) {
            if (m.data.has("testAccount") && m.country.equalsIgnoreCase(country)
                    && (m.testDevice == null || m.testDevice.equals(device))) {
                m.testDevice = device;
                return Answer.json(200, obj("email", m.email));
            }
        }
        return Answer.json(404, obj("error", "no_account"));
    }

    /** A feedback ticket needs a requester e-mail and a comment; it is answered 201 with its id. */
    static Answer feedback(Store s, Req r) {
        JsonObject ticket = objOf(r.json(), "ticket");
        if (str(objOf(ticket, "requester"), "email").isEmpty() || str(objOf(ticket, "comment"), "body").isEmpty()) {
            return Answer.json(422, obj("error", "RecordInvalid", "description", "requester email and comment are required"));
        }
        ticket.addProperty("id", s.next(""));
        ticket.addProperty("status", "new");
        s.tickets.add(ticket);
        return Answer.json(201, obj("ticket", ticket));
    }

    static Answer update(Req r) {
        return new Answer(200, "application/octet-stream", ("update " + r.name).getBytes(StandardCharsets.UTF_8));
    }
}
