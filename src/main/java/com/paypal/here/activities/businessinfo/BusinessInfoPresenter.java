/*
 * Loads the active merchant's business details into the model when the view initializes, validates
 * the required fields, and writes edits to the merchant service on save or on a valid back press.
 * Validation always first pulls the on-screen values into the model through refreshModel. A new
 * logo arrives either as a camera file path or as a gallery bitmap, and either way it is sent with
 * sendMerchantLogo and shown in the view. A settings listener, registered only between onResume
 * and onPause, caches the displayed bitmap under the merchant's logo URL after a successful
 * SENT_LOGO_IMAGE event.
 */
package com.paypal.here.activities.businessinfo;

import android.graphics.Bitmap;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.helpers.DataStatus;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.util.ABNUtils;
import com.paypal.here.util.BitmapUtils;
import com.paypal.merchant.sdk.domain.Address;

import java.lang.ref.WeakReference;

public class BusinessInfoPresenter extends AbstractPresenter<BusinessInfo.View, BusinessInfoModel, BusinessInfo.Controller> implements BusinessInfo.Presenter {


    private final IMerchant _merchant;
    private final IMerchantService _merchantService;
    private final ImageDownloadingService _imageDownloadingService;
    private TrackingServiceDispatcher _trackingServiceDispatcher;
    /**
     * Added in onResume and removed in onPause, so settings events are handled only while the
     * screen is resumed.
     */
    private MySettingsListener _merchantSettingsListener;

