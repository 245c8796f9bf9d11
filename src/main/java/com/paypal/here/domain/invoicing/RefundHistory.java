package com.paypal.here.domain.invoicing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of refunds recorded for a transaction.
 */
public class RefundHistory {

    private List<RefundDetails> _refundList = new ArrayList<RefundDetails>();

    /**
     * Add a {@link RefundDetails} to this history
     *
     * @param refundDetails the refunds to add
     */
    public void addRefundDetails(RefundDetails refundDetails) {
        _refundList.add(refundDetails);
    }

    /**
     * Remove a previous refunds from this object
     *
     * @param refundDetail to remove
     * @return true if the refund was in this history
     */
    public boolean removeRefundDetails(RefundDetails refundDetail) {
        return _refundList.remove(refundDetail);
    }

    /**
     * @return the list of refunds in this history.
     */
    public List<RefundDetails> getRefundHistory() {
        // Returns the live list, so changes the caller makes alter this history.
        return _refundList;
    }

    /**
     * Sums every amount and negates the result. Example: "5.00" and "2.50" give -7.50; an empty
     * history gives 0. An amount that is not a decimal string throws NumberFormatException.
     */
    public BigDecimal getTotalRefundedAmount() {
        BigDecimal total = BigDecimal.ZERO;
        List<RefundDetails> refundHistory = getRefundHistory();
        if (!refundHistory.isEmpty()) {
            for (RefundDetails refund : refundHistory) {
                BigDecimal amount = new BigDecimal(refund.getAmount());
                total = total.add(amount);
            }
        }
        // The refunded total is returned as a negative amount
        total = total.multiply(new BigDecimal(-1));
        return total;
    }
}
