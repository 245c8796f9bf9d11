/*
 * Part of the local server replacement (see LocalServer): invoices, payments, refunds, receipts and
 * the sales history, for the mobile-acquiring JSON calls (CreateInvoice, UpdateInvoice,
 * DeleteInvoice, CancelInvoice, SendInvoice, GetInvoiceDetails, SearchInvoices,
 * MarkInvoiceAsRefunded, MerchantTakePayment, MerchantFinalizePayment,
 * MerchantCheckRefundEligibility, MerchantSendReceipt) and the NVP ones (RefundTransaction, DoVoid,
 * DoCapture, GetTransactionDetails, TransactionSearch). The here-API calls (HereApi) use the same
 * rules.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localserver.Store.Invoice;
import localserver.Store.Merchant;
import localserver.Store.Txn;

import static localserver.Answer.arrOf;
import static localserver.Answer.dec;
import static localserver.Answer.money;
import static localserver.Answer.obj;
import static localserver.Answer.objOf;
import static localserver.Answer.str;

final class Sales {
    static final String GRATUITY = "Gratuity";
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** A request the service turns down; the code is the one the service's family uses. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Sales() {
    }

    /** The mobile-acquiring calls of this part; null for a name that is not one of them. */
    static Answer handle(Store s, Merchant m, Req r) {
        JsonObject in = r.json();
        try {
            switch (r.name) {
                case "CreateInvoice": {
                    Invoice inv = create(s, m, objOf(in, "invoice"));
                    return Answer.ok(obj("invoiceID", inv.id, "invoiceNumber", inv.number, "invoiceURL", url(r, inv),
                            "totalAmount", money(inv.total).toPlainString()));
                }
                case "UpdateInvoice": {
                    Invoice inv = update(m, str(in, "invoiceID"), objOf(in, "invoice"));
                    return Answer.ok(obj("invoiceID", inv.id, "invoiceNumber", inv.number, "invoiceURL", url(r, inv),
                            "totalAmount", money(inv.total).toPlainString()));
                }
                case "DeleteInvoice": {
                    Invoice inv = invoice(m, str(in, "invoiceID"));
                    if (inv.isPaid() || "Sent".equals(inv.status)) {
                        throw new Refusal("580022", "Only draft invoices can be deleted");
                    }
                    m.invoices.remove(inv.id);
                    return Answer.ok(obj("invoiceID", inv.id));
                }
                case "CancelInvoice": {
                    Invoice inv = invoice(m, str(in, "invoiceID"));
                    if (inv.isPaid() || inv.cancelled) {
                        throw new Refusal("580022", "A paid or canceled invoice cannot be canceled");
                    }
                    inv.cancelled = true;
                    inv.status = "Canceled";
                    return Answer.ok(obj("invoiceID", inv.id, "invoiceURL", url(r, inv), "invoiceNumber", inv.number));
                }
                case "SendInvoice": {
                    Invoice inv = invoice(m, str(in, "invoiceID"));
                    String payer = str(inv.body, "payerEmail");
                    if (!payer.contains("@")) {
                        throw new Refusal("580022", "The invoice has no payer email to send it to");
                    }
                    if (inv.isPaid() || inv.cancelled) {
                        throw new Refusal("580022", "A paid or canceled invoice cannot be sent");
                    }
                    inv.sentTo = payer;
                    inv.status = "Sent";
                    return Answer.ok(obj("invoiceID", inv.id, "invoiceURL", url(r, inv)));
                }
                case "GetInvoiceDetails":
                    return Answer.ok(details(r, m, invoice(m, str(in, "invoiceID"))));
                case "SearchInvoices":
                    return Answer.ok(search(m, in));
                case "MarkInvoiceAsRefunded": {
                    Invoice inv = invoice(m, str(in, "invoiceID"));
                    markRefunded(s, m, inv);
                    return Answer.ok(obj("invoiceID", inv.id, "invoiceURL", url(r, inv), "invoiceNumber", inv.number));
                }
                case "MerchantTakePayment":
                    return takePayment(s, m, in);
                case "MerchantFinalizePayment":
                    return finalizePayment(m, in);
                case "MerchantCheckRefundEligibility": {
                    Invoice inv = invoice(m, str(in, "invoiceId"));
                    return Answer.ok(obj("status", refundEligible(m, inv) ? "ELIGIBLE" : "INELIGIBLE"));
                }
                case "MerchantSendReceipt":
                    sendReceipt(m, invoice(m, str(in, "invoiceId")), str(in, "recipientEmail"),
                            str(in, "recipientPhone"), str(in, "transactionType"));
                    return Answer.ok(new JsonObject());
                default:
                    return null;
            }
        } catch (Refusal e) {
            return Answer.fail(e.code, e.getMessage());
        }
    }

    // ---- invoices

    static Invoice invoice(Merchant m, String id) {
        Invoice inv = m.invoices.get(id);
        if (inv == null) {
            throw new Refusal("580022", "Invalid request parameter: invoiceID " + id + " is not known");
        }
        return inv;
    }

    static Invoice create(Store s, Merchant m, JsonObject body) {
        Invoice inv = new Invoice(s.nextInvoiceId());
        String number = str(body, "number");
        inv.number = number.isEmpty() ? String.format("%04d", ++m.invoiceNumber) : number;
        apply(m, inv, body);
        m.invoices.put(inv.id, inv);
        return inv;
    }

    static Invoice update(Merchant m, String id, JsonObject body) {
        Invoice inv = invoice(m, id);
        // a paid invoice keeps what it comes to: only its customer, notes and the like may change
        Invoice changed = new Invoice(inv.id);
        changed.body = body;
        computeTotals(changed);
        if (inv.cancelled || inv.isPaid() && changed.total.compareTo(inv.total) != 0) {
            throw new Refusal("600037", "This invoice has already been paid or canceled and cannot be changed");
        }
        if (!str(body, "number").isEmpty()) {
            inv.number = str(body, "number");
        }
        apply(m, inv, body);
        return inv;
    }

    private static void apply(Merchant m, Invoice inv, JsonObject body) {
        if (str(body, "currencyCode").isEmpty()) {
            body.addProperty("currencyCode", m.currency);
        } else if (!str(body, "currencyCode").equals(m.currency)) {
            throw new Refusal("580022", "The currency " + str(body, "currencyCode") + " is not the merchant's");
        }
        if (str(body, "merchantEmail").isEmpty()) {
            body.addProperty("merchantEmail", m.email);
        }
        inv.body = body;
        Date date = Answer.parseDate(str(body, "invoiceDate"));
        inv.invoiceDate = date != null ? date : inv.created;
        computeTotals(inv);
    }

    /** Items of either form the app sends: itemList.item (mobile-acquiring) or items (here-API). */
    static JsonArray items(JsonObject body) {
        return body.has("items") ? arrOf(body, "items") : arrOf(objOf(body, "itemList"), "item");
    }

    /**
     * What the invoice comes to: item lines (the "Gratuity" line is the tip), a discount by amount
     * or percent, tax per line at its percent rate, rounded to cents line by line (taken out of
     * the price when the invoice is tax-inclusive, computed on each line less its share of the
     * discount when taxCalculatedAfterDiscount), shipping with its tax, and a custom amount.
     */
    static void computeTotals(Invoice inv) {
        JsonObject b = inv.body;
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal tip = dec(b, "gratuityAmount") == null ? BigDecimal.ZERO : dec(b, "gratuityAmount");
        List<BigDecimal[]> lines = new ArrayList<>();
        for (JsonElement e : items(b)) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal quantity = dec(item, "quantity") == null ? BigDecimal.ONE : dec(item, "quantity");
            BigDecimal price = dec(item, "unitPrice") == null ? BigDecimal.ZERO : dec(item, "unitPrice");
            BigDecimal line = quantity.multiply(price);
            if (GRATUITY.equals(str(item, "name"))) {
                tip = tip.add(line);
                continue;
            }
            BigDecimal rate = dec(item, "taxRate");
            subtotal = subtotal.add(line);
            lines.add(new BigDecimal[] {line, rate == null ? BigDecimal.ZERO : rate.divide(HUNDRED)});
        }
        BigDecimal custom = dec(b, "customAmountValue");
        if (custom != null) {
            subtotal = subtotal.add(custom);
        }
        BigDecimal discount = BigDecimal.ZERO;
        if (dec(b, "discountAmount") != null) {
            discount = dec(b, "discountAmount").abs();
        } else if (dec(b, "discountPercent") != null) {
            discount = subtotal.multiply(dec(b, "discountPercent").abs()).divide(HUNDRED);
        }
        discount = discount.min(subtotal);
        boolean inclusive = b.has("taxInclusive") && b.get("taxInclusive").getAsBoolean();
        boolean afterDiscount = b.has("taxCalculatedAfterDiscount") && b.get("taxCalculatedAfterDiscount").getAsBoolean();
        BigDecimal tax = BigDecimal.ZERO;
        for (BigDecimal[] line : lines) {
            // each line's tax in cents, on the line less its share of the discount in cents
            BigDecimal base = money(line[0]);
            if (afterDiscount && subtotal.signum() > 0) {
                base = base.subtract(money(discount.multiply(line[0].divide(subtotal, 4, RoundingMode.HALF_UP))));
            }
            tax = tax.add(money(inclusive
                    ? base.subtract(base.divide(BigDecimal.ONE.add(line[1]), 4, RoundingMode.HALF_UP))
                    : base.multiply(line[1])));
        }
        BigDecimal shipping = dec(b, "shippingAmount") == null ? BigDecimal.ZERO : dec(b, "shippingAmount");
        BigDecimal shippingRate = dec(b, "shippingTaxRate");
        if (shippingRate != null) {
            tax = tax.add(shipping.multiply(shippingRate).divide(HUNDRED));
        }
        inv.subtotal = money(subtotal);
        inv.discount = money(discount);
        inv.tax = money(tax);
        inv.tip = money(tip);
        inv.shipping = money(shipping);
        BigDecimal total = subtotal.subtract(discount).add(shipping).add(tip).add(tax);
        if (inclusive) {
            // the line taxes are inside the prices; only the shipping tax comes on top
            total = total.subtract(tax).add(shippingRate == null ? BigDecimal.ZERO
                    : shipping.multiply(shippingRate).divide(HUNDRED));
        }
        inv.total = money(total);
    }

    static String url(Req r, Invoice inv) {
        return "http://" + r.host + "/invoice/" + inv.id;
    }

    /** The summary of an invoice as the sales history (InvoiceSummary) reads it. */
    static JsonObject summary(Merchant m, Invoice inv) {
        JsonObject b = inv.body;
        return obj("invoiceID", inv.id, "merchantEmail", m.email, "payerEmail", str(b, "payerEmail"),
                "number", inv.number, "totalAmount", money(inv.isPaid() ? inv.paid : inv.total).toPlainString(),
                "currencyCode", str(b, "currencyCode"), "status", inv.status, "origin", "API",
                "isCancelled", inv.cancelled,
                "taxCalculatedAfterDiscount", b.has("taxCalculatedAfterDiscount")
                        && b.get("taxCalculatedAfterDiscount").getAsBoolean(),
                "invoiceDate", Answer.gsonDate(inv.invoiceDate),
                "dueDate", Answer.gsonDate(dueDate(inv)));
    }

    static JsonObject search(Merchant m, JsonObject in) {
        if (!str(in, "merchantEmail").equalsIgnoreCase(m.email)) {
            throw new Refusal("550027", "Unauthorized attempt to search another merchant's invoices");
        }
        int page = parseInt(str(in, "page"), 1);
        int pageSize = parseInt(str(in, "pageSize"), 10);
        if (page < 1 || pageSize < 1 || pageSize > 100) {
            throw new Refusal("580022", "Invalid request parameter: page " + page + ", pageSize " + pageSize);
        }
        Set<String> statuses = new HashSet<>();
        for (JsonElement e : arrOf(objOf(in, "parameters"), "status")) {
            statuses.add(e.getAsString().toLowerCase());
        }
        List<Invoice> found = new ArrayList<>();
        for (Invoice inv : m.invoices.values()) {
            if (statuses.isEmpty() || statuses.contains(inv.status.toLowerCase())) {
                found.add(0, inv);
            }
        }
        // newest first; the sort is stable, so of two at the same instant the later one leads
        found.sort((a, b) -> lastChange(b).compareTo(lastChange(a)));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
            list.add(summary(m, found.get(i)));
        }
        return obj("count", found.size(), "page", page, "hasNextPage", page * pageSize < found.size(),
                "hasPreviousPage", page > 1, "invoiceList", obj("invoice", list));
    }

    /** The due date sent, else the one the payment terms give: NetN days after the invoice date, else that date. */
    static Date dueDate(Invoice inv) {
        Date due = Answer.parseDate(str(inv.body, "dueDate"));
        if (due != null) {
            return due;
        }
        String terms = str(inv.body, "paymentTerms");
        int days = terms.matches("(?i)net\\d+") ? Integer.parseInt(terms.substring(3)) : 0;
        return new Date(inv.invoiceDate.getTime() + days * 24L * 3600_000L);
    }

    private static Date lastChange(Invoice inv) {
        return inv.paidDate != null ? inv.paidDate : inv.created;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The invoice as stored, in the shape both readers of GetInvoiceDetails take: the app's Gson
     * InvoiceDetails (dates in its format, itemList.item) and the SDK's InvoiceGetResponse
     * (merchantInfo.address complete, payerEmail and number present).
     */
    static JsonObject details(Req r, Merchant m, Invoice inv) {
        JsonObject invoice = inv.body.deepCopy();
        invoice.addProperty("number", inv.number);
        invoice.addProperty("payerEmail", str(inv.body, "payerEmail"));
        invoice.addProperty("invoiceDate", Answer.gsonDate(inv.invoiceDate));
        invoice.remove("dueDate");
        Answer.put(invoice, "dueDate", Answer.gsonDate(dueDate(inv)));
        invoice.remove("items");
        invoice.add("itemList", obj("item", items(inv.body)));
        invoice.addProperty("totalAmount", inv.total.toPlainString());
        JsonObject merchantInfo = objOf(invoice, "merchantInfo");
        JsonObject address = objOf(merchantInfo, "address");
        JsonObject own = objOf(m.data, "address");
        for (String key : new String[] {"line1", "city", "state", "postalCode", "countryCode"}) {
            if (str(address, key).isEmpty()) {
                address.addProperty(key, str(own, key));
            }
        }
        address.addProperty("country", str(address, "countryCode"));
        merchantInfo.add("address", address);
        if (str(merchantInfo, "businessName").isEmpty()) {
            merchantInfo.addProperty("businessName", m.get("businessName"));
        }
        invoice.add("merchantInfo", merchantInfo);

        JsonObject payment = new JsonObject();
        JsonArray history = new JsonArray();
        for (Txn t : m.txns.values()) {
            if (t.invoiceId.equals(inv.id) && !"refund".equals(t.kind) && !t.voided) {
                if (str(invoice, "merchantMemo").isEmpty() && paymentMemo(t) != null) {
                    invoice.addProperty("merchantMemo", paymentMemo(t));
                }
                if (isCash(t.tender)) {
                    payment.add("otherPayment", obj("method", "CASH".equals(t.tender) ? "Cash" : "Check",
                            "date", Answer.gsonDate(t.date), "note", ""));
                } else {
                    JsonObject p = obj("transactionID", t.id, "date", Answer.gsonDate(t.date));
                    payment.add("paypalPayment", p);
                    history.add(p);
                }
            }
        }
        payment.addProperty("viaPayPal", history.size() > 0);
        if (history.size() > 0) {
            payment.add("paypalPayments", obj("payment", history));
        }
        return obj("invoice", invoice, "invoiceDetails", summary(m, inv), "paymentDetails", payment,
                "invoiceURL", url(r, inv));
    }

    // ---- payments

    static boolean isCash(String tender) {
        return "CASH".equals(tender) || "CHECK".equals(tender);
    }

    /** Mobile-acquiring MerchantTakePayment: cash, check, check-in tab, keyed, swiped or chip card. */
    private static Answer takePayment(Store s, Merchant m, JsonObject in) {
        Invoice inv = invoice(m, str(in, "invoiceId"));
        String paymentType = str(in, "paymentType").toLowerCase();
        JsonElement secure = in.get("secureData");
        String tabId = str(in, "checkinId");
        String tender;
        String last4 = null;
        Store.Location tabLocation = null;
        if (!tabId.isEmpty()) {
            tabLocation = Account.openTab(s, m, tabId);
            tender = "PAYPAL";
        } else if (secure != null && secure.isJsonObject()) {
            JsonObject card = secure.getAsJsonObject();
            if ("key".equals(str(card, "type"))) {
                last4 = checkKeyedCard(str(card, "acct"), str(card, "expdate"));
                tender = "KEY";
            } else if (card.has("emv")) {
                tender = str(card, "type").toUpperCase().contains("CONTACTLESS") ? "CONTACTLESS_CHIP" : "CHIP";
            } else {
                tender = "SWIPE";
            }
        } else if (paymentType.equals("checkin")) {
            throw new Refusal("580022", "Invalid request parameter: checkinId");
        } else if (paymentType.contains("cash")) {
            tender = "CASH";
        } else if (paymentType.contains("check") || paymentType.contains("cheque")) {
            tender = "CHECK";
        } else {
            throw new Refusal("580031", "No card data came with the card payment");
        }
        Txn t = pay(s, m, inv, dec(in, "total"), tender, "Auth".equals(str(in, "action")), last4);
        JsonObject location = objOf(in, "location");
        t.where = place(str(location, "latitude"), str(location, "longitude"));
        t.brand = secure != null && secure.isJsonObject() ? brand(str(secure.getAsJsonObject(), "acct")) : null;
        // the reader of a chip card takes the answer as the issuer's TLVs: 8A (response code) "00", approved
        JsonObject out = obj("responseCode", "00", "txnHandle", t.handle, "txn_num", t.id,
                "authCode", tender.endsWith("CHIP") ? "8A023030" : t.authCode);
        if (tabLocation != null) {
            JsonObject tab = tabLocation.tabs.get(tabId);
            tab.addProperty("status", "paid");
            Merchant customer = s.byPayerId(str(tab, "customerId"));
            if (customer != null) {
                out.add("maskedBuyerInfo", obj("customerId", customer.payerId, "receiptPreferenceToken",
                        "RPT-" + customer.payerId, "maskedEmail", singleton(mask(customer.email))));
            }
        }
        return Answer.ok(out);
    }

    private static JsonArray singleton(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "****" + email.substring(at);
    }

    static String place(String latitude, String longitude) {
        return latitude.isEmpty() || longitude.isEmpty() ? null : latitude + "," + longitude;
    }

    /** The brand key of a card number as payment records name it (V, M, A, D), T when unknown. */
    static String brand(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.startsWith("4") ? "V" : digits.matches("5[1-5].*|2[2-7].*") ? "M"
                : digits.matches("3[47].*") ? "A" : digits.matches("6(011|5).*") ? "D" : "T";
    }

    /**
     * The payment record the service keeps in the invoice's memo: the tender, the card's brand and
     * last digits, and where it was taken, e.g. [KEY(V,1111)@(37.37,-121.92)] or [Cash@(37.37,-121.92)].
     */
    static String paymentMemo(Txn t) {
        if (t.where == null) {
            return null;
        }
        String tender = "CASH".equals(t.tender) ? "Cash" : "CHECK".equals(t.tender) ? "Check"
                : "PAYPAL".equals(t.tender) ? "PayPal"
                : t.tender + "(" + (t.brand == null ? "T" : t.brand) + "," + (t.last4 == null ? "" : t.last4) + ")";
        return "[" + tender + "@(" + t.where + ")]";
    }

    /** A keyed card must pass the Luhn check and not have expired (expiry MMYY or MMYYYY). */
    static String checkKeyedCard(String number, String expiry) {
        String digits = number.replaceAll("\\D", "");
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (digits.length() < 12 || sum % 10 != 0) {
            throw new Refusal("580031", "The card number is not valid");
        }
        String e = expiry.replaceAll("\\D", "");
        if (e.length() == 4 || e.length() == 6) {
            int month = Integer.parseInt(e.substring(0, 2));
            int year = Integer.parseInt(e.substring(2));
            year = year < 100 ? 2000 + year : year;
            java.util.Calendar now = java.util.Calendar.getInstance();
            int current = now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1;
            if (month < 1 || month > 12 || year * 12 + month < current) {
                throw new Refusal("580031", "The card has expired");
            }
        }
        return digits.substring(digits.length() - 4);
    }

    /** Records a payment of the invoice: the invoice becomes paid and the money reaches the balance. */
    static Txn pay(Store s, Merchant m, Invoice inv, BigDecimal amount, String tender, boolean authorizationOnly,
            String last4) {
        if (inv.cancelled) {
            throw new Refusal("580022", "The invoice has been canceled");
        }
        if (inv.isPaid()) {
            throw new Refusal("600037", "This invoice has already been paid");
        }
        if (amount == null || amount.signum() <= 0) {
            throw new Refusal("580022", "Invalid request parameter: total");
        }
        Txn t = new Txn(s.nextTransactionId(), "payment", inv.id, money(amount));
        t.handle = s.next("TH-");
        t.authCode = String.format("%06d", Math.abs(t.id.hashCode()) % 1000000);
        t.tender = tender;
        t.last4 = last4;
        t.authorizationOnly = authorizationOnly && !isCash(tender);
        inv.paid = t.amount;
        inv.tender = tender;
        inv.paidDate = t.date;
        if (isCash(tender)) {
            inv.status = "MarkedAsPaid";
        } else if (t.authorizationOnly) {
            inv.status = "PaymentPending";
        } else {
            inv.status = "Paid";
            t.fee = money(t.amount.multiply(m.feePercent()).divide(HUNDRED));
            m.balance = m.balance.add(t.amount).subtract(t.fee);
        }
        m.txns.put(t.id, t);
        return t;
    }

    /** The signature, PIN or EMV step after an authorization; the body names the payment by handle. */
    private static Answer finalizePayment(Merchant m, JsonObject in) {
        String handle = str(in, "txnHandle").isEmpty() ? str(in, "transactionHandle") : str(in, "txnHandle");
        for (Txn t : m.txns.values()) {
            if (t.handle != null && (t.handle.equals(handle) || t.id.equals(handle))
                    || handle.isEmpty() && t.invoiceId.equals(str(in, "invoiceId")) && "payment".equals(t.kind)) {
                t.signature = str(in, "signature");
                return Answer.ok(obj("txn_num", t.id, "txnHandle", t.handle, "authCode", t.authCode,
                        "responseCode", "00"));
            }
        }
        throw new Refusal("580022", "Invalid request parameter: no payment with handle " + handle);
    }

    static Txn payment(Merchant m, String id) {
        Txn t = m.txns.get(id);
        if (t == null || "refund".equals(t.kind)) {
            throw new Refusal("10004", "The transaction id is not valid");
        }
        return t;
    }

    /** Refunds a card payment in full (amount null) or in part; never more than is left of it. */
    static Txn refund(Store s, Merchant m, Txn paid, BigDecimal amount) {
        if (isCash(paid.tender) || paid.voided || paid.authorizationOnly) {
            throw new Refusal("10009", "This transaction cannot be refunded");
        }
        BigDecimal left = paid.refundable();
        if (left.signum() <= 0) {
            throw new Refusal("10009", "This transaction has already been fully refunded");
        }
        BigDecimal value = amount == null ? left : money(amount);
        if (value.signum() <= 0) {
            throw new Refusal("10009", "The refund amount must be more than zero");
        }
        if (value.compareTo(left) > 0) {
            throw new Refusal("10009", "The partial refund amount must be less than or equal to the remaining amount ("
                    + left.toPlainString() + ")");
        }
        Txn r = new Txn(s.nextTransactionId(), "refund", paid.invoiceId, value);
        r.parentId = paid.id;
        r.tender = paid.tender;
        r.fee = money(paid.fee.multiply(value).divide(paid.amount, 10, RoundingMode.HALF_UP));
        paid.refunded = paid.refunded.add(value);
        m.balance = m.balance.subtract(value).add(r.fee);
        m.txns.put(r.id, r);
        Invoice inv = m.invoices.get(paid.invoiceId);
        if (inv != null) {
            inv.status = paid.refundable().signum() == 0 ? "Refunded" : "PartiallyRefunded";
        }
        return r;
    }

    /** A cash or check sale given back outside the service (MarkInvoiceAsRefunded). */
    static void markRefunded(Store s, Merchant m, Invoice inv) {
        if (!"MarkedAsPaid".equals(inv.status)) {
            throw new Refusal("580022", "Only invoices marked as paid can be marked as refunded");
        }
        for (Txn t : m.txns.values()) {
            if (t.invoiceId.equals(inv.id) && "payment".equals(t.kind)) {
                Txn r = new Txn(s.nextTransactionId(), "refund", inv.id, t.refundable());
                r.parentId = t.id;
                r.tender = t.tender;
                t.refunded = t.amount;
                m.txns.put(r.id, r);
                break;
            }
        }
        inv.status = "MarkedAsRefunded";
    }

    /** A card sale that still has money left to refund can be refunded to a card presented. */
    static boolean refundEligible(Merchant m, Invoice inv) {
        for (Txn t : m.txns.values()) {
            if (t.invoiceId.equals(inv.id) && "payment".equals(t.kind) && !isCash(t.tender) && !t.voided
                    && !t.authorizationOnly && t.refundable().signum() > 0) {
                return true;
            }
        }
        return false;
    }

    static void sendReceipt(Merchant m, Invoice inv, String email, String phone, String type) {
        if (!inv.isPaid()) {
            throw new Refusal("580022", "There is no payment on this invoice to send a receipt for");
        }
        if (email.isEmpty() && phone.replaceAll("\\D", "").length() < 7) {
            throw new Refusal("580022", "Invalid request parameter: recipientEmail or recipientPhone");
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("580022", "Invalid request parameter: recipientEmail " + email);
        }
        inv.receipts.add(obj("to", email.isEmpty() ? phone : email, "transactionType", type,
                "date", Answer.gsonDate(new Date())));
    }

    // ---- NVP

    static Answer nvp(Store s, Req r, String method) {
        Map<String, String> out = new LinkedHashMap<>();
        String version = r.param("VERSION");
        Merchant m = s.sessions.get(r.param("AUTHTOKEN"));
        if (m == null) {
            return Answer.nvpError(out, "10002", "Authentication/Authorization Failed",
                    "You do not have permissions to make this API call", version);
        }
        try {
            switch (method) {
                case "RefundTransaction": {
                    Txn paid = payment(m, r.param("TRANSACTIONID"));
                    String currency = r.param("CURRENCYCODE");
                    if (!currency.isEmpty() && !currency.equals(m.currency)) {
                        throw new Refusal("10413", "The currency " + currency + " is not the transaction's");
                    }
                    BigDecimal amount = "Full".equalsIgnoreCase(r.param("REFUNDTYPE")) ? null : dec(r.param("AMT"));
                    if (amount == null && !"Full".equalsIgnoreCase(r.param("REFUNDTYPE"))) {
                        throw new Refusal("10009", "A partial refund needs an amount");
                    }
                    Txn refund = refund(s, m, paid, amount);
                    out.put("ACK", "Success");
                    out.put("REFUNDTRANSACTIONID", refund.id);
                    out.put("FEEREFUNDAMT", refund.fee.toPlainString());
                    out.put("GROSSREFUNDAMT", refund.amount.toPlainString());
                    out.put("NETREFUNDAMT", refund.amount.subtract(refund.fee).toPlainString());
                    out.put("CURRENCYCODE", m.currency);
                    out.put("TOTALREFUNDEDAMOUNT", paid.refunded.toPlainString());
                    out.put("REFUNDSTATUS", "Instant");
                    return Answer.nvp(out, version);
                }
                case "DoVoid": {
                    Txn auth = payment(m, r.param("AUTHORIZATIONID"));
                    if (!auth.authorizationOnly || auth.voided || auth.captured.signum() > 0) {
                        throw new Refusal("10600", "The authorization has been captured or voided already");
                    }
                    auth.voided = true;
                    Invoice inv = m.invoices.get(auth.invoiceId);
                    inv.paid = BigDecimal.ZERO;
                    inv.status = "Draft";
                    out.put("ACK", "Success");
                    out.put("AUTHORIZATIONID", auth.id);
                    return Answer.nvp(out, version);
                }
                case "DoCapture": {
                    Txn capture = capture(s, m, payment(m, r.param("AUTHORIZATIONID")), dec(r.param("AMT")),
                            "Complete".equals(r.param("COMPLETETYPE")));
                    out.put("ACK", "Success");
                    out.put("AUTHORIZATIONID", capture.parentId);
                    out.put("TRANSACTIONID", capture.id);
                    out.put("PARENTTRANSACTIONID", capture.parentId);
                    out.put("RECEIPTID", capture.handle);
                    out.put("TRANSACTIONTYPE", "webaccept");
                    out.put("PAYMENTTYPE", "instant");
                    out.put("AMT", capture.amount.toPlainString());
                    out.put("FEEAMT", capture.fee.toPlainString());
                    out.put("TAXAMT", "0.00");
                    out.put("PAYMENTSTATUS", "Completed");
                    return Answer.nvp(out, version);
                }
                case "GetTransactionDetails":
                    return Answer.nvp(transactionDetails(m, r.param("TRANSACTIONID"), out), version);
                case "TransactionSearch":
                    return Answer.nvp(transactionSearch(m, r, out), version);
                default:
                    throw new Refusal("81002", "Unspecified Method: Method Specified is not Supported");
            }
        } catch (Refusal e) {
            return Answer.nvpError(out, e.code, "Transaction refused", e.getMessage(), version);
        }
    }

    static Txn capture(Store s, Merchant m, Txn auth, BigDecimal amount, boolean complete) {
        BigDecimal left = auth.amount.subtract(auth.captured);
        if (!auth.authorizationOnly || auth.voided || left.signum() <= 0) {
            throw new Refusal("10602", "The authorization has been completed or voided already");
        }
        BigDecimal value = amount == null ? left : money(amount);
        if (value.signum() <= 0 || value.compareTo(left) > 0) {
            throw new Refusal("10610", "The amount exceeds what is left of the authorization (" + left + ")");
        }
        Txn c = new Txn(s.nextTransactionId(), "capture", auth.invoiceId, value);
        c.parentId = auth.id;
        c.handle = s.next("RC-");
        c.tender = auth.tender;
        c.fee = money(value.multiply(m.feePercent()).divide(HUNDRED));
        auth.captured = auth.captured.add(value);
        m.balance = m.balance.add(value).subtract(c.fee);
        m.txns.put(c.id, c);
        Invoice inv = m.invoices.get(auth.invoiceId);
        inv.paid = auth.captured;
        inv.status = complete || auth.captured.compareTo(auth.amount) == 0 ? "Paid" : "Partially_captured";
        return c;
    }

    private static Map<String, String> transactionDetails(Merchant m, String id, Map<String, String> out) {
        Txn t = m.txns.get(id);
        if (t == null) {
            throw new Refusal("10004", "The transaction id is not valid");
        }
        Invoice inv = m.invoices.get(t.invoiceId);
        out.put("ACK", "Success");
        out.put("RECEIVEREMAIL", m.email);
        out.put("RECEIVERID", m.payerId);
        out.put("TRANSACTIONID", t.id);
        out.put("TRANSACTIONTYPE", "refund".equals(t.kind) ? "refund" : "webaccept");
        out.put("PAYMENTTYPE", "instant");
        out.put("ORDERTIME", Answer.format(t.date, Answer.UTC_DATE, "UTC"));
        out.put("AMT", ("refund".equals(t.kind) ? t.amount.negate() : t.amount).toPlainString());
        out.put("FEEAMT", t.fee.toPlainString());
        out.put("CURRENCYCODE", m.currency);
        out.put("PAYMENTSTATUS", "refund".equals(t.kind) ? "Completed" : t.refunded.signum() == 0 ? "Completed"
                : t.refundable().signum() == 0 ? "Refunded" : "PartiallyRefunded");
        if (inv != null) {
            out.put("INVNUM", inv.number);
            out.put("NOTE", str(inv.body, "note"));
            JsonArray items = items(inv.body);
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                out.put("L_NAME" + i, str(item, "name"));
                out.put("L_NUMBER" + i, String.valueOf(i + 1));
                out.put("L_QTY" + i, str(item, "quantity"));
                out.put("L_AMT" + i, money(dec(item, "unitPrice")).toPlainString());
            }
            JsonObject billing = objOf(inv.body, "billingInfo");
            String name = (str(billing, "firstName") + " " + str(billing, "lastName")).trim();
            if (!name.isEmpty()) {
                JsonObject address = objOf(billing, "address");
                out.put("SHIPTONAME", name);
                out.put("SHIPTOSTREET", str(address, "line1"));
                out.put("SHIPTOSTREET2", str(address, "line2"));
                out.put("SHIPTOCITY", str(address, "city"));
                out.put("SHIPTOSTATE", str(address, "state"));
                out.put("SHIPTOCOUNTRYNAME", str(address, "countryCode"));
                out.put("SHIPTOZIP", str(address, "postalCode"));
            }
        }
        return out;
    }

    /**
     * TransactionSearch for one payment (TRANSACTIONID is its transaction id or its invoice id) from
     * STARTDATE on: the refunds for TRANSACTIONCLASS=Refund, else the payment and its refunds.
     * Refunds carry negative amounts.
     */
    private static Map<String, String> transactionSearch(Merchant m, Req r, Map<String, String> out) {
        String id = r.param("TRANSACTIONID");
        Date start = Answer.parseDate(r.param("STARTDATE"));
        boolean refundsOnly = "Refund".equalsIgnoreCase(r.param("TRANSACTIONCLASS"));
        out.put("ACK", "Success");
        int n = 0;
        for (Txn t : m.txns.values()) {
            Txn parent = t.parentId == null ? null : m.txns.get(t.parentId);
            boolean mine = t.id.equals(id) || t.invoiceId.equals(id) || parent != null && parent.id.equals(id);
            boolean refund = "refund".equals(t.kind);
            if (!mine || refundsOnly && !refund || start != null && t.date.before(new Date(start.getTime() - 1000))) {
                continue;
            }
            out.put("L_TIMESTAMP" + n, Answer.format(t.date, Answer.UTC_DATE, "UTC"));
            out.put("L_TYPE" + n, refund ? "Refund" : "Payment");
            out.put("L_TRANSACTIONID" + n, t.id);
            out.put("L_STATUS" + n, "Completed");
            out.put("L_AMT" + n, (refund ? t.amount.negate() : t.amount).toPlainString());
            out.put("L_CURRENCYCODE" + n, m.currency);
            n++;
        }
        return out;
    }
}
