package com.paypal.here.services.compatibility;

import android.content.Context;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.communication.requests.merchant.MerchantGetReaderRequest;
import com.paypal.here.communication.response.merchant.MerchantGetReaderResponse;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.compatibility.CompatibilityCheckListener;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityFactory;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityPrivate;
import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class that provides methods to store/update swiper's eligibility and
 * compatibility with the device
 */
public class SwiperCompatibilityService {
	/**
	 * Used only to read and write the SharedPreferences flags kept by this service.
	 */
	protected final Context _context;

	/**
	 * True while no card reader eligibility check is in progress
	 */
	public static boolean finishedEligibilityCheck = true;

	private IMerchantService _merchantService;

    private final ServiceInterface _serviceInterface;

    private DeviceCompatibilityPrivate _deviceCompatibility;

    private List<SwiperEligibiltyCheckListener> _eligibilityCheckListeners = new ArrayList<SwiperEligibiltyCheckListener>();

	public SwiperCompatibilityService(Context context, IMerchantService service, ServiceInterface si) {
		_context = context;
        _serviceInterface = si;
        // Captured once here; it stays the same model until refreshDeviceCompatibility replaces
        // it.
        _deviceCompatibility = PayPalHereSDKPrivate.getDeviceCompatibilityModelPrivate();
		_merchantService = service;
	}

    /**
     * refreshDeviceCompatibility
     * Regenerates this device's device compatibility model and keeps a reference to the new one.
    */
    public void refreshDeviceCompatibility(){
        SDKCore.setDeviceCompatibilityModel(DeviceCompatibilityFactory.createDeviceCompatibility());
        // Re-read after setting the new model, so the queries below use it instead of the one
        // captured in the constructor.
        _deviceCompatibility = PayPalHereSDKPrivate.getDeviceCompatibilityModelPrivate();
    }

    /**
     * isSyviviaSupported -
     * @return
     * Returns true iff the phone supports the syvivia
    */
    public boolean isSyviviaSupported() {
        return _deviceCompatibility.isSyviviaSupported();
    }

    /**
     * isModelSupported
     * @return
     * True iff the model combination is supported
    */
    public boolean isModelSupported() {
        return _deviceCompatibility.isModelSupported();
    }

    /**
     * specifySwiperTypeToSend
     *
     * @return
     * The type of swiper to send for this device
    */
    public String specifySwiperTypeToSend() {
        return _deviceCompatibility.specifySwiperTypeToSend();
    }

    /**
     * canOrderSwiperOnline
     * @return
     * True if a swiper can be ordered online for this phone
     */
    public boolean canOrderSwiperOnline() {
        return _deviceCompatibility.canOrderSwiperOnline();
    }

    /**
     * wasModelSupported -
     * @return
     * Whether the model was supported at the beginning of this application's life
    */
    public boolean wasModelSupported() {
        return _deviceCompatibility.wasModelSupported();
    }

    /**
     * isSwiperNotSupportedScreenShown
     * @return
     * True iff we've already shown the unsupported swiper screens
     */
    public boolean isSwiperNotSupportedScreenShown() {
        // Defaults to false; setSwiperUnsupportedScreenShownPref only ever stores true, so once
        // set the screen is never offered again.
        return SharedPreferenceUtil.getBooleanPreference(_context, "swiperUnsupportedScreenShown", false);
    }

    /**
     * isUntestedDeviceExceptionLogged
     * @return
     * True iff the untested device error has been logged for this user
     */
    public boolean isUntestedDeviceExceptionLogged() {
        return SharedPreferenceUtil.getBooleanPreference(_context, "untestedDeviceExceptionLogged", false);
    }

    /**
     * setUntestedDeviceExceptionLogged
     * @param value
     * Whether the untestedDeviceException has been logged
     */
    public void setUntestedDeviceExceptionLogged(boolean value){
        SharedPreferenceUtil.setPreference(_context, "untestedDeviceExceptionLogged", value);
    }

    /**
     * isModelNewlySupported
     * @return
     * Returns true iff the model was *NOT* supported when the app booted, but was supported during the latest device compatibility update
    */
    public boolean isModelNewlySupported() {
        // wasModelSupported reflects app start and isModelSupported the latest update, so this is
        // true only when support was gained during this run.
        return !wasModelSupported() && isModelSupported();
    }

