package localserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: what the server replacement recorded for a merchant, for the job tests in other
 * packages. Each payment reads "TENDER amount status" (the tender as the server names it, the
 * amount taken, the status of its invoice, and "signed" when a signature came with it), e.g.
 * "CASH 12.50 MarkedAsPaid" or "SWIPE 30.00 Paid signed".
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
                    boolean signed = t.signature != null && !t.signature.isEmpty();
                    payments.add(t.tender + " " + t.amount.toPlainString() + " " + m.invoices.get(t.invoiceId).status
                            + (signed ? " signed" : ""));
                }
            }
        }
        return payments;
    }
}
