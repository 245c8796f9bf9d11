/*
 * Keeps the signed-in merchant in MerchantRepository. It builds that merchant from the initialize
 * reply, changes its settings, and tells registered SettingsListeners about each change. Most
 * remote calls follow one pattern: build a request and a response object, then submit both with an
 * InternalServiceCallback. Its invoke either updates the repository's merchant and then calls the
 * caller's DefaultResponseHandler, or turns the first ServiceError into a PPError. Setters change
 * the merchant in memory, and persisting goes through PreferencesSyncManager by way of
 * storeMerchantPreferences. Login state lives in MerchantLoginType and is copied onto each
 * merchant built at initialization, and logout puts MerchantImpl.EMPTY back in the repository.
 */
package com.paypal.here.services.merchant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.paypal.android.base.Core;
import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.app.ResourceService;
import com.paypal.android.base.commons.context.ContextVariableRepository;
import com.paypal.android.base.commons.dao.GenericEntity;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.commons.validation.EmailValidator;
import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.Money;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.BaseUISupport.PerCountryData;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.commons.GMAPIErrorMapper;
import com.paypal.here.communication.data.remoteinstructions.FeatureMap;
import com.paypal.here.communication.data.remoteinstructions.ProductFeatures;
import com.paypal.here.communication.data.remoteinstructions.RemoteInstructionsDTO;
import com.paypal.here.communication.factory.MerchantInitializeFactory;
import com.paypal.here.communication.requests.GMAnalyzeWithdrawRequest;
import com.paypal.here.communication.requests.GMGetWithdrawOptionsRequest;
import com.paypal.here.communication.requests.GMWithdrawRequest;
import com.paypal.here.communication.requests.GetBalanceRequest;
import com.paypal.here.communication.requests.SendImageRequest;
import com.paypal.here.communication.requests.SendInventoryImageRequest;
import com.paypal.here.communication.requests.merchant.MerchantActivateRequest;
import com.paypal.here.communication.requests.merchant.MerchantGetPreferencesRequest;
import com.paypal.here.communication.requests.merchant.MerchantRequestReaderRequest;
import com.paypal.here.communication.response.GMAnalyzeWithdrawResponse;
import com.paypal.here.communication.response.GMGetWithdrawOptionsResponse;
import com.paypal.here.communication.response.GMWithdrawResponse;
import com.paypal.here.communication.response.GetBalanceDTO;
import com.paypal.here.communication.response.GetBalanceResponse;
import com.paypal.here.communication.response.MerchantGetPreferencesResponse;
import com.paypal.here.communication.response.MerchantInitializeResponse;
import com.paypal.here.communication.response.ResizedImageUrlDetails;
import com.paypal.here.communication.response.SendImageDTO;
import com.paypal.here.communication.response.SendImageResponse;
import com.paypal.here.communication.response.SendInventoryImageResponse;
import com.paypal.here.communication.response.merchant.MerchantActivateResponse;
import com.paypal.here.communication.response.merchant.MerchantRequestReaderResponse;
import com.paypal.here.dao.repositories.merchant.MerchantRepository;
import com.paypal.here.domain.helpers.DataStatus;
import com.paypal.here.domain.helpers.ResponseEnvelope;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.merchant.AddressImpl;
import com.paypal.here.domain.merchant.AvailableFeatures;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.IMutableMerchant;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.here.domain.merchant.MerchantImpl;
import com.paypal.here.domain.merchant.MerchantInitialize;
import com.paypal.here.domain.merchant.MerchantSettings;
import com.paypal.here.domain.merchant.PreviousLoginInfo;
import com.paypal.here.domain.merchant.RemoteStatus;
import com.paypal.here.domain.money.WithdrawObject;
import com.paypal.here.domain.onboarding.OnboardingType;
import com.paypal.here.domain.shopping.ItemsDTO;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.pxp.experiments.LoginExperiment;
import com.paypal.here.services.tax.ITaxService;
import com.paypal.here.services.thirdpartyintegration.ThirdPartyInventoryRepository;
import com.paypal.here.util.BitmapUtils;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.service.MerchantService;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeRequest;
import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;
import com.paypal.merchantcore.domain.feedback.FeedbackAppInfo;
import com.paypal.merchantcore.domain.feedback.FeedbackInfo;
import com.paypal.merchantcore.domain.feedback.TicketDTO;
import com.paypal.merchantcore.services.feedback.SendFeedbackRequest;
import com.paypal.merchantcore.services.feedback.SendFeedbackResponse;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IMerchantService on top of a MerchantRepository that owns the current merchant
 * object. Getters and setters fetch that object from the repository on each call, so a merchant
 * swapped in by login or logout is picked up at once.
 */
public class MerchantServiceImpl implements IMerchantService
{
    /**
     * Static and assigned by every constructor call, so the last instance built decides what these
     * fields hold for all instances. PreferencesSyncManager receives their values when it is
     * constructed.
     */
    public static IInventoryService _inventoryService;
    public static ITaxService _taxService;

    private final Context _context;
    private final MerchantRepository _merchantRepository;
    private final ThirdPartyInventoryRepository _thirdPartyInventoryRepository;
    private final ContextVariableRepository _merchantContextRepository;
    private final AppStatusService _appStatusService;
    private final AppConfigurationContext _appConfigurationContext;
    private final ServiceInterface _serviceInterface;
    private final Gson _gson;
    private final List<SettingsListener> _settingsListeners;
    /**
     * Holds how the current user logged in and whether they are a secondary user;
     * parseMerchantInitOK copies this state onto each newly built eligible or ineligible merchant.
     */
    private final MerchantLoginType _merchantLoginType;
    /**
     * Does the persisting and syncing of merchant preferences, options and items; the store and
     * save methods below only delegate to it.
     */
    private final PreferencesSyncManager preferencesSyncManager;
    private final MerchantManager _merchantManager;
    private final MerchantService _merchantService;
    /**
     * Request metadata attached to every ticket that sendFeedback sends; it is built once in the
     * constructor from a fixed feedback endpoint and reused for each call.
     */
    private FeedbackAppInfo _feedbackAppInfo;

    /**
     * Country codes for which isTipSupportedFor answers false; any code not in this list counts as
     * supported.
     */
    private static List<String> s_tipNotSupportedCountries = new ArrayList<String>();

    private static final String LOG_TAG = MerchantServiceImpl.class.getName();

    /**
     * Wires the collaborators, then seeds the repository with MerchantImpl.EMPTY so getActiveUser
     * has a merchant object to return before any initialization has run.
     */
    public MerchantServiceImpl(final Context context, final MerchantRepository repo, final ThirdPartyInventoryRepository thirdPartyInventoryRepository,
            final ITaxService taxService, final IInventoryService inventoryService,
            final ContextVariableRepository merchantContextRepository, final AppStatusService appStatusService,
            final MerchantService merchantService, MerchantManager merchantManager,
            final AppConfigurationContext appConfigurationContext, final ServiceInterface serviceInterface, final Gson gson)
    {
        _context = context;
        _merchantRepository = repo;
        _thirdPartyInventoryRepository = thirdPartyInventoryRepository;
        _merchantContextRepository = merchantContextRepository;
        _appStatusService = appStatusService;
        _appConfigurationContext = appConfigurationContext;
        _serviceInterface = serviceInterface;
        _gson = gson;
        _settingsListeners = new ArrayList<SettingsListener>();
        _merchantLoginType = new MerchantLoginType();
        // The static fields are set before PreferencesSyncManager is built, since that constructor
        // is handed _taxService and _inventoryService.
        _taxService = taxService;
        _inventoryService = inventoryService;
        _merchantRepository.setMerchant(MerchantImpl.EMPTY);
        preferencesSyncManager = new PreferencesSyncManager(_serviceInterface, _taxService, _inventoryService, _gson, _merchantRepository);
        _merchantManager = merchantManager;
        _merchantService = merchantService;
        _feedbackAppInfo = new FeedbackAppInfo("https://feedback.example/sellermobileapi/v1/support/feedback?channel=app");
    }

