/*
 * Hosts the mobile-web onboarding page in a WebView and carries out the commands the page sends
 * through a JavaScript bridge. The page calls methodCall on the bridge interface, which looks up
 * an OnboardingAction. NAV actions go to handleNavigation; other known actions run the handler
 * stored in _commandMap, which loadCommands fills from the methods marked @OnboardingCommand.
 * Handlers show progress, dialogs and action sheets, change navigation state, open pickers or
 * other screens, and report answers back through the model. The flow version set by READY, the
 * progress timers and the load flag are shared by these paths, and initComponents must run before
 * any of them.
 */
package com.paypal.here.activities.onboarding.mweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.login.LoginController;
import com.paypal.here.activities.onboarding.cardreadermailer.BridgeCardReaderMailerController;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;
import com.paypal.here.activities.webview.WebViewController;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.onboarding.HandoffInfo;
import com.paypal.here.domain.onboarding.OnboardingAction;
import com.paypal.here.domain.onboarding.OnboardingCommand;
import com.paypal.here.domain.onboarding.OnboardingCommandHandler;
import com.paypal.here.domain.onboarding.OnboardingUtils;
import com.paypal.here.domain.onboarding.PersonalInfo;
import com.paypal.here.domain.reporting.PPHErrorReporter;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.handlers.dialog.PPHProgressDialog;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.featuremap.IFeatureMap;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.onboarding.OnboardingService;
import com.paypal.here.services.reporting.AdditionalReportingInfo;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.Toaster;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.compatibility.CompatibilityCheckListener;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity controller for the onboarding page. It also listens for the swiper compatibility check,
 * so the onboarding URL is loaded only after that check has finished.
 */
public class OnboardingController extends DefaultController<IOnboardingModel> implements CompatibilityCheckListener {

    /**
     * Used by startTimeoutTimer as a delay of 30 * 1000 = 30000 ms before the long-request dialog
     * appears.
     */
    private static final int PROGRESS_TIMEOUT = 30; // time out in seconds
    protected final OnboardingService _onboardingService;
    /**
     * Filled by loadCommands during initComponents and read by methodCall for every non-NAV bridge
     * action, keyed by the action the page names.
     */
    public final Map<OnboardingAction, OnboardingCommandHandler> _commandMap = new HashMap<>();
    /**
     * Taken from the inherited _domainServices when the field is initialised, which happens before
     * the constructor body runs.
     */
    public final IMerchantService _merchantService = _domainServices.merchantService;
    /**
     * onPageStarted lets a page load in the view only when its URL starts with this scheme and its
     * host is TRUSTED_DOMAIN or a subdomain of it. For example, host "sub." + TRUSTED_DOMAIN
     * passes, but TRUSTED_DOMAIN + ".example.org" fails the endsWith check.
     */
    private static final String TRUSTED_SCHEME = "https://";
    private static final String TRUSTED_DOMAIN = "paypal.com";
    /**
     * A javascript: URL that contains this marker is a call from the app's bridge script.
     * onPageStarted lets it through, so callback scripts are not sent to an external viewer as
     * untrusted pages.
     */
    private static final String BRIDGE_CALLBACK = "$.pp().c";
    /**
     * Set to true by the first bridge call after a page load. onPageFinished reads it to decide
     * whether to keep the progress dialog up, then resets it to false.
     */
    private boolean _successfulLoad = false;
    protected IView _onboardingView;
    private PPHErrorReporter _pphErrorReporter;
    /**
     * Posts _timeoutRunnable. hideProgress removes it, which cancels a pending long-request
     * dialog.
     */
    private Handler _timeoutHandler;
    private Runnable _timeoutRunnable;
    /**
     * Null until the first READY command arrives. A null value matches neither V1 nor V2, so
     * before READY a back press with no navigation available goes to handleBack.
     */
    private OnboardingJSVersion _onboardingJSVersion;
    /**
     * Holds the timer that handleTimeout started for the latest progress dialog that had a
     * timeout. hideProgress cancels it and sets it back to null.
     */
    private Timer _progressTimeoutTimer;
    FeatureMapService _featureMapService;

    private SwiperCompatibilityService _compatibilityService;

    /**
     * Finishes this screen when the app broadcasts its logout action. onResume registers it and
     * onDestroy unregisters it.
     */
    protected final LogoutNotifier _logoutNotifier = new LogoutNotifier();
    /**
     * Stops onResume from registering the receiver a second time on later resumes. Nothing shown
     * sets it back to false.
     */
    private boolean _logoutNotifierRegistered;

    /**
     * The session is marked as not logged in because onboarding runs before a merchant session
     * exists. The no-argument Handler binds to the looper of the thread that builds the
     * controller.
     */
    public OnboardingController() {
        _isLoggedInSession = false;
        _onboardingService = getDomainServices().onboardingService;
        _timeoutHandler = new Handler();
        _compatibilityService = _domainServices.swiperCompatibilityService;
        _featureMapService = getDomainServices().featureMapService;
    }

