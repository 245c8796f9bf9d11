package localserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: what the server replacement recorded (a merchant's payments, the feedback
 * tickets), for the job tests in other packages. Each payment reads "TENDER amount status" (the
 * tender as the server names it, the amount taken, the status of its invoice), e.g.
 * "CASH 12.50 MarkedAsPaid".
 */
public final class Recorded {

    private Recorded() {
    }

    public static List<String> payments(String email) {
        Store store = LocalServer.store();
        List<String> payments = new ArrayList<String>();
        synchronized (store) {
            Store.Merchant m = store.merchants.get(email);
            for (Store.Txn t : m.txns.values()) {
                if ("payment".equals(t.kind)) {
                    payments.add(t.tender + " " + t.amount.toPlainString() + " " + m.invoices.get(t.invoiceId).status);
                }
            }
        }
        return payments;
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
}
