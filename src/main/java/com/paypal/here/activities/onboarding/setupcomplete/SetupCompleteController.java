/*
 * Runs the final onboarding step. Tapping Done shows a loading dialog and activates the merchant
 * account, then initializes the merchant; an AlreadyActive activation error is treated like
 * success. After initialization it saves login info, broadcasts onboarding-done so
 * OnboardingSettingsController finishes, writes default preferences, and runs the card reader
 * eligibility check. Success or error from that check both hide the dialog, dispatch the login
 * event and open the charge screen before this screen finishes. Any other activation or
 * initialization error hides the dialog and shows a toast.
 */
package com.paypal.here.activities.onboarding.setupcomplete;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.domain.merchant.UserDetails;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHProgressDialog;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.List;

@ReportingMetadata(SetupCompleteReportingDescriptor.class)
public class SetupCompleteController extends DefaultController<SetupCompleteModel> implements SetupComplete.Controller {
    private final IMerchantService _merchantService;
    private final IMerchant _merchant;
    private final SwiperCompatibilityService _swiperCompatibilityService;

    private final ITaxService _taxService;

    public SetupCompleteController() {
        super();

        _merchantService = _domainServices.merchantService;
        // The active user is read once at construction; if it is null, initComponents sets the
        // swiper flag to false instead of calling inStoreSwiperPickUp.
        _merchant = _merchantService.getActiveUser();
        _swiperCompatibilityService = _domainServices.swiperCompatibilityService;
        _taxService = _domainServices.taxService;
    }