    /**
     * Reads the "button_titles" key if it is present, and otherwise the "buttonTitles" key. If
     * neither key exists, getJSONArray throws, the error is logged and null is returned. Callers
     * treat null as zero buttons.
     */
    JSONArray getButtonTitles(JSONObject text) {
        JSONArray buttonTitles = null;
        try {
            buttonTitles = text.has(JsonParamaters.BUTTON_TITLES.getParamaterValue()) ?
                    text.getJSONArray(JsonParamaters.BUTTON_TITLES.getParamaterValue()) :
                    text.getJSONArray(JsonParamaters.BUTTONTITLES.getParamaterValue());
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
        return buttonTitles;
    }

    /**
     * Registers the logout receiver only once for the whole life of the activity, because the flag
     * is checked first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!_logoutNotifierRegistered) {
            registerReceiver(_logoutNotifier, new IntentFilter("com.paypal.here.logout"));
            _logoutNotifierRegistered = true;
        }
    }
    /**
     * unregisterReceiver throws if the receiver was never registered, for example when the
     * activity is destroyed before its first onResume. Any exception is swallowed here so that
     * teardown still completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(_logoutNotifier);
        } catch (Exception e) {}
    }

    /**
     * The order matters. The bridge interface and web client are put on the model before the view
     * is created, and loadCommands fills the command map before any page can call in. The URL is
     * then set now, or later by onCompatibilityCheckFinished if the compatibility check is still
     * running. Finally a default progress dialog is shown until the page reports READY.
     */
    @Override
    public void initComponents() {
        _model = getModel();
        _model.setOnboardingInterface(new OnboardingMobileWebInterface());
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Reads the email only when the extras exist and contain the "email_address" key.
        // Otherwise the model keeps its current login email.
        if (extras != null && extras.containsKey("email_address")) {
            _model.setLoginEmail(intent.getExtras().getString("email_address"));
        }
        // add the web view client
        _model.setWebViewClient(new OnboardingWebViewClient());
        _model.setIsBackAvailable(false);
        _model.setIsCancelAvailable(false);
        _model.setTitleVisibility(true);
        // add command map
        loadCommands();
        // create the view
        _onboardingView = getView();
        setContentView(_onboardingView.getView());

        // If the check has already finished, the page loads at once. Otherwise this controller
        // registers as a listener, and onCompatibilityCheckFinished loads the same URL when the
        // check ends.
        if (SwiperCompatibilityService.hasCompatibilityCheckFinished()) {
            // set the onboarding url
            _model.setOnboardingUrl(getOnboardingUrl());
        } else {
            _compatibilityService.registerCompatibilityCheckListener(this);
        }

        // Track starting onboarding
        _trackingDispatcher.logOnboardingStep(false);
        // The empty string fails JSON parsing, so showProgress uses its defaults: no title, the
        // Loading text and a cancelable dialog. handleTimeout returns no timer for empty data.
        showProgress("");
    }

    protected IOnboardingModel getModel() {
        return super.getModel(OnboardingModel.class);
    }

    protected OnboardingView getView() {
        return ViewFactory.createView(OnboardingView.class, this, _model, this);
    }

    /**
     * Builds handlers from this instance and OnboardingController.class through OnboardingUtils
     * and adds them to the map. Subclasses can override this to register a different set.
     */
    protected void loadCommands() {
        _commandMap.putAll(OnboardingUtils.loadCommands(this, OnboardingController.class));
    }

    /**
     * Uses the action URL from the intent when there is one, and otherwise the default onboarding
     * URL. OnboardingUtils then combines that base with the active user and the stored login
     * email.
     */
    protected String getOnboardingUrl() {
        Optional<String> possibleUrl = getActionUrl();
        String onboardingUrl = OnboardingUtils.getOnboardingUrl(possibleUrl.hasValue() ? possibleUrl.getValue() : OnboardingUtils.NU_ONBOARDING_URL,
                _merchantService.getActiveUser(), _model.getLoginEmail());

        Logging.d("AAPH", onboardingUrl);
        return onboardingUrl;
    }

    /**
     * Returns absent when the URL extra is null or empty. Otherwise it formats the URL and appends
     * the last chosen flow and the stored onboarding ID when each is non-empty. For example, with
     * flow "F" and ID "7", "X?a=1" becomes "X?a=1&selected_flow=F&osi=7".
     */
    private Optional<String> getActionUrl() {
        Optional<String> urlOptional;
        String actionUrl = getIntent().getStringExtra(Extra.URL.name());
        if (TextUtils.isEmpty(actionUrl)) {
            urlOptional = Optional.absent();
        } else {
            String formattedUrl = OnboardingUtils.formatActionUrl(actionUrl);
            StringBuilder urlBuilder = new StringBuilder(formattedUrl);
            String onboardingID = _onboardingService.getOnboardingID();
            String lastSelectedFlow = _onboardingService.getLastSelectedFlowType();

            if (StringUtils.isNotEmpty(lastSelectedFlow)) {
                urlBuilder.append("&selected_flow=").append(lastSelectedFlow);
            }
            if(StringUtils.isNotEmpty(onboardingID)) {
                urlBuilder.append("&osi=").append(onboardingID);
            }

            formattedUrl = urlBuilder.toString();
            urlOptional = Optional.of(formattedUrl);
        }
        return urlOptional;
    }

    /**
     * Decides in order of precedence: back navigation in the page first, then the cancel prompt.
     * If neither is available, a V2 flow shows the cannot-go-back dialog, and a V1 flow, or one
     * that has not sent READY yet, goes to handleBack.
     */
    @Override
    public void onBackPressed() {
        boolean isBackAvailable = _model.isBackAvailable();
        boolean isCancelAvailable = _model.isCancelAvailable();
        if (isBackAvailable) {
            _model.doNavigation(IOnboardingModel.OnboardingNavigation.BACK);
        } else if (isCancelAvailable) {
            showExitDialog();
        } else if (!isBackAvailable && !isCancelAvailable) {
            if(_onboardingJSVersion == OnboardingJSVersion.V2) {
                cannotGoBackDialog();
            } else {
                handleBack();
            }
        }
    }

    /**
     * Hook for subclasses. By default it asks whether to cancel onboarding.
     */
    protected void handleBack() {
        showExitDialog();
    }

    /**
     * The dialog is not cancelable, so the user has to choose. Yes logs out and returns to login
     * through LogoutDialogListener. No has no listener attached.
     */
    private void showExitDialog() {
        Resources resources = getResources();
        PPHDialog.AlertDialogBuilder exitDialog = new PPHDialog.AlertDialogBuilder(this);
        exitDialog.setCancelable(false);
        exitDialog.setIcon(resources.getDrawable(R.drawable.icon_sm));
        exitDialog.setTitle(resources.getString(R.string.Onboarding_Cancel_Prompt));
        exitDialog.setPositiveButton(resources.getString(R.string.Yes), new LogoutDialogListener());
        exitDialog.setNegativeButton(resources.getString(R.string.No), null);
        exitDialog.show();
    }

    /**
     * Shown only for V2 flows when neither back nor cancel is available. The exit button logs out
     * through LogoutDialogListener, and OK has no listener attached.
     */
    private void cannotGoBackDialog() {
        Resources resources = getResources();
        PPHDialog.AlertDialogBuilder alert = new PPHDialog.AlertDialogBuilder(this);
        alert.setCancelable(false);
        alert.setIcon(resources.getDrawable(R.drawable.icon_sm));
        alert.setTitle(getString(R.string.Unable_To_Go_Back_Title));
        alert.setMessage(getString(R.string.Unable_To_Go_Back_Message));
        alert.setPositiveButton(getString(R.string.expired_app_alert_exit), new LogoutDialogListener());
        alert.setNegativeButton(getString(R.string.OK), null);
        alert.show();
    }

    /**
     * FINISH is the only view event handled here. Any other event type is ignored.
     */
    @Override
    public void processViewEvent(ViewEvent viewEvent) {
        if (viewEvent.type.equals(IOnboardingModel.OnboardingNavigation.FINISH)) {
            finish();
        }
    }

    /**
     * Only RESULT_OK results are used. Code 101 comes from showContacts, 102 from showPhotoPicker
     * and 103 from a handoff screen. For 103, the page is reloaded with a URL built from the
     * HandoffInfo that was stored when that screen was started.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            PersonalInfo info = OnboardingUtils.parseContactFromIntent(this, data);
            _model.setPersonalInfo(info);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // If no bitmap can be read from the returned URI, a toast reports an unknown error and
            // the model keeps its previous image.
            Optional<Bitmap> possibleImage = OnboardingUtils.getImage(this, data.getData());
            if (possibleImage.hasValue()) {
                // The model stores both the bitmap and its base64 form. handleHandoff later sends
                // the bitmap as the merchant logo when the flow reaches the ALLDONE page.
                String encoded64 = OnboardingUtils.getBase64Image(possibleImage.getValue());
                _model.setImage(possibleImage.getValue());
                _model.setEncodedImage(encoded64);
            } else {
                Toaster.shortToast(getResources().getString(R.string.UnknownError), this);
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            final HandoffInfo handoffInfo = _model.getHandOffInfo();
            String handoffUrl = OnboardingUtils.formatHandoffUrl(handoffInfo);
            _model.setOnboardingUrl(handoffUrl);
        }
    }

    // Android functionality handlers
    @OnboardingCommand(commandName = OnboardingAction.SHOW_PROGRESS)
    public void showProgress(String data) {
        String title = "";
        String status = getResources().getString(R.string.Loading);
        String showCancel = "true";

        try {
            JSONObject jsonWrapper = new JSONObject(data);
            if(jsonWrapper.has(JsonParamaters.TITLE.getParamaterValue())) {
                title = jsonWrapper.getString(JsonParamaters.TITLE.getParamaterValue());
            }
            status = jsonWrapper.has(JsonParamaters.STATUS.getParamaterValue()) ? jsonWrapper.getString(JsonParamaters.STATUS.getParamaterValue()) : status;
            if(jsonWrapper.has(JsonParamaters.SHOW_CANCEL.getParamaterValue())) {
                showCancel = jsonWrapper.getString(JsonParamaters.SHOW_CANCEL.getParamaterValue());
            }
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }

        PPHDialog.ProgressDialogBuilder builder = new PPHDialog.ProgressDialogBuilder(this);
        builder.setOnTimeoutListener(new PPHProgressDialog.OnTimeoutListener() {
            @Override public void onTimeout() {
            }
        });
        builder.setTitle(title);
        builder.setMessage(status);
        // handleTimeout runs while the dialog is being built, so the retry countdown starts when
        // the dialog is shown, not when the page finishes loading.
        builder.setOnCancelListener(new ProgressCancelListener(handleTimeout(data)));
        builder.setCancelable(Boolean.parseBoolean(showCancel));
        builder.show();
    }

    /**
     * Starts a TimeoutTask only when the data has a positive "timeout" and a non-empty "url". For
     * example, {"timeout":5,"url":"u"} offers a retry of "u" after 5000 ms. A missing timeout
     * reads as 0 from optInt, so no timer starts. The new timer replaces the reference held in
     * _progressTimeoutTimer.
     */
    private Timer handleTimeout(String data) {
         Timer timeoutTimer = null;
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject json = new JSONObject(data);
                int timeOutSeconds = json.optInt(JsonParamaters.TIME_OUT.getParamaterValue());
                String timedOutUrl = json.optString(JsonParamaters.URL.getParamaterValue());
                if (timeOutSeconds > 0 && !TextUtils.isEmpty(timedOutUrl)) {
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new TimeoutTask(timedOutUrl), timeOutSeconds * 1000);
                    _progressTimeoutTimer = timeoutTimer;
                }
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
        return timeoutTimer;
    }

