/*
 * Sends card-reader requests to the backend through one shared ServiceInterface, choosing the
 * request family from the credentials held by SDKCore at call time. HybridCredentials use the
 * mobile-acquiring requests and OAuthCredentials use the Here API requests. Any other credentials
 * make the call throw, except that merchantSetReader reports OAuth as unsupported through its
 * callback. Each public method builds a request and an empty response holder, then submits them
 * with an InternalServiceCallback that turns the response into calls on the caller's
 * ServiceCallback. Software status is a three-step chain: an update-info request yields a URL,
 * DownloadJsonTask fetches JSON from it in the background, and an update-instruction request sends
 * that JSON back to get the modules list for the caller.
 */
package com.paypal.merchant.sdk.internal.service;

import android.os.AsyncTask;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereDeviceKeysRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereDeviceKeysResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereUpdateInfoRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereUpdateInfoResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereUpdateInstructionRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereUpdateInstructionResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetDeviceUpdateInfoRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetDeviceUpdateInfoResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetDeviceUpdateInstructionRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetDeviceUpdateInstructionResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitReaderRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitReaderResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSetReaderRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSetReaderResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton: the private constructor and the eagerly built sInstance mean every caller shares one
 * object and therefore one mServiceInterface.
 */
public class CardReaderServiceImpl implements CardReaderService {

    private static final String LOG_TAG = CardReaderServiceImpl.class.getSimpleName();
    /**
     * Built when the class loads, so the constructor runs once and getInstance never has to create
     * or check for null.
     */
    private static CardReaderService sInstance = new CardReaderServiceImpl();
    /**
     * Transport for every request in this class, including those submitted from DownloadJsonTask,
     * which reaches it as a non-static inner class; assigned only in the constructor.
     */
    private ServiceInterface mServiceInterface;

