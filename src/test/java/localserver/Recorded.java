package localserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: what the server replacement recorded (a merchant's payments and invoices, the feedback tickets), for the job tests in other
 * packages. Each payment reads "TENDER amount status" (the tender as the server names it, the
 * amount taken, the status of its invoice, and "signed" when a signature came with it), e.g.
 * "CASH 12.50 MarkedAsPaid" or "SWIPE 30.00 Paid signed".
 */
public final class Recorded {

    private Recorded() {
    }

    /** The merchant's check-in locations, each as "status latitude,longitude name". */
    public static List<String> locations(String email) {
        Store store = LocalServer.store();
        List<String> locations = new ArrayList<String>();
        synchronized (store) {
            for (Store.Location l : store.locations.values()) {
                if (l.merchant == store.merchants.get(email)) {
                    locations.add(l.status + " " + Answer.str(l.fields, "latitude") + "," + Answer.str(l.fields, "longitude")
                            + " " + Answer.str(l.fields, "name"));
                }
            }
        }
        return locations;
    }

    /** The gratuity type each of the merchant's check-in locations was last saved with. */
    public static List<String> gratuityTypes(String email) {
        Store store = LocalServer.store();
        List<String> types = new ArrayList<String>();
        synchronized (store) {
            for (Store.Location l : store.locations.values()) {
                if (l.merchant == store.merchants.get(email)) {
                    types.add(Answer.str(l.fields, "gratuityType"));
                }
            }
        }
        return types;
    }

    public static List<String> payments(String email) {
        Store store = LocalServer.store();
        List<String> payments = new ArrayList<String>();
        synchronized (store) {
            Store.Merchant m = store.merchants.get(email);
            for (Store.Txn t : m.txns.values()) {
                if ("payment".equals(t.kind)) {
                    boolean signed = t.signature != null && !t.signature.isEmpty();
                    payments.add(t.tender + " " + t.amount.toPlainString() + " " + m.invoices.get(t.invoiceId).status
                            + (signed ? " signed" : ""));
                }
            }
        }
        return payments;
    }

    /** The invoices, oldest first, each as "number status total" and the address it was sent to, e.g. "0003 Sent 45.00 dana@example.com". */
    public static List<String> invoices(String email) {
        Store store = LocalServer.store();
        List<String> invoices = new ArrayList<String>();
        synchronized (store) {
            for (Store.Invoice inv : store.merchants.get(email).invoices.values()) {
                invoices.add(inv.number + " " + inv.status + " " + inv.total.toPlainString() + (inv.sentTo != null ? " " + inv.sentTo : ""));
            }
        }
        return invoices;
    }

    /** The comments of the feedback tickets received, oldest first. */
    public static List<String> feedback() {
        Store store = LocalServer.store();
        List<String> comments = new ArrayList<String>();
        synchronized (store) {
            for (com.google.gson.JsonObject ticket : store.tickets) {
                comments.add(Answer.str(Answer.objOf(ticket, "comment"), "body"));
            }
        }
        return comments;
    }

    /** The receipts sent, each as "invoice number: recipient". */
    public static List<String> receipts(String email) {
        Store store = LocalServer.store();
        List<String> receipts = new ArrayList<String>();
        synchronized (store) {
            for (Store.Invoice inv : store.merchants.get(email).invoices.values()) {
                for (com.google.gson.JsonObject receipt : inv.receipts) {
                    receipts.add(inv.number + ": " + receipt.get("to").getAsString());
                }
            }
        }
        return receipts;
    }

    /** The customer saved with each invoice that has one: "number: first last email". */
    public static List<String> customers(String email) {
        Store store = LocalServer.store();
        List<String> customers = new ArrayList<String>();
        synchronized (store) {
            for (Store.Invoice inv : store.merchants.get(email).invoices.values()) {
                com.google.gson.JsonObject billing = Answer.objOf(inv.body, "billingInfo");
                if (billing.size() > 0) {
                    customers.add(inv.number + ": " + Answer.str(billing, "firstName") + " "
                            + Answer.str(billing, "lastName") + " " + Answer.str(inv.body, "payerEmail"));
                }
            }
        }
        return customers;
    }
}
