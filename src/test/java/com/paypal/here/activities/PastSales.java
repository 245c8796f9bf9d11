package com.paypal.here.activities;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import localserver.LocalServer;

/**
 * Test helper: sales that an earlier session of the app left on the local server, made through
 * the server's own API as the app sends them (an invoice of one item, then its payment), and the
 * way from the app's start to the merchant's sales activity.
 */
public final class PastSales {
    private static final String BASE = "http://127.0.0.1:" + LocalServer.DEFAULT_PORT;
    private final String _token;

    private PastSales(String token) {
        _token = token;
    }

    public static PastSales of(String email, String password) throws IOException {
        String form = "grant_type=password&email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8");
        return new PastSales(send("/Authentication", form, null).get("session_token").getAsString());
    }

    /**
     * Logs the example merchant in from the app's start (on a device with a location fix, as sales
     * need) and opens Sales activity from the nav menu.
     */
    public static AppDriver openSalesActivity() {
        AppDriver app = Checkout.logIn();
        app.click(R.id.settings_ab_button);
        app.tap(app.current().getString(R.string.Menu_sales_activity));
        return app;
    }

    /** A saved sale: the invoice, not paid. Returns its id. */
    public String saved(String item, String price) throws IOException {
        return call("/CreateInvoice", "{\"invoice\":{\"merchantEmail\":\"merchant@example.com\",\"currencyCode\":\"USD\","
                + "\"paymentTerms\":\"DueOnReceipt\",\"taxCalculatedAfterDiscount\":false,\"taxInclusive\":false,"
                + "\"itemList\":{\"item\":[{\"name\":\"" + item + "\",\"quantity\":\"1\",\"unitPrice\":\"" + price
                + "\"}]}}}").get("invoiceID").getAsString();
    }

    /** An invoice sent to the payer by email, waiting for the payment. */
    public String pending(String item, String price, String payer) throws IOException {
        String id = call("/CreateInvoice", "{\"invoice\":{\"merchantEmail\":\"merchant@example.com\",\"currencyCode\":\"USD\","
                + "\"paymentTerms\":\"DueOnReceipt\",\"payerEmail\":\"" + payer + "\",\"itemList\":{\"item\":[{\"name\":\""
                + item + "\",\"quantity\":\"1\",\"unitPrice\":\"" + price + "\"}]}}}").get("invoiceID").getAsString();
        call("/SendInvoice", "{\"invoiceID\":\"" + id + "\"}");
        return id;
    }

    /** A sale paid in cash ("Cash"), by check ("Check") or with a keyed card ("CreditCard"). */
    public String paid(String item, String price, String paymentType) throws IOException {
        String id = saved(item, price);
        String card = "CreditCard".equals(paymentType)
                ? ",\"secureData\":{\"type\":\"key\",\"acct\":\"4111111111111111\",\"expdate\":\"122099\",\"cvv2\":\"123\"}" : "";
        JsonObject paid = call("/MerchantTakePayment", "{\"invoiceId\":\"" + id + "\",\"paymentType\":\"" + paymentType
                + "\",\"currency\":\"USD\",\"total\":\"" + price + "\"" + card
                + ",\"location\":{\"latitude\":\"37.37\",\"longitude\":\"-121.92\"}}");
        if (!paid.has("txn_num")) {
            throw new IOException("no payment: " + paid);
        }
        return id;
    }

    /** Sends the merchant's request to the server's API (as the app sends it) and returns the answer. */
    public JsonObject call(String api, String json) throws IOException {
        JsonObject answer = send(api, json, _token);
        if (answer.has("error")) {
            throw new IOException(api + ": " + answer);
        }
        return answer;
    }

    private static JsonObject send(String path, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", token == null ? "application/x-www-form-urlencoded" : "application/json");
        if (token != null) {
            c.setRequestProperty("X-PAYPAL-DEVICE-AUTH-TOKEN", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
