/*
 * A receipt screen that simply closes instead of opening the thank-you page.
 */
package com.paypal.here.activities.sendreceipt;

public class SalesDetailsReceiptController extends SendSMSorTXTReceiptController{

    @Override
    public void goToThankYou() {
        finish();
    }
}