    /**
     * Updates the Remaining Free Swipers which are stored in the merchant context.
     * if the remaining number is 0, marks the swiper eligibility check as completed in SharedPrefs
     */
    public void setRemainingFreeReaders(IMerchantService service, int remaining){
        service.getMerchantContext().setRemainingReaders(remaining);
        // Only exactly zero clears the update flag; any other count leaves the stored flag as it
        // was.
        if(remaining == 0){
            // No free readers left, so the eligibility update is no longer required
            setSwiperEligibilityUpdateRequired(false);
        }
    }

    /** 
     * setSwiperEligibilityUpdateRequired
     * @param flag
     * Sets whether the swiper eligibility still has to be updated
     */
    public void setSwiperEligibilityUpdateRequired(boolean flag) {
        SharedPreferenceUtil.setPreference(_context, "swiperEligibilityUpdateRequired", flag);
    }


    /**
     * setModelBecameCompatible
     * @param value
     * Sets the flag to determine whether the model is compatible
     */
    public void setModelBecameCompatible(boolean value) {
        SharedPreferenceUtil.setPreference(_context, "modelBecameCompatible", value);
    }

    /**
     * isModelBecameCompatible
     * @return
     * Indicates whether the model was not compatible, but became compatible after a compatibility
     * update
    */
    public boolean isModelBecameCompatible() {
        return SharedPreferenceUtil.getBooleanPreference(_context, "modelBecameCompatible", false);
    }

    /**
     * isModelTested
     * @return
     * Returns whether the current device is found in the compatibility list.
    */
    public boolean isModelTested() {
        return _deviceCompatibility.isDeviceFoundInList();
    }


    /**
     * isSwiperEligibilityUpdateRequired
     * @return 
     * True iff updating the swiper eligibility is required
    */
    public boolean isSwiperEligibilityUpdateRequired(){
        // Defaults to true, so an update counts as required until something stores false, for
        // example on first run.
        return SharedPreferenceUtil.getBooleanPreference(_context, "swiperEligibilityUpdateRequired", true);
    }

    /**
     * setSwiperUnsupportedScreenShownPref
     * sets the preference shown flag for the screen shown when the device is not supported
     */
    public void setSwiperUnsupportedScreenShownPref() {
        SharedPreferenceUtil.setPreference(_context, "swiperUnsupportedScreenShown", true);
    }

    /**
     * updateCardReaderEligibility
     * Method to update the eligibility for getting card readers. It queries the backend for the amount of readers allowed
     * for this account and then updates the merchant context.
     * 
     * Responses are handled by setRemainingFreeReaders and setSwiperEligibilityUpdateRequired
     */
    public void updateCardReaderEligibility(IMerchantService merchantService) {
        // The handler is a no-op, so callers of this overload learn of completion only through
        // eligibility listeners or finishedEligibilityCheck.
        updateCardReaderEligibility(merchantService, new EmptyDefaultResponseHandler());
    }

    /**
     * Updates the eligibility for getting card readers. The given
     * response handler is called to signal completion of
     * the request.
     * 
     * @param merchantService
     * @param responseHandler
     */
    public void updateCardReaderEligibility(final IMerchantService merchantService, final DefaultResponseHandler<Void, Void> responseHandler) {
        // Static flag shared by all instances. It is cleared before the request is submitted and
        // set again in both branches of the callback.
        finishedEligibilityCheck = false;
        final MerchantGetReaderRequest request = new MerchantGetReaderRequest();
        // This same instance is handed back through getResponse in the callback below.
        final MerchantGetReaderResponse response = new MerchantGetReaderResponse();
        InternalServiceCallback responseCallback = new InternalServiceCallback<MerchantGetReaderResponse>() {
            @Override
            public void invoke(MerchantGetReaderResponse responseResult) {
                if (responseResult.isSuccess()) {
                    setRemainingFreeReaders(merchantService, responseResult.getRemainingFreeReaders());
                    // Set before the listeners are signalled, so a listener that reads
                    // finishedEligibilityCheck sees the check as finished.
                    finishedEligibilityCheck = true;
                    signalEligibilityCheckFinished();
                    // The handler runs after the listeners have been called and cleared. It gets
                    // null on both success and error.
                    responseHandler.onSuccess(null);
                } else {
                    finishedEligibilityCheck = true;
                    signalEligibilityCheckFinished();
                    responseHandler.onError(null);
                }
            }

            @Override
            public MerchantGetReaderResponse getResponse() {
                return response;
            }
        };
        _serviceInterface.submit(request, responseCallback);
    }