    @Override
    public IMerchant getActiveUser()
    {
        return _merchantRepository.getMerchant();
    }

    @Override
    public boolean isMerchantLoggedIn()
    {
        // Delegates the check to MerchantImpl.Validators on the repository's current merchant, so
        // login and logout change the answer only by replacing that merchant.
        return MerchantImpl.Validators.isValid(getActiveUser());
    }

    @Override
    public void logoutActiveUser(final PaymentService paymentService)
    {
        // The logout event goes out first, so listeners run while the old merchant is still
        // stored; the merchant, the secondary-user state and the payment are reset only
        // afterwards.
        _appStatusService.dispatchLogoutEvent();
        
        // replace merchant entity with empty merchant
        _merchantRepository.setMerchant(MerchantImpl.EMPTY);
        // Clears the secondary-user email; MerchantLoginType acts on this call only when the login
        // type is Email.
        _merchantLoginType.setSecondaryUserWithEmail("");
        paymentService.resetPayment();
        MyApp.logoutCurrentUser();
    }

    /**
     * Sets the SDK credentials from the current session token for the active user.
     */
    @Override
    public void updateSessionTokenOnReLogin()
    {
        // Unlike setCurrentMerchant, which keeps any credentials the SDK already holds, this
        // always builds new credentials from the current session token.
        PayPalHereSDKPrivate.setCredentials(new HybridCredentials(TokenManager.getSessionToken()), getActiveUser());
    }

    @Override
    public void getCheckedInClientsList(final DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>> responseHandler)
    {
        // Wraps the caller's handler so the merchant's checked-in customer list is replaced before
        // the caller hears the result, and listeners hear about it after the caller.
        DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>> responseHandlerWrapper = new DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantManager.MerchantErrors>>()
        {
            @Override
            public void onSuccess(List<CheckedInClient> clientList)
            {
                // Listeners are told only when the count changes. Going from 3 customers to 3
                // different customers fires no event, while going from 3 to 2 fires
                // CHECKED_IN_CUSTOMERS_CHANGED.
                IMutableMerchant merchant = _merchantRepository.getMerchant();
                int oldSize = merchant.getCheckedInCustomers().size();
                merchant.setCheckedInCustomers(clientList);
                responseHandler.onSuccess(clientList);
                if (oldSize != clientList.size())
                {
                    // Inside this anonymous handler, this refers to the wrapper object, so the
                    // event's source is the wrapper rather than the service.
                    SettingsEvent customersChangedEvent = new SettingsEvent(this, SettingsEventType.CHECKED_IN_CUSTOMERS_CHANGED, DataStatus.SUCCESS);
                    notifySettingsListeners(customersChangedEvent);
                }
            }

            @Override
            public void onError(PPError<MerchantManager.MerchantErrors> ppError)
            {
                // A failed lookup empties the stored list, and the event fires only if there had
                // been customers, for example 2 before the error.
                IMutableMerchant merchant = _merchantRepository.getMerchant();
                int oldSize = merchant.getCheckedInCustomers().size();
                merchant.setCheckedInCustomers(Collections.<CheckedInClient> emptyList());
                responseHandler.onError(ppError);
                if (oldSize != 0)
                {
                    SettingsEvent customersChangedEvent = new SettingsEvent(this, SettingsEventType.CHECKED_IN_CUSTOMERS_CHANGED, DataStatus.SUCCESS);
                    notifySettingsListeners(customersChangedEvent);
                }
            }
        };

        // The lookup itself goes through the injected MerchantManager, with the wrapper passed in
        // place of the caller's handler.
        _merchantManager.getCheckedInClientsList(responseHandlerWrapper);
    }

    @Override
    public void setUserArtifact(String artifact)
    {
        _merchantRepository.getMerchant().setArtifact(artifact);
    }

    @Override
    public void addSettingsListener(final SettingsListener listener)
    {
        // Adding a listener that is already present does nothing, so each listener receives a
        // given event at most once per notify.
        if (!_settingsListeners.contains(listener))
        {
            _settingsListeners.add(listener);
        }
    }

    @Override
    public void removeSettingsListener(final SettingsListener listener)
    {
        // The contains check makes removing an unregistered listener a no-op; removing the first
        // match is enough because adds never create duplicates.
        if (_settingsListeners.contains(listener))
        {
            _settingsListeners.remove(listener);
        }
    }

    /**
     * Package-private helper. It uses the payer country code from the merchant's user details and
     * falls back to the country of the application's default locale when the merchant or its user
     * details are null.
     */
    String getMerchantCountryCode(final IMerchant merchant)
    {
        return (merchant != null && merchant.getUserDetails() != null) ? merchant.getUserDetails().getPayerCountryCode() : PlatformUtil
                .getApplicatonDefaultLocale().getCountry();
    }

    @Override
    public boolean sendCustomerServiceEmail(final IMerchant merchant, final PhoneService phoneService, final ResourceService resourceService, final Context context)
    {
        // The subject is the localized template filled with the default locale's language and the
        // merchant's country code, in that order.
        String countryCode = getMerchantCountryCode(merchant);
        String subject = String.format(resourceService.getString(R.string.EmailFeedbackSubject), PlatformUtil.getApplicatonDefaultLocale().getLanguage(), countryCode);

        // The body starts with four blank lines, then country, device model, OS release and app
        // version. Each item is a localized label followed by its value.
        String body = String.format("\n\n\n\n%s\n%s\n%s\n%s", resourceService.getString(R.string.country) + countryCode, resourceService.getString(R.string.device)
                + android.os.Build.MODEL, resourceService.getString(R.string.os) + android.os.Build.VERSION.RELEASE, resourceService.getString(R.string.app_version) + MyApp.getVersion());

        // Sends to one fixed support address and returns whatever the phone service reports about
        // handing off the email.
        return phoneService.sendEmail(subject, body, new String[] { "app-support@mail.example" }, context);
    }

    @Override
    public void setLoginPreferences(PreviousLoginInfo loginInfo, String loginName)
    {
        // A null loginInfo fails here before the repository is touched; loginName is passed on
        // without any check.
        Assert.Argument.isNotNull("loginInfo", loginInfo);
        _merchantRepository.updatePreviousLoginInfo(loginInfo, loginName);
    }

    @Override
    public Optional<PreviousLoginInfo> getLoginPreferences()
    {
        return Optional.of(_merchantRepository.getPreviousLoginInfo());
    }

    @Override
    public void removePreviousLoginInfo(final PreviousLoginInfo previousLoginInfo)
    {
        _merchantRepository.removePreviousLoginInfo(previousLoginInfo);
    }

    @Override
    public Map<String, PreviousLoginInfo> getPreviousLoginInfoMap()
    {
        return _merchantRepository.getPreviousLoginInfoMap();
    }

    /**
     * Remove all cached PreviousLoginInfo's from the map.
     */
    @Override
    public void clearPreviousLoginInfoMap()
    {
        _merchantRepository.clearPreviousLoginInfoMap();
    }

    /**
     * Writes the bitmap to a file named Logo.png and records its path on the previous-login entry.
     * Only the recording step is inside the try, so a failure there is logged and swallowed, while
     * the file write runs outside it.
     */
    void cacheLogo(final Bitmap logoBmp)
    {
        String path = BitmapUtils.cacheToFile(_context, logoBmp, "Logo.png");
        try
        {
            _merchantRepository.getPreviousLoginInfo().setPathToRecentlyUploadedLogo(path);
        }
        catch (Exception ex)
        {
            Logging.e(LOG_TAG, "Error saving logo image " + ex.getMessage());
        }
    }

