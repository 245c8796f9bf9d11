/*
 * Declares the merchant-side service contract: per-field setters for business address and payment
 * settings, login-preference storage, saving of preferences and inventory options, a listener
 * channel for settings events, and remote operations such as withdrawals, balances, check-in and
 * feedback. Remote operations deliver results through a DefaultResponseHandler whose error type
 * names the enum their failures draw from. Setters and local lookups return directly. Listeners
 * register with addSettingsListener and receive SettingsEvent objects, each tagged with a
 * SettingsEventType, a DataStatus and an optional value.
 */
package com.paypal.here.services.merchant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.Event;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.here.commons.GMAPIErrorMapper;
import com.paypal.here.communication.response.GetBalanceDTO;
import com.paypal.here.domain.helpers.DataStatus;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.here.domain.onboarding.OnboardingType;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchantcore.domain.feedback.FeedbackInfo;
import com.paypal.merchantcore.domain.feedback.TicketDTO;

import java.util.List;
import java.util.Map;

public interface IMerchantService {

    // Address Settings
    void setAddress(AddressImpl address);

    void setBusinessNameOnStatements(String businessNameOnStatements);

    void setBusinessPhone(String businessPhone);

    void setBusinessEmail(String businessEmail);

    void setBusinessWebsite(String businessWebsite);

    void setBusinessFacebook(String businessFacebook);

    void setBusinessTwitter(String businessTwitter);

    void setBusinessVATNumber(String businessVATNumber);
    // End Address Settings

    // Payment Settings
    void setCheckoutType(MerchantSettings.CheckoutType checkoutType);

    void setSignatureRequired(boolean signatureRequired);

    void setReceiptNote(String receiptNote);

    void setTipEnabled(boolean tipEnabled);
    void setDiscountEnabled(boolean discountEnabled);

    // Returns
    void setReturnPolicy(String returnPolicy);

    void setUserArtifact(String userArtifact);

    void setTipType(boolean isTipTypePercentage);

    void setAmountTipValues(List<Tip> amountTipValues);

    void setPercentageTipValues(List<Tip> percentageTipValues);
    // End Payment Settings

    // Logo
    void setTempLogoDrawable(Drawable tempLogo);
    // End Logo

    //PayPal Settings
    OnboardingType getOnboardingTypeFor(IMerchant merchant);
    boolean isTipSupportedFor(IMerchant merchant);
    /**
     * Failures arrive as a PPError over the nested MerchantErrors enum, whose two constants
     * separate a plain failure from an account that is already active. The success type is Void,
     * so only completion is reported.
     */
    void activateMerchantAccount(DefaultResponseHandler<Void, PPError<MerchantErrors>> callback);

    // Login
    void setLoginPreferences(PreviousLoginInfo previousLoginInfo, String email);

    Map<String, PreviousLoginInfo> getPreviousLoginInfoMap();

    void clearPreviousLoginInfoMap();

    /**
     * Wrapped in Optional, so a caller has to handle the case where no login preferences are
     * present.
     */
    Optional<PreviousLoginInfo> getLoginPreferences();

    void removePreviousLoginInfo(PreviousLoginInfo loginInfo);
    // END Login

    boolean isTOSAcceptanceRequired();

    /**
     * Error codes for activateMerchantAccount. The static modifier changes nothing, since an enum
     * nested in an interface is implicitly static.
     */
    static enum MerchantErrors {
        Failure,
        AlreadyActive;
    }

    // Preferences save editors
    void saveOptionsAndItems();
    void storeOptionChanges();
    void storeMerchantPreferences();
    void saveMerchantLocation(CheckedInMerchantLocationImpl location, DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> handler);

    void processDeleteOptions();

