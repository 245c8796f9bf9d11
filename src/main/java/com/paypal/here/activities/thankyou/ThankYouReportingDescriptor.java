/*
 * Chooses the analytics page and the link ids for the post-transaction screen from the intent's
 * transaction type. A refund gets the refund descriptor; anything else, including a missing type,
 * gets the payment one.
 */
package com.paypal.here.activities.thankyou;

import android.content.Intent;

import com.paypal.here.R;
import com.paypal.here.domain.invoicing.TransactionType;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.merchantcore.reporting.Page;
import com.paypal.merchantcore.services.reporting.DefaultReportingDescriptor;
import com.paypal.merchantcore.services.reporting.ReportingDescriptor;

public class ThankYouReportingDescriptor {

    public static ReportingDescriptor createNew(Intent intent){

        String transactionType = intent.getStringExtra("transactiontype");

        // A null type is tolerated; the match on the enum's toString is exact.
        if(transactionType != null && transactionType.equals(TransactionType.Refund.toString())){
            return new RefundThankYouReportingDescriptor();
        }else{
            return new PaymentThankYouReportingDescriptor();
        }
    }

    //Payment reporting Descriptor
    static class PaymentThankYouReportingDescriptor extends DefaultReportingDescriptor{

        private PaymentThankYouReportingDescriptor(){
            // Each view id maps to the link reported when that view is tapped.
            _links.put(R.id.add_customer_info,Links.ReceiptCompleteAddCustomerInfo);
            _links.put(R.id.ab_left_image,Links.ReceiptCompleteCashRegister);
            _links.put(R.id.next_order,Links.ReceiptCompleteNewSale);
            _links.put(R.id.newsale_checkmark,Links.ReceiptCompleteNewSaleCheck);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptComplete;
        }
    }

    static class RefundThankYouReportingDescriptor extends DefaultReportingDescriptor{

        /**
         * Same ids as the payment descriptor except add_customer_info, which has no refund link.
         */
        private RefundThankYouReportingDescriptor(){
            _links.put(R.id.ab_left_image,Links.RefundReceiptCompleteCashRegister);
            _links.put(R.id.next_order,Links.RefundReceiptCompleteNewSale);
            _links.put(R.id.newsale_checkmark,Links.RefundReceiptCompleteNewSaleCheck);
        }

        @Override
        public Page getPageName() {
            return Pages.ReceiptRefundComplete;
        }
    }
}