    @Override
    public void initComponents() {
        _model = new SetupCompleteModel();

        // The ternary guards against a null merchant, because inStoreSwiperPickUp dereferences its
        // argument.
        boolean countryHasPickupSwiper = _merchant != null ? inStoreSwiperPickUp(_merchant) : false;
        ((SetupCompleteModel) _model).hasSwiperAlreaday.set(countryHasPickupSwiper);
        // The model is filled before the view is created, so the bound view sees the swiper flag
        // from the start.
        this.setContentView(ViewFactory.createView(SetupCompleteView.class, this, _model, this).getView());
        setupActionBar();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    private void setupActionBar() {
        // set action bar
        ActionBar actionBar = this.getSupportActionBar();

        // The title button's Done action is the only entry point to the activation and
        // initialization chain.
        ActionBarFactory.createTitleButton(this,
                this.getResources().getString(R.string.onboarding_complete_title),
                this.getResources().getString(R.string.generic_done),
                actionBar,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is shown before the asynchronous call; every handler path
                        // below ends by hiding it, either directly or through
                        // onSwiperCompatibilityDone.
                        showLoadingDialog();
                        _merchantService.activateMerchantAccount(new MerchantActivateResponseHandler());
                    }
                });
    }

    private boolean inStoreSwiperPickUp(final IMerchant merchant) {
        // The comparison ignores case, so a country code of "jp" or "JP" both return true; every
        // other code returns false.
        return "JP".equalsIgnoreCase(merchant.getCountry().getCode());
    }

    private void addSpecialTaxRateOnSetupComplete(final List<TaxRate> newTaxRates, final boolean isTaxIncludedInPrice) {
        // Only the first rate's name is checked, so a rate set added earlier is not added twice;
        // the list must be non-empty or get(0) throws.
        TaxRate firstGBTaxRate = newTaxRates.get(0);
        if (!_taxService.taxRateExists(firstGBTaxRate.getName())) {
            _taxService.addNewTaxRates(newTaxRates);
        }
        // Tax is switched on even when the rates already existed and nothing was added.
        _taxService.setTaxEnabled(true);
        _taxService.setTaxIncludedInPrice(isTaxIncludedInPrice);
    }


    /**
     * <b>setDefaults</b>
     * <b>Details</b>: This sets the defaults preferences for the the settings when the user is initialized(Post Onboarding)
     * </p>
     * <b>Preferences</b> (Default settings):
     * - Taxes:     false, except GB and AU, which get their default tax rates included in the price
     * - Tips:      true for US only
     * - Discount:  true
     * - Signature: true
     * - Check-in:  false
     */
    public void setDefaults() {
        // Reads the active user again instead of using the field captured in the constructor.
        final IMerchant merchant = _merchantService.getActiveUser();
        final String countryCode = merchant.getCountry().getCode();

        // Tax
        _taxService.setTaxEnabled(false);
        // For example, a GB merchant first gets tax disabled, then re-enabled with GB rates
        // included in price; any country other than GB or AU leaves tax disabled.
        if ("GB".equalsIgnoreCase(countryCode)) {
            this.addSpecialTaxRateOnSetupComplete(Constants.DEFAULT_TAX_VALUES_GB, true);
        } else if ("AU".equalsIgnoreCase(countryCode)) {
            this.addSpecialTaxRateOnSetupComplete(Constants.DEFAULT_TAX_VALUES_AU, true);
        }

        // Tips
        boolean isTipEnabled = countryCode.equalsIgnoreCase("US");
        // Only a code equal to "US" in any case enables tips; for example, "us" gives true and
        // "CA" gives false.
        _merchantService.setTipEnabled(isTipEnabled);
        _merchantService.setTipType(false);

        // Discount
        _merchantService.setDiscountEnabled(true);

        // Signature
        _merchantService.setSignatureRequired(true);

        // No check-in
        _merchantService.updateCheckinPreference(false);

        // Called last so that it runs after every setter above.
        _merchantService.storeMerchantPreferences();

    }

    /**
     * When the merchant is initialized, do the following actions
     * 1. <b>Notify that onboarding is done</b>:
     * 2. <b>Set Defaults</b>: Store the default settings for Tax, Tips, and other items listed in the method description, <b>setDefaults</b>:
     * 3. <b>Launch the Swiper compatability service</b>: then go to the charge screen
     */
    private void setupComplete() {

        // 1
        sendBroadcastOnboardingCompleted();

        // 2
        setDefaults();

        // 3
        _swiperCompatibilityService.updateCardReaderEligibility(_merchantService, new OnSwiperCompatabilitySuccess());
    }



    /**
     * Stops the loading dialog, and navigates the user to the charge screen.
     */
    private void onSwiperCompatibilityDone() {
        this.hideLoadingDialog();
        // The login event is dispatched before navigating, so the charge screen opens after it.
        _applicationServices.appStatusService.dispatchLoginEvent();

        this.goToChargeScreen();
        // Finishing here means pressing back from the charge screen does not return to this
        // screen.
        finish();
    }

    // Merchant Handlers
    /// Merchant Activation Procedures - Post signup

    /* Check to see if the error says the merchant is already active
    */
    private boolean isAlreadyActivatedError(final PPError<IMerchantService.MerchantErrors> error) {
        // A null error returns false, so it takes the toast branch in the activation handler.
        return error != null && IMerchantService.MerchantErrors.AlreadyActive.equals(error.getErrorCode());
    }



    public void showLoadingDialog() {
        String message = this.getResources().getString(R.string.Loading);

        PPHDialog.ProgressDialogBuilder builder = new PPHDialog.ProgressDialogBuilder(this);
        builder.setOnTimeoutListener(new PPHProgressDialog.OnTimeoutListener() {

            @Override
            public void onTimeout() {
            }
        });
        builder.setMessage(message);
        builder.show();
    }

    // Broadcast intent that onboard process is complete
    private void sendBroadcastOnboardingCompleted() {
        final Intent input = new Intent();
        // This must match the action OnboardingSettingsController filters on, so that screen
        // finishes once onboarding is done.
        input.setAction("com.paypal.here.onboardingdone");
        this.sendBroadcast(input);
    }

    /**
     * Go to charge screen
     */
    private void goToChargeScreen() {
        this.startActivity(new Intent(this, ChargeActivity.class));
    }

    /* Merchant initialization response handler
    * - saves the login info and completes the setup
    */
    class MerchantInitializeHandler implements DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>> {
        @Override
        public void onSuccess(final IMerchant iMerchant) {

            // The login info is saved before setupComplete runs, so it is stored before the
            // onboarding-done broadcast and the defaults.
            savePreviousLoginInfo(iMerchant);

            setupComplete();
        }

        @Override
        public void onError(final PPError<PPError.BasicErrors> ppError) {
            hideLoadingDialog();
            // Uses the same toast message as an activation failure; the user stays on this screen
            // and can tap Done again.
            Toaster.shortToast(getResources().getString(R.string.err_10800), SetupCompleteController.this);
        }
    }

    /**
     * Merchant activation service response handler that initializes the merchant
     */
    class MerchantActivateResponseHandler implements DefaultResponseHandler<Void, PPError<IMerchantService.MerchantErrors>> {
        @Override
        public void onSuccess(final Void aVoid) {

            _merchantService.doMerchantInitialize(new MerchantInitializeHandler());
        }

        @Override
        public void onError(final PPError<IMerchantService.MerchantErrors> error) {

            if (isAlreadyActivatedError(error)) {

                // An account that is already active continues to initialization exactly as a
                // successful activation would.
                _merchantService.doMerchantInitialize(new MerchantInitializeHandler());
            } else {
                hideLoadingDialog();
                Toaster.shortToast(getResources().getString(R.string.err_10800), SetupCompleteController.this);
            }
        }
    }

    // Privates
    /**
     * Saves information about the logged in user as login preferences
     *
     * @param iMerchant merchant to extract info from
     */
    private void savePreviousLoginInfo(final IMerchant iMerchant) {
        final UserDetails userDetails = iMerchant.getUserDetails();
        final String payerId = userDetails.getPayerId();

        final PreviousLoginInfo previousLoginInfo = new PreviousLoginInfo(userDetails.getEmail(), Constants.LOGIN_TYPE.PASSWORD);
        previousLoginInfo.setLogoUrl(iMerchant.getLogoUrl());

        // When a first name is present the full name is shown; otherwise, for example for a
        // business-only account, the business name is used.
        final String displayName = iMerchant.getFirstName() != null ? iMerchant.getFullName() : iMerchant.getBusinessName();
        final String apiServer = MyApp.getApplicationServices().appStatusService.getAPIServer();
        previousLoginInfo.setDisplayName(displayName);
        previousLoginInfo.setPayerId(payerId);
        previousLoginInfo.setEnvironment(apiServer);

        // The login info is stored under the merchant's payer id.
        _merchantService.setLoginPreferences(previousLoginInfo, payerId);
    }

    /**
     * Both callbacks call onSwiperCompatibilityDone, so the eligibility outcome never blocks
     * reaching the charge screen.
     */
    class OnSwiperCompatabilitySuccess implements DefaultResponseHandler<Void, Void> {
        @Override
        public void onSuccess(final Void response) {
            onSwiperCompatibilityDone();
        }

        @Override
        public void onError(final Void response) {
            onSwiperCompatibilityDone();
        }
    }
}