    private CardReaderServiceImpl() {
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    public static CardReaderService getInstance() {
        return sInstance;
    }

    /**
     * Makes the network call to server to notify it of the card reader being employed. On a successful response the
     * cardReaderInfo parameter is updated with the card reader eligibility returned by the backend.
     */
    @Override
    public void merchantSetReader(final CardReaderInfo cardReaderInfo, final ServiceCallback<CardReaderInfo> callback) {
        // Credentials are read on every call rather than cached, so a change of credentials
        // between calls switches which backend family the next call uses.
        Logging.i(LOG_TAG, "merchantSetReader IN");
        Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof HybridCredentials) {
            // The request is built from the caller's CardReaderInfo; the empty response object is
            // what getResponse hands back to the service interface for this call.
            final MerchantSetReaderRequest request = new MerchantSetReaderRequest(cardReaderInfo);
            final MerchantSetReaderResponse response = new MerchantSetReaderResponse();

            InternalServiceCallback<MerchantSetReaderResponse> serviceCallback = new InternalServiceCallback<MerchantSetReaderResponse>() {
                @Override
                public void invoke(MerchantSetReaderResponse callbackResponse) {
                    Logging.logServiceCallResult(request, callbackResponse, null);
                    // Stays null when the status string matches none of the three enum names, and
                    // that null is still stored and delivered as a success; matching ignores case,
                    // so "allowed" maps to ALLOWED while an unknown status such as "PENDING"
                    // leaves eligibility null.
                    CardReaderInfo.Eligibility eligibility = null;

                    if (callbackResponse != null && callbackResponse.isSuccess()) {

                        String eligibilityResponse = callbackResponse.getStatus();

                        if (eligibilityResponse.equalsIgnoreCase(CardReaderInfo.Eligibility.ALLOWED.name())) {
                            eligibility = CardReaderInfo.Eligibility.ALLOWED;
                        } else if (eligibilityResponse.equalsIgnoreCase(CardReaderInfo.Eligibility.DISALLOWED.name())) {
                            eligibility = CardReaderInfo.Eligibility.DISALLOWED;
                        } else if (eligibilityResponse.equalsIgnoreCase(CardReaderInfo.Eligibility.MUST_REGISTER.name())) {
                            eligibility = CardReaderInfo.Eligibility.MUST_REGISTER;
                        }

                        Logging.d(LOG_TAG, "MerchantSetReaderRequest response success. Eligibility from backend: " + eligibility);
                        cardReaderInfo.setEligibility(eligibility);
                        callback.invoke(cardReaderInfo);
                    } else {
                        // Errors are copied only when a response exists and reports them; a null
                        // response or one without errors still reaches the caller as a failure,
                        // just with no error entries.
                        if (callbackResponse != null && callbackResponse.hasErrors()) {
                            for (com.paypal.networking.domain.ServiceError error : callbackResponse.getErrors()) {
                                callback.addError(error);
                            }
                        }
                        // The success flag is set before invoke so the caller sees the failure
                        // state when its callback runs with null.
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }

                @Override
                public MerchantSetReaderResponse getResponse() {
                    return response;
                }
            };

            // On this path cardReaderInfo is updated in place and callback is invoked with it, or
            // with null on failure.
            mServiceInterface.submit(request, serviceCallback);

        } else if (credentials instanceof OAuthCredentials) {
            // No request is sent on the OAuth path; the caller learns of the unsupported operation
            // synchronously, through its own callback, before this method returns.
            Logging.e(LOG_TAG, "merchantSetReader not supported with OAuthCredentials");
            callback.addError(new ServiceError(LibraryErrors.UnSupportedOperationError,
                    "Your authentication method does not support this operation.", null, LibraryErrors.CommonErrors.UnSupportedOperationError));
            callback.setSuccess(false);
            callback.invoke(null);

        } else {
            Logging.e(LOG_TAG, "merchantSetReader no supported authentication methods specified");
            // With neither credential type the method throws instead of using the callback.
            // Because there is no throws clause, ServiceError is unchecked, so callers must catch
            // it themselves.
            throw new ServiceError(LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.", null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }


    /**
     * Upon execution to the serviceCallback, the MiuraSoftwareUpdateModule List tells client of whether or not a software
     * update is available for the Miura Card Reader and, if so, will contain the MiuraSoftwareUpdateModules required for
     * Miura Card Reader software status to be current.
     */
    @Override
    public void determineSoftwareStatus(final MiuraMetaData MetaData, final ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> serviceCallback) {
        // Both credential branches end up calling serviceCallback exactly once on every path
        // shown: with the module list, with an empty list after adding errors, or through
        // reportErrorBackToCaller.
        Logging.i(LOG_TAG, "determineSoftwareStatus IN");
        Credentials credentials = SDKCore.getCredentials();

        // The instance is shared, so each chain carries this call's own MetaData and
        // serviceCallback across its asynchronous steps, and a second call before the first chain
        // ends does not redirect the first chain's responses.

        if (credentials instanceof HybridCredentials) {
            // First step of the hybrid chain: asks the mobile-acquiring backend where the update
            // information for this reader's metadata can be downloaded.
            final GetDeviceUpdateInfoRequest getDeviceUpdateInfoRequest = new GetDeviceUpdateInfoRequest(MetaData);
            final GetDeviceUpdateInfoResponse getDeviceUpdateInfoResponse = new GetDeviceUpdateInfoResponse();
            InternalServiceCallback<GetDeviceUpdateInfoResponse> getDeviceUpdateInfoServiceCallback = new InternalServiceCallback<GetDeviceUpdateInfoResponse>() {
                @Override
                public void invoke(GetDeviceUpdateInfoResponse response) {
                    Logging.logServiceCallResult(getDeviceUpdateInfoRequest, response, null);
                    if (response.isSuccess()) {
                        Logging.d(LOG_TAG, "getDeviceUpdateInfoRequest response Success");
                        String deviceUpdateInfoUrl = response.getDeviceUpdateInfoUrl();
                        // Second step: a new task is created for each response because an
                        // AsyncTask instance may be executed only once; the flag true sends the
                        // downloaded JSON on to handleGmapiUpdateInstruction.
                        new DownloadJsonTask(true, MetaData, serviceCallback).execute(deviceUpdateInfoUrl);
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        Logging.d(LOG_TAG, "getDeviceUpdateInfoRequest response failure and has errors");
                        for (com.paypal.networking.domain.ServiceError error : response.getErrors()) {
                            serviceCallback.addError(error);
                        }
                        // A failure is delivered as an empty list rather than null, and success is
                        // not set false here, so the added errors are what mark the failure to the
                        // caller.
                        serviceCallback.invoke(new ArrayList<MiuraSoftwareUpdateModule>());
                    } else {
                        Logging.e(LOG_TAG, "determineSoftwareStatus failure and no errors");
                        // A failure that names no error still gives the caller one generic error
                        // and an empty list, so the chain always ends in a callback.
                        reportErrorBackToCaller(serviceCallback);
                    }
                }

                @Override
                public GetDeviceUpdateInfoResponse getResponse() {
                    return getDeviceUpdateInfoResponse;
                }
            };

            mServiceInterface.submit(getDeviceUpdateInfoRequest, getDeviceUpdateInfoServiceCallback);

        } else if (credentials instanceof OAuthCredentials) {
            // The OAuth chain mirrors the hybrid one step for step, using the Here API request and
            // response types instead.
            final HereUpdateInfoRequest hereUpdateInfoRequest = new HereUpdateInfoRequest(MetaData);
            final HereUpdateInfoResponse hereUpdateInfoResponse = new HereUpdateInfoResponse();
            InternalServiceCallback<HereUpdateInfoResponse> hereUpdateInfoServiceCallback = new InternalServiceCallback<HereUpdateInfoResponse>() {
                @Override
                public void invoke(HereUpdateInfoResponse response) {
                    Logging.logServiceCallResult(hereUpdateInfoRequest, response, null);
                    if (response.isSuccess()) {
                        Logging.d(LOG_TAG, "HereUpdateInfoRequest response success");
                        String deviceUpdateInfoUrl = response.getDeviceUpdateInfoUrl();
                        // The flag false routes the downloaded JSON to handleHereUpdateInstruction
                        // in onPostExecute.
                        new DownloadJsonTask(false, MetaData, serviceCallback).execute(deviceUpdateInfoUrl);
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        Logging.d(LOG_TAG, "HereUpdateInfoRequest response failure");
                        for (com.paypal.networking.domain.ServiceError error : response.getErrors()) {
                            serviceCallback.addError(error);
                        }
                        serviceCallback.invoke(new ArrayList<MiuraSoftwareUpdateModule>());
                    } else {
                        Logging.e(LOG_TAG, "determineSoftwareStatus failure and no errors");
                        reportErrorBackToCaller(serviceCallback);
                    }
                }

                @Override
                public HereUpdateInfoResponse getResponse() {
                    return hereUpdateInfoResponse;
                }
            };

            mServiceInterface.submit(hereUpdateInfoRequest, hereUpdateInfoServiceCallback);

        } else {
            Logging.e(LOG_TAG, "determineSoftwareStatus no supported authentication methods specified");
            throw new ServiceError(LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.", null,
                    LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Exchanges encryption keys between the SDK and the server as part of a Chip N Pin transaction.
     */
    @Override
    public void exchangeEncryptionKeys(final EMVEncryptionKeysTransport emvKeysTransport, final ServiceCallback<EMVEncryptionKeysTransport> callback) {

        // Unlike determineSoftwareStatus, failures here set success to false and deliver null
        // rather than an empty value.
        Logging.i(LOG_TAG, "exchangeEncryptionKeys IN");
        Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof HybridCredentials) {
            final MerchantInitReaderRequest request = new MerchantInitReaderRequest(emvKeysTransport);
            final MerchantInitReaderResponse response = new MerchantInitReaderResponse();

            InternalServiceCallback<MerchantInitReaderResponse> serviceCallback = new InternalServiceCallback<MerchantInitReaderResponse>() {
                @Override
                public void invoke(MerchantInitReaderResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        Logging.d(LOG_TAG, "MerchantInitReaderRequest response success");
                        // The caller receives the key transport taken from the response, not the
                        // emvKeysTransport it passed in.
                        EMVEncryptionKeysTransport returnEmvKeysTransport = response.getFinalEncryptionKeys();
                        callback.invoke(returnEmvKeysTransport);
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        Logging.d(LOG_TAG, "MerchantInitReaderRequest response failure");
                        for (com.paypal.networking.domain.ServiceError error : response.getErrors()) {
                            callback.addError(error);
                        }
                        // Success is marked false before the callback runs, so the caller can rely
                        // on the flag together with the null result.
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        Logging.d(LOG_TAG, "MerchantInitReaderRequest response failure and has no errors");
                        callback.setSuccess(false);
                        for (com.paypal.networking.domain.ServiceError error : response.getErrors()) {
                            callback.addError(error);
                        }
                        callback.invoke(null);
                    }

                }

                @Override
                public MerchantInitReaderResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else if (credentials instanceof OAuthCredentials) {
            // OAuth path: the same key exchange, sent as a Here API device-keys request built from
            // the caller's transport.
            final HereDeviceKeysRequest request = new HereDeviceKeysRequest(emvKeysTransport);
            final HereDeviceKeysResponse response = new HereDeviceKeysResponse();

            /**
             * Here Device Keys InternalServiceCallback holds a reference to the callback that was passed into
             * exchangeEncryptionKeys.
             */
            InternalServiceCallback<HereDeviceKeysResponse> serviceCallback = new InternalServiceCallback<HereDeviceKeysResponse>() {
                @Override
                public void invoke(HereDeviceKeysResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        Logging.d(LOG_TAG, "HereDeviceKeysRequest response success");
                        EMVEncryptionKeysTransport returnEmvKeysTransport = response.getFinalEncryptionKeys();
                        // As on the hybrid path, the transport passed on is the one parsed from
                        // the response.
                        callback.invoke(returnEmvKeysTransport);
                    } else if (!response.isSuccess() && response.hasErrors()) {
                        Logging.d(LOG_TAG, "HereDeviceKeysRequest response failure");
                        for (com.paypal.networking.domain.ServiceError error : response.getErrors()) {
                            callback.addError(error);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        Logging.d(LOG_TAG, "HereDeviceKeysRequest response failure and has no errors");
                        callback.setSuccess(false);
                        for (com.paypal.networking.domain.ServiceError error : response.getErrors()) {
                            callback.addError(error);
                        }
                        callback.invoke(null);
                    }

                }

                @Override
                public HereDeviceKeysResponse getResponse() {
                    return response;
                }
            };

            mServiceInterface.submit(request, serviceCallback);
        } else {
            // Neither credential type is present, so the method throws synchronously and no
            // request is sent.
            Logging.e(LOG_TAG, "exchangeEncryptionKeys no supporting authorization methods specified");
            throw new ServiceError(LibraryErrors.NoTokenError,
                    "You are attempting to use a method with no authentication method specified.", null);
        }
    }

    /**
     * Shared failure exit for the software-status chain, used when a step fails without a reason:
     * it adds one generic ServiceError and invokes with an empty list, leaving the success flag
     * untouched, as the other failure branches of that chain do.
     */
    private void reportErrorBackToCaller(ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> updateModulesCallback) {
        ServiceError error = new ServiceError("01019",
                "GetDeviceUpdateInfoRequest response is not success but doesn't contain any error", null, LibraryErrors.CommonErrors.ServiceError);
        updateModulesCallback.addError(error);
        updateModulesCallback.invoke(new ArrayList<MiuraSoftwareUpdateModule>());
    }

    /**
     * An asyncTask for downloading  json from the url passed to doInBackground.
     */
    class DownloadJsonTask extends AsyncTask<String, Void, String> {

        /**
         * True sends the downloaded JSON to the mobile-acquiring instruction request and false to
         * the Here one; the constructor always overwrites this initial value.
         */
        boolean mGMAPIEndPoint= false;

        /**
         * @param gmapiEndPoint, determines whether the endpoint call is to GM_AP backed service or HereAPI backed endpoint
         */
        public DownloadJsonTask(boolean gmapiEndPoint, MiuraMetaData metaData, ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> callback){
            // Each task keeps its own metadata and callback so the later steps report to the chain
            // that created it.
            this.mGMAPIEndPoint = gmapiEndPoint;
            mTaskMetaData = metaData;
            mTaskCallback = callback;
        }

        /** The metadata and callback of the chain this task belongs to. */
        private final MiuraMetaData mTaskMetaData;
        private final ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> mTaskCallback;

        @Override
        protected String doInBackground(String... strings) {
            // Stays null unless a body is read, and a null result sends onPostExecute down its
            // error path.
            String piggybackedJson = null;
            // Only the first URL is used; calling execute with no arguments returns null and ends
            // the chain with an error.
            if (0 < strings.length) {

                String url = strings[0];
                try {
                    // doInBackground runs on AsyncTask's worker thread, so this blocking GET does
                    // not run on the main thread. A fresh client is made for each task, and the
                    // response status is not examined: whatever entity comes back is read as the
                    // JSON.
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGetRequest = new HttpGet(url);
                    HttpResponse httpResponse = httpClient.execute(httpGetRequest);
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity == null) {
                        Logging.e(LOG_TAG, "DownloadJsonTask onPostExecute httpResponse entity is null");
                    } else {
                        piggybackedJson = convertPiggybackedJsonToString(entity);
                    }

                } catch (IOException ioException) {

                    // A network failure is only logged; the null result carries it on to
                    // onPostExecute, which reports it to the caller.
                    Logging.e(LOG_TAG, "DownloadJsonTask: Exception while downloading Software Update status json. Exception: ", ioException);
                }
            }
            return piggybackedJson;
        }

        @Override
        protected void onPostExecute(String piggyBackedJson) {

            // onPostExecute runs on the main thread after doInBackground; a missing or empty
            // download ends the chain here with the generic error, and no instruction request is
            // sent.
            if (StringUtil.isEmpty(piggyBackedJson)) {
                Logging.e(LOG_TAG, "DownloadJsonTask onPostExecute piggyBackedJson is null or empty");
                reportErrorBackToCaller(mTaskCallback);
                return;
            }

            // The flag chosen when the task was created decides which backend receives the JSON,
            // so it must match the backend that supplied the URL.
            if(mGMAPIEndPoint) {
                handleGmapiUpdateInstruction(piggyBackedJson);
            }else {
                handleHereUpdateInstruction(piggyBackedJson);
            }

        }

        private void handleHereUpdateInstruction(String piggyBackedJson) {

            // Third step of the OAuth chain. Note that this constructor takes the metadata first
            // and the JSON second, which is the reverse of the mobile-acquiring request.
            final HereUpdateInstructionRequest updateInstructionRequest = new HereUpdateInstructionRequest(mTaskMetaData, piggyBackedJson);
            final HereUpdateInstructionResponse updateInstructionResponse = new HereUpdateInstructionResponse();
            final InternalServiceCallback internalServiceCallback = new InternalServiceCallback<HereUpdateInstructionResponse>() {
                @Override
                public void invoke(HereUpdateInstructionResponse requestResponse) {

                    Logging.logServiceCallResult(updateInstructionRequest, updateInstructionResponse, null);

                    if (requestResponse.isSuccess()) {
                        Logging.d(LOG_TAG, "HereUpdateInstructionRequest response success");
                        // The mandatory flag can only be raised, never cleared: metadata already
                        // marked mandatory stays true even if the response says no update is
                        // required, while false takes the response's value, so false plus
                        // isUpdateRequired true becomes true.
                        if(!mTaskMetaData.isMandatoryUpdate()){
                            mTaskMetaData.setMandatoryUpdate(requestResponse.isUpdateRequired());
                        }
                        // The module list from the response is passed on as it is; the caller gets
                        // it together with the updated metadata flag.
                        mTaskCallback.invoke(requestResponse.getSoftwareModules());
                    } else if (!requestResponse.isSuccess() && requestResponse.hasErrors()) {
                        Logging.d(LOG_TAG, "HereUpdateInstructionRequest response failure");
                        for (com.paypal.networking.domain.ServiceError error : requestResponse.getErrors()) {
                            mTaskCallback.addError(error);
                        }
                        // Same convention as the first step: an empty list plus added errors, with
                        // the success flag left as it was.
                        mTaskCallback.invoke(new ArrayList<MiuraSoftwareUpdateModule>());
                    } else {
                        Logging.e(LOG_TAG, "HereDeviceUpdateInstructionRequest response is not sucess and contains no errors");
                        reportErrorBackToCaller(mTaskCallback);
                    }

                }

                @Override
                public HereUpdateInstructionResponse getResponse() {
                    return updateInstructionResponse;
                }
            };
            // Submitted from the main thread inside onPostExecute, through the outer instance's
            // shared service interface.
            mServiceInterface.submit(updateInstructionRequest, internalServiceCallback);

        }

        private void handleGmapiUpdateInstruction(String piggyBackedJson) {
            // Third step of the hybrid chain; this constructor takes the JSON first and the
            // metadata second.
            final GetDeviceUpdateInstructionRequest updateInstructionRequest = new GetDeviceUpdateInstructionRequest(piggyBackedJson, mTaskMetaData);
            final GetDeviceUpdateInstructionResponse updateInstructionResponse = new GetDeviceUpdateInstructionResponse();
            final InternalServiceCallback internalServiceCallback = new InternalServiceCallback<GetDeviceUpdateInstructionResponse>() {
                @Override
                public void invoke(GetDeviceUpdateInstructionResponse requestResponse) {

                    Logging.logServiceCallResult(updateInstructionRequest, updateInstructionResponse, null);

                    if (requestResponse.isSuccess()) {
                        Logging.d(LOG_TAG, "GetDeviceUpdateInstructionRequest response success");
                        // Same one-way rule as the Here path: an existing mandatory flag is kept,
                        // otherwise the response's isUpdateRequired value is taken.
                        if(!mTaskMetaData.isMandatoryUpdate()){
                            mTaskMetaData.setMandatoryUpdate(requestResponse.isUpdateRequired());
                        }
                        mTaskCallback.invoke(requestResponse.getSoftwareModules());
                    } else if (!requestResponse.isSuccess() && requestResponse.hasErrors()) {
                        Logging.d(LOG_TAG, "GetDeviceUpdateInstructionRequest response failure");
                        for (com.paypal.networking.domain.ServiceError error : requestResponse.getErrors()) {
                            mTaskCallback.addError(error);
                        }
                        // Errors reported by the backend reach the caller together with an empty
                        // module list.
                        mTaskCallback.invoke(new ArrayList<MiuraSoftwareUpdateModule>());
                    } else {
                        Logging.e(LOG_TAG, "GetDeviceUpdateInstructionRequest response is failure and contains no errors");
                        // A failure with no errors still ends the chain with one generic error, so
                        // the caller's callback always runs.
                        reportErrorBackToCaller(mTaskCallback);
                    }

                }

                @Override
                public GetDeviceUpdateInstructionResponse getResponse() {
                    return updateInstructionResponse;
                }
            };
            mServiceInterface.submit(updateInstructionRequest, internalServiceCallback);
        }

        /**
         * Converts the inputStream of httpEntity containing piggyBackedJson into a String
         *
         * @param httpEntity containing the json
         * @return a string representation of the json
         */
        private String convertPiggybackedJsonToString(HttpEntity httpEntity) {

            // Declared outside the try so that the finally block can close the stream on every
            // path.
            InputStream inputStream = null;
            BufferedReader bReader = null;
            // If reading throws partway, the method returns null, which onPostExecute treats as
            // an error.
            StringBuilder builder = new StringBuilder();

            try {
                inputStream = httpEntity.getContent();
                // No charset is given, so bytes are decoded with the platform default charset.
                bReader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                // readLine strips each line ending, whether \n, \r or \r\n, and one \n is appended
                // back; a body of {} with no final newline therefore becomes {} followed by \n.
                while ((line = bReader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                // The whole downloaded JSON is written to the debug log.
                Logging.d(LOG_TAG, "convertPiggybackedJsonToString piggybackJson string: = " + builder.toString());

            } catch (IOException e) {
                Logging.e(LOG_TAG, "convertPiggybackedJsonToString Exception while processing the piggybackedJson. Exception: ", e);
                return null;
            } finally {
                // Runs after both the normal path and the return null in the catch; a failure
                // while closing is only logged and does not change the returned value.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ioException) {
                    Logging.e(LOG_TAG, "convertPiggybackedJsonToString Exception while closing the inputStream of piggybackedJson. Exception: ", ioException);
                }
            }

            // Never null on this path; an empty body gives an empty string.
            return builder.toString();
        }
    }
}
