/*
 * Part of the local server replacement (see LocalServer): a plain sign-in stand-in, not a real
 * identity service. PreAuthentication hands out a client token; Authentication checks the e-mail
 * and password (or phone and PIN) of the merchants in merchants.json and issues a session token
 * and an access token, or answers 401 as the login service does. A merchant with "twoFactor" in
 * the data file is asked for the code: AuthenticationChallenge "sends" it to the identifier chosen,
 * and the otp grant takes the code that the data file fixes (claimed for that identifier, or as
 * "otp", as the app's code entry screen claims it). DeviceAuthenticateUser is the same check in its SOAP form,
 * after DeviceInterrogation has handed the device its reference token.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import localserver.Store.Merchant;
import localserver.Store.Pending;

import static localserver.Answer.obj;
import static localserver.Answer.str;

final class Login {
    private Login() {
    }

    static Answer preAuthentication(Store s, Req r) {
        if (!"client_credentials".equals(r.param("grant_type"))) {
            return Answer.hereError(400, "600002", "invalid_request", "grant_type must be client_credentials");
        }
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return Answer.oauthError(401, "invalid_client", "Client authentication failed");
        }
        String token = Store.token("A21-");
        s.clientTokens.put(token, new Date());
        return Answer.json(200, obj("access_token", token, "token_type", "Bearer", "app_id", "APP-LOCALSERVER",
                "expires_in", "900", "scope", "https://uri.paypal.com/services/paypalhere"));
    }

    /** The password (or PIN) grant and the two-factor (otp) grant. */
    static Answer authentication(Store s, Req r) {
        String grant = r.param("grant_type");
        if ("password".equals(grant)) {
            Merchant m = find(s, r.param("email"), r.param("phone"));
            boolean ok = m != null && (r.params.containsKey("email") ? m.password.equals(r.param("password"))
                    : m.pin.equals(r.param("pin")));
            if (!ok) {
                return Answer.oauthError(401, "invalid_user", "Invalid user credentials");
            }
            String code = m.twoFactorCode();
            if (code.isEmpty()) {
                return Answer.json(200, s.issueTokens(m, Store.token("N-")));
            }
            String nonce = Store.token("N-");
            String identifier = "TI-" + m.payerId;
            s.pending.put(nonce, new Pending(m, identifier));
            JsonArray identifiers = new JsonArray();
            identifiers.add(obj("type", "sms_otp", "token_identifier", identifier, "token_identifier_display",
                    str(Answer.objOf(m.data, "twoFactor"), "display")));
            JsonObject out = obj("error", "2fa_required", "error_description", "Two factor authentication required",
                    "2fa_enabled", "true", "visitor_id", m.visitorId(), "nonce", nonce);
            out.add("2fa_token_identifier", identifiers);
            return Answer.json(401, out);
        }
        if ("urn:paypal:params:oauth2:grant_type:otp".equals(grant)) {
            Pending p = s.pending.get(r.param("nonce"));
            if (p == null || !p.challenged) {
                return Answer.oauthError(401, "invalid_nonce", "No security code was sent for this login");
            }
            // The nonce names the login and the identifier that the challenge sent the code to; the
            // claim names that identifier, or "otp", the one-time code that the challenge sent.
            for (JsonElement e : parseArray(r.param("2fa_token_claims"))) {
                JsonObject claim = e.getAsJsonObject();
                String identifier = str(claim, "token_identifier");
                if ((p.tokenIdentifier.equals(identifier) || "otp".equals(identifier))
                        && p.merchant.twoFactorCode().equals(str(claim, "token_value"))) {
                    s.pending.remove(r.param("nonce"));
                    return Answer.json(200, s.issueTokens(p.merchant, r.param("nonce")));
                }
            }
            return Answer.oauthError(401, "invalid_otp", "The security code is not correct");
        }
        return Answer.oauthError(400, "unsupported_grant_type", "Grant type " + grant + " is not supported");
    }

    /** Sends the security code (here: nothing is sent; the code is the data file's) and renews the nonce. */
    static Answer challenge(Store s, Req r) {
        Pending p = s.pending.get(r.param("nonce"));
        if (p == null) {
            return Answer.oauthError(401, "invalid_nonce", "The login has expired; sign in again");
        }
        for (JsonElement e : parseArray(r.param("2fa_token_identifiers"))) {
            if (p.tokenIdentifier.equals(str(e.getAsJsonObject(), "token_identifier"))) {
                p.challenged = true;
                s.pending.remove(r.param("nonce"));
                String nonce = Store.token("N-");
                s.pending.put(nonce, p);
                return Answer.json(200, obj("nonce", nonce));
            }
        }
        return Answer.oauthError(400, "invalid_request", "Unknown token identifier");
    }

    /** The SOAP sign-in (DeviceAuthenticateUserRequest). */
    static Answer deviceAuthenticate(Store s, Req r) {
        Merchant m = find(s, r.xmlValue("email"), r.xmlValue("countryCode") + r.xmlValue("phoneNumber"));
        String inner;
        if (m == null || !(m.password.equals(r.xmlValue("password")) || m.pin.equals(r.xmlValue("password")))) {
            inner = "<responseEnvelope><ack>Failure</ack></responseEnvelope>"
                    + "<error><errorId>520003</errorId><message>Invalid user credentials</message></error>";
        } else {
            String session = Store.token("ST-");
            s.sessions.put(session, m);
            inner = "<responseEnvelope><ack>Success</ack></responseEnvelope><sessionToken>" + session
                    + "</sessionToken><deviceReferenceToken>DRT-" + m.payerId + "</deviceReferenceToken>"
                    + "<securityDetails><applicationNonce>" + Store.token("AN-") + "</applicationNonce><deviceNonce>"
                    + Store.token("DN-") + "</deviceNonce></securityDetails>";
        }
        return Answer.xml("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:DeviceAuthenticateUserResponse xmlns:ns2=\"http://svcs.paypal.com/mobile/adapter/types/pt\">"
                + inner + "</ns2:DeviceAuthenticateUserResponse></soap:Body></soap:Envelope>");
    }

    /** DeviceInterrogation: registers the device with a device reference token and fresh nonces. */
    static Answer deviceInterrogation(Req r) {
        String drt = r.xmlValue("deviceReferenceToken");
        String device = r.xmlValue("deviceId");
        return Answer.xml("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:DeviceInterrogationResponse xmlns:ns2=\"urn:mobile:adapter:types:pt\"><responseEnvelope>"
                + "<ack>Success</ack></responseEnvelope><deviceReferenceToken>"
                + Answer.esc(drt.isEmpty() ? "DRT-" + Math.abs(device.hashCode()) + "-" + Store.token("") : drt)
                + "</deviceReferenceToken><securityDetails><applicationNonce>" + Store.token("AN-")
                + "</applicationNonce><deviceNonce>" + Store.token("DN-") + "</deviceNonce></securityDetails>"
                + "</ns2:DeviceInterrogationResponse></soap:Body></soap:Envelope>");
    }

    /** By e-mail (any case) or by phone digits (with or without the calling code). */
    private static Merchant find(Store s, String email, String phone) {
        if (!email.isEmpty()) {
            return s.merchants.get(email.toLowerCase());
        }
        String digits = phone.replaceAll("\\D", "");
        for (Merchant m : s.merchants.values()) {
            if (!digits.isEmpty() && (m.phone.equals(digits) || m.phone.endsWith(digits) && digits.length() >= 7)) {
                return m;
            }
        }
        return null;
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}
