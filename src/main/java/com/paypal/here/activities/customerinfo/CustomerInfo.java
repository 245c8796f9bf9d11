/*
 * Declares the contract between the customer details screen's view, presenter and controller. The
 * view offers one refresh call per field and one invalid-field indicator per field, plus a call
 * that copies the edited fields into the model. The presenter takes contact-picker results and
 * runs the save. The controller handles navigation, the contact picker and writing the result back
 * to the invoice.
 */
package com.paypal.here.activities.customerinfo;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.merchant.sdk.domain.BuyerInfo;

public interface CustomerInfo {

    public interface View extends IView {
        /**
         * Raised by the view when the user asks to fill the form from the device's contacts; the
         * presenter answers by calling getContactInfo on the controller.
         */
        public enum CustomerInfoActions implements EventType {
            IMPORT_FROM_CONTACTS_PRESSED,
        }

        void updateFirstName();

        void updateLastName();

        void updateEmail();

        void updatePhone();

        void updateCompany();

        void updateLine1();

        void updateLine2();

        void updateCity();

        void updatePostal();

        void updateState();

        void setModelFromFields();

        void showErrorNotification(int resId);

        void showFirstNameInvalid();

        void showLastNameInvalid();

        void showEmailInvalid();

        void showPhoneInvalid();

        void showCompanyInvalid();

        void showAddress1Invalid();

        void showAddress2Invalid();

        void showCityInvalid();

        void showStateInvalid();

        void showPostalCodeInvalid();

        void showEmailAddressAreSameError();

        void setFocusOnFirstElement();

        void showSavingDialog();
    }

    public interface Presenter extends IPresenter<CustomerInfo.View> {
        void setUpdateInformationFromContacts(BuyerInfo buyer);

        void save();
    }

    public interface Controller extends NavigationController {
        void goBack();

        void updateInvoice(BusinessInfo buyerInfo);

        void loadInvoiceDetails();

        void getContactInfo();

        void onBackPressed();
    }
}
