/*
 * Part of the local server replacement (see LocalServer): one answer, always with a non-empty body
 * in the family of its request - mobile-acquiring JSON with responseEnvelope.ack, here-API JSON,
 * NVP with ACK, SOAP/XML with Ack, the OAuth login JSON - plus the small JSON and date helpers the
 * handlers share.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

final class Answer {
    /** Dates as the app's Gson readers take them (JsonUtil): 2024-05-01T10:00:00.000+0000. */
    static final String GSON_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /** Dates as the app sends them and as NVP answers carry them: 2024-05-01T10:00:00Z. */
    static final String UTC_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final AtomicLong CORRELATION = new AtomicLong(0x5A17L);

    final int status;
    final String type;
    final byte[] body;
    /** Headers besides Content-Type (Last-Modified, ETag, ...). */
    final Map<String, String> headers = new LinkedHashMap<>();

    Answer(int status, String type, String body) {
        this.status = status;
        this.type = type;
        this.body = body.getBytes(StandardCharsets.UTF_8);
    }

    Answer(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    Answer header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static Answer json(int status, JsonElement json) {
        return new Answer(status, "application/json; charset=utf-8", json.toString());
    }

    static String correlationId() {
        return Long.toHexString(CORRELATION.incrementAndGet() * 2654435761L & 0xffffffffffffL);
    }

    private static JsonObject envelope(String ack) {
        return obj("ack", ack, "timestamp", format(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "UTC"),
                "correlationId", correlationId(), "build", "localserver");
    }

    /** Mobile-acquiring success: the fields given plus responseEnvelope.ack = Success. */
    static Answer ok(JsonObject fields) {
        fields.add("responseEnvelope", envelope("Success"));
        return json(200, fields);
    }

    /**
     * Mobile-acquiring failure: ack Failure and error[{errorId, message}]. The same error also goes
     * under "_error" with the field names that the app's Gson-read replies (DefaultResponse) use.
     */
    static Answer fail(String errorId, String message) {
        JsonObject out = new JsonObject();
        out.add("responseEnvelope", envelope("Failure"));
        JsonArray error = new JsonArray();
        error.add(obj("errorId", errorId, "domain", "PLATFORM", "severity", "Error", "category", "Application",
                "message", message, "parameter", ""));
        out.add("error", error);
        JsonArray gsonError = new JsonArray();
        gsonError.add(obj("_id", errorId, "_message", message));
        out.add("_error", gsonError);
        return json(200, out);
    }

    /** Here-API (and platform) error: errorCode, errorType, message, correlationId. */
    static Answer hereError(int status, String errorCode, String errorType, String message) {
        return json(status, obj("errorCode", errorCode, "errorType", errorType, "message", message,
                "correlationId", correlationId(), "developerMessage", message, "name", errorType));
    }

    /** OAuth error as the login service sends it: error, error_description. */
    static Answer oauthError(int status, String error, String description) {
        return json(status, obj("error", error, "error_description", description));
    }

    /** NVP answer; values are URL-encoded, CORRELATIONID/TIMESTAMP/VERSION/BUILD added. */
    static Answer nvp(Map<String, String> fields, String version) {
        fields.putIfAbsent("TIMESTAMP", format(new Date(), UTC_DATE, "UTC"));
        fields.putIfAbsent("CORRELATIONID", correlationId());
        fields.putIfAbsent("VERSION", version);
        fields.putIfAbsent("BUILD", "1");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return new Answer(200, "text/plain; charset=utf-8", sb.toString());
    }

    static Answer nvpError(Map<String, String> fields, String code, String shortMessage, String longMessage,
            String version) {
        fields.put("ACK", "Failure");
        fields.put("L_ERRORCODE0", code);
        fields.put("L_SHORTMESSAGE0", shortMessage);
        fields.put("L_LONGMESSAGE0", longMessage);
        fields.put("L_SEVERITYCODE0", "Error");
        return nvp(fields, version);
    }

    static Answer xml(String body) {
        return new Answer(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- JSON helpers

    /** Builds an object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, value.toString());
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject objOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arrOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A number sent as JSON number or string ("8.25", "8.25%"), or null when absent or not a number. */
    static BigDecimal dec(JsonObject o, String key) {
        return dec(str(o, key));
    }

    static BigDecimal dec(String s) {
        try {
            String t = s == null ? "" : s.replace("%", "").replace(",", "").trim();
            return t.isEmpty() ? null : new BigDecimal(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal money(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP);
    }

    /** Amount in hundredths, as the report DTOs hold it. */
    static JsonPrimitive cents(BigDecimal v) {
        return new JsonPrimitive(money(v).movePointRight(2).longValueExact());
    }

    // ---- dates

    static String format(Date d, String pattern, String zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(d);
    }

    static String gsonDate(Date d) {
        return d == null ? null : format(d, GSON_DATE, "UTC");
    }

    /** Reads the dates the app sends (2024-05-01T10:00:00Z, with or without millis or offset). */
    static Date parseDate(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        for (String p : new String[] {UTC_DATE, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX",
                GSON_DATE, "yyyy-MM-dd'T'HH:mm:ss"}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            f.setLenient(false);
            try {
                return f.parse(s);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
