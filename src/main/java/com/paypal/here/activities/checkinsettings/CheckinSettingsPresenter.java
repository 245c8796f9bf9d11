/*
 * Drives the check-in settings screen by loading merchant data into the model and turning view
 * actions into merchant service calls. initComponents fills the address, check-in flag and logo
 * URL from the active user. processViewEvent either asks the controller to open the how-it-works
 * screen or checks the merchant in or out, using the flag the view has just written to the model.
 * A settings listener is registered between onResume and onPause so that logo upload progress
 * updates the model, and onStop recycles and clears any logo bitmap it loaded.
 */
package com.paypal.here.activities.checkinsettings;

import android.graphics.Bitmap;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.helpers.DataStatus;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.util.AddressUtils;
import com.paypal.here.util.BitmapUtils;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class CheckinSettingsPresenter extends AbstractPresenter<CheckinSettings.View, CheckinSettingsModel, CheckinSettings.Controller>
        implements CheckinSettings.Presenter {

    private static final String LOG_TAG = CheckinSettingsPresenter.class.getName();
    private LocationService _locationService;
    private IMerchantService _merchantService;
    private MerchantSettingsListener _merchantSettingsListener;
    protected CheckinSettingsPresenter(CheckinSettingsModel model, CheckinSettings.View view, CheckinSettings.Controller controller, LocationService locationService, IMerchantService merchantService) {
        super(model, view, controller);
        _merchantService = merchantService;
        _locationService = locationService;
        _merchantSettingsListener = new MerchantSettingsListener();

    }




    /**
     * Reacts only to successful settings events. While a logo is being sent, it shows the locally
     * saved image file; once the logo has been sent, it switches the model to the user's new logo
     * URL.
     */
    class MerchantSettingsListener implements IMerchantService.SettingsListener {
        private MerchantSettingsListener(){}
        @Override
        public void onSettingsChanged(IMerchantService.SettingsEvent event) {


            if (event != null && event.status == DataStatus.SUCCESS) {
                if (event.type == IMerchantService.SettingsEventType.SENDING_LOGO_IMAGE) {
                    // If there is no stored login info or no saved image path, businessImage is
                    // left unchanged.
                    Optional<PreviousLoginInfo> prevLogin = _merchantService.getLoginPreferences();

                    if(prevLogin.hasValue()){

                        PreviousLoginInfo _prevLoginInfo = prevLogin.getValue();
                        String pathToImage = _prevLoginInfo.getPathToRecentlyUploadedLogo();
                        if(pathToImage != null){
                            Bitmap businessBM = BitmapUtils.getBitmap(pathToImage);

                            _model.businessImage.set(businessBM);
                        }
                    }

                }else if (event.type == IMerchantService.SettingsEventType.SENT_LOGO_IMAGE){
                    _model.logoURL.set(_merchantService.getActiveUser().getLogoUrl());
                }

            }
        }
    }
    @Override
    public void initComponents() {
        //set merchant address
        String address = AddressUtils.getBusinessNameAndAddress(_merchantService.getActiveUser(), true);

        //strip the trailing character
        _model.merchantAddress.set(address.substring(0, address.length() - 1));

        // Reads the current flag from the active user's settings; the toggle listener later writes
        // user changes back into this same property.
        boolean checkinEnabled = _merchantService.getActiveUser().getMerchantSettings().isCheckinEnabled();
        _model.checkinEnabled.set(checkinEnabled);

        String logoURL  =  _merchantService.getActiveUser().getLogoUrl();
        _model.logoURL.set(logoURL);
    }

    @Override
    public void onResume() {
        super.onResume();
        _merchantService.addSettingsListener(_merchantSettingsListener);
        // The URL is refreshed on every resume because the listener is removed in onPause, so a
        // logo upload that finished meanwhile would otherwise be missed.
        _model.logoURL.set(_merchantService.getActiveUser().getLogoUrl());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here stops the service from updating this model while the screen
        // is in the background.
        _merchantService.removeSettingsListener(_merchantSettingsListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // The bitmap is recycled before the reference is dropped so its pixel memory is
            // released now. With the property cleared, getProfileImageFromUrl falls back to the
            // logo URL.
            Bitmap businessBM = _model.businessImage.value();

            if (businessBM != null) {
                businessBM.recycle();
            }

            _model.businessImage.set(null);
        } catch (Exception e) {
            Logging.e(LOG_TAG, "Exception clearing temporary bitmap: " + e.getMessage());
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        //not used
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        EventType eventType = event.type;
        if(eventType.equals(CheckinSettings.View.CheckinSettingsActions.HOW_IT_WORKS_PRESSED)){
            _controller.goToHowItWorks();
        }
        else if(eventType.equals(CheckinSettings.View.CheckinSettingsActions.CHECKIN_TOGGLED)){
            // The view sets checkinEnabled before sending CHECKIN_TOGGLED, so this value is the
            // new toggle state.
            merchantCheckinHandler(_model.checkinEnabled.value());

        }
    }

    /**
     * When check-in is turned off, the stored preference is updated only after checkOutMerchant
     * succeeds. On failure the model is set back to true so the toggle shows check-in still on.
     */
    private void merchantCheckinHandler(final boolean isCheckinEnabled){
        if(isCheckinEnabled){
            enableCheckin();
        }
        else{
            final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> callback = new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>() {
                @Override
                public void onSuccess(final Merchant object) {
                    _merchantService.updateCheckinPreference(isCheckinEnabled);
                    _merchantService.storeMerchantPreferences();
                }

                @Override
                public void onError(final PPError<MerchantManager.MerchantErrors> error) {
                    Logging.e(LOG_TAG, "Check-out failed; check-in remains enabled");
                    _model.checkinEnabled.set(true);
                }
            };
            _merchantService.checkOutMerchant(callback);


        }

    }

    /**
     * Check-in is attempted only when the location service already has a location; otherwise
     * nothing is sent. Neither callback touches the model or the stored preferences, so the toggle
     * keeps whatever state the user gave it.
     */
    private void enableCheckin(){
        if(_locationService.isLocationFound()) {
            final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> callback = new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>() {
                @Override
                public void onSuccess(final Merchant object) {
                }

                @Override
                public void onError(final PPError<MerchantManager.MerchantErrors> error) {
                }
            };

            _merchantService.checkinMerchantAtLocation("", callback);
        }
    }

}
