/*
 * Part of the local server replacement (see LocalServer): what the app fetches besides the
 * merchant's own calls. The files of www/ are served as they are (the app's feature map script
 * featuremap.js, the SDK's feature-map.json and android-compatibility.json, product pictures),
 * each with its Last-Modified and ETag, and answered 304 when the request's If-None-Match or
 * If-Modified-Since says that the app holds that copy already. Then the app alert messages by language, and the
 * barcode lookups: MiloProductSearch (the products of that code in the catalogs of the merchants
 * the server holds), SimpleUPCProduct and SimpleUPCImage (the product table of the data file, its
 * pictures being files of www/).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import localserver.Store.Merchant;

import static localserver.Answer.obj;
import static localserver.Answer.objOf;
import static localserver.Answer.str;

final class Content {
    private static final String ITEM = "SellableItem_";
    private static final String ITEM_BARCODE = "SellableItemBarcode_";
    private static final String ITEM_IMAGE = "SellableItemImage_";

    private Content() {
    }

    /** A GET of a file of www/, or null when the path names none. */
    static Answer file(Store s, Req r) {
        Path f = s.www.resolve(r.path.substring(1)).normalize();
        if (!"GET".equals(r.method) || !f.startsWith(s.www) || !Files.isRegularFile(f)) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(f);
            // HTTP dates hold whole seconds.
            long modified = Files.getLastModifiedTime(f).toMillis() / 1000 * 1000;
            CRC32 crc = new CRC32();
            crc.update(bytes);
            String etag = "\"" + Long.toHexString(crc.getValue()) + "-" + bytes.length + "\"";
            String name = f.getFileName().toString();
            String type = name.endsWith(".js") ? "application/javascript; charset=utf-8"
                    : name.endsWith(".json") ? "application/json; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            return new Answer(held(r, etag, modified) ? 304 : 200, type, bytes)
                    .header("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC)))
                    .header("ETag", etag).header("Cache-Control", "max-age=0");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** If-None-Match decides when it is sent; else If-Modified-Since at or after the file's date. */
    private static boolean held(Req r, String etag, long modified) {
        String match = r.header("If-None-Match");
        if (match != null) {
            for (String tag : match.split(",")) {
                String t = tag.trim();
                if (t.equals("*") || t.equals(etag) || t.equals("W/" + etag)) {
                    return true;
                }
            }
            return false;
        }
        String since = r.header("If-Modified-Since");
        if (since == null) {
            return false;
        }
        try {
            return ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
                    >= modified;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** GET app_alerts?lang=en_US: the alert messages of that language, by alert id. */
    static Answer appAlerts(Store s, Req r) {
        JsonObject messages = objOf(s.appAlerts, r.param("lang"));
        if (messages.size() == 0) {
            return Answer.json(404, obj("error", "not_found", "error_description",
                    "No alert messages in language " + r.param("lang")));
        }
        return Answer.json(200, messages);
    }

    /** MiloProductSearch?q=code: the products of that code that the stores (the merchants' catalogs) sell. */
    static Answer miloSearch(Store s, Req r) {
        String code = r.param("q").trim();
        JsonArray products = new JsonArray();
        if (!code.isEmpty()) {
            for (JsonObject item : catalogItems(s, code)) {
                products.add(obj("name", str(item, "name"), "image_100", str(item, "image")));
            }
        }
        return Answer.json(200, obj("query", code, "products", products));
    }

    /** The JSON-RPC lookups FetchProductByUPC and FetchImageByUPC in the product table. */
    static Answer simpleUpc(Store s, Req r, String method) {
        JsonObject in = r.json();
        if (!method.equals(str(in, "method"))) {
            return upcError(400, "Method " + str(in, "method") + " is not known here; " + method + " is");
        }
        String upc = str(objOf(in, "params"), "upc").trim();
        JsonObject p = upc.isEmpty() ? null : product(s, upc);
        if (p == null) {
            return upcError(404, "No product with UPC " + upc);
        }
        String image = image(r, p);
        JsonObject result = "FetchImageByUPC".equals(method)
                ? obj("imageURL", image.isEmpty() ? null : image, "imageThumbURL", image.isEmpty() ? null : image)
                : obj("brand", str(p, "brand"), "description", str(p, "description"), "ProductHasImage",
                        !image.isEmpty());
        return Answer.json(200, obj("success", true, "result", result));
    }

    private static Answer upcError(int status, String message) {
        return Answer.json(status, obj("success", false, "error", obj("code", status, "message", message)));
    }

    private static JsonObject product(Store s, String upc) {
        for (JsonElement e : s.products) {
            if (upc.equals(str(e.getAsJsonObject(), "upc"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The address of the product's picture (a file of www/ that the data file names), or "". */
    private static String image(Req r, JsonObject product) {
        return str(product, "image").isEmpty() ? "" : "http://" + r.host + "/" + str(product, "image");
    }

    /**
     * The catalog items with this barcode, as MerchantSetPreferences stored them: the item under
     * SellableItem_{id} (its name under "n"), its barcode and picture under SellableItemBarcode_{id}
     * and SellableItemImage_{id}.
     */
    private static List<JsonObject> catalogItems(Store s, String code) {
        List<JsonObject> items = new ArrayList<>();
        for (Merchant m : s.merchants.values()) {
            for (Map.Entry<String, String> e : m.preferences.entrySet()) {
                if (e.getKey().startsWith(ITEM_BARCODE) && code.equals(e.getValue().trim())) {
                    String id = e.getKey().substring(ITEM_BARCODE.length());
                    String name = "";
                    try {
                        name = str(JsonParser.parseString(m.preferences.getOrDefault(ITEM + id, "{}"))
                                .getAsJsonObject(), "n");
                    } catch (RuntimeException notAnItem) {
                        // a barcode without its item: no name
                    }
                    if (!name.isEmpty()) {
                        items.add(obj("name", name, "image", m.preferences.getOrDefault(ITEM_IMAGE + id, "")));
                    }
                }
            }
        }
        return items;
    }
}