    /**
     * Creates a new runnable each time and stores it in the field, so hideProgress can remove only
     * the most recent one. The delay is PROGRESS_TIMEOUT seconds, or 30000 ms.
     */
    private void startTimeoutTimer() {
        _timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                showTimeoutDialog();
            }
        };
        _timeoutHandler.postDelayed(_timeoutRunnable, PROGRESS_TIMEOUT * 1000);
    }

    /**
     * Sign out logs the user out. Keep waiting, or dismissing the dialog with back, starts another
     * 30-second wait, so the prompt comes back for as long as loading continues.
     */
    private void showTimeoutDialog() {
        PPHDialog.AlertDialogBuilder alert = new PPHDialog.AlertDialogBuilder(this);
        alert.setTitle(getString(R.string.Oops));
        alert.setMessage(getString(R.string.LongRequestTime));
        alert.setPositiveButton(getString(R.string.SignOutButton), new LogoutDialogListener());
        alert.setNegativeButton(getString(R.string.KeepWaiting), new View.OnClickListener() {
            @Override public void onClick(View view) {
                PPHDialog.dismiss();
              startTimeoutTimer();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialogInterface) {
                startTimeoutTimer();
            }
        });
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * Bridge command UPDATE_ONBOARDING_COOKIE. It stores the "cookie" value as the onboarding ID,
     * which getActionUrl later appends as the osi parameter. If the key is missing, getString
     * throws and nothing is stored.
     */
    @OnboardingCommand(commandName = OnboardingAction.UPDATE_ONBOARDING_COOKIE)
    private void clearOnboardingCookies(String json) {
        try {
            JSONObject jsonWrapper = new JSONObject(json);
            String cookieVal = jsonWrapper.getString(JsonParamaters.COOKIE.getParamaterValue());
            _onboardingService.updateOnboardingID(cookieVal);
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Bridge command RELOGIN. It always sets the EMAIL_ADDRESS extra, using an empty string when
     * the page sends no email. Then it finishes, so back from login does not return to onboarding.
     * A JSON error means no navigation happens.
     */
    @OnboardingCommand(commandName = OnboardingAction.RELOGIN)
    private void moveToLogin(String json) {
        try {
            JSONObject jsonWrapper = new JSONObject(json);
            Intent loginIntent = new Intent(this, LoginController.class);
            if(jsonWrapper.has(JsonParamaters.EMAIL.getParamaterValue())) {
                String emailAddress = jsonWrapper.getString(JsonParamaters.EMAIL.getParamaterValue());
                loginIntent.putExtra(Extra.EMAIL_ADDRESS.name(), emailAddress);
            } else {
                loginIntent.putExtra(Extra.EMAIL_ADDRESS.name(), "");
            }
            startActivity(loginIntent);
            finish();
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Bridge command READY, also called directly with "". It first removes the pending 30-second
     * runnable, cancels the retry timer and dismisses the dialog. Then it sets the version: "v2"
     * (ignoring case) gives V2, and any other value or a missing key gives V1. Data that is not
     * JSON, such as "", throws before either assignment, so the version set by the last READY
     * stays.
     */
    @OnboardingCommand(commandName = OnboardingAction.READY)
    public void hideProgress(String json) {
        _timeoutHandler.removeCallbacks(_timeoutRunnable);
        if (_progressTimeoutTimer != null) {
            _progressTimeoutTimer.cancel();
            _progressTimeoutTimer = null;
        }
        PPHDialog.dismiss();

        try {
            JSONObject jsonWrapper = new JSONObject(json);
            if (jsonWrapper.has(JsonParamaters.ONBOARDING_FLOW_VERSION.getParamaterValue()) &&
                    jsonWrapper.getString(JsonParamaters.ONBOARDING_FLOW_VERSION.getParamaterValue()).equalsIgnoreCase("v2")) {
                this._onboardingJSVersion = OnboardingJSVersion.V2;
            } else {
                this._onboardingJSVersion = OnboardingJSVersion.V1;
            }

        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }

    }

    // Logout of all accounts
    @OnboardingCommand(commandName = OnboardingAction.LOGOUT)
    private void handleLogout() {
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
        handleCancel();
    }

    /**
     * Bridge command SHOW_NOTIFICATION. It shows the "message" value as a short toast. Empty data
     * or a missing key shows nothing.
     */
    @OnboardingCommand(commandName = OnboardingAction.SHOW_NOTIFICATION)
    private void showNotification(String json) {
        if (!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonWrapper = new JSONObject(json);
                if(jsonWrapper.has(JsonParamaters.MESSAGE.getParamaterValue())) {
                    String message = jsonWrapper.getString(JsonParamaters.MESSAGE.getParamaterValue());
                    Toaster.shortToast(message, this);
                }
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
    }

    /**
     * Bridge command SHOW_DIALOG. Cancel text becomes the negative button and reports
     * cancel_button_index. The first title becomes the positive button at index 0, or at index 1
     * when the cancel button holds index 0. The second title takes the neutral slot if there is a
     * cancel button, or the negative slot if not. For example, cancel "No" at 0 with titles
     * ["Yes","Later"] reports No=0, Yes=1 and Later=2. Titles after the second are not shown.
     */
    @OnboardingCommand(commandName = OnboardingAction.SHOW_DIALOG)
    private void showDialog(String text) {
        if (!TextUtils.isEmpty(text)){
            try {
                JSONObject json = new JSONObject(text);
                String title = json.optString(JsonParamaters.TITLE.getParamaterValue(), "");
                String message = json.optString(JsonParamaters.MESSAGE.getParamaterValue());
                String cancelButtonText = json.optString(JsonParamaters.CANCEL_BUTTON_TEXT.getParamaterValue());
                // Defaults to -1 when the key is missing. Only the value 0 moves the other button
                // indexes up by one.
                int cancelButtonIndex = json.optInt(JsonParamaters.CANCEL_BUTTON_INDEX.getParamaterValue(), -1);

                JSONArray buttonTitles = getButtonTitles(json);
                PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(this);
                builder.setTitle(title);
                builder.setMessage(message);

                // In a V2 flow, an identity confirmation must be answered with a button, so back
                // cannot dismiss it.
                if(title.equals("Confirm Identity") && this._onboardingJSVersion == OnboardingJSVersion.V2) {
                    builder.setCancelable(false);
                }


                boolean hasCancelButtonText = !TextUtils.isEmpty(cancelButtonText);
                if (hasCancelButtonText) {
                    builder.setNegativeButton(cancelButtonText, new DialogBtnListener(cancelButtonIndex, OnboardingAction.SHOW_DIALOG.getEventName()));
                }

                int numButtons = buttonTitles == null ? 0 : buttonTitles.length();
                if (numButtons > 0) {
                    int index = 0;
                    if (hasCancelButtonText && cancelButtonIndex == 0) {
                        ++index;
                    }

                    builder.setPositiveButton(buttonTitles.getString(0), new DialogBtnListener(index, OnboardingAction.SHOW_DIALOG.getEventName()));

                    if (numButtons > 1 && hasCancelButtonText) {
                        builder.setNeutralButton(buttonTitles.getString(1), new DialogBtnListener(index + 1, OnboardingAction.SHOW_DIALOG.getEventName()));
                    } else if (numButtons > 1) {
                        builder.setNegativeButton(buttonTitles.getString(1), new DialogBtnListener(index + 1, OnboardingAction.SHOW_DIALOG.getEventName()));
                    }
                }

                builder.show();

            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
    }

    /**
     * Bridge command ACTION_SHEET. It is logged and skipped when the data is empty or another
     * PPHDialog is already showing. More than three titles are shown as a list that reports the
     * chosen position. Up to three titles fill the positive, negative and neutral buttons, which
     * report 0, 1 and 2.
     */
    @OnboardingCommand(commandName = OnboardingAction.ACTION_SHEET)
    private void handleActionSheet(final String data) {
        if (!TextUtils.isEmpty(data) && !PPHDialog.isShowing()){
            try {
                JSONObject json = new JSONObject(data);
                String title = json.optString(JsonParamaters.TITLE.getParamaterValue(), "");
                json.optInt(JsonParamaters.CANCEL_BUTTON_INDEX.getParamaterValue(), -1);
                json.optInt(JsonParamaters.DESTRUCTIVE_BUTTON_INDEX.getParamaterValue(), -1);

                JSONArray buttons = getButtonTitles(json);
                final Map<Integer, Integer> actionSheetBtnIndexMap = new HashMap<>();
                actionSheetBtnIndexMap.put(0,-1);
                actionSheetBtnIndexMap.put(1,-2);
                actionSheetBtnIndexMap.put(2,-3);

                PPHDialog.AlertDialogBuilder actionSheet = new PPHDialog.AlertDialogBuilder(this);
                actionSheet.setTitle(title);

                int numButtons = buttons == null ? 0 : buttons.length();
                if(numButtons > 3) {
                    String[] displayButtons = new String[numButtons];
                    for(int i = 0; i < numButtons; ++i) {
                        displayButtons[i] = buttons.getString(i);
                    }

                    actionSheet.setItems(displayButtons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            // The model update is posted to the UI thread, so the response is
                            // delivered there like the button answers from DialogBtnListener.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _model.setShowDialogResponse(which, OnboardingAction.ACTION_SHEET.getEventName());
                                }
                            });
                        }
                    });

                } else {
                    if (numButtons > 0) {
                        actionSheet.setPositiveButton(buttons.getString(0), new DialogBtnListener(0, OnboardingAction.ACTION_SHEET.getEventName()));
                    }
                    if (numButtons > 1) {
                        actionSheet.setNegativeButton(buttons.getString(1), new DialogBtnListener(1, OnboardingAction.ACTION_SHEET.getEventName()));
                    }
                    if (numButtons > 2) {
                        actionSheet.setNeutralButton(buttons.getString(2), new DialogBtnListener(2, OnboardingAction.ACTION_SHEET.getEventName()));
                    }
                }
                actionSheet.show();
            } catch (JSONException e) {
                // A parse failure, including a non-string entry in the titles, is recorded in the
                // bridge log so it can be seen from the debug "Show commands" menu.
                String errorMessage = e.getMessage();
                _model.logBridgeCommand("Failed to parse action sheet data! \ndata: " + data + "\n" + errorMessage);
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        } else {
            _model.logBridgeCommand("Failed to show action sheet! \ndata: " + data);
        }
    }

    /**
     * Handles NAV commands from the bridge. type and title are required; if either is missing,
     * getString throws, nothing changes and no callback is recorded. show and active default to
     * false. Enabling cancel also turns back off, so onBackPressed takes the cancel path, because
     * it checks back first. The callback is stored under the navigation type, for example "back",
     * rather than under the function name.
     */
    private void handleNavigation(String text, String callback) {
        Logging.i("WEBVIEWLOG", text);
        try {
            JSONObject json = new JSONObject(text);
            // construct our navigation button
            String type = json.getString(JsonParamaters.TYPE.getParamaterValue());
            final String title = json.getString(JsonParamaters.TITLE.getParamaterValue());
            final boolean show = json.optBoolean(JsonParamaters.SHOW.getParamaterValue());
            final boolean active = json.optBoolean(JsonParamaters.ACTIVE.getParamaterValue());

            if (type.equals(IOnboardingModel.OnboardingNavigation.BACK.getEventName())) {
                boolean available = show && active;
                _model.setIsBackAvailable(available);
            } else if (type.equals(IOnboardingModel.OnboardingNavigation.CANCEL.getEventName())) {
                boolean available = show && active;
                _model.setIsCancelAvailable(available);
                // hide back if the cancel is available
                if (available) {
                    _model.setIsBackAvailable(!available);
                }
            } else if (type.equals(IOnboardingModel.OnboardingNavigation.NEXT.getEventName())) {
                // WebView calls @JavascriptInterface methods on a background thread, so changes to
                // the Next button are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _model.setIsNextVisible(show);
                        _model.setIsNextAvailable(active);
                    }
                });
            } else if (type.equals(IOnboardingModel.OnboardingNavigation.DONE.getEventName())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the action bar with a back/title button labelled with the
                        // page's title. Tapping it sends DONE navigation through the model.
                        ActionBarFactory.createBackTitleButton(OnboardingController.this, _model.getTitle(),
                                title, OnboardingController.this.getSupportActionBar(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        _model.doNavigation(IOnboardingModel.OnboardingNavigation.DONE);
                                    }
                                });
                    }
                });
            }

            if (!StringUtils.isEmpty(callback)) {
                _model.addCallback(type, callback);
            }
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Bridge command LOG. It copies non-empty page messages to the WEBVIEWLOG tag.
     */
    @OnboardingCommand(commandName = OnboardingAction.LOG)
    private void handleLogging(String data) {
        if (!TextUtils.isEmpty(data)){
            Logging.i("WEBVIEWLOG", data);
        }
    }

    /**
     * Bridge command TRACK. pagename is required. When both error_code and error_message are
     * missing or null, a non-null link is logged as a link on that page, and otherwise a page view
     * is logged. When either error field is present, only a page view is logged.
     */
    @OnboardingCommand(commandName = OnboardingAction.TRACK)
    private void handleReporting(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonWrapper = new JSONObject(data);
                String trackingPageName = jsonWrapper.getString(JsonParamaters.PAGE_NAME.getParamaterValue());
                Optional<AdditionalReportingInfo> possibleAdditionalInfo = OnboardingUtils.getAdditionalVersionInfo(jsonWrapper);
                Page page = OnboardingUtils.getTrackingPage(trackingPageName);

                if(jsonWrapper.isNull(JsonParamaters.ERROR_CODE.getParamaterValue()) && jsonWrapper.isNull(JsonParamaters.ERROR_MESSAGE.getParamaterValue())) {
                    if(!jsonWrapper.isNull(JsonParamaters.LINK.getParamaterValue())) {
                        String trackingLinkName = jsonWrapper.getString(JsonParamaters.LINK.getParamaterValue());
                        Link link = OnboardingUtils.getTrackingLink(page, trackingLinkName);

                        _trackingDispatcher.logLink(link);
                    } else {
                        if(_model.getMerchantID().hasValue()) {
                            String merchantID = _model.getMerchantID().getValue();
                            AdditionalReportingInfo.Builder builder;
                            if (possibleAdditionalInfo.hasValue()) {
                                builder = AdditionalReportingInfo.builder(possibleAdditionalInfo.getValue());
                            } else {
                                builder = AdditionalReportingInfo.builder();
                            }
                            builder.setAccountID(merchantID);
                            Optional.of(builder.build());
                        }

                        _trackingDispatcher.logPageView(page);
                    }

                } else {
                    _trackingDispatcher.logPageView(page);
                }
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
    }

    /**
     * Bridge command SET_MERCHANT_DETAILS. It stores merchantId on the model, where
     * handleReporting reads it. If the key is missing, the previous ID stays.
     */
    @OnboardingCommand(commandName = OnboardingAction.SET_MERCHANT_DETAILS)
    private void setMerchantDetails(String text) {
        try {
            JSONObject jsonWrapper = new JSONObject(text);
            String merchantID = jsonWrapper.getString(JsonParamaters.MERCHANT_ID.getParamaterValue());
            _model.setMerchantID(merchantID);
        } catch(JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }


    /**
     * Bridge command CANCEL, and also the shared logout path. It logs out the current user and
     * then opens login with FLAG_ACTIVITY_CLEAR_TOP, so any activities above an existing login
     * screen are removed before this one finishes.
     */
    @OnboardingCommand(commandName = OnboardingAction.CANCEL)
    private void handleCancel() {
        MyApp.logoutCurrentUser();
        Intent loginIntent = new Intent(this, LoginController.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Bridge command BACK. It only closes this screen and does not log out.
     */
    @OnboardingCommand(commandName = OnboardingAction.BACK)
    private void handleGoBack() {
        finish();
    }

    // Handle move forward to next events
    @OnboardingCommand(commandName = OnboardingAction.HANDOFF)
    protected void handleHandoff(String data) {
        _trackingDispatcher.logOnboardingStep(true);
        HandoffInfo handoffInfo = HandoffInfo.Tools.createNew(data);
        if (handoffInfo != null) {
            _model.setHandOffInfo(handoffInfo);
            Optional<OnboardingNextPage> possiblePage = OnboardingNextPage.getNextPage(handoffInfo.pageName);

            if(possiblePage.hasValue()) {
                OnboardingNextPage nextPage = possiblePage.getValue();
                Intent nextIntent = new Intent(this, nextPage.getPageClass());
                if(nextPage.equals(OnboardingNextPage.ALLDONE)) {
                    // send the merchant logo if one was picked
                    Optional<Bitmap> possibleImage = _model.getImage();
                    if(possibleImage.hasValue()) {
                        _merchantService.sendMerchantLogo(possibleImage.getValue());
                    }
                    startActivity(nextIntent);
                    finish();
                } else if(nextPage.equals(OnboardingNextPage.CARDREADER)) {
                    // The token is installed as both the session token and the SDK credentials
                    // before the feature-map request starts. Merchant initialisation runs only
                    // from that request's callback, so it comes after the feature map.
                    TokenManager.setSessionToken(handoffInfo.authToken);
                    SDKCore.setCredentials(new HybridCredentials(handoffInfo.authToken));
                    _featureMapService.getFeatureMap(new IFeatureMap.FeatureMapServiceCallback() {
                        @Override
                        public void invoke() {
                            _merchantService.doMerchantInitialize(new MerchantInitializeHandler());
                        }
                    });
                    showProgress("");
                } else {
                    _model.setWebViewVisible(false);
                    startActivityForResult(nextIntent, 103);
                }
            } else {
                // V1 flows with an unknown page name stay on the current page, and nothing further
                // happens.
                if(this._onboardingJSVersion == OnboardingJSVersion.V2)
                {
                    _onboardingService.clearPersistedOnboardingCookies();
                    if(StringUtils.isNotEmpty(handoffInfo.authToken)) {
                        TokenManager.setSessionToken(handoffInfo.authToken);
                        SDKCore.setCredentials(new HybridCredentials(handoffInfo.authToken));
                        _featureMapService.getFeatureMap(new IFeatureMap.FeatureMapServiceCallback() {
                            @Override
                            public void invoke() {
                                _merchantService.doMerchantInitialize(
                                        new MerchantInitializeHandler());
                            }
                        });
                        // This shows the default cancelable progress dialog.
                        // MerchantInitializeHandler dismisses it through hideProgress("") when
                        // initialisation succeeds or fails.
                        showProgress("");
                    } else {
                        startActivity(new Intent(this, LoginController.class));
                        finish();
                    }
                }
            }
        }
    }

    // Handle showing other web views.
    @OnboardingCommand(commandName = OnboardingAction.SHOW_WEB)
    private void handleShowPageAction(String text) {
        if (!TextUtils.isEmpty(text)){
            try {
                JSONObject json = new JSONObject(text);
                String type = json.optString(JsonParamaters.TYPE.getParamaterValue());
                final String url = json.optString(JsonParamaters.URL.getParamaterValue());
                // handle showing pages
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(url)) {
                    if (type.equals("internal")) {
                        String title = json.optString(JsonParamaters.TITLE.getParamaterValue());
                        Intent intent = new Intent(this, WebViewController.class);
                        intent.putExtra(WebViewController.Extra.URL.name(), url);
                        intent.putExtra(WebViewController.Extra.TITLE.name(), title);
                        startActivity(intent);
                    } else if (type.equals("reload")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StringBuilder onboardingUrl = new StringBuilder(url).append("&isNative=true&device=android");
                                _model.setOnboardingUrl(onboardingUrl.toString());

                            }
                        });
                    } else {
                        goToWebView(url, getString(R.string.Onboarding_SignUp));
                    }
                }
            } catch (JSONException e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
            }
        }
    }

    /**
     * Opens WebViewController with the URL and title, keyed by the enum constants' toString
     * values.
     */
    private void goToWebView(String url, String title) {
        Intent webIntent = new Intent(this, WebViewController.class);
        webIntent.putExtra(WebViewController.Extra.URL.toString(), url);
        webIntent.putExtra(WebViewController.Extra.TITLE.toString(), title);
        startActivity(webIntent);
    }

    // get photo picker
    @OnboardingCommand(commandName = OnboardingAction.GET_PHOTO)
    private void showPhotoPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), 102);
    }

    /**
     * Bridge command GET_CONTACTS. It opens the contacts picker. onActivityResult parses the
     * chosen contact under request code 101.
     */
    @OnboardingCommand(commandName = OnboardingAction.GET_CONTACTS)
    private void showContacts() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 101);
    }

    @OnboardingCommand(commandName = OnboardingAction.SHOW_LOC_SETTINGS)
    private void showLocationSettings() {
    }

    /********************
     *  Tracking
     ********************/

    @OnboardingCommand(commandName = OnboardingAction.ORDER_EMV_DEVICE)
    private void orderEmvDevice(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String quantity = json.getString(JsonParamaters.QUANTITY.getParamaterValue());
            _trackingDispatcher.logDeviceOrdered(quantity);
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Bridge command NAVBAR. When title is present, hide is also required, because getBoolean
     * throws and the whole command stops before anything is posted. For example,
     * {"title":"Setup","hide":false} shows "SETUP", while {"hide":true} hides the title bar and
     * leaves the title unchanged.
     */
    @OnboardingCommand(commandName = OnboardingAction.NAVBAR)
    private void handleNavBar(String text) {
        Logging.i("WEBVIEWLOG", text);
        try {
            JSONObject json = new JSONObject(text);
            if (json.has(JsonParamaters.TITLE.getParamaterValue())) {
                final String title = json.getString(JsonParamaters.TITLE.getParamaterValue()).toUpperCase();
                final boolean hide = json.getBoolean(JsonParamaters.HIDE.getParamaterValue());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _model.setTitle(title);
                        _model.setTitleVisibility(!hide);
                    }
                });
            }

            if (json.has(JsonParamaters.HIDE.getParamaterValue())) {
                final boolean hideNavBar = json.getBoolean(JsonParamaters.HIDE.getParamaterValue());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _model.setTitleVisibility(!hideNavBar);
                    }
                });
            }
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Bridge command ORDER_CARD_READER. Only an explicit "declined": true has an effect: it
     * records that the card reader mailer screen has been shown. false or a missing key changes
     * nothing.
     */
    @OnboardingCommand(commandName = OnboardingAction.ORDER_CARD_READER)
    private void handleOrderCardReader(String text) {
        Logging.d("WEBVIEWLOG", text);
        try {
            JSONObject json = new JSONObject(text);
            // check if we are declining the card reader
            if (json.has(JsonParamaters.CARD_READER_DECLINED.getParamaterValue())) {
                boolean cardReaderDeclined = json.getBoolean(JsonParamaters.CARD_READER_DECLINED.getParamaterValue());
                if (cardReaderDeclined) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDomainServices().swiperCompatibilityService.setSwiperMailerScreenShown(true);
                        }
                    });
                }

            }
        } catch (JSONException e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    /**
     * Disables the button before navigating, so a second tap cannot send NEXT twice while the page
     * handles the first.
     */
    public void handleNext(View nextButton) {
        nextButton.setEnabled(false);
        _model.doNavigation(IOnboardingModel.OnboardingNavigation.NEXT);
    }

    /**
     * The log menus are added only in debug builds. Release builds get the default menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (MyApp.isDebug()) {
            handleLogMenus(menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * All three items share id 0 and are told apart only by their listeners. Each opens
     * OnboardingLog with a different log from the model: bridge commands, console messages or web
     * requests.
     */
    private void handleLogMenus(Menu menu) {
        MenuItem showCommands = menu.add(0, 0, 0, "Show commands");
        MenuItem showMarkup = menu.add(0, 0, 0, "Show markup");
        MenuItem showRequests = menu.add(0, 0, 0, "Show requests");

        showCommands.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String log = _model.getBridgeCommands();
                showOnboardingLog(log);
                return false;
            }
        });

        showMarkup.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String log = _model.getConsoleMessages();
                showOnboardingLog(log);
                return false;
            }
        });

        showRequests.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String log = _model.getMwebRequests();
                showOnboardingLog(log);
                return false;
            }
        });

    }

    /**
     * Passes the log text to OnboardingLog as an intent extra.
     */
    private void showOnboardingLog(String log) {
        Intent logIntent = new Intent(this, OnboardingLog.class);
        logIntent.putExtra(OnboardingLog.Extra.LOG_CONTENT.toString(), log);
        startActivity(logIntent);
    }

    /**
     * Maps each constant to the exact JSON key the page sends. BUTTON_TITLES and BUTTONTITLES
     * cover the two spellings that getButtonTitles accepts.
     */
    enum JsonParamaters {
        TITLE("title"),
        HIDE("hide"),
        STATUS("status"),
        SHOW_CANCEL("showCancel"),
        TIME_OUT("timeout"),
        URL("url"),
        COOKIE("cookie"),
        EMAIL("email"),
        ONBOARDING_FLOW_VERSION("obflowver"),
        MESSAGE("message"),
        CANCEL_BUTTON_TEXT("cancel_button_text"),
        CANCEL_BUTTON_INDEX("cancel_button_index"),
        BUTTON_TITLES("button_titles"),
        BUTTONTITLES("buttonTitles"),
        DESTRUCTIVE_BUTTON_INDEX("destructiveButtonIndex"),
        TYPE("type"),
        SHOW("show"),
        ACTIVE("active"),
        PAGE_NAME("pagename"),
        ERROR_CODE("error_code"),
        ERROR_MESSAGE("error_message"),
        LINK("link"),
        MERCHANT_ID("merchantId"),
        CARD_READER_DECLINED("declined"),
        QUANTITY("quantity");

        private String paramaterValue;

        private JsonParamaters(String paramaterValue) {
            this.paramaterValue = paramaterValue;
        }

        public String getParamaterValue() {
            return paramaterValue;
        }
    }

    /**
     * Continues the handoff after the merchant is initialised. On success it dismisses progress,
     * updates card reader eligibility and looks up the stored handoff page again. A known page
     * opens under request code 103 with the web view hidden. An unknown page leads to setup
     * complete in V2 flows, or to login otherwise. On any error it dismisses progress and goes to
     * login.
     */
    class MerchantInitializeHandler implements DefaultResponseHandler<IMerchant, PPError<PPError.BasicErrors>> {
         @Override
        public void onSuccess(IMerchant value) {
             hideProgress("");
             getDomainServices().swiperCompatibilityService.updateCardReaderEligibility(getDomainServices().merchantService);
             // Reads the HandoffInfo that handleHandoff stored before it started the feature-map
             // and initialisation requests.
             Optional<OnboardingNextPage> possiblePage = OnboardingNextPage.getNextPage(_model.getHandOffInfo().pageName);
             if(possiblePage.hasValue()) {
                 OnboardingNextPage nextPage = possiblePage.getValue();
                 Intent nextIntent = new Intent(OnboardingController.this, nextPage.getPageClass());
                 _model.setWebViewVisible(false);
                 startActivityForResult(nextIntent, 103);
             } else {
                 if(_onboardingJSVersion == OnboardingJSVersion.V2) {
                     Intent intent = new Intent(OnboardingController.this, SetupCompleteController.class);
                     startActivity(intent);
                     finish();
                 } else {
                     goToLogin();
                 }
             }
        }

        private void goToLogin() {
            Intent loginIntent = new Intent(OnboardingController.this, LoginController.class);
            startActivity(loginIntent);
            finish();
        }

        @Override
        public void onError(PPError<PPError.BasicErrors> error) {
             hideProgress("");
            goToLogin();
        }
    }

    /**
     * Button listener for the sign-out and exit choices. It closes the current PPHDialog and then
     * logs out through handleCancel.
     */
    class LogoutDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
            handleCancel();
        }
    }

    // Logout from application
     public class LogoutNotifier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action against the same string that onResume uses in its IntentFilter.
            if(intent.getAction().equals("com.paypal.here.logout")) {
                finish();
            }
        }
    }

    /**
     * The constants' names are used as intent extra keys, for example "URL" for the onboarding
     * action URL read by getActionUrl.
     */
    public enum Extra {
        URL,
        EMAIL_ADDRESS
    }

    /**
     * Maps handoff page names to the screens that follow onboarding. getNextPage needs an exact,
     * case-sensitive match, so a null or unknown name returns absent.
     */
    static enum OnboardingNextPage {
        CARDREADER("cardReader", BridgeCardReaderMailerController.class),
        ALLDONE("allDone", SetupCompleteController.class);

        private final String _name;
        private final Class<?> _pageClass;

        OnboardingNextPage(String pageName, Class<?> pageClass) {
            this._name = pageName;
            this._pageClass = pageClass;
        }

        public static Optional<OnboardingNextPage> getNextPage(String pageName) {
            for (OnboardingNextPage page : values()) {
                if (page._name.equals(pageName)) {
                    return Optional.of(page);
                }
            }
            return Optional.absent();
        }

        public Class<?> getPageClass() {
            return _pageClass;
        }

    }


    /**
     * Cancels the timer passed in, if there is one, so its retry prompt cannot appear after the
     * user has left. The cancel is then treated like a back press.
     */
    public class ProgressCancelListener implements DialogInterface.OnCancelListener {
        private Timer _timeoutTimer;

        public ProgressCancelListener(Timer timer){
            this._timeoutTimer = timer;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (_timeoutTimer != null) {
                _timeoutTimer.cancel();
            }
            onBackPressed();
        }
    }

    // webview client for mobile web
     class OnboardingWebViewClient extends WebViewClient {
        /**
         * onPageFinished treats a URL that contains this marker like the checkout cart path and
         * always hides progress for it.
         */
        public static final String MEC_PAGE_CMD = "_express-checkout-mobile";
        /**
         * Shows the web view on every finish. Progress is hidden unless the path is not the
         * checkout cart, the URL lacks MEC_PAGE_CMD and a bridge call has arrived since the last
         * load. In that case only the flag is reset, and the dialog is left for the page's READY
         * command to dismiss. The bridge script is injected again after every page finishes.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logging.d("WEBVIEWLOG", url);

            _model.setWebViewVisible(true);
            final Uri uri = Uri.parse(url);
            String pathName = StringUtils.isNotEmpty(uri.getPath()) ? uri.getPath() : "";
            if (!pathName.contains("/uk/en/checkout/cart") && !url.contains(MEC_PAGE_CMD) && _successfulLoad) {
                if(_successfulLoad) {
                    _successfulLoad = false;
                }
            } else {
                hideProgress("");
            }
            // the page's commands and the app's callbacks go through the bridge script
            view.loadUrl(OnboardingUtils.getNativeBridgeJS(OnboardingController.this));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (MyApp.isLiveServer()) {
                super.onReceivedSslError(view, handler, error);
            } else {
                handler.proceed();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Uri parsedUrl = Uri.parse(url);
            String host = parsedUrl.getHost();
            boolean secure = url.startsWith(TRUSTED_SCHEME) && host != null
                    && (host.equals(TRUSTED_DOMAIN) || host.endsWith("." + TRUSTED_DOMAIN));
            boolean bridgeCall = "javascript".equalsIgnoreCase(parsedUrl.getScheme())
                    && url.contains(BRIDGE_CALLBACK);
            if(secure || bridgeCall){
                super.onPageStarted(view, url, favicon);
            }else{
                // untrusted page: hand it to an external viewer
                Logging.d("attack","attack");
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    // web interface for js calls
     class OnboardingMobileWebInterface implements IOnboardingModel.OnboardingInterface {
        public OnboardingMobileWebInterface() {
        }
        /**
         * WebView calls this on a background thread. The first call marks the page as having
         * talked to the bridge for onPageFinished. An unknown function only has its callback
         * recorded. Empty or "undefined" data becomes "{}", so handlers such as showProgress parse
         * it without errors.
         */
        @Override
        @JavascriptInterface
        public void methodCall(String function, String text, String callback) {
            if(!_successfulLoad) {
                _successfulLoad = true;
            }

            logBridgeCall(function, text, callback);

            // handle our map of commands
            Optional<OnboardingAction> action = OnboardingAction.getAction(function);
            boolean enabled = action.hasValue();
            boolean isNavCommand = enabled && action.getValue().equals(OnboardingAction.NAV);
            // hands off the nav commands
            if (isNavCommand) {
                handleNavigation(text, callback);
            } else { // otherwise we just invoke our command

                if(!StringUtils.isEmpty(callback)) {
                    _model.addCallback(function, callback);
                }

                if(enabled) {
                    _commandMap.get(action.getValue()).invoke(StringUtils.isEmpty(text) || text.trim().equals("undefined") ? "{}" : text);
                }

            }
        }

        /**
         * Runs only when the SDK is in debug mode. It writes each call to logcat and to the
         * model's bridge log, which the "Show commands" menu displays.
         */
        private void logBridgeCall(String function, String text, String callback) {
            if (SDKCore.isDebug()) {
                String functionText = "\nFUNCTION " + function;
                String dataText = "DATA " + StringUtils.emptyIfNull(text);
                String callbackText = "CALLBACK " + StringUtils.emptyIfNull(callback);

                Logging.d("WEBVIEWLOG", functionText);
                Logging.d("WEBVIEWLOG", dataText);
                Logging.d("WEBVIEWLOG", callbackText);

                _model.logBridgeCommand(functionText);
                _model.logBridgeCommand(dataText);
                _model.logBridgeCommand(callbackText);
            }
        }
    }

    // handler class for bridge indexes
     class DialogBtnListener implements View.OnClickListener {
        /**
         * The index reported back to the page and the event name (SHOW_DIALOG or ACTION_SHEET) it
         * is reported under.
         */
        private final int _buttonIndex;
        private String _callbackName;

        public DialogBtnListener(int index, String callbackName) {
            _buttonIndex = index;
            this._callbackName = callbackName;
        }

        /**
         * Closes the dialog first and then posts the answer to the UI thread, so the model is
         * updated on that thread.
         */
        @Override
        public void onClick(View v) {
            PPHDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    _model.setShowDialogResponse(_buttonIndex, _callbackName);
                }
            });
        }
    }

     /**
      * Runs on the Timer's own thread, so the dialog is built through runOnUiThread. Sign out logs
      * out. Retry closes the dialog and reloads the URL the page passed with its progress command.
      */
     class TimeoutTask extends TimerTask {
        private final String _url;

        public TimeoutTask(String url) {
            this._url = url;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PPHDialog.AlertDialogBuilder timeout = new PPHDialog.AlertDialogBuilder(OnboardingController.this);
                    timeout.setMessage(getString(R.string.err_10800));
                    timeout.setPositiveButton(getString(R.string.SignOutButton), new LogoutDialogListener());
                    timeout.setNegativeButton(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PPHDialog.dismiss();
                            _model.setOnboardingUrl(_url);
                        }
                    });
                    timeout.show();
                }
            });
        }
    }

     /**
      * Set by hideProgress from the page's obflowver key. V2 changes back-press, dialog-cancel and
      * handoff behaviour.
      */
     static enum OnboardingJSVersion {
         V1, V2
    }

    /**
     * Called by the compatibility service when this controller registered as a listener in
     * initComponents. It loads the onboarding URL that was held back until the check finished.
     */
    @Override
    public void onCompatibilityCheckFinished() {
        _model.setOnboardingUrl(getOnboardingUrl());
    }
}
