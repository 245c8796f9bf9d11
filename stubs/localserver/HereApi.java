/*
 * Part of the local server replacement (see LocalServer): the here-API REST paths that the code
 * appends to the base URL itself (/webapps/hereapi/merchant/v1/..., /webapps/auth/...,
 * /v1/payments/..., /v1/invoicing/..., /v1/devices/assets), called with a Bearer token: merchant
 * status, user info, profile preferences, check-in locations with their tabs and logo, invoices,
 * payments, refunds, voids and captures, receipts and card reader updates. The rules are those of
 * Sales and Account; only the shapes differ.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import localserver.Store.Invoice;
import localserver.Store.Location;
import localserver.Store.Merchant;
import localserver.Store.Txn;

import static localserver.Answer.dec;
import static localserver.Answer.money;
import static localserver.Answer.obj;
import static localserver.Answer.objOf;
import static localserver.Answer.str;

/**
 * Looks up the Bearer token first among access tokens and then among sessions, and answers 401
 * when neither holds it. handle then strips everything up to the merchant prefix (or only the
 * leading slash), splits the rest on "/" and dispatches on the first segment; a path ending in the
 * userinfo suffix is served before that switch. The helpers change the matched Merchant's own
 * state (profile preferences, invoices, transactions, balance, locations and tabs) through Sales
 * and Account, and any Sales.Refusal becomes a 400 here-API error carrying its code.
 */
final class HereApi {
    private static final String MERCHANT = "/webapps/hereapi/merchant/v1/";

    private HereApi() {
    }

    static boolean owns(String path) {
        return path.contains(MERCHANT) || path.contains("/webapps/auth/") || path.startsWith("/v1/payments/")
                || path.startsWith("/v1/invoicing/") || path.startsWith("/v1/devices/");
    }

    static Answer handle(Store s, Req r) {
        Merchant m = s.accessTokens.get(r.bearer());
        if (m == null) {
            m = s.sessions.get(r.bearer());
        }
        if (m == null) {
            return Answer.hereError(401, "600032", "invalid_token", "Invalid Token");
        }
        String path = r.path.contains(MERCHANT) ? r.path.substring(r.path.indexOf(MERCHANT) + MERCHANT.length())
                : r.path.substring(1);
        String[] p = path.split("/");
        JsonObject in = r.json();
        try {
            if (path.endsWith("openidconnect/v1/userinfo")) {
                return Answer.json(200, userInfo(m));
            }
            switch (p[0]) {
                case "status":
                    return Answer.json(200, status(m));
                case "profile":
                    if ("PUT".equals(r.method)) {
                        for (Map.Entry<String, JsonElement> e : objOf(in, "preferences").entrySet()) {
                            m.profilePreferences.add(e.getKey(), e.getValue());
                        }
                    }
                    return Answer.json(200, obj("preferences", m.profilePreferences));
                case "locations":
                    return locations(s, m, r, p, in);
                case "invoices":
                    return invoices(s, m, r, p, in);
                case "pay":
                    if (p.length > 2 && "validateCard".equals(p[2])) {
                        Invoice inv = Sales.invoice(m, str(in, "invoiceId"));
                        return Answer.json(200, obj("status", Sales.refundEligible(m, inv) ? "ELIGIBLE" : "INELIGIBLE"));
                    }
                    return pay(s, m, in);
                case "payment":
                    return payment(m, r, p, in);
                case "cardReaderDevice":
                    if ("GET".equals(r.method)) {
                        return Answer.json(200, obj("deviceUpdateInfoURL", "http://" + r.host + "/updates/info"));
                    }
                    return Answer.json(200, p.length > 3 && "keys".equals(p[3]) ? obj("status", "OK")
                            : Account.updateInstruction(s, r, in));
                case "cal":
                    return Answer.json(200, obj("count", Answer.arrOf(in, "events").size()));
                case "v1":
                    return platform(s, m, p, in);
                default:
                    return Answer.hereError(404, "580001", "not_found", "No resource at " + r.path);
            }
        } catch (Sales.Refusal e) {
            return Answer.hereError(400, e.code, "validation_error", e.getMessage());
        }
    }

