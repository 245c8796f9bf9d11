/*
 * Mediates between the customer form and the controller: it fills the model from the invoice's
 * customer info at startup, merges contact-picker results into it, and validates and packages it
 * on save. Placeholder values such as system no-reply emails, a default business name and address
 * parts marked as not available are kept out of the form, and an empty email is turned back into
 * the no-reply placeholder on save. Save reads the view into the model, validates the fields,
 * checks that the email differs from the merchant's own, and only then hands a business info
 * object to the controller.
 */
package com.paypal.here.activities.customerinfo;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResult;
import com.paypal.android.base.commons.patterns.mvc.model.validation.ValidationResults;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.invoicing.BusinessInfo;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;

public class CustomerInfoPresenter extends AbstractPresenter<CustomerInfo.View, CustomerInfoModel, CustomerInfo.Controller> implements CustomerInfo.Presenter {
    private final IMerchant _merchant;
    /**
     * Customer info taken from the invoice when the screen opened; may be null, in which case only
     * the country is filled.
     */
    private final BuyerInfo _customerInfo;

    protected CustomerInfoPresenter(CustomerInfoModel model, CustomerInfo.View view, CustomerInfo.Controller controller, IMerchant merchant, BuyerInfo customerInfo) {
        super(model, view, controller);
        _merchant = merchant;
        _customerInfo = customerInfo;
    }

