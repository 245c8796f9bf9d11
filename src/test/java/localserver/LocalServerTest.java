package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Requests built as the app's request classes build them, against the server's rules. */
public class LocalServerTest {
    private String base;
    private int status;

    @Before
    public void startServer() throws IOException {
        base = "http://127.0.0.1:" + LocalServer.start(0);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void signInRefusesWrongPasswordAndAsksTwoFactorCode() throws IOException {
        String wrong = form("/Authentication", "grant_type=password&email=merchant%40example.com&password=nope");
        assertEquals(401, status);
        assertEquals("invalid_user", json(wrong).get("error").getAsString());

        JsonObject ok = json(form("/Authentication", "grant_type=password&email=MERCHANT%40example.com&password=password1"));
        assertEquals(200, status);
        assertTrue(ok.get("session_token").getAsString().length() > 10);

        JsonObject twoFa = json(form("/Authentication", "grant_type=password&email=secure%40example.com&password=password2"));
        assertEquals(401, status);
        assertEquals("true", twoFa.get("2fa_enabled").getAsString());
        JsonObject id = twoFa.getAsJsonArray("2fa_token_identifier").get(0).getAsJsonObject();
        assertEquals("sms_otp", id.get("type").getAsString());
        String claim = "[{\"token_identifier\":\"" + id.get("token_identifier").getAsString() + "\",\"token_value\":\"%s\"}]";
        String otp = "grant_type=" + enc("urn:paypal:params:oauth2:grant_type:otp") + "&nonce=";

        // no code is accepted before the challenge has sent it
        form("/Authentication", otp + twoFa.get("nonce").getAsString() + "&2fa_token_claims=" + enc(String.format(claim, "246810")));
        assertEquals(401, status);
        JsonObject challenge = json(form("/AuthenticationChallenge", "authn_schemes=2fa_pre_login&nonce="
                + twoFa.get("nonce").getAsString() + "&2fa_token_identifiers=" + enc("[{\"authn_scheme\":"
                + "\"security_key_sms_token\",\"token_identifier\":\"" + id.get("token_identifier").getAsString() + "\"}]")));
        String nonce = challenge.get("nonce").getAsString();
        form("/Authentication", otp + nonce + "&2fa_token_claims=" + enc(String.format(claim, "000000")));
        assertEquals(401, status);
        // the app's code entry screen claims the code as "otp", the code that the challenge sent
        JsonObject in = json(form("/Authentication", otp + nonce + "&2fa_token_claims="
                + enc("[{\"token_identifier\":\"otp\",\"token_value\":\"246810\"}]")));
        assertEquals(200, status);
        assertFalse(in.get("session_token").getAsString().isEmpty());
    }

    @Test
    public void initializeReturnsThePreferencesSetAndRefusesUnknownTokens() throws IOException {
        String token = signIn();
        JsonObject set = post(token, "/MerchantSetPreferences", "{\"fingerprint\":\"\",\"preferences\":["
                + "{\"name\":\"SellableItem_0\",\"value\":\"{\\\"n\\\":\\\"Latte\\\",\\\"p\\\":\\\"3.50\\\"}\"},"
                + "{\"name\":\"TaxRate_0\",\"value\":\"8.25\"}]}");
        post(token, "/MerchantSetPreferences", "{\"preferences\":[{\"name\":\"TaxRate_0\",\"value\":\"\"}]}");
        JsonObject init = post(token, "/MerchantInitialize", "{}");
        assertEquals("Success", ack(init));
        JsonArray prefs = init.getAsJsonArray("preferences");
        // the preference the data file holds for this merchant, and the item set here
        assertEquals(2, prefs.size());
        assertEquals("ItemMode", prefs.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("SellableItem_0", prefs.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("{\"n\":\"Latte\",\"p\":\"3.50\"}", prefs.get(1).getAsJsonObject().get("value").getAsString());
        assertFalse(set.get("fingerprint").equals(init.get("fingerprint")));
        assertEquals("USD", init.getAsJsonObject("userDetails").get("currencyCode").getAsString());

        JsonObject refused = post("ST-UNKNOWN", "/MerchantInitialize", "{}");
        assertEquals("Failure", ack(refused));
        assertTrue(refused.getAsJsonArray("error").get(0).getAsJsonObject().get("message").getAsString()
                .contains("Authentication failed"));
    }

    @Test
    public void paymentAndRefundsKeepToWhatWasPaid() throws IOException {
        String token = signIn();
        JsonObject created = post(token, "/CreateInvoice", "{\"invoice\":{\"merchantEmail\":\"merchant@example.com\","
                + "\"currencyCode\":\"USD\",\"paymentTerms\":\"DueOnReceipt\",\"taxCalculatedAfterDiscount\":false,"
                + "\"taxInclusive\":false,\"discountPercent\":10,\"itemList\":{\"item\":[{\"name\":\"Latte\",\"quantity\":2,"
                + "\"unitPrice\":5.0,\"taxName\":\"Tax\",\"taxRate\":\"10\"},{\"name\":\"Gratuity\",\"quantity\":1,"
                + "\"unitPrice\":1.0}]}},\"requestEnvelope\":{\"errorLanguage\":\"en_US\"}}");
        // 10.00 - 10% discount + 10% tax on the full lines + 1.00 tip
        assertEquals("11.00", created.get("totalAmount").getAsString());
        String invoice = created.get("invoiceID").getAsString();
        assertTrue(invoice.matches("^[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}$"));

        String pay = "{\"invoiceId\":\"" + invoice + "\",\"paymentType\":\"CreditCard\",\"currency\":\"USD\","
                + "\"total\":11.0,\"secureData\":{\"type\":\"key\",\"acct\":\"%s\",\"expdate\":\"122099\",\"cvv2\":\"123\"}}";
        assertEquals("580031", errorId(post(token, "/MerchantTakePayment", String.format(pay, "4111111111111112"))));
        JsonObject paid = post(token, "/MerchantTakePayment", String.format(pay, "4111111111111111"));
        assertEquals("Success", ack(paid));
        assertEquals("600037", errorId(post(token, "/MerchantTakePayment", String.format(pay, "4111111111111111"))));

        String refund = "/NVPRefund?METHOD=RefundTransaction&VERSION=82.0&AUTHTOKEN=" + token + "&TRANSACTIONID="
                + paid.get("txn_num").getAsString() + "&REFUNDTYPE=%s&AMT=%s&CURRENCYCODE=USD";
        String partial = get(String.format(refund, "Partial", "4.00"));
        assertTrue(partial, partial.startsWith("ACK=Success") && partial.contains("TOTALREFUNDEDAMOUNT=4.00"));
        String over = get(String.format(refund, "Partial", "7.01"));
        assertTrue(over, over.startsWith("ACK=Failure") && over.contains("L_ERRORCODE0=10009"));
        JsonObject details = post(token, "/GetInvoiceDetails", "{\"invoiceID\":\"" + invoice + "\"}");
        assertEquals("PartiallyRefunded", details.getAsJsonObject("invoiceDetails").get("status").getAsString());
        assertTrue(get(String.format(refund, "Full", "")).contains("GROSSREFUNDAMT=7.00"));
        details = post(token, "/GetInvoiceDetails", "{\"invoiceID\":\"" + invoice + "\"}");
        assertEquals("Refunded", details.getAsJsonObject("invoiceDetails").get("status").getAsString());
    }

    @Test
    public void searchFiltersByStatusAndPages() throws IOException {
        String token = signIn();
        for (int i = 0; i < 3; i++) {
            String id = post(token, "/CreateInvoice", "{\"invoice\":{\"itemList\":{\"item\":[{\"name\":\"Tea\","
                    + "\"quantity\":1,\"unitPrice\":" + (2 + i) + "}]}}}").get("invoiceID").getAsString();
            if (i > 0) {
                assertEquals("Success", ack(post(token, "/MerchantTakePayment", "{\"invoiceId\":\"" + id
                        + "\",\"paymentType\":\"Cash\",\"total\":" + (2 + i) + "}")));
            }
        }
        String search = "{\"merchantEmail\":\"merchant@example.com\",\"page\":\"%d\",\"pageSize\":\"1\","
                + "\"parameters\":{\"status\":[\"%s\"]}}";
        JsonObject first = post(token, "/SearchInvoices", String.format(search, 1, "MarkedAsPaid"));
        assertEquals(2, first.get("count").getAsInt());
        assertTrue(first.get("hasNextPage").getAsBoolean());
        JsonArray page1 = first.getAsJsonObject("invoiceList").getAsJsonArray("invoice");
        assertEquals("4.00", page1.get(0).getAsJsonObject().get("totalAmount").getAsString());
        JsonObject second = post(token, "/SearchInvoices", String.format(search, 2, "MarkedAsPaid"));
        assertFalse(second.get("hasNextPage").getAsBoolean());
        assertTrue(second.get("hasPreviousPage").getAsBoolean());
        assertEquals("3.00", second.getAsJsonObject("invoiceList").getAsJsonArray("invoice").get(0).getAsJsonObject()
                .get("totalAmount").getAsString());
        assertEquals(1, post(token, "/SearchInvoices", String.format(search, 1, "Draft")).get("count").getAsInt());
    }

    @Test
    public void salesByEmployeeNameTheSellerOrOthers() throws IOException {
        String token = signIn();
        for (String details : new String[] {"\"receiptDetails\":\"{\\\"merchant\\\":{\\\"seller\\\":"
                + "{\\\"sellerId\\\":\\\"jo@corner\\\"}}}\",", ""}) {
            String id = post(token, "/CreateInvoice", "{\"invoice\":{" + details + "\"itemList\":{\"item\":[{"
                    + "\"name\":\"Tea\",\"quantity\":1,\"unitPrice\":2}]}}}").get("invoiceID").getAsString();
            post(token, "/MerchantTakePayment", "{\"invoiceId\":\"" + id + "\",\"paymentType\":\"Cash\",\"total\":2}");
        }
        HttpURLConnection c = open("/v1/paypalhere/reporting/empSalesReport/daily/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "?timezone="
                + TimeZone.getDefault().getID(), "Authorization", "Bearer " + token);
        JsonArray sellers = json(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("salesBySeller");
        assertEquals(2, sellers.size());
        assertEquals("jo@corner", sellers.get(0).getAsJsonObject().get("sellerID").getAsString());
        // the name the app shows as its unknown seller (report_response_others)
        assertEquals("Others", sellers.get(1).getAsJsonObject().get("sellerID").getAsString());
    }

    @Test
    public void filesAreServedAgainOnlyWhenChanged() throws IOException {
        HttpURLConnection first = open("/featuremap.js", null, null);
        assertEquals(200, first.getResponseCode());
        String etag = first.getHeaderField("ETag");
        String modified = first.getHeaderField("Last-Modified");
        assertTrue(new String(first.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("getFeatureMap"));

        assertEquals(304, open("/featuremap.js", "If-None-Match", etag).getResponseCode());
        assertEquals(200, open("/featuremap.js", "If-None-Match", "\"0-0\"").getResponseCode());
        assertEquals(304, open("/featuremap.js", "If-Modified-Since", modified).getResponseCode());
        assertEquals(200, open("/featuremap.js", "If-Modified-Since", "Thu, 01 Jan 1970 00:00:00 GMT").getResponseCode());
        // nothing outside www/ is served
        assertFalse(get("/%2e%2e/merchants.json").contains("password1"));
    }

    // ---- helpers

    private HttpURLConnection open(String path, String header, String value) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (header != null) {
            c.setRequestProperty(header, value);
        }
        return c;
    }

    private String signIn() throws IOException {
        return json(form("/Authentication", "grant_type=password&email=merchant%40example.com&password=password1"))
                .get("session_token").getAsString();
    }

    private static String ack(JsonObject o) {
        return o.getAsJsonObject("responseEnvelope").get("ack").getAsString();
    }

    private static String errorId(JsonObject o) {
        return o.getAsJsonArray("error").get(0).getAsJsonObject().get("errorId").getAsString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private String form(String path, String body) throws IOException {
        return send("POST", path, body, "application/x-www-form-urlencoded", null);
    }

    /** A mobile-acquiring call: JSON body and the device auth token header. */
    private JsonObject post(String token, String path, String body) throws IOException {
        return json(send("POST", path, body, "application/json; charset=utf-8", token));
    }

    private String get(String path) throws IOException {
        return send("GET", path, null, null, null);
    }

    private String send(String method, String path, String body, String type, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("X-PAYPAL-DEVICE-AUTH-TOKEN", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
