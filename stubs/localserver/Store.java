/*
 * Part of the local server replacement (see LocalServer): its in-memory state. The merchants come
 * from stubs/localserver/merchants.json (read from the file system, relative to the project root,
 * or from the path in the system property "localserver.data"), with the product table and the app
 * alert messages; the files served as they are (feature maps, compatibility list) lie in the www/
 * folder beside it. Everything else - sessions, preferences, invoices, transactions, locations,
 * tabs, withdrawals, images, feedback tickets - lives only as long as the server runs.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    static final String DATA_FILE = "stubs/localserver/merchants.json";

    final Map<String, Merchant> merchants = new LinkedHashMap<>();
    /** Session tokens and access tokens, each to its merchant. */
    final Map<String, Merchant> sessions = new HashMap<>();
    final Map<String, Merchant> accessTokens = new HashMap<>();
    /** Client-credential tokens from PreAuthentication. */
    final Map<String, Date> clientTokens = new HashMap<>();
    /** Two-factor logins waiting for their code, by nonce. */
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, Location> locations = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** The feedback tickets received. */
    final List<JsonObject> tickets = new ArrayList<>();
    final JsonObject readerSoftware;
    /** The product table of the barcode lookups, and the app alert messages by language. */
    final JsonArray products;
    final JsonObject appAlerts;
    /** The folder of the files served as they are (www/ beside the data file). */
    final Path www;
    private long sequence;

    Store() throws IOException {
        String configured = System.getProperty("localserver.data");
        Path file = Paths.get(configured != null ? configured : DATA_FILE);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                .getAsJsonObject();
        readerSoftware = Answer.objOf(data, "readerSoftware");
        products = Answer.arrOf(data, "products");
        appAlerts = Answer.objOf(data, "appAlerts");
        www = file.toAbsolutePath().normalize().resolveSibling("www");
        for (JsonElement e : Answer.arrOf(data, "merchants")) {
            Merchant m = new Merchant(e.getAsJsonObject());
            merchants.put(m.email.toLowerCase(), m);
        }
    }

    /** A new id with this prefix, unique while the server runs. */
    String next(String prefix) {
        return prefix + String.format("%06d", ++sequence);
    }

    /** Invoice ids have the form the SDK takes for invoices made on the server (XXXX-XXXX-XXXX-XXXX-XXXX). */
    String nextInvoiceId() {
        String n = String.format("%012d", ++sequence);
        return "INV2-LOCL-" + n.substring(0, 4) + "-" + n.substring(4, 8) + "-" + n.substring(8);
    }

    /** Transaction ids are 17 characters. */
    String nextTransactionId() {
        return String.format("LS%015d", ++sequence);
    }

    static String token(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    Merchant byPayerId(String payerId) {
        for (Merchant m : merchants.values()) {
            if (m.payerId.equals(payerId)) {
                return m;
            }
        }
        return null;
    }

    /** Signs the merchant in: a fresh session token and access token. */
    JsonObject issueTokens(Merchant m, String nonce) {
        String session = token("ST-");
        String access = token("A21-");
        sessions.put(session, m);
        accessTokens.put(access, m);
        return Answer.obj("access_token", access, "session_token", session, "token_type", "Bearer",
                "scope", "https://uri.paypal.com/services/paypalhere", "nonce", nonce, "expires_in", "28800",
                "app_id", "APP-LOCALSERVER", "visitor_id", m.visitorId());
    }

    static final class Merchant {
        final JsonObject data;
        final String email, password, phone, pin, payerId, currency, country;
        final Map<String, String> preferences = new LinkedHashMap<>();
        int preferencesVersion;
        final Map<String, Invoice> invoices = new LinkedHashMap<>();
        final Map<String, Txn> txns = new LinkedHashMap<>();
        final Map<String, Withdrawal> withdrawals = new LinkedHashMap<>();
        final List<JsonObject> readerOrders = new ArrayList<>();
        final JsonObject profilePreferences = new JsonObject();
        JsonObject reader;
        BigDecimal balance;
        int freeReaders;
        int invoiceNumber;
        boolean activated;
        /** The device a test account was handed to by the account picker. */
        String testDevice;

        Merchant(JsonObject data) {
            this.data = data;
            email = Answer.str(data, "email");
            password = Answer.str(data, "password");
            phone = Answer.str(data, "phone");
            pin = Answer.str(data, "pin");
            payerId = Answer.str(data, "payerId");
            currency = Answer.str(data, "currency");
            country = Answer.str(data, "country");
            balance = Answer.money(Answer.dec(data, "balance"));
            // A merchant who has used the app before has its preferences stored (a new one has none).
            for (Map.Entry<String, JsonElement> e : Answer.objOf(data, "preferences").entrySet()) {
                preferences.put(e.getKey(), e.getValue().getAsString());
            }
            freeReaders = data.has("freeReaders") ? data.get("freeReaders").getAsInt() : 0;
            // A new merchant is not activated until MerchantActivate (the end of onboarding).
            activated = !data.has("activated") || data.get("activated").getAsBoolean();
        }

        String get(String key) {
            return Answer.str(data, key);
        }

        String visitorId() {
            return "V-" + payerId;
        }

        String fingerprint() {
            return "FP-" + payerId + "-" + preferencesVersion;
        }

        String twoFactorCode() {
            return Answer.str(Answer.objOf(data, "twoFactor"), "code");
        }

        BigDecimal feePercent() {
            BigDecimal f = Answer.dec(data, "feePercent");
            return f == null ? BigDecimal.ZERO : f;
        }
    }

    static final class Pending {
        final Merchant merchant;
        final String tokenIdentifier;
        boolean challenged;

        Pending(Merchant merchant, String tokenIdentifier) {
            this.merchant = merchant;
            this.tokenIdentifier = tokenIdentifier;
        }
    }

    static final class Invoice {
        final String id;
        String number;
        String status = "Draft";
        boolean cancelled;
        JsonObject body;
        Date created = new Date();
        Date invoiceDate;
        Date paidDate;
        /** What the invoice's items come to (Sales.computeTotals). */
        BigDecimal subtotal, discount, tax, tip, shipping, total;
        /** What was collected: the amount of the payment, and the tender it came with. */
        BigDecimal paid = BigDecimal.ZERO;
        String tender;
        String sentTo;
        final List<JsonObject> receipts = new ArrayList<>();

        Invoice(String id) {
            this.id = id;
        }

        boolean isPaid() {
            return paid.signum() > 0;
        }
    }

    /** A payment, capture or refund as recorded. */
    static final class Txn {
        final String id;
        final String kind;
        final String invoiceId;
        final BigDecimal amount;
        final Date date = new Date();
        String handle, authCode, tender, parentId, last4, signature;
        /** Where the payment was taken ("latitude,longitude", as the device sent it), and the card's brand key. */
        String where, brand;
        BigDecimal fee = BigDecimal.ZERO;
        BigDecimal refunded = BigDecimal.ZERO;
        BigDecimal captured = BigDecimal.ZERO;
        boolean authorizationOnly, voided;

        Txn(String id, String kind, String invoiceId, BigDecimal amount) {
            this.id = id;
            this.kind = kind;
            this.invoiceId = invoiceId;
            this.amount = amount;
        }

        BigDecimal refundable() {
            return amount.subtract(refunded);
        }
    }

    static final class Withdrawal {
        final String token;
        final BigDecimal amount, fee;
        final String instrumentId;
        String transactionId;

        Withdrawal(String token, BigDecimal amount, BigDecimal fee, String instrumentId) {
            this.token = token;
            this.amount = amount;
            this.fee = fee;
            this.instrumentId = instrumentId;
        }
    }

    static final class Location {
        final String id;
        final Merchant merchant;
        final JsonObject fields = new JsonObject();
        final Map<String, JsonObject> tabs = new LinkedHashMap<>();
        final Date created = new Date();
        Date updated = new Date();
        String status = "open";
        String logo;

        Location(String id, Merchant merchant) {
            this.id = id;
            this.merchant = merchant;
        }
    }
}
