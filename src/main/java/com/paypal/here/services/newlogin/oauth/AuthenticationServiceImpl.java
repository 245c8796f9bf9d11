/*
 * Signs a merchant in against remote services. A password or PIN login fills an
 * AuthenticationModel and submits it. On success the returned session token and access token are
 * stored, and a visitor id is saved in shared preferences under each login id. When the response
 * reports "2fa_required", the nonce and visitor id are kept in the model and only SMS OTP token
 * identifiers reach the caller. The caller then continues with doAuthenticationChallenge or
 * doTwoFactorAuthentication, which read that same model. Every outcome reaches the current
 * callback through a Handler post, and only a completed login also reaches the registered
 * listeners.
 */
package com.paypal.here.services.newlogin.oauth;

import android.os.Handler;

import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.util.SharedPreferenceUtil;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.MyApp;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.util.AuthenticationUtils;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All requests share one model and one callback field, so a login and its follow-up steps must run
 * on the same instance.
 */
public class AuthenticationServiceImpl implements AuthenticationService {




	/**
	 * Static, so each constructor call replaces the value seen by every instance.
	 */
	private static MerchantManager _merchantManager;
	private static final String LOG_TAG = AuthenticationServiceImpl.class.getName();
	public static final String PRODUCTION_CLIENT_ID =
			"YOUR_PRODUCTION_CLIENT_ID";

	public static final String TEST_CLIENT_ID = "YOUR_TEST_CLIENT_ID";
	/**
	 * Used as both the error code and the description when a success response lacks a session
	 * token.
	 */
	private static final String MISSING_SESSION_TOKEN = "Missing Session Token";
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so every callback
	 * runs on that thread, and construction needs a thread that has a Looper.
	 */
	final Handler _handler = new Handler();

	/**
	 * Each public request method replaces this field. Posted Runnables read it when they run, so
	 * results go to whichever callback was set most recently.
	 */
	private AuthenticationCallBack _authenticationCallBack;

	private List<AuthenticationCompleteListener> _authenticationCompleteListeners;


	/**
	 * The model lives for the whole flow: the nonce and visitor id set by the first step are read
	 * by the challenge and two-factor steps, so it is cleared only when a new password or PIN
	 * login starts.
	 */
	private AuthenticationModel _authenticationModel;



	public AuthenticationServiceImpl(final MerchantManager merchantManager) {
		_merchantManager = merchantManager;
		_authenticationModel = new AuthenticationModel();
		_authenticationCompleteListeners = new ArrayList<AuthenticationCompleteListener>();
	}




	@Override
	public void setAuthenticationMethod(final Constants.LOGIN_METHODS loginMethod) {



	}


	@Override
	public void addAuthenticationCompleteListener(
			final AuthenticationCompleteListener authenticationCompleteListener) {

		// Nothing checks for duplicates, so a listener added twice is notified twice on
		// completion.
		_authenticationCompleteListeners.add(authenticationCompleteListener);

	}

	@Override
	public void removeAuthenticationCompleteListener(
			final AuthenticationCompleteListener authenticationCompleteListener) {
		// List.remove drops only the first matching occurrence.
		_authenticationCompleteListeners.remove(authenticationCompleteListener);

	}


	/**
	 * Clears both token stores so a new login does not start with tokens from an earlier session.
	 */
	private void logOutCurrentUser () {
		SessionTokenManager.clear ();
		TokenManager.clearAllTokens ();
	}

	@Override
	public void doPasswordAuthentication(final String email, final String password,
			final AuthenticationCallBack authenticationCallBack) {

		// Wipes the model and the stored tokens first, so nothing from a previous attempt, such as
		// an old nonce or phone number, goes into this request.
		clearAuthenticationModel();
		_authenticationCallBack = authenticationCallBack;
		_authenticationModel.setEmail(email);
		_authenticationModel.setPassword(password);
		_authenticationModel.setLoginType(LoginType.Email);
		// Looks up a visitor id saved by an earlier login with the same email; the lookup yields
		// "" when none was stored.
		_authenticationModel.setVisitorId(getVisitorIdFromSharedPreferences(email));
		doAuthentication();


	}