    /**
     * Runs in this order: the bitmap is cached locally, listeners get SENDING_LOGO_IMAGE, and the
     * upload is submitted. The callback later sends SENT_LOGO_IMAGE with SUCCESS or ERROR.
     */
    @Override
    public void sendMerchantLogo(final Bitmap logoBmp)
    {
        // cache to disk
        cacheLogo(logoBmp);

        SettingsEvent event = new SettingsEvent(this, SettingsEventType.SENDING_LOGO_IMAGE, DataStatus.SUCCESS);
        notifySettingsListeners(event);

        SendImageRequest logoAPIRequest = new SendImageRequest(logoBmp);
        // Created once per upload and handed back by the callback's getResponse.
        final SendImageResponse imageResponse = new SendImageResponse(_gson);

        InternalServiceCallback<SendImageResponse> callback = new InternalServiceCallback<SendImageResponse>()
        {
            @Override
            public void invoke(SendImageResponse apiResponse)
            {
                // On success, onSendImageOk chooses and persists the logo URL before listeners
                // hear SENT_LOGO_IMAGE, so a listener reading the merchant then sees the new URL.
                if (apiResponse.isSuccess())
                {
                    onSendImageOk(apiResponse.getImageDTO());
                    SettingsEvent event = new SettingsEvent(this, SettingsEventType.SENT_LOGO_IMAGE, DataStatus.SUCCESS);
                    notifySettingsListeners(event);
                    Logging.d(LOG_TAG, "Image sent!" + apiResponse.getNetworkResponse());

                }
                else
                {
                    SettingsEvent event = new SettingsEvent(this, SettingsEventType.SENT_LOGO_IMAGE, DataStatus.ERROR);
                    notifySettingsListeners(event);
                    Logging.d(LOG_TAG, "Image send Failed! " + apiResponse.getNetworkResponse());
                }
            }

            @Override
            public SendImageResponse getResponse()
            {
                return imageResponse;
            }
        };
        _serviceInterface.submit(logoAPIRequest, callback);
    }

    /**
     * Picks the logo URL from the upload result. The first resized image whose width and height
     * both lie in 100 to 500 inclusive, and that has a URL, wins; otherwise the specified-size URL
     * is used.
     */
    private void onSendImageOk(final SendImageDTO imageDTO)
    {
        // Returns without changing anything when the specified-size URL or the resized list is
        // missing.
        if (!imageDTO.getSpecifiedSizeImageUrl().hasValue() || !imageDTO.getResizedImageUrlDetails().hasValue() || !imageDTO.getSpecifiedSizeImageUrl().hasValue())
        {
            return;
        }

        boolean isSuccess = false;
        IMerchant merchantImpl = _merchantRepository.getMerchant();
        String smallerUrl = imageDTO.getSpecifiedSizeImageUrl().getValue();
        List<ResizedImageUrlDetails> resizedImgUrlDetailsList = imageDTO.getResizedImageUrlDetails().getValue();

        int height = 0;
        int width = 0;

        // For entries of 80x80, 640x480 and 300x200, the first fails on a width below 100 and the
        // second on a width above 500. The third is taken if it has a URL; an in-range entry
        // without a URL is passed over and the search goes on.
        for (int i = 0; i < resizedImgUrlDetailsList.size(); i++)
        {
            if (resizedImgUrlDetailsList.get(i).getImageHeight().hasValue() && resizedImgUrlDetailsList.get(i).getImageWidth().hasValue())
            {
                height = resizedImgUrlDetailsList.get(i).getImageHeight().getValue();
                width = resizedImgUrlDetailsList.get(i).getImageWidth().getValue();

            }
            else
            {
                // An entry missing either dimension becomes 0x0 and therefore always fails the
                // size test below.
                width = 0;
                height = 0;
            }

            if ((width < 100 || width > 500) || (height < 100 || height > 500))
            {
                // image size does not comply
            }
            else
            {
                if (resizedImgUrlDetailsList.get(i).getImageUrl().hasValue())
                {
                    // Only the merchant's logo URL gets the resized image. The previous-login
                    // entry gets the specified-size URL both in this branch and in the fallback.
                    isSuccess = true;
                    merchantImpl.setLogoUrl(resizedImgUrlDetailsList.get(i).getImageUrl().getValue());
                    // Preferences are stored right after the URL changes, so the chosen URL is
                    // what gets persisted.
                    storeMerchantPreferences();

                    // once the image gets into an URL, it is not anymore stored in cache
                    _merchantRepository.getPreviousLoginInfo().setLogoUrl(smallerUrl);
                    _merchantRepository.getPreviousLoginInfo().setPathToRecentlyUploadedLogo(null);

                    // Stops at the first qualifying entry, so list order decides between several
                    // valid sizes.
                    break;
                }
            }
        }

        // Fallback when no entry qualified, including an empty list: the specified-size URL
        // becomes the logo.
        if (!isSuccess)
        {
            merchantImpl.setLogoUrl(smallerUrl);
            storeMerchantPreferences();

            // once the image gets into an URL, it is not anymore stored in cache
            _merchantRepository.getPreviousLoginInfo().setLogoUrl(smallerUrl);
            _merchantRepository.getPreviousLoginInfo().setPathToRecentlyUploadedLogo(null);
        }

    }

    /**
     * Applies the same 100 to 500 size rule as onSendImageOk. Instead of touching the logo, it
     * writes the chosen URL to the inventory item's product and clears its temporary picture.
     */
    private void onSendInventoryImageOk(final SendImageDTO imageDTO, final long itemId)
    {
        if (!imageDTO.getSpecifiedSizeImageUrl().hasValue() || !imageDTO.getResizedImageUrlDetails().hasValue() || !imageDTO.getSpecifiedSizeImageUrl().hasValue())
        {
            return;
        }

        boolean isSuccess = false;
        String smallerUrl = imageDTO.getSpecifiedSizeImageUrl().getValue();
        List<ResizedImageUrlDetails> resizedImgUrlDetailsList = imageDTO.getResizedImageUrlDetails().getValue();

        int height = 0;
        int width = 0;

        // Looked up once by id; the same item receives the URL from either branch below.
        MutableInventoryItem invItem = _inventoryService.getInventoryItem(itemId);

        for (int i = 0; i < resizedImgUrlDetailsList.size(); i++)
        {
            if (resizedImgUrlDetailsList.get(i).getImageHeight().hasValue() && resizedImgUrlDetailsList.get(i).getImageWidth().hasValue())
            {
                height = resizedImgUrlDetailsList.get(i).getImageHeight().getValue();
                width = resizedImgUrlDetailsList.get(i).getImageWidth().getValue();

            }
            else
            {
                width = 0;
                height = 0;
            }

            if ((width < 100 || width > 500) || (height < 100 || height > 500))
            {
                // image size does not comply
            }
            else
            {
                if (resizedImgUrlDetailsList.get(i).getImageUrl().hasValue())
                {
                    isSuccess = true;
                    invItem.getProduct().setPictureUrl(resizedImgUrlDetailsList.get(i).getImageUrl().getValue());
                    invItem.getProduct().setTempPicture(null);
                    // Product changes are persisted through storeMerchantPreferences, the same
                    // path the logo takes.
                    storeMerchantPreferences();
                    break;
                }
            }
        }

        if (!isSuccess)
        {
            invItem.getProduct().setPictureUrl(smallerUrl);
            invItem.getProduct().setTempPicture(null);
            storeMerchantPreferences();
        }
    }

