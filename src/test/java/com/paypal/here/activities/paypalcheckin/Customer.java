package com.paypal.here.activities.paypalcheckin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

/**
 * Test helper: a customer's own app, on the local server: the customer signs in and checks in at
 * a merchant's open location, as that app sends it.
 */
final class Customer {
    private static final String BASE = "http://127.0.0.1:" + LocalServer.DEFAULT_PORT;

    private Customer() {
    }

    /** Checks the customer in at the merchant (by payer id); returns the tab's id. */
    static String checksIn(String email, String password, String merchantPayerId) throws IOException {
        String form = "grant_type=password&email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8");
        String token = send("/Authentication", form, null).get("session_token").getAsString();
        JsonObject tab = send("/CustomerCheckin", "{\"merchantId\":\"" + merchantPayerId + "\"}", token);
        if (!tab.has("checkinId")) {
            throw new IOException("no check-in: " + tab);
        }
        return tab.get("checkinId").getAsString();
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
