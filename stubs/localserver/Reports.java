/*
 * Part of the local server replacement (see LocalServer): the sales reports under
 * /v1/paypalhere/reporting/, computed from the payments and refunds recorded - the sales summary
 * (with its chart and tender details), products sold, sales by employee, and the sales and
 * product CSVs. Periods are read in the ?timezone= the app sends; amounts go out in hundredths
 * and dates as yyyy-MM-dd'T'HH:mm:ss, as the report DTOs read them.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import localserver.Store.Invoice;
import localserver.Store.Merchant;
import localserver.Store.Txn;

import static localserver.Answer.cents;
import static localserver.Answer.dec;
import static localserver.Answer.money;
import static localserver.Answer.obj;
import static localserver.Answer.objOf;
import static localserver.Answer.str;

final class Reports {
    private static final String ROOT = "/v1/paypalhere/reporting/";
    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
    /** The seller bucket of the sales that name none (res/values report_response_others). */
    private static final String OTHERS = "Others";

    private Reports() {
    }

    /** One sale or refund inside the period, with the invoice figures it carries. */
    private static final class Line {
        Txn txn;
        Invoice invoice;
        boolean refund;
        /** share of the invoice that this payment collected (1 but for partial captures) */
        BigDecimal share = BigDecimal.ONE;
    }

    /** Sums of a set of lines, in the fields of SalesSummary / TenderDetails / SalesBySeller. */
    private static final class Sums {
        int sales, refunds;
        BigDecimal gross = BigDecimal.ZERO, discount = BigDecimal.ZERO, tax = BigDecimal.ZERO, tips = BigDecimal.ZERO,
                collected = BigDecimal.ZERO, fees = BigDecimal.ZERO, refunded = BigDecimal.ZERO;

        void add(Line l) {
            if (l.refund) {
                refunds++;
                refunded = refunded.subtract(l.txn.amount);
                fees = fees.add(l.txn.fee);
                return;
            }
            sales++;
            gross = gross.add(l.invoice.subtotal.multiply(l.share));
            discount = discount.subtract(l.invoice.discount.multiply(l.share));
            tax = tax.add(l.invoice.tax.multiply(l.share));
            tips = tips.add(l.invoice.tip.multiply(l.share));
            collected = collected.add(l.txn.amount);
            fees = fees.subtract(l.txn.fee);
        }

        JsonObject json(Date from, Date to, TimeZone tz) {
            return obj("date", format(from, tz), "endDate", format(to, tz), "noOfTransactions", sales + refunds,
                    "noOfSales", sales, "tax", cents(tax), "tips", cents(tips), "discount", cents(discount),
                    "sales", cents(gross), "totalSales", cents(gross.add(discount)), "totalCollected", cents(collected),
                    "fees", cents(fees), "noOfRefunds", refunds, "refunds", cents(refunded),
                    "netCollected", cents(collected.add(refunded).add(fees)));
        }
    }

    static Answer handle(Store s, Req r) {
        Merchant m = s.accessTokens.get(r.bearer());
        if (m == null) {
            m = s.sessions.get(r.bearer());
        }
        if (m == null) {
            return error(401, "UNAUTHORIZED", "Invalid Token");
        }
        String[] parts = r.path.substring(r.path.indexOf(ROOT) + ROOT.length()).split("/");
        TimeZone tz = TimeZone.getTimeZone(r.param("timezone").isEmpty() ? "UTC" : r.param("timezone"));
        try {
            String report = parts[0];
            if (("sales".equals(report) || "product".equals(report)) && parts.length >= 4) {
                Date[] range = range(null, parts[3], parts.length > 4 ? parts[4] : null, tz);
                String csv = "sales".equals(report) ? salesCsv(m, lines(m, range), tz) : productCsv(lines(m, range));
                return new Answer(200, "text/csv; charset=utf-8", csv);
            }
            boolean summary = "txns".equals(report) && parts.length >= 4 && "salesSummary".equals(parts[1]);
            int at = summary ? 2 : 1;
            if (!summary && !"productReport".equals(report) && !"empSalesReport".equals(report) || parts.length <= at + 1) {
                return error(404, "NOT_FOUND", "No report at " + r.path);
            }
            String format = parts[at];
            Date[] range = range(format, parts[at + 1], parts.length > at + 2 ? parts[at + 2] : null, tz);
            List<Line> lines = lines(m, range);
            JsonElement data = summary ? salesSummary(lines, range, format, tz)
                    : "productReport".equals(report) ? products(lines, range, tz) : employees(m, lines, range, tz);
            return Answer.json(200, obj("data", data));
        } catch (IllegalArgumentException e) {
            return error(400, "INVALID_INPUT", e.getMessage());
        }
    }

    private static Answer error(int status, String code, String description) {
        return Answer.json(status, obj("error", obj("code", code, "description", description)));
    }

    // ---- periods

    /**
     * From the start of the first period to the end of the last: a day, a week from the day
     * given, a month (yyyy-MM) or a year (yyyy). Without a format the length of the date decides.
     */
    static Date[] range(String format, String start, String end, TimeZone tz) {
        int unit = unit(format, start);
        Calendar from = parse(start, tz);
        Calendar to = parse(end == null ? start : end, tz);
        to.add(unit, "weekly".equals(format) ? 7 : 1);
        if (!to.after(from)) {
            throw new IllegalArgumentException("The end date is before the start date");
        }
        return new Date[] {from.getTime(), to.getTime()};
    }

    private static int unit(String format, String date) {
        if ("yearly".equals(format) || format == null && date.length() == 4) {
            return Calendar.YEAR;
        }
        if ("monthly".equals(format) || format == null && date.length() == 7) {
            return Calendar.MONTH;
        }
        if (format == null || "daily".equals(format) || "weekly".equals(format) || "snapshot".equals(format)) {
            return Calendar.DAY_OF_MONTH;
        }
        throw new IllegalArgumentException("Unknown report format " + format);
    }

    private static Calendar parse(String date, TimeZone tz) {
        String pattern = date.length() == 4 ? "yyyy" : date.length() == 7 ? "yyyy-MM" : "yyyy-MM-dd";
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(tz);
        f.setLenient(false);
        try {
            Calendar c = Calendar.getInstance(tz, Locale.US);
            c.setTime(f.parse(date));
            return c;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + date);
        }
    }

    private static String format(Date d, TimeZone tz) {
        return Answer.format(d, DATE, tz.getID());
    }

    /** The sales (payments and captures) and refunds of the merchant inside the range. */
    private static List<Line> lines(Merchant m, Date[] range) {
        List<Line> out = new ArrayList<>();
        for (Txn t : m.txns.values()) {
            boolean sale = "payment".equals(t.kind) && !t.authorizationOnly || "capture".equals(t.kind);
            boolean refund = "refund".equals(t.kind);
            Invoice inv = m.invoices.get(t.invoiceId);
            if (!(sale || refund) || t.voided || inv == null || t.date.before(range[0]) || !t.date.before(range[1])) {
                continue;
            }
            Line l = new Line();
            l.txn = t;
            l.invoice = inv;
            l.refund = refund;
            if (sale && inv.total.signum() > 0 && "capture".equals(t.kind)) {
                l.share = t.amount.divide(inv.total, 10, RoundingMode.HALF_UP);
            }
            out.add(l);
        }
        return out;
    }

    // ---- the reports

    private static JsonObject salesSummary(List<Line> lines, Date[] range, String format, TimeZone tz) {
        Sums all = new Sums();
        Map<String, Sums> tenders = new LinkedHashMap<>();
        for (Line l : lines) {
            all.add(l);
            tenders.computeIfAbsent(l.txn.tender, k -> new Sums()).add(l);
        }
        JsonArray summary = new JsonArray();
        summary.add(all.json(range[0], range[1], tz));
        JsonArray tenderDetails = new JsonArray();
        for (Map.Entry<String, Sums> e : tenders.entrySet()) {
            JsonObject t = e.getValue().json(range[0], range[1], tz);
            t.addProperty("tenderType", e.getKey());
            tenderDetails.add(t);
        }
        // chart: collected per hour of a single day, per month of a year, else per day
        long span = range[1].getTime() - range[0].getTime();
        int unit = "yearly".equals(format) ? Calendar.MONTH : span <= 25 * 3600_000L ? Calendar.HOUR_OF_DAY
                : Calendar.DAY_OF_MONTH;
        JsonArray chart = new JsonArray();
        Calendar c = Calendar.getInstance(tz, Locale.US);
        c.setTime(range[0]);
        while (c.getTime().before(range[1])) {
            Date from = c.getTime();
            c.add(unit, 1);
            Date to = c.getTime();
            BigDecimal collected = BigDecimal.ZERO;
            for (Line l : lines) {
                if (!l.refund && !l.txn.date.before(from) && l.txn.date.before(to)) {
                    collected = collected.add(l.txn.amount);
                }
            }
            chart.add(obj("date", format(from, tz), "endDate", format(to, tz), "paymentsCollected", cents(collected)));
        }
        return obj("timezone", tz.getID(), "chart", chart, "salesSummary", summary, "tenderDetails", tenderDetails);
    }

    /** Items sold (the tip line left out): quantity and sales per item name. */
    private static JsonArray products(List<Line> lines, Date[] range, TimeZone tz) {
        Map<String, BigDecimal[]> items = new LinkedHashMap<>();
        for (Line l : lines) {
            if (l.refund) {
                continue;
            }
            for (JsonElement e : Sales.items(l.invoice.body)) {
                JsonObject item = e.getAsJsonObject();
                if (Sales.GRATUITY.equals(str(item, "name"))) {
                    continue;
                }
                BigDecimal q = dec(item, "quantity") == null ? BigDecimal.ONE : dec(item, "quantity");
                BigDecimal p = dec(item, "unitPrice") == null ? BigDecimal.ZERO : dec(item, "unitPrice");
                BigDecimal[] sum = items.computeIfAbsent(str(item, "name"),
                        k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(q.multiply(l.share));
                sum[1] = sum[1].add(q.multiply(p).multiply(l.share));
            }
        }
        JsonArray products = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> e : items.entrySet()) {
            products.add(obj("itemName", e.getKey(), "quantity", e.getValue()[0].stripTrailingZeros(),
                    "sales", cents(e.getValue()[1])));
        }
        JsonArray out = new JsonArray();
        out.add(obj("date", format(range[0], tz), "endDate", format(range[1], tz), "products", products));
        return out;
    }

    /** Sales per seller: the secondary user named in the invoice's receiptDetails, else "Others". */
    private static JsonArray employees(Merchant m, List<Line> lines, Date[] range, TimeZone tz) {
        Map<String, Sums> sellers = new LinkedHashMap<>();
        for (Line l : lines) {
            if (!l.refund) {
                sellers.computeIfAbsent(seller(l.invoice), k -> new Sums()).add(l);
            }
        }
        JsonArray bySeller = new JsonArray();
        for (Map.Entry<String, Sums> e : sellers.entrySet()) {
            Sums x = e.getValue();
            bySeller.add(obj("sellerID", e.getKey(), "noOfSales", x.sales, "tax", cents(x.tax), "tip", cents(x.tips),
                    "discount", cents(x.discount), "sales", cents(x.gross), "totalSales",
                    cents(x.gross.add(x.discount)), "totalCollected", cents(x.collected)));
        }
        JsonArray out = new JsonArray();
        out.add(obj("date", format(range[0], tz), "endDate", format(range[1], tz), "salesBySeller", bySeller));
        return out;
    }

    /** The sales that name no seller go to the "Others" bucket (the app shows it as its unknown seller). */
    private static String seller(Invoice inv) {
        try {
            JsonObject details = JsonParser.parseString(str(inv.body, "receiptDetails")).getAsJsonObject();
            String id = str(objOf(objOf(details, "merchant"), "seller"), "sellerId");
            return id.isEmpty() ? OTHERS : id;
        } catch (RuntimeException e) {
            return OTHERS;
        }
    }

    private static String salesCsv(Merchant m, List<Line> lines, TimeZone tz) {
        StringBuilder sb = new StringBuilder("Date,Transaction ID,Invoice Number,Type,Tender,Gross Sales,Discount,Tax,"
                + "Tip,Amount,Fee,Net,Currency,Seller\n");
        for (Line l : lines) {
            Sums x = new Sums();
            x.add(l);
            BigDecimal amount = l.refund ? l.txn.amount.negate() : l.txn.amount;
            BigDecimal fee = l.refund ? l.txn.fee : l.txn.fee.negate();
            sb.append(format(l.txn.date, tz)).append(',').append(l.txn.id).append(',').append(l.invoice.number)
                    .append(',').append(l.refund ? "Refund" : "Sale").append(',').append(l.txn.tender).append(',')
                    .append(money(x.gross)).append(',').append(money(x.discount)).append(',').append(money(x.tax))
                    .append(',').append(money(x.tips)).append(',').append(money(amount)).append(',')
                    .append(money(fee)).append(',').append(money(amount.add(fee))).append(',').append(m.currency)
                    .append(',').append(csvText(seller(l.invoice))).append('\n');
        }
        return sb.toString();
    }

    private static String productCsv(List<Line> lines) {
        StringBuilder sb = new StringBuilder("Item,Quantity,Sales\n");
        for (JsonElement e : products(lines, new Date[] {new Date(0), new Date(0)}, TimeZone.getTimeZone("UTC"))
                .get(0).getAsJsonObject().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            sb.append(csvText(str(p, "itemName"))).append(',').append(str(p, "quantity")).append(',')
                    .append(new BigDecimal(str(p, "sales")).movePointLeft(2).setScale(2, RoundingMode.HALF_UP))
                    .append('\n');
        }
        return sb.toString();
    }

    private static String csvText(String s) {
        return s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }
}
