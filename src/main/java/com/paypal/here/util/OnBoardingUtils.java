/*
 * Chooses the class of the first onboarding screen to open. The choice depends on how many card
 * readers the merchant may still order, whether the reader mailer screen was already shown, and
 * the merchant's addresses. getFirstScreenForNativeOnboarding drives the choice: it reads the
 * active user's addresses through getMerchantAddressList, and hasNonMilitaryAddress decides
 * between the reader order screen and the military address screen. When no reader can be ordered,
 * a one-shot debug preference can still force the order screen; otherwise setup-complete opens.
 */
package com.paypal.here.util;

import android.content.Context;

import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.here.MyApp;
import com.paypal.here.activities.onboarding.businessprofile.OnboardingBusinessInfoController;
import com.paypal.here.activities.onboarding.cardreadermailer.AccountConfigCardReaderController;
import com.paypal.here.activities.onboarding.militaryaddress.MilitaryAddressController;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;
import com.paypal.here.domain.merchant.UserDetails;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.domain.Address;

import java.util.Collections;
import java.util.List;

public class OnBoardingUtils {

    /*
     * Returns true if there is any address which is not associated with military.
     */
    public static boolean hasNonMilitaryAddress(List<Address> addressList) {
        // Returns at the first address whose state is not AE, AA or AP and whose city is not APO,
        // compared without regard to case. For example, [state AE, state CA with city Austin]
        // gives true at the second entry. An empty list gives false. State and city must be
        // non-null, since equalsIgnoreCase is called on them.
        for (Address address : addressList) {
            if (address.getState().equalsIgnoreCase("AE") ||
                    address.getState().equalsIgnoreCase("AA") ||
                    address.getState().equalsIgnoreCase("AP") ||
                    address.getCity().equalsIgnoreCase("APO") ||
                    address.getCity().equalsIgnoreCase("APO")) {
                continue;
            }
            return true;
        }
        return false;
    }

       /**
         * In debug builds, a one-time flag in the shared preferences forces the card reader order screen.
         * The flag is cleared once it has been read.
         */
        private static boolean forceOrderCardReader(Context context) {
            final String key = "DEBUG_FORCE_FIRST_TIME_SETUP_SHOW_ORDER_READER";
            boolean result = false;
            // Because of the short-circuit, the preference is only read in debug builds.
            if (MyApp.isDebug() && SharedPreferenceUtil.getBooleanPreference(context, key, false)) {
                // Clearing the flag before returning makes it one-shot: the next call returns
                // false unless the flag is set again.
                SharedPreferenceUtil.setPreference(context, key, false);
                result = true;
            }
            return result;
        }

    /**
     * getActiveUser must not return null. Missing user details or a null address list both become
     * an empty list, so callers can call isEmpty without a null check.
     */
    private static List<Address> getMerchantAddressList(IMerchantService merchantService) {
        UserDetails userDetails;
        userDetails = merchantService.getActiveUser().getUserDetails();
        final List<Address> addressList;
        if(userDetails != null && userDetails.getAddresses()!=null) {
            addressList = userDetails.getAddresses();
        } else {
            addressList = Collections.emptyList();
        }
        return addressList;
    }

    public static Class<?> getFirstScreenForNativeOnboarding(SwiperCompatibilityService swiperService, IMerchantService merchantService, Context context) {
        Class<?> firstScreen = null;
        // Both conditions must hold. For example, 2 remaining readers with the mailer screen not
        // yet shown goes on to the address checks, while 0 remaining readers goes straight to the
        // else branch.
        if(merchantService.getMerchantContext().getRemainingReaders() > 0 && !swiperService.isSwiperMailerScreenShown()) {
            List<Address>  addressList = getMerchantAddressList(merchantService);
            if(addressList.isEmpty()) {
                firstScreen = OnboardingBusinessInfoController.class;
            } else if(!addressList.isEmpty() && hasNonMilitaryAddress(addressList)) {
                firstScreen = AccountConfigCardReaderController.class;
            } else {
                firstScreen = MilitaryAddressController.class;
            }
        } else {
            // forceOrderCardReader clears its flag as a side effect, so it is only consulted in
            // this branch.
            firstScreen = forceOrderCardReader(context) ? AccountConfigCardReaderController.class
                    : SetupCompleteController.class;
        }
        return firstScreen;
    }	
}