	@Override
	public void doPinAuthentication(final String phoneNumber, final String countryCode, final String pin,
			final AuthenticationCallBack authenticationCallBack) {

		clearAuthenticationModel();
		_authenticationCallBack = authenticationCallBack;
		// For example, phone "5551234" with country code "1" becomes "+1 5551234", and that string
		// is both the request value and the preference key for the visitor id.
		_authenticationModel.setPhoneNumber(buildFormattedPhoneNumber(phoneNumber, countryCode));
		_authenticationModel.setPin(pin);
		_authenticationModel.setLoginType(LoginType.Phone);
		_authenticationModel.setVisitorId(getVisitorIdFromSharedPreferences(_authenticationModel.getPhoneNumber()));

		doAuthentication();

	}



	/**
	 * Fetches a pre-authentication access token through the Volley-based interface, stores it,
	 * then runs doAuthentication with the current model.
	 */
	private void doPreAuthentication() {
		PreAuthenticationRequest preAuthenticationRequest = new PreAuthenticationRequest();
		final PreAuthenticationResponse preAuthenticationResponse = new PreAuthenticationResponse();
		ServiceInterfaceVolleyImpl.getInstance().submit(preAuthenticationRequest,
				new InternalServiceCallback<PreAuthenticationResponse>() {

					@Override
					public void invoke(final PreAuthenticationResponse serviceResponse) {

						if (serviceResponse.isSuccess()) {
							handleSuccessfulPreAuthResponse(serviceResponse);

						} else {
							handleFailurePreAuthResponse(serviceResponse);
						}

					}

					private void handleSuccessfulPreAuthResponse(final PreAuthenticationResponse serviceResponse) {
						Logging.d(LOG_TAG, "PreAuthentication Successful");
						if(serviceResponse.getPreAuthenticationResponseDTO() != null &&
								StringUtils.isNotEmpty(serviceResponse.getPreAuthenticationResponseDTO().getPreAuthenticationAccessToken())) {
							Logging.d(LOG_TAG, "PreAuthentication Access Token received");
							TokenManager.setAccessToken(serviceResponse.getPreAuthenticationResponseDTO().getPreAuthenticationAccessToken());
							doAuthentication();
						}else {
							Logging.d(LOG_TAG, "PreAuthentication Successful But PreAuthentication Access Token Empty");
							// Reported with an empty code and description because the response
							// carried no error to copy.
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.MissingAccessToken, "","");
						}


					}

					private void handleFailurePreAuthResponse(final PreAuthenticationResponse serviceResponse) {
						Logging.d(LOG_TAG, "PreAuthentication Failed");
						if (serviceResponse.hasErrors()) {
							Logging.d(LOG_TAG, "****** PreAuthentication Failed. Error = "
									+ serviceResponse.getErrors().get(0).getDetails() + "*******");
							// Only the first error is mapped and reported; any further errors are
							// ignored.
							ServiceError error = serviceResponse.getErrors().get(0);


							AuthenticationService.AuthenticationErrors errorType =
									AuthenticationUtils.mapApiErrorsToAuthenticationErrors(error);

							notifyListnersOfAuthenticationFailure(errorType, error.getErrorCode(),error.getMessage());

						} else {
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.GeneralException,"","");
						}

					}

					@Override
					public PreAuthenticationResponse getResponse() {
						return preAuthenticationResponse;
					}
				});



	}




	/**
	 * Submits the current model. Success stores tokens and notifies completion, "2fa_required"
	 * starts the two-factor path, and any other failure is mapped to an AuthenticationErrors
	 * value.
	 */
	private void doAuthentication() {



		ServiceInterface serviceInterface = ServiceInterfaceImpl.getInstance();

		AuthenticationRequest authenticationRequest = new AuthenticationRequest(_authenticationModel);

		final AuthenticationResponse authenticationResponse = new AuthenticationResponse();

		serviceInterface.submit(authenticationRequest,
				new InternalServiceCallback<AuthenticationResponse>() {

					@Override
					public void invoke(final AuthenticationResponse serviceResponse) {

						if (serviceResponse.isSuccess()) {
							handleSuccessfulAuthenticationResponse(serviceResponse);

						} else {
							handleFailureAuthenticationResponse(serviceResponse);
						}

					}

					@Override
					public AuthenticationResponse getResponse() {
						return authenticationResponse;
					}



					private void handleSuccessfulAuthenticationResponse(
							final AuthenticationResponse serviceResponse) {
						Logging.d(LOG_TAG, "***** User authentication success! *****");

						AuthenticationResponseDTO authenticationResponseDTO =
								serviceResponse.getAuthenticationResponseDTO();

						// A session token is mandatory. Without one the caller gets
						// MissingSessionToken, and the early return skips the access token,
						// visitor id and completion steps.
						if ((authenticationResponseDTO != null) && (StringUtils
								.isNotEmpty(authenticationResponseDTO.getSessionToken()))) {
							String sessionToken =
									serviceResponse.getAuthenticationResponseDTO().getSessionToken();
							setSessionToken(sessionToken);
						} else {
							Logging.d(LOG_TAG, "***** User authentication success! but missing session token *****");
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.MissingSessionToken
									,MISSING_SESSION_TOKEN,MISSING_SESSION_TOKEN);
							return;
						}

						// The access token is optional here; when it is absent, this step leaves
						// TokenManager's access token untouched.
						if ((authenticationResponseDTO != null)
								&& (StringUtils.isNotEmpty(authenticationResponseDTO.getAccessToken()))) {
							TokenManager
							.setAccessToken(serviceResponse.getAuthenticationResponseDTO().getAccessToken());
						}


						// Runs before completion is posted, so a first-time visitor id is already
						// stored when listeners hear of success.
						handleVisitorIdInResponse(authenticationResponseDTO);

						notifyListnersOfAuthenticationComplete();

					}

					private void handleFailureAuthenticationResponse(
							final AuthenticationResponse serviceResponse) {
						Logging.d(LOG_TAG, "***** User authentication failed! *****");

						AuthenticationResponseDTO authenticationResponseDTO =
								serviceResponse.getAuthenticationResponseDTO();

						if (serviceResponse.hasErrors()) {

							ServiceError error = serviceResponse.getErrors().get(0);


							// Two-factor is detected only by an errorType exactly equal to
							// "2fa_required"; every other error goes through AuthenticationUtils
							// and is reported as a failure.
							if (StringUtils.isNotEmpty(error.getErrorType())
									&& (error.getErrorType().equals("2fa_required"))) {

								handleTwoFactorAuthenticationRequired(serviceResponse, authenticationResponseDTO);

							} else {
								AuthenticationService.AuthenticationErrors errorType =
										AuthenticationUtils.mapApiErrorsToAuthenticationErrors(error);
								notifyListnersOfAuthenticationFailure(errorType, error.getErrorCode(), error.getMessage());
							}


						} else {
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.GeneralException,"","");
						}

					}

					// Saves what the later steps need: the access token in TokenManager, and the
					// nonce and visitor id in the model. It then hands the caller the SMS OTP
					// identifiers.
					private void handleTwoFactorAuthenticationRequired(final AuthenticationResponse serviceResponse,
							final AuthenticationResponseDTO authenticationResponseDTO) {
						Logging.d(LOG_TAG, "***** Two Factor Authentication Required *****");

						if (authenticationResponseDTO != null
								&& StringUtils.isNotEmpty(authenticationResponseDTO.getAccessToken())) {

							String accessToken = serviceResponse.getAuthenticationResponseDTO().getAccessToken();
							Logging.d(LOG_TAG, "Two Factor Authentication Required Access Token received");

							TokenManager.setAccessToken(accessToken);

						}

						// This nonce is what doAuthenticationChallenge and
						// doTwoFactorAuthentication send back.
						if (authenticationResponseDTO != null && StringUtils.isNotEmpty(authenticationResponseDTO.getNonce())) {
							Logging.d(LOG_TAG, "Two Factor Authentication Required Nonce "+authenticationResponseDTO.getNonce());
							_authenticationModel.setNonce(authenticationResponseDTO.getNonce());
						}

						if (authenticationResponseDTO != null && StringUtils.isNotEmpty(authenticationResponseDTO.getVisitorId())) {
							Logging.d(LOG_TAG, "Two Factor Authentication Visitor Id "+authenticationResponseDTO.getVisitorId());
							// handleVisitorIdInResponse stores the id only if no id is saved yet
							// for this login id.
							handleVisitorIdInResponse(authenticationResponseDTO);
						}

						JSONArray finalTwoFaIdentifier = buildTwoFaTokenIdentifier(serviceResponse);



						// A non-empty array implies the DTO is non-null, because
						// buildTwoFaTokenIdentifier returns an empty array for a null DTO. With no
						// SMS OTP entry the login fails with MissingHardTokenPin.
						if(finalTwoFaIdentifier.length() > 0) {
							// Replaces the DTO's array with the filtered one. For example, entries
							// of type "sms_otp" and "hard_token" leave one entry, so the callback
							// sees only the SMS option.
							serviceResponse.getAuthenticationResponseDTO().setTwoFaTokenIdentifier(finalTwoFaIdentifier);
							notifyListnersOfTwoFactorAuthRequired(serviceResponse.getAuthenticationResponseDTO());


						}else {
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.MissingHardTokenPin,
									AuthenticationErrors.MissingHardTokenPin.getErrorDescription(),
									AuthenticationErrors.MissingHardTokenPin.getErrorDescription());
						}
					}

					//Build a new array which only contains the SMS OTP token identifiers
					private JSONArray buildTwoFaTokenIdentifier(final AuthenticationResponse serviceResponse) {
						JSONArray finalTwoFaIdentifier = new JSONArray();
						if (serviceResponse.getAuthenticationResponseDTO() == null) {
							return finalTwoFaIdentifier;
						}
						JSONArray twoFaTokenIdentifier = serviceResponse.getAuthenticationResponseDTO().getTwoFaTokenIdentifier();
						if (twoFaTokenIdentifier == null) {
							return finalTwoFaIdentifier;
						}
						// An entry that is not an object throws JSONException, which is logged and
						// the entry is skipped. optString returns "" for a missing "type", so such
						// entries are skipped without a null check.
						for(int i = 0; i < twoFaTokenIdentifier.length (); i++)
						{
							try {
								JSONObject jsonObject = twoFaTokenIdentifier.getJSONObject (i);

								if(jsonObject.optString("type").equals("sms_otp")) {
									finalTwoFaIdentifier.put(jsonObject);
								}
							} catch (JSONException e) {
								Logging.d(LOG_TAG, e.toString ());
							}
						}


						return finalTwoFaIdentifier;
					}

				});
	}

	/**
	 * Sends the nonce saved by the preceding login step together with the challenge data. It
	 * replaces the current callback but does not clear the model.
	 */
	@Override
	public void doAuthenticationChallenge(final String challengeType, final String challengeResponseData,
			final AuthenticationCallBack authenticationCallBack) {
		_authenticationCallBack = authenticationCallBack;
		AuthenticationChallengeRequest authenticationChallengeRequest =
				new AuthenticationChallengeRequest(challengeType,
						_authenticationModel.getNonce(), challengeResponseData);

		final AuthenticationChallengeResponse authenticationChallengeResponse =
				new AuthenticationChallengeResponse();

		ServiceInterfaceImpl.getInstance().submit(authenticationChallengeRequest,
				new InternalServiceCallback<AuthenticationChallengeResponse>() {

					@Override
					public void invoke(final AuthenticationChallengeResponse serviceResponse) {

						if (serviceResponse.isSuccess()) {
							handleSuccessfulAuthenticationChallengeResponse(serviceResponse);

						} else {
							handleFailureAuthenticationChallengeResponse(serviceResponse);
						}

					}

					private void handleFailureAuthenticationChallengeResponse(
							final AuthenticationChallengeResponse serviceResponse) {

						Logging.d(LOG_TAG, "2FA Login Challenge Failure");

						if (serviceResponse.hasErrors()) {

							ServiceError error = serviceResponse.getErrors().get(0);

							AuthenticationService.AuthenticationErrors errorType =
									AuthenticationUtils.mapApiErrorsToAuthenticationErrors(error);

							notifyListnersOfAuthenticationFailure(errorType, error.getErrorCode(), error.getMessage());
						} else {
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.GeneralException,"","");
						}

					}

					private void handleSuccessfulAuthenticationChallengeResponse(
							final AuthenticationChallengeResponse serviceResponse) {
						Logging.d(LOG_TAG, "2FA Login Challenge Success");
						if(serviceResponse.getAuthenticationChallengeResponseDTO() != null &&
								StringUtils.isNotEmpty(serviceResponse.getAuthenticationChallengeResponseDTO().getNonce())) {
							// The newer nonce replaces the stored one, so a following
							// doTwoFactorAuthentication sends it.
							_authenticationModel.setNonce(
									serviceResponse.getAuthenticationChallengeResponseDTO().getNonce());
							notifyListnersOfChallengeCallBack();
						} else {
							// A success response without a nonce cannot be continued, so it is
							// reported as GeneralException.
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.GeneralException,"","");
						}

					}

					@Override
					public AuthenticationChallengeResponse getResponse() {
						return authenticationChallengeResponse;
					}


				});

	}



	/**
	 * Combines the user's code and chosen token identifier with the visitor id and nonce kept in
	 * the model from the earlier steps.
	 */
	@Override
	public void doTwoFactorAuthentication(final String code, final String tokenIdentifier,
			final AuthenticationCallBack authenticationCallBack) {
		_authenticationCallBack = authenticationCallBack;
		TwoFactorAuthenticationRequest twoFactorAuthenticationRequest =
				new TwoFactorAuthenticationRequest(code, tokenIdentifier,
						_authenticationModel.getVisitorId(),_authenticationModel.getNonce());

		final TwoFactorAuthenticaitonResponse twoFactorAuthenticationResponse =
				new TwoFactorAuthenticaitonResponse();

		ServiceInterfaceImpl.getInstance().submit(twoFactorAuthenticationRequest,
				new InternalServiceCallback<TwoFactorAuthenticaitonResponse>() {

					@Override
					public void invoke(final TwoFactorAuthenticaitonResponse serviceResponse) {

						if (serviceResponse.isSuccess()) {
							handleSuccessfulTwoFactorAuthenticationResponse(serviceResponse);

						} else {
							handleFailureTwoFactorAuthenticationResponse(serviceResponse);
						}

					}

					private void handleFailureTwoFactorAuthenticationResponse(
							final TwoFactorAuthenticaitonResponse serviceResponse) {

						if (serviceResponse.hasErrors()){

							// Only the first error is mapped and reported.
							ServiceError error = serviceResponse.getErrors().get(0);;
							AuthenticationErrors errorType = AuthenticationUtils.mapApiErrorsToAuthenticationErrors(error);
							notifyListnersOfAuthenticationFailure(errorType,error.getErrorCode(),error.getMessage());

						}else {
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.GeneralException,"","");
						}
					}

					private void handleSuccessfulTwoFactorAuthenticationResponse(
							final TwoFactorAuthenticaitonResponse serviceResponse) {


						// The access token is checked first. If it is missing, MissingAccessToken
						// is reported even when a session token was returned.
						if (serviceResponse.getTwoFactorAuthenticationResponseDTO() != null
								&& StringUtils.isNotEmpty(serviceResponse.getTwoFactorAuthenticationResponseDTO().getAccessToken())) {

							// Stored before the session token is checked, so it remains set even
							// when the next check reports MissingSessionToken.
							TokenManager.setAccessToken(serviceResponse.getTwoFactorAuthenticationResponseDTO().getAccessToken());
							if ((serviceResponse.getTwoFactorAuthenticationResponseDTO() != null) && (StringUtils
									.isNotEmpty(serviceResponse.getTwoFactorAuthenticationResponseDTO().getSessionToken()))) {
								String sessionToken =
										serviceResponse.getTwoFactorAuthenticationResponseDTO().getSessionToken();
								setSessionToken(sessionToken);
								notifyListnersOfAuthenticationComplete();
							} else {
								notifyListnersOfAuthenticationFailure(AuthenticationErrors.MissingSessionToken
										,MISSING_SESSION_TOKEN,MISSING_SESSION_TOKEN);
							}
						}else {
							String missingAccessToken = "Missing Access Token";
							notifyListnersOfAuthenticationFailure(AuthenticationErrors.MissingAccessToken
									,missingAccessToken,missingAccessToken);
						}

					}

					@Override
					public TwoFactorAuthenticaitonResponse getResponse() {
						return twoFactorAuthenticationResponse;
					}


				});
	}




	/**
	 * Writes the same session token to the SDK token manager, the app token manager and the SDK
	 * credentials, so every consumer sees one session.
	 */
	private void setSessionToken(final String sessionToken) {
		SessionTokenManager.setSessionToken(sessionToken);
		TokenManager.setSessionToken(sessionToken);
		SDKCore.setCredentials(new HybridCredentials(sessionToken));
	}



	private void notifyListnersOfAuthenticationComplete() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				final List<AuthenticationCompleteListener> authenticationCompleteListenersCopy = Collections.unmodifiableList(_authenticationCompleteListeners);
				// The request's own callback is told first, then each registered listener in the
				// order it was added.
				_authenticationCallBack.onAuthenticationComplete();
				for (AuthenticationCompleteListener authenticationCompleteListener : authenticationCompleteListenersCopy) {

					authenticationCompleteListener.onAuthenticationComplete();
				}
			}
		});

	}


	/**
	 * Only the request's callback is told; registered listeners hear nothing until completion.
	 */
	private void notifyListnersOfTwoFactorAuthRequired(final AuthenticationResponseDTO authenticationResponseDTO) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_authenticationCallBack.onTwoFactorAuthenticationRequired(authenticationResponseDTO);
			}
		});

	}

	private void notifyListnersOfChallengeCallBack() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_authenticationCallBack.onAuthenticationChallangeCallBack();
			}
		});

	}

	private void notifyListnersOfAuthenticationFailure(final AuthenticationErrors errors
			,final String eErrorCode,final String eErrorDescription) {


		// The local class carries the error values into the posted Runnable; the PPError is built
		// only when it runs on the handler's thread.
		class FailureRunnable implements Runnable {
			AuthenticationErrors mErrorType;
			private final String _errorCode,_errorDescription;

			public FailureRunnable(AuthenticationErrors errorType,final String eErrorCode,final String eErrorDescription ) {
				mErrorType = errorType;
				_errorCode = eErrorCode;
				_errorDescription = eErrorDescription;
			}

			public void run() {
				PPError ppError = new PPError(mErrorType,_errorCode,_errorDescription);
				_authenticationCallBack.onAuthenticationFailure(ppError);

			}
		}

		_handler.post(new FailureRunnable(errors,eErrorCode,eErrorDescription));

	}

	/**
	 * Resets every field to "" and the login type to None, then clears stored tokens, so each
	 * password or PIN login starts from no session.
	 */
	private void clearAuthenticationModel() {
		_authenticationModel.setNonce("");
		_authenticationModel.setPassword("");
		_authenticationModel.setEmail("");
		_authenticationModel.setPhoneNumber("");
		_authenticationModel.setVisitorId("");
		_authenticationModel.setPin("");
		_authenticationModel.setLoginType(LoginType.None);
		logOutCurrentUser();
	}

	private String buildFormattedPhoneNumber(final String phoneNumbner, final String countryCode) {
		return "+" + countryCode + " " + phoneNumbner;
	}


	/**
	 * The login id itself is the preference key: an email for password logins, the formatted phone
	 * number for PIN logins.
	 */
	private String getVisitorIdFromSharedPreferences(final String loginId) {

		return SharedPreferenceUtil.getStringPreference(MyApp.getContext(), loginId, "");
	}

	private void setVisitorIdSharedPreferences(final String loginId, final String visitorId) {
		SharedPreferenceUtil.setPreference(MyApp.getContext(), loginId, visitorId);
	}

	private boolean isVisitorIdInSharedPreferences(final String loginId) {
		return StringUtils.isNotEmpty(getVisitorIdFromSharedPreferences(loginId));
	}

	/**
	 * Writes only when the response has a visitor id and none is stored yet for this login id, so
	 * a saved id is never overwritten. A model with LoginType None stores nothing. For example,
	 * the first email login saves the id, and the next doPasswordAuthentication for that email
	 * reads it and sends it.
	 */
	private void handleVisitorIdInResponse(final AuthenticationResponseDTO authenticationResponseDTO) {
		if(authenticationResponseDTO != null && (StringUtil.isNotEmpty(authenticationResponseDTO.getVisitorId()))){
			if((_authenticationModel.getLoginType() == LoginType.Email) &&
					(!isVisitorIdInSharedPreferences(_authenticationModel.getEmail()))) {
				setVisitorIdSharedPreferences(_authenticationModel.getEmail(), authenticationResponseDTO.getVisitorId());
				_authenticationModel.setVisitorId(authenticationResponseDTO.getVisitorId());
			} else if((_authenticationModel.getLoginType() == LoginType.Phone) &&
					(!isVisitorIdInSharedPreferences(_authenticationModel.getPhoneNumber()))) {
				setVisitorIdSharedPreferences(_authenticationModel.getPhoneNumber(), authenticationResponseDTO.getVisitorId());
				_authenticationModel.setVisitorId(authenticationResponseDTO.getVisitorId());
			}
		}
	}


}