    /**
     * Uploads the item's picture. On success the item is updated before listener.onSuccess runs;
     * on failure only the listener hears about it, and the item keeps its temporary picture.
     */
    @Override
    public void doSaveInventoryImage(final long id, final Bitmap imageBitmap, final InventoryImageUploadListener listener)
    {
        SendInventoryImageRequest invImageAPIRequest = new SendInventoryImageRequest(imageBitmap, id);
        final SendInventoryImageResponse imageResponse = new SendInventoryImageResponse(_gson);

        InternalServiceCallback<SendInventoryImageResponse> callback = new InternalServiceCallback<SendInventoryImageResponse>()
        {
            @Override
            public void invoke(SendInventoryImageResponse apiResponse)
            {
                if (apiResponse.isSuccess())
                {
                    onSendInventoryImageOk(apiResponse.getImageDTO(), id);
                    listener.onSuccess();
                }
                else
                {
                    Logging.d(LOG_TAG, "Inventory image send failure " + apiResponse.getNetworkResponse());
                    listener.onError();
                }
            }

            @Override
            public SendInventoryImageResponse getResponse()
            {
                return imageResponse;
            }
        };
        _serviceInterface.submit(invImageAPIRequest, callback);
    }

    /**
     * Public entry point that uses the remote instructions the app configuration context holds at
     * the time of the call.
     */
    @Override
    public void doMerchantInitialize(final DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>> responseHandler)
    {
        doMerchantInitialize(_appConfigurationContext.getRemoteInstructions(), responseHandler);
    }