    @Override
    public void initComponents() {
        // Each field is copied only when non-empty, so blanks in the stored info leave the model's
        // defaults untouched.
        if (_customerInfo != null) {
            if (StringUtils.isNotEmpty(_customerInfo.getFirstName())) {
                _model.firstName.set(_customerInfo.getFirstName());
            }
            if (StringUtils.isNotEmpty(_customerInfo.getLastName())) {
                _model.lastName.set(_customerInfo.getLastName());
            }
            // A business name equal to the placeholder default is treated as no company.
            if (StringUtils.isNotEmpty(_customerInfo.getBusinessName()) && !_customerInfo.getBusinessName().equals("PayPal Here Customer")) {
                _model.company.set(_customerInfo.getBusinessName());
            }
            if (StringUtils.isNotEmpty(_customerInfo.getPhone())) {
                // The calling code, when present, is prefixed directly to the number with no
                // separator; for example calling code 44 and phone 2071234567 give 442071234567.
                StringBuilder phoneNumberBuilder = new StringBuilder();
                if (StringUtils.isNotEmpty(_customerInfo.getPhoneCallingCode())) {
                    phoneNumberBuilder.append(_customerInfo.getPhoneCallingCode());
                }
                phoneNumberBuilder.append(_customerInfo.getPhone());
                _model.phone.set(phoneNumberBuilder.toString());
            }
            if (StringUtils.isNotEmpty(_customerInfo.getEmail())) {
                // The comparison ignores case, so either no-reply placeholder in any letter case
                // leaves the email field blank.
                boolean systemGeneratedEmail = _customerInfo.getEmail().equalsIgnoreCase("noreply@merchant.example") || _customerInfo.getEmail().equalsIgnoreCase("noreply@mail.example");
                if (!systemGeneratedEmail) {
                    _model.email.set(_customerInfo.getEmail());
                }
            }
            Address billingAddress = _customerInfo.getBillingAddress();
            if (billingAddress != null) {
                if (StringUtils.isNotEmpty(billingAddress.getLine1()) && !billingAddress.getLine1().equals("Not Available")) {
                    _model.address1.set(billingAddress.getLine1());
                }
                if (StringUtils.isNotEmpty(billingAddress.getLine2())) {
                    _model.address2.set(billingAddress.getLine2());
                }
                if (StringUtils.isNotEmpty(billingAddress.getCity()) && !billingAddress.getCity().equals("Not Available")) {
                    _model.city.set(billingAddress.getCity());
                }
                if (StringUtils.isNotEmpty(billingAddress.getState())) {
                    _model.state.set(billingAddress.getState());
                }
                if (StringUtils.isNotEmpty(billingAddress.getPostalCode())) {
                    _model.postalCode.set(billingAddress.getPostalCode());
                }
            }

        }

        // Country always comes from the merchant, even when there is no customer info.
        _model.country.set(_merchant.getCountry().getCode());
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);
        // Base handling runs first; only the import action is handled here, by opening the contact
        // picker through the controller.
        if (event.type == CustomerInfo.View.CustomerInfoActions.IMPORT_FROM_CONTACTS_PRESSED) {
            _controller.getContactInfo();
        }
    }

    @Override
    public void setUpdateInformationFromContacts(BuyerInfo buyerInfo) {
        String email = buyerInfo.getEmail();
        String firstName = buyerInfo.getFirstName();
        String lastName = buyerInfo.getLastName();
        String phone = buyerInfo.getPhone();
        String company = buyerInfo.getBusinessName();
        Address address = buyerInfo.getBillingAddress();

        if (StringUtils.isNotEmpty(email)) {
            _model.email.set(email);
            _view.updateEmail();
        }

        if (StringUtils.isNotEmpty(firstName)) {
            _model.firstName.set(firstName);
            _view.updateFirstName();
        }

        if (StringUtils.isNotEmpty(lastName)) {
            _model.lastName.set(lastName);
            _view.updateLastName();
        }

        if (StringUtils.isNotEmpty(phone)) {
            _model.phone.set(phone);
            _view.updatePhone();
        }

        if (StringUtils.isNotEmpty(company)) {
            _model.company.set(company);
            _view.updateCompany();
        }

        if (address != null) {
            if (StringUtils.isNotEmpty(address.getLine1())) {
                _model.address1.set(address.getLine1());
                _view.updateLine1();
            }
            if (StringUtils.isNotEmpty(address.getLine2())) {
                _model.address2.set(address.getLine2());
                _view.updateLine2();
            }
            if (StringUtils.isNotEmpty(address.getCity())) {
                _model.city.set(address.getCity());
                _view.updateCity();
            }
            if (StringUtils.isNotEmpty(address.getState())) {
                _model.state.set(address.getState());
                _view.updateState();
            }
            if (StringUtils.isNotEmpty(address.getPostalCode())) {
                _model.postalCode.set(address.getPostalCode());
                _view.updatePostal();
            }
        }
    }

    @Override
    public void save() {
        // The view's current text must be copied into the model first, or validation and the saved
        // info would use stale values.
        _view.setModelFromFields();
        ValidationResults validationResults = validateCustomerInfoFields();

        // Field errors take priority; the same-as-merchant email check runs only when all fields
        // are valid, and its comparison ignores case.
        if (validationResults.hasErrors()) {
            showCustomerInfoErrors(validationResults);
        } else if (_model.email.value().equalsIgnoreCase(_merchant.getEmail())) {
            _view.showEmailAddressAreSameError();
            _view.showEmailInvalid();
        } else {
            processCustomerInfo();
        }
    }

    private void processCustomerInfo() {
        BusinessInfo buyerInfo = getBusinessInfo();
        _controller.updateInvoice(buyerInfo);
    }

    private BusinessInfo getBusinessInfo() {
        String firstName = _model.firstName.value();
        String lastName = _model.lastName.value();
        String company = _model.company.value();
        String phone = _model.phone.value();
        String notes = _model.notes.value();
        String customerEmail = _model.email.value();
        // An empty email is stored as the no-reply placeholder, the same one initComponents hides,
        // so it comes back as a blank field next time.
        String email = StringUtils.isEmpty(customerEmail) ? "noreply@merchant.example" : customerEmail;

        Address address = new AddressImpl();
        address.setLine1(_model.address1.value());
        address.setLine2(_model.address2.value());
        address.setCity(_model.city.value());
        address.setState(_model.state.value());
        address.setPostalCode(_model.postalCode.value());
        // Country code is set here too, but the controller rebuilds the address with the active
        // merchant's country before saving.
        address.setCountryCode(_model.country.value());

        return new BusinessInfo(firstName, lastName, company, phone, notes, address, email);
    }

    /**
     * Collects annotation results for each field except email and country, plus the custom email
     * check; country is not validated on save since it is set from the merchant.
     */
    private ValidationResults validateCustomerInfoFields() {
        ValidationResults validationResults = new ValidationResults();

        validationResults.addResults(_model.validate(_model.firstName));
        validationResults.addResults(_model.validate(_model.lastName));
        validationResults.addResults(_model.validate(_model.phone));
        validationResults.addResults(_model.validate(_model.company));
        validationResults.addResults(_model.validate(_model.address1));
        validationResults.addResults(_model.validate(_model.address2));
        validationResults.addResults(_model.validate(_model.city));
        validationResults.addResults(_model.validate(_model.state));
        validationResults.addResults(_model.validate(_model.postalCode));
        validationResults.addResult(_model.customValidate(_model.email));

        return validationResults;
    }

    @Override
    public void onBackKeyPressed() {

    }

    private void showCustomerInfoErrors(ValidationResults validationResults) {
        // Each failing field is flagged in the view; several can be shown at once, and a result
        // for an unlisted property such as country is ignored.
        for (ValidationResult error : validationResults.getErrors()) {
            if (error.getProperty() == _model.firstName) {
                _view.showFirstNameInvalid();
            } else if (error.getProperty() == _model.lastName) {
                _view.showLastNameInvalid();
            } else if (error.getProperty() == _model.email) {
                _view.showEmailInvalid();
            } else if (error.getProperty() == _model.phone) {
                _view.showPhoneInvalid();
            } else if (error.getProperty() == _model.company) {
                _view.showCompanyInvalid();
            } else if (error.getProperty() == _model.address1) {
                _view.showAddress1Invalid();
            } else if (error.getProperty() == _model.address2) {
                _view.showAddress2Invalid();
            } else if (error.getProperty() == _model.city) {
                _view.showCityInvalid();
            } else if (error.getProperty() == _model.state) {
                _view.showStateInvalid();
            } else if (error.getProperty() == _model.postalCode) {
                _view.showPostalCodeInvalid();
            }
        }
    }

    @Override
    public void onResume() {
        // Focus returns to the first field every time the screen resumes.
        _view.setFocusOnFirstElement();
    }

    @Override
    public void onABRightButtonClicked() {
        super.onABRightButtonClicked();
        save();
    }

    @Override
    public void onABLeftImageClicked() {
        super.onABLeftImageClicked();
        _controller.onBackPressed();
    }
}