    private static JsonObject status(Merchant m) {
        JsonObject card = objOf(m.data, "cardSettings");
        return obj("status", "Ready", "paymentTypes", Answer.arrOf(m.data, "paymentTypes"),
                "cardSettings", card, "categoryCode", m.get("categoryCode"), "currencyCode", m.currency);
    }

    private static JsonObject userInfo(Merchant m) {
        JsonObject a = objOf(m.data, "address");
        return obj("user_id", m.payerId, "email", m.email, "verified", "true", "given_name", m.get("firstName"),
                "family_name", m.get("lastName"), "phone_number", m.get("phoneNumber"), "businessName",
                m.get("businessName"), "address", obj("street_address", str(a, "line1"), "locality", str(a, "city"),
                        "region", str(a, "state"), "postal_code", str(a, "postalCode"), "country", str(a, "countryCode")));
    }

    private static Answer locations(Store s, Merchant m, Req r, String[] p, JsonObject in) {
        if (p.length == 1) {
            if ("POST".equals(r.method)) {
                return Answer.json(200, Account.locationJson(Account.checkIn(s, m, in)));
            }
            JsonArray list = new JsonArray();
            for (Location l : s.locations.values()) {
                if (l.merchant == m) {
                    list.add(Account.locationJson(l));
                }
            }
            return Answer.json(200, obj("locations", list));
        }
        Location l = Account.location(s, m, p[1]);
        if (p.length == 2) {
            if ("DELETE".equals(r.method)) {
                l.status = "closed";
                l.updated = new Date();
            }
            return Answer.json(200, Account.locationJson(l));
        }
        if ("tabs".equals(p[2])) {
            JsonArray tabs = new JsonArray();
            for (JsonObject tab : l.tabs.values()) {
                if ("open".equals(str(tab, "status"))) {
                    tabs.add(tab);
                }
            }
            return Answer.json(200, obj("tabs", tabs));
        }
        if ("POST".equals(r.method)) {
            l.logo = r.body.trim();
        } else if ("DELETE".equals(r.method)) {
            l.logo = null;
        }
        return Answer.json(200, obj("locationId", l.id, "logo", l.logo == null ? "" : l.logo));
    }

    private static Answer invoices(Store s, Merchant m, Req r, String[] p, JsonObject in) {
        Invoice inv;
        if (p.length == 1) {
            inv = Sales.create(s, m, in);
        } else if ("PUT".equals(r.method)) {
            inv = Sales.update(m, p[1], in);
        } else {
            inv = Sales.invoice(m, p[1]);
            if ("DELETE".equals(r.method)) {
                if (inv.isPaid()) {
                    throw new Sales.Refusal("580022", "Only unpaid invoices can be deleted");
                }
                m.invoices.remove(inv.id);
                return Answer.json(200, obj("invoiceID", inv.id));
            }
            JsonObject out = Sales.details(r, m, inv).getAsJsonObject("invoice");
            JsonObject address = objOf(objOf(out, "merchantInfo"), "address");
            address.addProperty("country", str(address, "countryCode"));
            out.add("items", Sales.items(inv.body));
            out.addProperty("invoiceID", inv.id);
            out.addProperty("status", inv.status);
            return Answer.json(200, out);
        }
        return Answer.json(200, obj("invoiceID", inv.id, "number", inv.number, "total", inv.total));
    }

    private static Answer pay(Store s, Merchant m, JsonObject in) {
        Invoice inv = Sales.invoice(m, str(in, "invoiceId"));
        String type = str(in, "paymentType");
        JsonObject card = objOf(in, "card");
        String tender;
        String last4 = null;
        if ("cash".equals(type) || "check".equals(type)) {
            tender = type.toUpperCase();
        } else if ("tab".equals(type)) {
            Account.openTab(s, m, str(in, "tabId")).tabs.get(str(in, "tabId")).addProperty("status", "paid");
            tender = "PAYPAL";
        } else if ("payCode".equals(type)) {
            if (str(in, "payCode").isEmpty()) {
                throw new Sales.Refusal("580022", "Invalid request parameter: payCode");
            }
            tender = "PAYPAL";
        } else {
            String input = str(card, "inputType");
            if ("keyIn".equals(input)) {
                String year = str(card, "expirationYear");
                last4 = Sales.checkKeyedCard(str(card, "accountNumber"),
                        String.format("%02d", Integer.parseInt("0" + str(card, "expirationMonth"))) + year);
                tender = "KEY";
            } else {
                tender = input.startsWith("CONTACTLESS") ? "CONTACTLESS_CHIP" : "chip".equals(input) ? "CHIP" : "SWIPE";
            }
        }
        BigDecimal amount = dec(in, "amount") != null ? dec(in, "amount") : inv.total;
        Txn t = Sales.pay(s, m, inv, amount, tender, "authorization".equals(str(in, "paymentAction")), last4);
        t.where = Sales.place(str(in, "latitude"), str(in, "longitude"));
        t.brand = "KEY".equals(tender) ? Sales.brand(str(card, "accountNumber")) : null;
        return Answer.json(200, obj("transactionNumber", t.id, "transactionHandle", t.handle, "authCode", t.authCode,
                "responseCode", "00"));
    }