    /**
     * Both the call result and the response envelope inside the parsed MerchantInitialize must
     * report success before the merchant is built. A failure of either goes to
     * handleMerchantInitError.
     */
    private void doMerchantInitialize(final RemoteInstructionsDTO remoteInstructionsDTO,
                                      final DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>> responseHandler)
    {
        final MerchantInitializeRequest request = MerchantInitializeFactory.getRequest();
        final MerchantInitializeResponse response = MerchantInitializeFactory.getResponse(_inventoryService);

        InternalServiceCallback<MerchantInitializeResponse> callback = new InternalServiceCallback<MerchantInitializeResponse>()
        {
            @Override
            public void invoke(MerchantInitializeResponse merchantInitializeResponse)
            {
                if (merchantInitializeResponse.isSuccess())
                {
                    MerchantInitialize merchantInit = merchantInitializeResponse.getMerchantInitialize();
                    ResponseEnvelope envelope = merchantInit.getResponseEnvelope();

                    if ((envelope != null) && envelope.isSuccess())
                    {
                        parseMerchantInitOK(remoteInstructionsDTO, merchantInit, responseHandler);
                    }
                    else
                    {
                        handleMerchantInitError(merchantInitializeResponse);
                    }
                }
                else
                {
                    handleMerchantInitError(merchantInitializeResponse);
                }
            }

            // Reports only the first ServiceError, as Unknown with that error's code and message;
            // with no errors at all the caller gets a bare Unknown.
            private void handleMerchantInitError(final MerchantInitializeResponse merchantInitializeResponse)
            {
                if (merchantInitializeResponse.hasErrors())
                {
                    final ServiceError serviceError = merchantInitializeResponse.getErrors().get(0);
                    final PPError<PPError.BasicErrors> ppError = new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, serviceError.getErrorCode(), serviceError.getMessage());
                    responseHandler.onError(ppError);
                }
                else
                {
                    responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
                }
            }

            @Override
            public MerchantInitializeResponse getResponse()
            {
                return response;
            }
        };
        _serviceInterface.submit(request, callback);
    }

    @Override
    public void storeMerchantPreferences()
    {
        // All persisting of merchant state funnels through PreferencesSyncManager; several
        // callbacks here call this right after changing the merchant or an inventory item.
        preferencesSyncManager.storeMerchantPreferences();
    }

    @Override
    public void saveOptionsAndItems()
    {
        preferencesSyncManager.saveOptionAndItems();
    }

    @Override
    public void storeOptionChanges()
    {
        preferencesSyncManager.saveOptionChanges();
    }

    @Override
    public void processDeleteOptions()
    {
        preferencesSyncManager.saveOptionsOnDelete();
    }

    @Override
    public boolean isTOSAcceptanceRequired()
    {
        // Acceptance is required only when the merchant's country code is JP; any other country
        // returns false.
        return _merchantRepository.getMerchant().getCountry().getCode().equals("JP");
    }

    @Override
    public MerchantLoginType getMerchantLoginType()
    {
        return _merchantLoginType;
    }

    @Override
    public boolean isTipSupportedFor(IMerchant merchant)
    {
        Country country = merchant.getCountry();
        return !s_tipNotSupportedCountries.contains(country.getCode());
    }

    /**
     * Fetches preferences for the given fingerprint. On success only the returned fingerprint is
     * stored on the merchant and persisted; a failed call changes nothing and reports to no one.
     */
    public void doKBGetMerchantPreferences(final String fingerprint)
    {
        // The merchant is captured now, so if the repository's merchant is replaced before the
        // reply arrives, the reply updates the captured object.
        final IMutableMerchant merchantImp = _merchantRepository.getMerchant();

        final MerchantGetPreferencesRequest request = new MerchantGetPreferencesRequest(fingerprint);
        final MerchantGetPreferencesResponse response = new MerchantGetPreferencesResponse();

        InternalServiceCallback<MerchantGetPreferencesResponse> callback = new InternalServiceCallback<MerchantGetPreferencesResponse>()
        {
            @Override
            public void invoke(MerchantGetPreferencesResponse preferencesResponse)
            {
                if (preferencesResponse.isSuccess())
                {
                    merchantImp.setFingerPrint(preferencesResponse.getFingerprint());
                    storeMerchantPreferences();
                }
            }

            @Override
            public MerchantGetPreferencesResponse getResponse()
            {
                return response;
            }
        };
        // Submitted through the singleton from ServiceInterfaceVolleyImpl.getInstance() rather
        // than the injected _serviceInterface.
        ServiceInterfaceVolleyImpl.getInstance().submit(request, callback);
    }

    @Override
    public void setTempLogoDrawable(Drawable logo)
    {
        // Setting a temporary drawable also clears the stored logo URL in the same settings
        // object.
        MerchantSettings merchantSettings = _merchantRepository.getMerchant().getMerchantSettings();
        merchantSettings.setTempLogoDrawable(logo);
        merchantSettings.setLogoUrl(null);
    }

    /**
     * Like the settings setters below it, this changes only the in-memory merchant and notifies
     * listeners; persisting is done separately through storeMerchantPreferences.
     */
    @Override
    public void setDiscountEnabled(boolean enabled)
    {
        _merchantRepository.getMerchant().getMerchantSettings().setDiscountEnabled(enabled);
        notifySettingsListeners(new SettingsEvent(this, SettingsEventType.DISCOUNT_TOGGLE, DataStatus.SUCCESS));
    }

    /**
     * The setting is written first because isCheckinTippingEnabled reads it. For example, enabling
     * tips when the checkin_tipping feature value is true gives STANDARD, while disabling tips or
     * a missing feature gives NONE.
     */
    @Override
    public void setTipEnabled(boolean enabled)
    {
        IMutableMerchant merchant = _merchantRepository.getMerchant();
        merchant.getMerchantSettings().setTipEnabled(enabled);

        Merchant.GratuityTypeEnum gratuityType = Merchant.GratuityTypeEnum.NONE;
        if (isCheckinTippingEnabled())
        {
            gratuityType = Merchant.GratuityTypeEnum.STANDARD;
        }
        merchant.setGratuityType(gratuityType);

        CheckedInMerchantLocation checkedInLocation = merchant.getCheckedInMerchant();
        // When the merchant is checked in at a location, the new gratuity type is copied to that
        // location and saved remotely, and the outcome is dropped by
        // MerchantResponseHandlerAdapter.
        if (checkedInLocation != null)
        {
            ((CheckedInMerchantLocationImpl) checkedInLocation).setGratuityType(gratuityType.name());
            saveMerchantLocation((CheckedInMerchantLocationImpl) checkedInLocation, new MerchantResponseHandlerAdapter());
        }

        notifySettingsListeners(new SettingsEvent(this, SettingsEventType.TIP_TOGGLE, DataStatus.SUCCESS));
    }

    @Override
    public void onPrintingSettingsUpdated(boolean isPrintingEnabled)
    {
        // Only notifies listeners with PRINTING_SETTINGS_CHANGED; nothing is stored here.
        notifySettingsListeners(new SettingsEvent(this, SettingsEventType.PRINTING_SETTINGS_CHANGED, DataStatus.SUCCESS));
    }

    /**
     * True only when the feature map holds checkin_tipping with a value that Boolean.valueOf reads
     * as true, in any letter case, and the merchant's tip setting is on. A missing feature or any
     * other text counts as false.
     */
    private boolean isCheckinTippingEnabled()
    {
        IMutableMerchant merchant = _merchantRepository.getMerchant();
        AvailableFeatures features = merchant.getAvailableFeatures();
        MerchantSettings settings = merchant.getMerchantSettings();
        FeatureMap map = features.getFeatureMap();
        boolean featureTippingEnabled = false;
        if (map.getValue(ProductFeatures.checkin_tipping).hasValue())
        {
            featureTippingEnabled = Boolean.valueOf(map.getValue(ProductFeatures.checkin_tipping).getValue());
        }
        return featureTippingEnabled && settings.isTipEnabled();
    }

    @Override
    public void setTipType(boolean isAmountTip)
    {
        // true selects AMOUNT tips and false selects PERCENT; listeners get the generic settings
        // event rather than a tip-specific one.
        MerchantSettings merchantSettings = _merchantRepository.getMerchant().getMerchantSettings();
        if (isAmountTip)
        {
            merchantSettings.setTipType(Tip.Type.AMOUNT);
        }
        else
        {
            merchantSettings.setTipType(Tip.Type.PERCENT);
        }
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setAmountTipValues(List<Tip> tips)
    {
        // Amount and percentage tip lists are stored separately, and both setters fire
        // TIPS_UPDATED.
        _merchantRepository.getMerchant().getMerchantSettings().setAmountTipValues(tips);
        SettingsEvent event = new SettingsEvent(this, SettingsEventType.TIPS_UPDATED, DataStatus.SUCCESS);
        notifySettingsListeners(event);
    }

    @Override
    public void setPercentageTipValues(List<Tip> tips)
    {
        _merchantRepository.getMerchant().getMerchantSettings().setPercentTipValues(tips);
        SettingsEvent event = new SettingsEvent(this, SettingsEventType.TIPS_UPDATED, DataStatus.SUCCESS);
        notifySettingsListeners(event);
    }

    @Override
    public void setSignatureRequired(boolean signatureRequired)
    {
        _merchantRepository.getMerchant().getMerchantSettings().setSignatureRequired(signatureRequired);
        notifySettingsListeners(new SettingsEvent(this, SettingsEventType.SIGNATURE_REQUIRED_CHANGED, DataStatus.SUCCESS));
    }

    @Override
    public void setCheckoutType(final MerchantSettings.CheckoutType type)
    {
        _merchantRepository.getMerchant().getMerchantSettings().setCheckoutType(type);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    /**
     * The business detail setters that follow each write one field of the merchant and fire the
     * generic settings event, so the event alone does not say which field changed.
     */
    @Override
    public void setBusinessPhone(String phone)
    {
        _merchantRepository.getMerchant().setPhoneNumber(phone);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setBusinessWebsite(String website)
    {
        _merchantRepository.getMerchant().setBusinessWebsite(website);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setBusinessEmail(String emailAddress)
    {
        _merchantRepository.getMerchant().setBusinessEmail(emailAddress);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setBusinessFacebook(String facebook)
    {
        _merchantRepository.getMerchant().setBusinessFacebook(facebook);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setBusinessVATNumber(String vatNumber)
    {
        _merchantRepository.getMerchant().setBusinessTaxId(vatNumber);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setBusinessTwitter(String twitter)
    {
        _merchantRepository.getMerchant().setBusinessTwitter(twitter);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setBusinessNameOnStatements(String businessName)
    {
        _merchantRepository.getMerchant().setBusinessNameOnStatements(businessName);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setReturnPolicy(String returnPolicy)
    {
        _merchantRepository.getMerchant().setReturnPolicy(returnPolicy);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setReceiptNote(String receiptNote)
    {
        _merchantRepository.getMerchant().setReceiptNote(receiptNote);
        notifySettingsListeners(SettingsEvent.GENERIC_SETTINGS_EVENT);
    }

    @Override
    public void setAddress(AddressImpl address)
    {
        // Storing an address also sets the override flag in the settings to true; nothing in this
        // class sets it back.
        IMerchant merchant = _merchantRepository.getMerchant();
        MerchantSettings merchantSettings = merchant.getMerchantSettings();
        merchant.setAddress(address);
        merchantSettings.setOverrideAddress(true);
        SettingsEvent event = new SettingsEvent(this, SettingsEventType.ADDRESS_UPDATED, DataStatus.SUCCESS);
        notifySettingsListeners(event);
    }

    /**
     * The merchant's gratuity type is set from isCheckinTippingEnabled before the check-in call is
     * made, so it matches the current tipping state when the request goes out.
     */
    @Override
    public void checkinMerchantAtLocation(String locationId, final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> checkinHandler)
    {
        locationId = StringUtils.defaultIfNotValid(locationId == null, locationId, "");
        final IMutableMerchant merchant = _merchantRepository.getMerchant();

        DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandlerWrapper = new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>()
        {
            @Override
            public void onSuccess(Merchant checkedInMerchant)
            {
                // On success, the local check-in preference is turned on and persisted only if it
                // was off, which avoids a repeated store and event. Errors pass through unchanged.
                if (!merchant.getMerchantSettings().isCheckinEnabled())
                {
                    updateCheckinPreference(true);
                    storeMerchantPreferences();
                }
                checkinHandler.onSuccess(checkedInMerchant);
            }

            @Override
            public void onError(PPError<MerchantManager.MerchantErrors> ppError)
            {
                checkinHandler.onError(ppError);
            }
        };

        Merchant.GratuityTypeEnum gratuityType = (isCheckinTippingEnabled()) ? Merchant.GratuityTypeEnum.STANDARD : Merchant.GratuityTypeEnum.NONE;
        merchant.setGratuityType(gratuityType);

        _merchantManager.checkinMerchant(locationId, responseHandlerWrapper);
    }

    /**
     * A null merchant fails with InvalidMerchant. A merchant not checked in anywhere skips the
     * remote call and goes straight to the local clean-up, so the caller still gets onSuccess.
     */
    @Override
    public void checkOutMerchant(final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandler)
    {
        final IMutableMerchant merchant = _merchantRepository.getMerchant();
        if (merchant == null)
        {
            responseHandler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InvalidMerchant));
            return;
        }

        if (merchant.getCheckedInMerchant() == null)
        {
            onMerchantCheckedOut(responseHandler, merchant);
        }
        else
        {
            DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandlerWrapper = new DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>()
            {
                @Override
                public void onSuccess(Merchant checkedOutMerchant)
                {
                    onMerchantCheckedOut(responseHandler, merchant);
                }

                @Override
                public void onError(PPError<MerchantManager.MerchantErrors> ppError)
                {
                    responseHandler.onError(ppError);
                }
            };
            // On an error from the check-out call, the local check-in state is left as it was.
            _merchantManager.checkoutMerchant(responseHandlerWrapper);
        }
    }

    /**
     * Local clean-up in a fixed order: empty the customer list and announce it, then turn the
     * check-in preference off, which fires PAYPAL_CHECKIN_UPDATED. Then persist, and report
     * success with the same merchant object.
     */
    private void onMerchantCheckedOut(DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandler, IMutableMerchant merchant)
    {
        merchant.setCheckedInCustomers(Collections.<CheckedInClient> emptyList());
        SettingsEvent event = new SettingsEvent(this, SettingsEventType.CHECKED_IN_CUSTOMERS_CHANGED, DataStatus.SUCCESS);
        notifySettingsListeners(event);
        updateCheckinPreference(false);
        storeMerchantPreferences();
        responseHandler.onSuccess(merchant);
    }

    /**
     * Saves the location through the injected MerchantService. On success the caller receives the
     * repository's current merchant rather than the saved location, and any failure becomes
     * InvalidLocation without the service's detail.
     */
    @Override
    public void saveMerchantLocation(CheckedInMerchantLocationImpl merchantLocation,
                                     final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseHandler)
    {
        _merchantService.saveMerchantLocation(merchantLocation, new ServiceCallback<CheckedInMerchantLocation>()
        {
            @Override
            public void invoke(CheckedInMerchantLocation data)
            {
                // isSuccess here is the ServiceCallback's own status; the data argument is not
                // inspected.
                if (isSuccess())
                {
                    responseHandler.onSuccess(_merchantRepository.getMerchant());
                }
                else
                {
                    responseHandler.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.InvalidLocation));
                }

            }
        });
    }

    @Override
    public OnboardingType getOnboardingTypeFor(final IMerchant merchant)
    {
        // A present action URL gives WEB onboarding; without one the NATIVE flow is chosen.
        return merchant.getActionUrl().hasValue() ? OnboardingType.WEB : OnboardingType.NATIVE;
    }

    /**
     * On success the primary and other balances are written to the repository's merchant before
     * the caller gets the DTO, so the merchant already holds the new balances inside onSuccess.
     */
    @Override
    public void getPayPalBalances(final DefaultResponseHandler<GetBalanceDTO, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler)
    {
        final GetBalanceRequest request = new GetBalanceRequest();
        final GetBalanceResponse response = new GetBalanceResponse();

        InternalServiceCallback<GetBalanceResponse> callback = new InternalServiceCallback<GetBalanceResponse>()
        {
            @Override
            public void invoke(final GetBalanceResponse getBalanceResponse)
            {
                if (getBalanceResponse.isSuccess())
                {
                    final GetBalanceDTO getBalanceDTO = getBalanceResponse.getBalanceDTO();
                    final Money primaryBalance = getBalanceDTO.getBalance();
                    final List<Money> otherBalances = getBalanceDTO.getOtherBalances();
                    IMutableMerchant merchant = _merchantRepository.getMerchant();
                    merchant.setPrimaryBalance(primaryBalance);
                    merchant.setOtherBalances(otherBalances);

                    responseHandler.onSuccess(getBalanceDTO);
                }
                else
                {
                    // Only the first ServiceError is mapped through GMAPIErrorMapper, and a
                    // failure with no listed errors becomes UNKNOWN; the withdraw calls below
                    // handle errors the same way.
                    if (getBalanceResponse.hasErrors())
                    {
                        final ServiceError serviceError = getBalanceResponse.getErrors().get(0);
                        responseHandler.onError(GMAPIErrorMapper.getBasicErrorFromServiceError(serviceError));
                    }
                    else
                    {
                        responseHandler.onError(new PPError<GMAPIErrorMapper.GMAPIErrors>(GMAPIErrorMapper.GMAPIErrors.UNKNOWN));
                    }
                }
            }

            @Override
            public GetBalanceResponse getResponse()
            {
                return response;
            }
        };
        _serviceInterface.submit(request, callback);
    }

    @Override
    public void doGMWithdraw(final WithdrawObject withdrawObject, final DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler)
    {
        // The same WithdrawObject is given to both the request and the response, and on success
        // the caller receives the response's withdraw object.
        final GMWithdrawRequest request = new GMWithdrawRequest(withdrawObject);
        final GMWithdrawResponse response = new GMWithdrawResponse(withdrawObject);

        InternalServiceCallback<GMWithdrawResponse> callback = new InternalServiceCallback<GMWithdrawResponse>()
        {
            @Override
            public void invoke(final GMWithdrawResponse withdrawResponse)
            {
                if (withdrawResponse.isSuccess())
                {
                    responseHandler.onSuccess(withdrawResponse.getWithdrawObject());
                }
                else

                {
                    if (withdrawResponse.hasErrors())
                    {
                        final ServiceError serviceError = withdrawResponse.getErrors().get(0);
                        responseHandler.onError(GMAPIErrorMapper.getBasicErrorFromServiceError(serviceError));
                    }
                    else
                    {
                        responseHandler.onError(new PPError<GMAPIErrorMapper.GMAPIErrors>(GMAPIErrorMapper.GMAPIErrors.UNKNOWN));
                    }
                }
            }

            @Override
            public GMWithdrawResponse getResponse()
            {
                return response;
            }
        };
        _serviceInterface.submit(request, callback);
    }

    @Override
    public void doGMAnalyzeWithdraw(final WithdrawObject withdrawObject, final DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler)
    {
        // Same flow as doGMWithdraw, but with the analyze request and response pair.
        final GMAnalyzeWithdrawRequest request = new GMAnalyzeWithdrawRequest(withdrawObject);
        final GMAnalyzeWithdrawResponse response = new GMAnalyzeWithdrawResponse(withdrawObject);

        InternalServiceCallback<GMAnalyzeWithdrawResponse> callback = new InternalServiceCallback<GMAnalyzeWithdrawResponse>()
        {
            @Override
            public void invoke(final GMAnalyzeWithdrawResponse withdrawResponse)
            {
                if (withdrawResponse.isSuccess())
                {
                    responseHandler.onSuccess(withdrawResponse.getWithdrawObject());
                }
                else

                {
                    if (withdrawResponse.hasErrors())
                    {
                        final ServiceError serviceError = withdrawResponse.getErrors().get(0);
                        responseHandler.onError(GMAPIErrorMapper.getBasicErrorFromServiceError(serviceError));
                    }
                    else
                    {
                        responseHandler.onError(new PPError<GMAPIErrorMapper.GMAPIErrors>(GMAPIErrorMapper.GMAPIErrors.UNKNOWN));
                    }
                }
            }

            @Override
            public GMAnalyzeWithdrawResponse getResponse()
            {
                return response;
            }
        };
        _serviceInterface.submit(request, callback);
    }

    @Override
    public void doGMGetWithdrawOptions(final DefaultResponseHandler<WithdrawObject, PPError<GMAPIErrorMapper.GMAPIErrors>> responseHandler)
    {
        final GMGetWithdrawOptionsRequest request = new GMGetWithdrawOptionsRequest();
        final GMGetWithdrawOptionsResponse response = new GMGetWithdrawOptionsResponse();

        InternalServiceCallback<GMGetWithdrawOptionsResponse> callback = new InternalServiceCallback<GMGetWithdrawOptionsResponse>()
        {
            @Override
            public void invoke(final GMGetWithdrawOptionsResponse getWithdrawOptionsResponse)
            {
                // Success needs both a successful call and a present withdraw object. A successful
                // call without one falls into the error branch and, with no errors listed, ends as
                // UNKNOWN.
                if (getWithdrawOptionsResponse.isSuccess() && getWithdrawOptionsResponse.getWithdrawObjectOptional().hasValue())
                {
                    responseHandler.onSuccess(getWithdrawOptionsResponse.getWithdrawObjectOptional().getValue());
                }
                else

                {
                    if (getWithdrawOptionsResponse.hasErrors())
                    {
                        final ServiceError serviceError = getWithdrawOptionsResponse.getErrors().get(0);
                        responseHandler.onError(GMAPIErrorMapper.getBasicErrorFromServiceError(serviceError));
                    }
                    else
                    {
                        responseHandler.onError(new PPError<GMAPIErrorMapper.GMAPIErrors>(GMAPIErrorMapper.GMAPIErrors.UNKNOWN));
                    }
                }
            }

            @Override
            public GMGetWithdrawOptionsResponse getResponse()
            {
                return response;
            }
        };
        _serviceInterface.submit(request, callback);
    }

    /**
     * Changes only the in-memory setting and notifies listeners, with the new value attached to
     * the event as a Boolean. Saving is left to callers, as the check-in and check-out paths do
     * with storeMerchantPreferences.
     */
    @Override
    public void updateCheckinPreference(boolean isCheckedIn)
    {
        MerchantSettings settings = _merchantRepository.getMerchant().getMerchantSettings();
        settings.setCheckinEnabled(isCheckedIn);

        SettingsEvent event = new SettingsEvent(this, SettingsEventType.PAYPAL_CHECKIN_UPDATED, DataStatus.SUCCESS, Boolean.valueOf(isCheckedIn));
        notifySettingsListeners(event);
    }

    /**
     * Iterates over a copy, so a listener that adds or removes listeners during onSettingsChanged
     * causes no ConcurrentModificationException; such changes take effect from the next event.
     * Listeners run on the caller's thread in the order they were added.
     */
    public void notifySettingsListeners(SettingsEvent event)
    {
        List<SettingsListener> clonedList = new ArrayList<SettingsListener>(_settingsListeners);
        for (SettingsListener listener : clonedList)
        {
            listener.onSettingsChanged(event);
        }
    }

    /**
     * Submitted through ServiceInterfaceImpl.getInstance() instead of the injected interface; any
     * failure reaches the caller as a bare Failure with no code or message.
     */
    @Override
    public void sendFeedback(FeedbackInfo feedbackInfo, final DefaultResponseHandler<TicketDTO, PPError<PPError.BasicErrors>> responseHandler)
    {
        SendFeedbackRequest request = new SendFeedbackRequest(feedbackInfo, _feedbackAppInfo);
        final SendFeedbackResponse response = new SendFeedbackResponse(_gson);

        InternalServiceCallback<SendFeedbackResponse> callback = new InternalServiceCallback<SendFeedbackResponse>()
        {

            @Override
            public void invoke(SendFeedbackResponse feedbackResponse)
            {
                if (feedbackResponse.isSuccess())
                {
                    responseHandler.onSuccess(feedbackResponse.getTicket());
                }
                else
                {
                    responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure));
                }
            }

            @Override
            public SendFeedbackResponse getResponse()
            {
                return response;
            }
        };
        ServiceInterfaceImpl.getInstance().submit(request, callback);
    }

    /**
     * Success carries no payload, so onSuccess gets null. A failure reports Failure, plus the
     * first error's code and message when the response lists any.
     */
    @Override
    public void requestReader(final String distributionId, final String readerId, final DefaultResponseHandler<Void, PPError<PPError.BasicErrors>> responseHandler)
    {
        final MerchantRequestReaderRequest request = new MerchantRequestReaderRequest(distributionId, readerId);
        final MerchantRequestReaderResponse response = new MerchantRequestReaderResponse();

        InternalServiceCallback<MerchantRequestReaderResponse> callback = new InternalServiceCallback<MerchantRequestReaderResponse>()
        {
            @Override
            public void invoke(MerchantRequestReaderResponse merchantRequestReaderResponse)
            {
                if (merchantRequestReaderResponse.isSuccess())
                {
                    responseHandler.onSuccess(null);
                }
                else
                {
                    final List<ServiceError> errors = merchantRequestReaderResponse.getErrors();

                    PPError<PPError.BasicErrors> ppError;

                    if (errors.isEmpty())
                    {
                        ppError = new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure);
                    }
                    else
                    {
                        ServiceError serviceError= errors.get(0);
                        ppError = new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, serviceError.getErrorCode(), serviceError.getMessage());
                    }
                    responseHandler.onError(ppError);
                }
            }

            @Override
            public MerchantRequestReaderResponse getResponse()
            {
                return response;
            }
        };

        _serviceInterface.submit(request, callback);
    }

    /**
     * As in requestReader, success passes null. Failures go through getActivateError when at least
     * one ServiceError exists, and otherwise become a plain Failure.
     */
    @Override
    public void activateMerchantAccount(final DefaultResponseHandler<Void, PPError<MerchantErrors>> responseHandler)
    {
        final MerchantActivateRequest request = new MerchantActivateRequest();
        final MerchantActivateResponse response = new MerchantActivateResponse();

        InternalServiceCallback<MerchantActivateResponse> callback = new InternalServiceCallback<MerchantActivateResponse>()
        {
            @Override
            public void invoke(MerchantActivateResponse merchantActivateResponse)
            {
                if (merchantActivateResponse.isSuccess())
                {
                    responseHandler.onSuccess(null);
                }
                else
                {
                    List<ServiceError> errors = merchantActivateResponse.getErrors();
                    PPError<MerchantErrors> ppError = errors.isEmpty() ? new PPError<MerchantErrors>(MerchantErrors.Failure) : getActivateError(errors);
                    responseHandler.onError(ppError);
                }
            }

            private PPError<MerchantErrors> getActivateError(List<ServiceError> errors)
            {
                ServiceError serviceError= errors.get(0);
                // A missing code falls back to an empty string before the comparison, so only the
                // first error's code decides between AlreadyActive and Failure.
                String errorCode = StringUtils.defaultIfEmpty(serviceError.getErrorCode(), "");
                PPError<MerchantErrors> ppError;
                // error code returned when the account is already active
                if (errorCode.equals("600005"))
                {
                    ppError = new PPError<MerchantErrors>(MerchantErrors.AlreadyActive, errorCode, serviceError.getMessage());
                }
                else
                {
                    ppError = new PPError<MerchantErrors>(MerchantErrors.Failure, errorCode, serviceError.getMessage());
                }
                return ppError;
            }

            @Override
            public MerchantActivateResponse getResponse()
            {
                return response;
            }
        };

        _serviceInterface.submit(request, callback);
    }

    @Override
    public MerchantContext getMerchantContext()
    {
        return _merchantRepository.getMerchantContext();
    }

    /**
     * Scans the acknowledged alert keys of the merchant context and skips empty entries, so an
     * empty alertKey never counts as acknowledged. For a non-empty key the result matches a plain
     * set lookup.
     */
    @Override
    public boolean isAlertAcknowledged(String alertKey)
    {
        boolean alertAcknowledged = false;
        Set<String> knownAlerts = getMerchantContext().getAcknowledgedAppAlerts();
        for (String knownAlert : knownAlerts)
        {
            if (StringUtils.isNotEmpty(knownAlert) && knownAlert.equals(alertKey))
            {
                alertAcknowledged = true;
                break;
            }
        }
        return alertAcknowledged;
    }

    /**
     * Turns a successful initialize reply into the current merchant. Eligible merchants are fully
     * built and configured; ineligible ones with a remote status get a stub merchant carrying that
     * status; anything else becomes an Unknown error. In the first two cases the merchant is
     * stored before the handler is called.
     */
    private void parseMerchantInitOK(final RemoteInstructionsDTO remoteInstructionsDTO,
                                     final MerchantInitialize merchantInitialize,
            final DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>> responseHandler)
    {
        MerchantImpl merchantImpl = null;
        if (merchantInitialize.isEligible())
        {
            Optional<String> fingerprint = merchantInitialize.getFingerprint();
            // When a fingerprint is present but empty, control passes to
            // doKBGetMerchantPreferences and this method returns at once. No merchant is built,
            // the handler is not called, and the experiment refresh at the end is skipped.
            if (fingerprint.hasValue() && StringUtils.isEmpty(fingerprint.getValue()))
            {
                doKBGetMerchantPreferences(fingerprint.getValue());
                return;
            }

            merchantImpl = MerchantImpl.Converters.fromMerchantInitialize(remoteInstructionsDTO, merchantInitialize, Core.getDefaultCurrency(), _taxService, _inventoryService);

            // Login type and secondary-user state are copied from MerchantLoginType as it stands
            // when the reply arrives.
            merchantImpl.getMerchantSettings().setLoginType(_merchantLoginType.getLoginType());
            merchantImpl.setIsSecondaryUser(_merchantLoginType.isSecondaryUser());
            // The tenders a sale offers are the repository's accepted payment methods.
            merchantImpl.getMerchantSettings().setAcceptedPaymentMethods(_merchantRepository.getAcceptedPaymentMethods());

            if(_merchantLoginType.isSecondaryUser())
            {
                merchantImpl.setSecondaryUserInfo(_merchantLoginType.getSecondaryUserEmail());
            }

            // The currency used by BigDecimalUtils is switched to this merchant's currency as soon
            // as the merchant is built.
            BigDecimalUtils.setCurrency(merchantImpl.getMerchantCurrency());
            if (merchantImpl.getUserDetails() != null)
            {
                Country lastGoodLogin = merchantImpl.getUserDetails().getPayerCountry();
                // Records the payer country of this successful login in the repository.
                _merchantRepository.setLastGoodLoginCountry(lastGoodLogin);
                merchantImpl.setBusinessEmail(merchantImpl.getBusinessEmail());
            }

            Optional thirdPartyInventoryOptional = merchantInitialize.getThirdPartyInventory();
            // A third-party inventory sent with the initialize reply is saved as an ItemsDTO; the
            // cast is needed because the Optional is raw.
            if (thirdPartyInventoryOptional.hasValue())
            {
                _thirdPartyInventoryRepository.save((ItemsDTO) thirdPartyInventoryOptional.getValue());
            }

            // The SDK asks for signatures from the threshold that the merchant's saved setting gives,
            // as the settings screen sets it when the setting changes.
            PayPalHereSDK.setSignatureThresholdValue(PerCountryData.getSignatureThresholdAmount(merchantImpl));

            // Stored before the handler runs, so code in onSuccess that reads the repository gets
            // this merchant and its new context.
            setCurrentMerchant(merchantImpl);

            if (responseHandler != null)
            {
                responseHandler.onSuccess(merchantImpl);
                // Preferences are copied into the merchant context only when a handler was given,
                // and only after its onSuccess returns.
                preferencesSyncManager.savePreferencesToMerchantContext();
            }
        }
        else if (merchantInitialize.getRemoteStatus().hasValue())
        {
            // Ineligible branch: the stub merchant gets a status with an empty payment type list,
            // the login details, and the action URL if the reply has one; getOnboardingTypeFor
            // treats that URL as WEB onboarding.
            merchantImpl = MerchantImpl.createNotEligible();
            MerchantStatus merchantStatusImpl = new MerchantStatus();
            merchantStatusImpl.setPaymentTypes(Collections.emptyList());
            merchantImpl.getMerchantSettings().setLoginType(_merchantLoginType.getLoginType());
            merchantImpl.setIsSecondaryUser(_merchantLoginType.isSecondaryUser());
            Optional<String> actionURL = merchantInitialize.getActionURL();
            if (actionURL.hasValue())
            {
                merchantImpl.setActionUrl(actionURL.getValue());
            }
            handleIneligibleCountries(merchantInitialize, merchantImpl, merchantStatusImpl);

            setCurrentMerchant(merchantImpl);
            if (responseHandler != null)
            {
                responseHandler.onSuccess(merchantImpl);
            }
        }
        else if (responseHandler != null)
        {
            responseHandler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown));
        }

        // For any merchant with a non-empty payer id, from either branch, login experiment data is
        // refreshed for that id.
        if (merchantImpl != null && merchantImpl.getUserDetails() != null
                && StringUtils.isNotEmpty(merchantImpl.getUserDetails().getPayerId()))
        {
            LoginExperiment experiment = new LoginExperiment();
            MyApp.getDomainServices().pxpService.getAndRefreshExperimentData(experiment, merchantImpl.getUserDetails().getPayerId());
        }
    }

    /**
     * Stores the merchant and gives it a new MerchantContext backed by the context variable
     * repository. It then hands the SDK credentials together with the merchant, keeping any
     * existing SDK credentials and building new ones from the session token only when there are
     * none.
     */
    private void setCurrentMerchant(MerchantImpl merchantImpl)
    {
        _merchantRepository.setMerchant(merchantImpl);
        _merchantRepository.setMerchantContext(new MerchantContext(merchantImpl, _merchantContextRepository));

        // Set global credentials for sdk
        Credentials credentials = SDKCore.getCredentials();
        credentials = (credentials == null) ? new HybridCredentials(TokenManager.getSessionToken()) : credentials;
        PayPalHereSDKPrivate.setCredentials(credentials, merchantImpl);
        Logging.d("SessionToken", "session token set");
    }

    /**
     * A merchant whose country code is CA is marked NOT_ELIGIBLE whatever the server said; any
     * other country takes the server's remote status string. The status object is attached to the
     * merchant in both cases.
     */
    private void handleIneligibleCountries(final MerchantInitialize merchantInitialize, MerchantImpl merchantImpl, MerchantStatus merchantStatusImpl)
    {
        if (merchantImpl.getCountry().getCode().equals("CA"))
        {
            merchantStatusImpl.setStatus(RemoteStatus.NOT_ELIGIBLE.name());
        }
        else
        {
            Optional<String> remoteStatusOptional = merchantInitialize.getRemoteStatus();
            if (remoteStatusOptional.hasValue())
            {
                merchantStatusImpl.setStatus(remoteStatusOptional.getValue());
            }
        }
        merchantImpl.setMerchantStatusInfo(merchantStatusImpl);
    }

    /**
     * Mutable login state for the session, starting as LoginType.None and not a secondary user;
     * one instance lives as long as the service and is returned by getMerchantLoginType.
     */
    public class MerchantLoginType
    {
        private LoginType _loginType;
        private String _secondaryUserEmail;
        private boolean _isSecondaryUser;

        public MerchantLoginType()
        {
            _loginType = LoginType.None;
            _isSecondaryUser = false;
        }

        public void setLoginType(final LoginType loginType)
        {
            _loginType = loginType;
        }

        public LoginType getLoginType()
        {
            return _loginType;
        }

        public String getSecondaryUserEmail()
        {
            return _secondaryUserEmail;
        }

        public boolean isSecondaryUser()
        {
            return _isSecondaryUser;
        }

        /**
         * Acts only when the login type is Email: input that passes EmailValidator marks a primary
         * user, and anything else marks a secondary user and is kept as the secondary login. For
         * example, store1 becomes a secondary user, while a full address clears the flag but
         * leaves any earlier secondary value in place.
         */
        public void setSecondaryUserWithEmail(final String email)
        {
            if (_loginType.equals(LoginType.Email))
            {
                boolean isEmail = EmailValidator.isEmailValid(email);
                _isSecondaryUser = !isEmail;
                if (_isSecondaryUser)
                {
                    _secondaryUserEmail = email;
                }
            }
        }
    }

    /**
     * Handler that ignores both outcomes, used where a remote save's result is not needed, such as
     * pushing the gratuity type in setTipEnabled. The private constructor still lets the enclosing
     * class create instances.
     */
    static class MerchantResponseHandlerAdapter implements DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>>
    {
        private MerchantResponseHandlerAdapter()
        {
        }

        @Override
        public void onSuccess(Merchant merchant)
        {
        }

        @Override
        public void onError(PPError<MerchantManager.MerchantErrors> ppError)
        {
        }
    }

    /**
     * Callback for doSaveInventoryImage: onSuccess comes after the item's picture URL is updated
     * and saved, and onError when the upload fails.
     */
    public interface InventoryImageUploadListener
    {
        void onError();

        void onSuccess();
    }
}