    /**
     * isSwiperMailerScreenShown
     * @return
     * True iff the swiper mailer screen was shown to this user. If the audio reader isn't supported, it counts as shown
     */
    public boolean isSwiperMailerScreenShown() {
        // Without the audio reader feature the screen counts as already shown, which keeps
        // showSwiperSupportedScreen false.
        if(_merchantService.getActiveUser().getAvailableFeatures().supportAudioReader()) {
            return SharedPreferenceUtil.getBooleanPreference(_context, "swiperMailerShown", false);
        }
        return true;
    }

    /**
     * setSwiperMailerScreenShown
     * @param v
     * True iff the swiper mailer screen was shown
     */
    public void setSwiperMailerScreenShown(boolean v){
        SharedPreferenceUtil.setPreference(_context, "swiperMailerShown", v);
    }

    /**
     * showSwiperNotSupportedScreen
     * @return
     * true iff the unsupported swiper screen should be shown to the user
     */
    public boolean showSwiperNotSupportedScreen() {
         // Evaluated in order: the SDK-wide check must have finished before model support is
         // consulted. The screen is offered at most once.
         return hasCompatibilityCheckFinished()
                && !isModelSupported()
                && !isSwiperNotSupportedScreenShown();
    }

    /**
     * showSwiperSupportedScreen
     * @return
     * Determine whether or not to show the supported swiper screen
    */
    public boolean showSwiperSupportedScreen() {
        // A count of zero or less hides the supported screen even when the model became
        // compatible.
        int remainingReaders = _merchantService.getMerchantContext().getRemainingReaders();
        return isModelBecameCompatible() && !isSwiperMailerScreenShown() && remainingReaders > 0;
    }

    /**
     * Registers with the SDK-wide compatibility service, not with this instance's eligibility
     * listener list.
     */
    public void registerCompatibilityCheckListener(CompatibilityCheckListener listener) {
        PayPalHereSDKPrivate.getDeviceCompatibilityService().registerCompatibilityListener(listener);
    }

    /**
     * registerEligibilityCheck 
     * Used to register a listener to listen for the eligibility check completion callback
     */
    public void registerEligibilityCheckListener(SwiperEligibiltyCheckListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice per check.
        _eligibilityCheckListeners.add(listener);
    }

    public void unregisterEligibilityCheckListener(SwiperEligibiltyCheckListener listener) {
        // remove drops only the first occurrence of a listener registered more than once.
        if(_eligibilityCheckListeners.contains(listener))
            _eligibilityCheckListeners.remove(listener);
    }
    /**
     * signalEligibilityCheckFinished
     * Signals that the eligibilityCheck is finished, fires off the callback and
     * wipes out the list of listeners
     */
    public void signalEligibilityCheckFinished() {
        // Nothing to do when no listener is registered.
        if( _eligibilityCheckListeners == null ||  _eligibilityCheckListeners.isEmpty() )
            return;

        //Use copy of listeners list so listener can unregister itself in the call back
        List<SwiperEligibiltyCheckListener> copyList = new ArrayList<SwiperEligibiltyCheckListener>(_eligibilityCheckListeners);                
        for(SwiperEligibiltyCheckListener listener : copyList) {
            listener.onSwiperEligibiltyCheckComplete();
        }

        // Listeners are one-shot: each must register again for the next check. Listeners added
        // from inside a callback go into this list and are cleared too.
        _eligibilityCheckListeners.clear();
    }

    /**
     * hasCompatibilityCheckFinished
     * @return
     * True iff the compatibility checking service finished its compatibility update
    */
    public static boolean hasCompatibilityCheckFinished() {
        // Static and independent of this instance; it reflects the SDK-wide compatibility service.
        return PayPalHereSDKPrivate.getDeviceCompatibilityService().hasCompatibilityCheckFinished();
    }

    /**
     * EmptyDefaultResponseHandler
     * class to be used when the callback is not required
     */
    static class EmptyDefaultResponseHandler implements DefaultResponseHandler<Void, Void> {
        /**
         * Private, so only the enclosing service creates this no-op handler.
         */
        private EmptyDefaultResponseHandler() {}

        @Override
        public void onSuccess(Void complexObject) {
            // No-Op
        }

        @Override
        public void onError(Void complexObject) {
            // No-Op
        }
    }
}