    /** /payment/{txn} (finalize), /payment/{txn}/void, /payment/{txn}/sendReceipt; txn is an id or a handle. */
    private static Answer payment(Merchant m, Req r, String[] p, JsonObject in) {
        Txn t = null;
        for (Txn known : m.txns.values()) {
            if (known.id.equals(p[1]) || p[1].equals(known.handle)) {
                t = known;
            }
        }
        if (t == null) {
            throw new Sales.Refusal("580022", "Invalid request parameter: transaction " + p[1]);
        }
        String action = p.length > 2 ? p[2] : "";
        if ("sendReceipt".equals(action)) {
            Sales.sendReceipt(m, Sales.invoice(m, t.invoiceId), str(in, "email"), str(in, "phoneNumber"),
                    str(in, "transactionType"));
            return Answer.json(200, obj("invoiceId", t.invoiceId));
        }
        if ("void".equals(action)) {
            if (t.voided || !"payment".equals(t.kind) || t.refunded.signum() > 0) {
                throw new Sales.Refusal("580022", "The payment cannot be voided");
            }
            t.voided = true;
            Invoice inv = m.invoices.get(t.invoiceId);
            if (!t.authorizationOnly) {
                m.balance = m.balance.subtract(t.amount).add(t.fee);
            }
            inv.paid = BigDecimal.ZERO;
            inv.status = "Draft";
        } else {
            t.signature = str(in, "signature");
        }
        return Answer.json(200, obj("transactionNumber", t.id));
    }

    /** The /v1/payments/... and /v1/invoicing/... calls (platform JSON). */
    private static Answer platform(Store s, Merchant m, String[] p, JsonObject in) {
        BigDecimal amount = dec(objOf(in, "amount"), "total");
        if ("invoicing".equals(p[1]) && p.length > 4 && "record-refund".equals(p[4])) {
            Invoice inv = Sales.invoice(m, p[3]);
            Sales.markRefunded(s, m, inv);
            return Answer.json(200, obj("invoiceID", inv.id, "status", inv.status));
        }
        if (p.length < 5) {
            throw new Sales.Refusal("580001", "No resource at /" + String.join("/", p));
        }
        if ("devices".equals(p[1])) {
            return Answer.json(200, obj("status", str(objOf(in, "asset"), "status")));
        }
        Txn t = Sales.payment(m, p[3]);
        String action = p[4];
        Txn result;
        String state = "completed";
        if ("refund".equals(action)) {
            result = Sales.refund(s, m, t, amount);
        } else if ("capture".equals(action)) {
            result = Sales.capture(s, m, t, amount, in.has("is_final_capture") && in.get("is_final_capture").getAsBoolean());
        } else if ("void".equals(action)) {
            if (!t.authorizationOnly || t.voided || t.captured.signum() > 0) {
                throw new Sales.Refusal("10600", "The authorization has been captured or voided already");
            }
            t.voided = true;
            Invoice inv = m.invoices.get(t.invoiceId);
            inv.paid = BigDecimal.ZERO;
            inv.status = "Draft";
            result = t;
            state = "voided";
        } else {
            throw new Sales.Refusal("580001", "No action " + action);
        }
        return Answer.json(200, obj("id", result.id, "state", state, "amount", obj("total",
                money(result.amount).toPlainString(), "currency", m.currency), "is_final_capture",
                in.has("is_final_capture") ? in.get("is_final_capture") : null, "parent_payment", t.id,
                "links", new JsonArray()));
    }
}
