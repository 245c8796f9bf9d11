/*
 * Developer menu whose onCreate syncs two toggle buttons with the app-wide screenshot and
 * pretty-print flags. It also attaches click listeners that open debug and onboarding screens,
 * flip app flags, drive the app review flow, and reset merchant preferences and inventory. The
 * merchant, tax and inventory services are read from the app's domain services when the activity
 * object is constructed, before onCreate runs.
 */
package com.paypal.here.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ToggleButton;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.cardswipedebug.CardSwipeDebugController;
import com.paypal.here.activities.compatibility.DebugSwiperCompatibility;
import com.paypal.here.activities.experience.AppReviewPresenterFactory;
import com.paypal.here.activities.onboarding.mweb.OnboardingController;
import com.paypal.here.activities.onboarding.termsofuse.TermsOfUseController;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.util.ScreenShotUtils;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.internal.service.AllServers;

import java.io.File;
import java.util.ArrayList;

public class DebugMenu extends ActionBarActivity {

    /**
     * Field initialisers run at construction, so MyApp's domain services must already be available
     * when the system creates this activity.
     */
    private final IMerchantService _merchantService = MyApp.getDomainServices().merchantService;
    private final ITaxService _taxService = MyApp.getDomainServices().taxService;
    private final IInventoryService _inventoryService = MyApp.getDomainServices().inventoryService;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_menu);

        // screenshot mode setup
        final ToggleButton isScreenshotMode = (ToggleButton) findViewById(R.id.screenshot_mode);
        // The toggles only show the current flag values; their click handlers below are what
        // change the flags.
        isScreenshotMode.setChecked(MyApp.isScreenShotMode());

        //pretty print mode setup
        final ToggleButton isPrettyPrintMode = (ToggleButton) findViewById(R.id.prettyprint_mode);
        isPrettyPrintMode.setChecked(MyApp.isPrettyPrintMode());

        // device information button
        findViewById(R.id.button_device_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Debug screens are started with plain intents that carry no extras.
                Intent i = new Intent(DebugMenu.this, SetupInfo.class);
                startActivity(i);
            }
        });

        // onboarding button
        findViewById(R.id.button_onboarding).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent i = new Intent(DebugMenu.this, TermsOfUseController.class);
                startActivity(i);
            }
        });

        findViewById(R.id.button_forceupgrade).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Only sets the update-required flag on the app status service; the toast asks the
                // tester to kill the app, and nothing here restarts it.
                MyApp.getApplicationServices().appStatusService.setIsAppUpdateRequired(true);
                Toaster.shortToast("OK, you can now kill the app", DebugMenu.this);
            }
        });

        isScreenshotMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Flips the stored flag instead of reading the toggle's checked state, so the two
                // agree only while every click goes through this handler.
                MyApp.setScreenShotMode(!MyApp.isScreenShotMode());

                if (MyApp.isScreenShotMode()) {
                    // The directory is created only when the mode is switched on and is left in
                    // place when it is switched off.
                    File dir = new File(ScreenShotUtils.SCREENSHOT_DIRECTORY_PATH);
                    // if it doesn't exists then create
                    dir.mkdirs();
                }
            }
        });

        //set pretty print mode on touch
        isPrettyPrintMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // DebugLogcat.printJson reads this flag to choose between raw and indented JSON
                // logging.
                MyApp.setPrettyPrintMode(!MyApp.isPrettyPrintMode());

            }
        });

        // existing user onboarding button
        findViewById(R.id.existing_user_onboarding).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final Intent i = new Intent(DebugMenu.this, OnboardingController.class);
                // The brace placeholders are sent as written; the full URL is the
                // BaseOnboardingUrl server entry followed by this suffix, passed as an extra keyed
                // by the OnboardingController class name.
                String urlSuffix = "mobilemerchant/page/mpa/ob/ep?session_token={SLIMTOKEN}&vid={APPGUID}&isNative=true&device={ios|android}&appVersion={nativeAppVersion}";

                String url = AllServers.getUrlForApi("BaseOnboardingUrl") + urlSuffix;
                i.putExtra(OnboardingController.class.getName(), url);
                startActivity(i);
            }
        });

        findViewById(R.id.button_logcat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(DebugMenu.this, DebugLogcat.class);
                startActivity(intent);
            }
        });

        // clear data acceptance flag button
        findViewById(R.id.button_clearDataAcceptanceFlag).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                MyApp.clearDidAcceptDataTermFlag();
                Toaster.shortToast("Flag reset to false", DebugMenu.this);
            }
        });

        // CardSwipe Debug Menu button
        findViewById(R.id.button_cardswipedebug).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                Intent i = new Intent(DebugMenu.this, CardSwipeDebugController.class);
                startActivity(i);
            }
        });

        //AppReview Sequence debug flow buttons
        findViewById(R.id.button_reset_app_review_solicit_flags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each button builds a fresh app review presenter through the factory; this one
                // resets its solicitation state for debugging, and the next shows the rating
                // dialog right away.
                AppReviewPresenterFactory.create(DebugMenu.this).resetToDebug();
                Toaster.shortToast("Done", getApplicationContext());
            }
        });

        findViewById(R.id.button_show_appreview_flow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppReviewPresenterFactory.create(DebugMenu.this).showRatingDialog();
            }
        });

        findViewById(R.id.button_device_compatibility_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent i = new Intent(DebugMenu.this, DebugSwiperCompatibility.class);
                startActivity(i);
            }
        });

        findViewById(R.id.button_resetpreferences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                // Turns off discounts, tips and tax, empties both tip value lists, requires
                // signatures, sets the checkout type to NONE, and blanks the logo and business
                // contact fields.
                _merchantService.setDiscountEnabled(false);
                _merchantService.setTipEnabled(false);
                _merchantService.setTipType(false);
                _merchantService.setPercentageTipValues(new ArrayList<>());
                _merchantService.setAmountTipValues(new ArrayList<>());
                _taxService.setTaxEnabled(false);
                _merchantService.setSignatureRequired(true);
                _merchantService.setCheckoutType(MerchantSettings.CheckoutType.NONE);
                _merchantService.setTempLogoDrawable(null);
                _merchantService.setBusinessEmail("");
                _merchantService.setBusinessFacebook("");
                _merchantService.setBusinessPhone("");
                _merchantService.setBusinessTwitter("");
                _merchantService.setBusinessWebsite("");

                // Removes every item the inventory service returns, one at a time.
                for (final InventoryItem item : _inventoryService.getInventoryItems()) {
                    _inventoryService.removeItemFromInventory(item);
                }

                // Runs after all setters and removals, so the stored preferences carry the reset
                // values.
                _merchantService.storeMerchantPreferences();
            }
        });

    }
}