    /**
     * Callers add and remove SettingsListener instances here. Both methods return void, so adding
     * a duplicate or removing an unknown listener is not reported back.
     */
    public void addSettingsListener(SettingsListener listener);
    public void removeSettingsListener(SettingsListener listener);
    /**
     * A single-method callback, so an anonymous class can implement it. It receives the whole
     * event, including status and value.
     */
    public static interface SettingsListener {
        public void onSettingsChanged(SettingsEvent e);
    }
    /**
     * Implements the events library's EventType, so these constants can be handed to the Event
     * base constructor as the event's type.
     */
    public static enum SettingsEventType implements EventType {
        SETTINGS_CHANGED,
        MERCHANT_INITIALIZE,
        TIPS_UPDATED,
        SIGNATURE_REQUIRED_CHANGED,
        PRINTING_SETTINGS_CHANGED,
        TIP_TOGGLE,
        ADDRESS_UPDATED,
        DISCOUNT_TOGGLE,
        SENDING_LOGO_IMAGE,
        SENT_LOGO_IMAGE,
        PAYPAL_CHECKIN_UPDATED, CHECKED_IN_CUSTOMERS_CHANGED
    }
    /**
     * Immutable event carrying a type, a DataStatus for the outcome and an optional payload. Both
     * fields are public and final, so listeners read them directly.
     */
    public static class SettingsEvent extends Event {
        /**
         * Shared instance for a plain settings change: a fresh Object as source, SETTINGS_CHANGED,
         * SUCCESS and a null value.
         */
        public static final SettingsEvent GENERIC_SETTINGS_EVENT = new SettingsEvent(new Object(), SettingsEventType.SETTINGS_CHANGED,
                DataStatus.SUCCESS);
        public final DataStatus status;
        /**
         * Typed as Object, so listeners have to cast it. It is null whenever the three-argument
         * constructor is used.
         */
        public final Object value;

        public SettingsEvent(Object source, SettingsEventType type, DataStatus status) {
            // Delegates with a null value, for events that carry no payload.
            this(source, type, status, null);
        }

        public SettingsEvent(Object source, SettingsEventType type, DataStatus status, Object value) {
            super(source, type);
            this.status = status;
            this.value = value;
        }
    }
    // End preferences save

    boolean isMerchantLoggedIn();

    MerchantContext getMerchantContext();

    IMerchant getActiveUser();

    /**
     * Receives the PaymentService from the caller as a parameter instead of holding one.
     */
    void logoutActiveUser(PaymentService paymentService);

    void doSaveInventoryImage(long itemId, Bitmap image, MerchantServiceImpl.InventoryImageUploadListener listener);

    void sendMerchantLogo(Bitmap bitmap);

    MerchantServiceImpl.MerchantLoginType getMerchantLoginType();

    /**
     * The withdrawal steps share the WithdrawObject result type and the GMAPIErrors error type.
     * The object one step returns therefore fits the parameter of doGMAnalyzeWithdraw and
     * doGMWithdraw.
     */
    void doGMGetWithdrawOptions(DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler);
    void doGMAnalyzeWithdraw(WithdrawObject withdrawObject,
                             DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler);
    
    void doGMWithdraw(WithdrawObject withdrawObject,
                      final DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler);

    void checkinMerchantAtLocation(String locationId, final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandler);

    void updateCheckinPreference(boolean optedIn);
    void requestReader(String readerSerial, final String readerHardwareInfo, DefaultResponseHandler<Void, PPError<PPError.BasicErrors>> defaultResponseHandler);

    void getPayPalBalances(DefaultResponseHandler<GetBalanceDTO, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler);

    void sendFeedback(FeedbackInfo info, DefaultResponseHandler<TicketDTO, PPError<PPError.BasicErrors>> responseHandler);
    boolean isAlertAcknowledged(String alertString);
    boolean sendCustomerServiceEmail(IMerchant merchant, PhoneService phoneService, ResourceService resourceService, Context context);
    void checkOutMerchant(final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandler);
    void doMerchantInitialize(final DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>> responseHandler);
    void getCheckedInClientsList(DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>> defaultResponseHandler);
    void onPrintingSettingsUpdated(boolean value);
    void updateSessionTokenOnReLogin();
}