    protected BusinessInfoPresenter(BusinessInfoModel model, BusinessInfo.View view, BusinessInfo.Controller controller,
                                    DomainServices domainServices, ApplicationServices applicationServices) {
        super(model, view, controller);

        _merchantService = domainServices.merchantService;
        _imageDownloadingService = applicationServices.imageDownloadingService;
        // Fetched once at construction; every later read of merchant data goes through this
        // reference.
        _merchant = _merchantService.getActiveUser();
        _trackingServiceDispatcher = domainServices.trackingDispatcher;

        _merchantSettingsListener = new MySettingsListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        _merchantService.addSettingsListener(_merchantSettingsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        _merchantService.removeSettingsListener(_merchantSettingsListener);
    }

    @Override
    public void initComponents() {

    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

    }

    @Override
    public void processViewEvent(ViewEvent event) {
        super.processViewEvent(event);
        final EventType eventType = event.type;
        // Both event types are enum constants, so the identity check and equals behave the same
        // here.
        if (eventType == BusinessInfo.View.BusinessInfoActions.PROFILE_IMAGE_PRESSED) {
            _controller.goToImagePicker();
        } else if (eventType.equals(BusinessInfo.View.BusinessInfoActions.SAVE_USER_EDITIONS)) {
            saveInformation();
        }
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();
        // VAT setup runs after address and contact data and resets abnRequired itself. zipRequired
        // is set below, so both validation flags exist once this method returns.
        initAddress();
        initAdditionalInformation();
        initVATInformation();
        setLogo();
        _model.statementName.set(_merchant.getNameOnStatements());
        _model.returnPolicy.set(_merchant.getReturnPolicy());
        _model.note.set(_merchant.getReceiptNote());
        // Zip is required by default and relaxed only for HK; for example, an HK merchant with an
        // empty postal code passes validation.
        _model.zipRequired.set(true);
        if (_merchant.getCountry().getCode().equals("HK")) {
            _model.zipRequired.set(false);
        }
        _view.setReturnPolicyVisibility(_merchant.getAvailableFeatures().canEditReturnPolicy());
        _view.setSoftDescriptorVisibility(_merchant.getAvailableFeatures().canEditSoftDescriptor());
    }


    @Override
    public void onProfilePictureResult(String pathToImage) {
        // Scaled to fit the logo view; a null result, for example when the file cannot be decoded,
        // leads to the camera error toast and nothing is uploaded.
        Bitmap bitmap = BitmapUtils.getScaledBitmapToFitImageView(_view.getLogoImageView(), pathToImage);
        if (bitmap != null) {
            _merchantService.sendMerchantLogo(bitmap);
            _view.setLogoBitmap(bitmap);
        } else {
            _controller.toastCameraError();
        }
    }

    @Override
    public void onProfilePictureResult(WeakReference<Bitmap> weakRefLogoBitmap) {
        // The bitmap may have been garbage collected since the reference was made, which yields
        // null here.
        Bitmap bitmap = weakRefLogoBitmap.get();
        if (bitmap != null) {
            _merchantService.sendMerchantLogo(bitmap);
            _view.setLogoBitmap(bitmap);
        } else {
            _controller.toastCameraError();
        }
    }

    @Override
    public boolean backPressedWithValidation() {
        // On success the model is refreshed and saved, and then the base back handling runs. On
        // failure false is returned, so the controller does not leave the screen.
        boolean isValid = validateFields();
        if (isValid) {
            _view.refreshModel();
            saveInformation();
            super.onBackKeyPressed();
        }
        return isValid;
    }

    @Override
    public boolean validateFields() {
        // Pulls the current on-screen text into the model first, so the checks below see the
        // user's edits rather than the values loaded at startup.
        _view.refreshModel();
        boolean hasErrors = false;

        // Runs on every validation, before any field is checked.
        _view.highlightRequiredFields();

        boolean invalidAddress1 = StringUtils.isEmpty(_model.address1.value());
        boolean invalidCity = StringUtils.isEmpty(_model.city.value());
        boolean invalidState =  StringUtils.isEmpty(_model.state.value());
        // An empty postal code is invalid only when zip is required; for example, postal "" with
        // zipRequired true is invalid, while with false it passes.
        boolean invalidZip =  StringUtils.isEmpty(_model.postal.value()) && _model.zipRequired.value();
        // A VAT number fails only when an ABN is required, the field is non-empty and isValidABN
        // rejects it. An empty VAT field always passes, and so does any value from a non-AU
        // merchant.
        boolean invalidVAT = !ABNUtils.isValidABN(_model.vatNumber.value()) && _model.abnRequired.value() && StringUtils.isNotEmpty(_model.vatNumber.value());

        hasErrors |= (invalidAddress1 || invalidCity || invalidState ||  invalidZip || invalidVAT);
        if (hasErrors) {
            // Reached only when at least one flag is true.
            _view.showInvalidFields(invalidAddress1,
                    invalidCity,
                    invalidState,
                    invalidZip,
                    invalidVAT);
        }
        return !hasErrors;
    }

    @Override
    public void saveInformation() {
        // Validates again, so nothing is written to the merchant service when any field is
        // invalid.
        if (validateFields()) {
            AddressImpl modifiedAddress = new AddressImpl();

            modifiedAddress.setLine1(_model.address1.value());
            modifiedAddress.setLine2(_model.address2.value());
            modifiedAddress.setCity(_model.city.value());
            modifiedAddress.setState(_model.state.value());
            modifiedAddress.setPostalCode(_model.postal.value());
            // The country is never edited on this screen; it is copied from the merchant's current
            // address.
            modifiedAddress.setCountryCode(_merchant.getCurrentAddress().getCountryCode());

            _merchantService.setAddress(modifiedAddress);
            _merchantService.setBusinessPhone(_model.phone.value());
            _merchantService.setBusinessWebsite(_model.website.value());
            _merchantService.setBusinessEmail(_model.email.value());
            _merchantService.setBusinessNameOnStatements(_model.statementName.value());
            _merchantService.setReturnPolicy(_model.returnPolicy.value());
            _merchantService.setReceiptNote(_model.note.value());
            // The VAT number is written only when tax IDs are supported, which matches
            // initVATInformation loading it only in that case.
            if (_merchant.getMerchantSettings().isTaxIdSupported()) {
                String vatNumber = _model.vatNumber.value();
                _merchantService.setBusinessVATNumber(vatNumber);
            }
            _merchantService.setBusinessTwitter(_model.twitter.value());
            // Called after all setters so the full set of edits is stored together.
            _merchantService.storeMerchantPreferences();
        }
    }

    @Override
    public void onStop() {

    }

    void setLogo() {
        // The remote logo URL is always set. A recently uploaded local logo file found in the
        // login preferences then also replaces the displayed bitmap.
        _model.logoURL.set(_merchant.getLogoUrl());
        final Optional<PreviousLoginInfo> loginPreferences = _merchantService.getLoginPreferences();
        if (loginPreferences.hasValue()) {
            final PreviousLoginInfo info = loginPreferences.getValue();
            if (info.getPathToRecentlyUploadedLogo() != null) {
                setLogoFromPath(info.getPathToRecentlyUploadedLogo());
            }
        }
    }

    void setLogoFromPath(String pathToLogo) {
        // The loaded bitmap goes to the view unchecked, even if loading returned null.
        final Bitmap loadedLogoImage = BitmapUtils.getBitmap(pathToLogo);
        _view.setLogoBitmap(loadedLogoImage);
    }

    private void initVATInformation() {
        // Reset on every call so the ABN rule applies only when the AU branch below sets it.
        _model.abnRequired.set(false);
        if (_merchant.getMerchantSettings().isTaxIdSupported()) {
            _view.enableVAT(true);
            // Calling equals on the literal avoids a NullPointerException if the country code is
            // null.
            if ("AU".equals(_merchant.getCountry().getCode())) {
                _view.showAustralianTaxIdMessaging();
                _model.abnRequired.set(true);
            }

            String businessTaxId = _merchant.getBusinessTaxId();
            _model.vatNumber.set(businessTaxId);
        } else {
            _view.enableVAT(false);
        }
    }

    private void initAdditionalInformation() {
        _model.businessName.set(_merchant.getBusinessName());
        _model.phone.set(_merchant.getPhoneNumber());
        _model.website.set(_merchant.getBusinessWebsite());
        _model.email.set(_merchant.getBusinessEmail());
        _model.twitter.set(_merchant.getBusinessTwitter());
    }

    private void initAddress() {
        // Each address part is copied into its own property. saveInformation later rebuilds an
        // AddressImpl from these same properties.
        Address address = _merchant.getCurrentAddress();

        _model.address1.set(address.getLine1());
        _model.address2.set(address.getLine2());
        _model.city.set(address.getCity());
        _model.state.set(address.getState());
        _model.postal.set(address.getPostalCode());
    }

    class MySettingsListener implements IMerchantService.SettingsListener {

        private MySettingsListener() {
        }

        @Override
        public void onSettingsChanged(IMerchantService.SettingsEvent event) {
            // Reacts only to non-null, successful logo-upload events; every other settings event
            // is ignored.
            if (event != null && event.status == DataStatus.SUCCESS && event.type == IMerchantService.SettingsEventType.SENT_LOGO_IMAGE) {
                Bitmap image = _view.getLogoBitmap();
                if (image != null) {
                    // Stores the currently displayed bitmap in the image downloading service,
                    // keyed by the merchant's logo URL.
                    _imageDownloadingService.put(_merchant.getLogoUrl(), image);
                }
            }
        }
    }
}
