/*
 * Contract for the send-invoice screen. The View exposes field refreshes, progress, enabling and
 * date picking. The Controller navigates to the thank-you screen and opens contact lookup. The
 * Presenter receives buyer info picked from contacts and back presses.
 */
package com.paypal.here.activities.invoice;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.merchant.sdk.domain.BuyerInfo;

public interface SendInvoice {

    public interface View extends IView {

        /**
         * Event types the view raises when send or import-from-contacts is pressed.
         */
        public enum SendInvoiceActions implements EventType {
            SEND_PRESSED,
            IMPORT_FROM_CONTACTS_PRESSED;
        }

        public void updateFirstName();

        public void updateLastName();

        public void updateEmail();

        public void displayProgress();

        public void hideProgress();

        public void disableViews();

        public void enableViews();

        public void setCustomDate(String formattedDate);

        public void launchDatePickerDialog();
    }

    public interface Controller extends NavigationController {
        public void goToThankYou();

        public void getContactInfo();
    }

    public interface Presenter extends IPresenter<View> {
        /**
         * SendInvoiceController calls this with the BuyerInfo built from a picked contact.
         */
        void setUpdateInformationFromContacts(BuyerInfo buyerInfo);

        void onBackPressed();
    }
}
