/*
 * Fetches merchant sales reports over HTTP and delivers them to caller callbacks on the main
 * thread. Each public report method checks the start date and formats both dates for the chosen
 * ReportFormat. It then builds a URL from the report path, the date segments and the device time
 * zone. A private helper pairs a request with a response object and a body handler, which uses
 * Gson for JSON reports and keeps raw text for CSV. The helper submits the request and, on
 * completion, posts a delivery runnable to the main-looper Handler. That runnable maps the parsed
 * DTO and the isSuccess flag to onSuccess or onError.
 */
package com.paypal.here.services.merchant.reports;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.paypal.android.base.Logging;
import com.paypal.android.base.TokenManager;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.merchant.reports.MerchantReportDTO;
import com.paypal.here.domain.merchant.reports.employeesales.EmployeeSalesReport;
import com.paypal.here.domain.merchant.reports.productssold.MerchantProductsSold;
import com.paypal.here.domain.merchant.reports.salessummary.MerchantSalesSummaryReportDTO;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.util.json.JsonUtil;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.domain.AbstractRequest;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantReportService {
    
    private static final String LOG_TAG = "MERCHANT_REPORT";
    /**
     * Query-string prefix; constructURL appends the device's default time zone ID right after it.
     */
    private static final String TIME_ZONE = "?timezone=";

    /**
     * Error codes handed to callers through PPError: INVALID_INPUT when no start date is given,
     * and GENERIC_ERROR when no report object could be produced.
     */
    public static final String GENERIC_ERROR = "GENERIC_ERROR";
    public static final String INVALID_INPUT = "INVALID_INPUT";

    private final CookieHandler _cookieHandler;
    private final Gson _gson;
    private ServiceInterface _serviceInterface;
    private IMerchantService _merchantService;
    private Handler _handler;

    public MerchantReportService(ServiceInterface serviceInterface, CookieHandler cookieHandler, IMerchantService merchantService) {
        _cookieHandler = cookieHandler;
        // Delivery runnables are posted to this main-looper Handler, so every callback that
        // follows a network call runs on the main thread, whichever thread completed the request.
        _handler = new Handler(Looper.getMainLooper());
        _serviceInterface = serviceInterface;
        _merchantService = merchantService;
        // This Gson instance is used by MerchantReportResponseHandlerImpl. Field names map through
        // the project naming strategy. Dates in report JSON must match the local-time pattern set
        // below; otherwise parsing fails and the caller gets GENERIC_ERROR.
        GsonBuilder gsonBuilder = JsonUtil.createGsonBuilder().setFieldNamingStrategy(new JsonUtil.PphFieldNamingStrategy());
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        _gson = gsonBuilder.create();
    }

    /**
     * A null startDate is reported through onError synchronously on the calling thread, and no
     * request is made. A null endDate becomes an empty string, so the URL carries only the start
     * segment.
     */
    public void getSalesSummaryReport(ReportFormat format, Date startDate, Date endDate,
                                      final DefaultResponseHandler<MerchantReportDTO<MerchantSalesSummaryReportDTO>, PPError<String>> responseHandler) {
        if (startDate == null) {
            responseHandler.onError(new PPError<>(INVALID_INPUT));
        } else {
            String startDateFormatted = formatDate(format, startDate);
            String endDateFormatted = endDate != null ? formatDate(format, endDate) : "";
            getSalesSummary(format, startDateFormatted, endDateFormatted, responseHandler);
        }
    }

    /**
     * Same validation and date handling as getSalesSummaryReport; the result arrives as a list of
     * EmployeeSalesReport.
     */
    public void getEmployeeSalesReport(ReportFormat format, Date startDate, Date endDate,
                                       final DefaultResponseHandler<MerchantReportDTO<ArrayList<EmployeeSalesReport>>, PPError<String>> responseHandler) {
        if (startDate == null) {
            responseHandler.onError(new PPError<>(INVALID_INPUT));
        } else {
            String startDateFormatted = formatDate(format, startDate);
            String endDateFormatted = endDate != null ? formatDate(format, endDate) : "";
            getEmployeeSales(format, startDateFormatted, endDateFormatted, responseHandler);
        }
    }

    /**
     * Same validation and date handling as getSalesSummaryReport; the result arrives as a list of
     * MerchantProductsSold.
     */
    public void getProductSoldReport(ReportFormat format, Date startDate, Date endDate,
                                     final DefaultResponseHandler<MerchantReportDTO<ArrayList<MerchantProductsSold>>, PPError<String>> responseHandler) {
        if (startDate == null) {
            responseHandler.onError(new PPError<>(INVALID_INPUT));
        } else {
            String startDateFormatted = formatDate(format, startDate);
            String endDateFormatted = endDate != null ? formatDate(format, endDate) : "";
            getProductsSold(format, startDateFormatted, endDateFormatted, responseHandler);
        }
    }

    /**
     * Here format only picks the date pattern, because the CSV URL has no format segment. For
     * example, MONTHLY sends 'yyyy-MM' dates under sales/detail/csv/.
     */
    public void getSalesDetailsCsvReport(ReportFormat format, Date startDate, Date endDate,
                                     final DefaultResponseHandler<MerchantReportDTO<String>, PPError<String>> responseHandler) {
        if (startDate == null) {
            responseHandler.onError(new PPError<>(INVALID_INPUT));
        } else {
            String startDateFormatted = formatDate(format, startDate);
            String endDateFormatted = endDate != null ? formatDate(format, endDate) : "";
            getCsvReport(ReportType.SALES_DETAILS_CSV, startDateFormatted, endDateFormatted, responseHandler);
        }
    }

    /**
     * Same as getSalesDetailsCsvReport but against the product-detail CSV path.
     */
    public void getProductDetailsCsvReport(ReportFormat format, Date startDate, Date endDate,
                                         final DefaultResponseHandler<MerchantReportDTO<String>, PPError<String>> responseHandler) {
        if (startDate == null) {
            responseHandler.onError(new PPError<>(INVALID_INPUT));
        } else {
            String startDateFormatted = formatDate(format, startDate);
            String endDateFormatted = endDate != null ? formatDate(format, endDate) : "";
            getCsvReport(ReportType.PRODUCT_DETAILS_CSV, startDateFormatted, endDateFormatted, responseHandler);
        }
    }

    private void getSalesSummary(ReportFormat format, final String startDate, final String endDate,
                                 final DefaultResponseHandler<MerchantReportDTO<MerchantSalesSummaryReportDTO>, PPError<String>> responseHandler) {

        // The anonymous TypeToken subclass keeps the full generic type. Gson needs it to build
        // MerchantReportDTO with a typed payload despite erasure.
        final TypeToken<MerchantReportDTO<MerchantSalesSummaryReportDTO>> salesReportResponseTypeToken = new TypeToken<MerchantReportDTO<MerchantSalesSummaryReportDTO>>() {};
        final MerchantReportResponseHandlerImpl<MerchantSalesSummaryReportDTO> merchantReportResponseHandler = new MerchantReportResponseHandlerImpl<>(salesReportResponseTypeToken);
        
        // With WEEKLY and only a start date this yields 'weekly/<yyyy-MM-dd>', and constructURL
        // then gives 'txns/salesSummary/weekly/<yyyy-MM-dd>?timezone=<zone ID>'. An end date adds
        // one more '/<date>' segment.
        String urlRequestPart = StringUtils.isEmpty(endDate) ? format.toString() + "/" + startDate : format.toString() + "/" + startDate + "/" + endDate;
        String requestURL = constructURL(ReportType.SALES_SUMMARY, urlRequestPart);

        // The payload is empty: report requests are GET and carry their parameters only in the
        // URL.
        final MerchantReportRequest request = new MerchantReportRequest("", requestURL);
        // The response is built before submission so getResponse hands back this same instance.
        // The delivery runnable later reads its responseObject and isSuccess.
        final MerchantReportResponse<MerchantSalesSummaryReportDTO> response = new MerchantReportResponse<>(merchantReportResponseHandler);

        final InternalServiceCallback<MerchantReportResponse<MerchantSalesSummaryReportDTO>> serviceCallback = new InternalServiceCallback<MerchantReportResponse<MerchantSalesSummaryReportDTO>>() {
            @Override
            public void invoke(final MerchantReportResponse<MerchantSalesSummaryReportDTO> merchantReportResponse) {
                // Posting moves delivery onto the main thread, where the runnable reads the state
                // set during parsing.
                _handler.post(new GenericResponseDeliveryRunnable<>(merchantReportResponse, responseHandler, request, this));
            }

            @Override
            public MerchantReportResponse<MerchantSalesSummaryReportDTO> getResponse() {
                return response;
            }
        };

        // Returns at once; the outcome arrives later through serviceCallback.invoke.
        _serviceInterface.submit(request, serviceCallback);
    }

    private void getCsvReport(ReportType detailsReportType, final String startDate, final String endDate,
                              final DefaultResponseHandler<MerchantReportDTO<String>, PPError<String>> responseHandler) {

        // CSV bodies are not JSON, so this handler wraps the raw text instead of running Gson.
        final MerchantCsvReportResponseHandler merchantReportResponseHandler = new MerchantCsvReportResponseHandler();

        String requestURL;
        // Unlike the JSON reports, no format segment goes into the path. With both dates the part
        // is '<start>/<end>'; otherwise it is just '<start>'.
        if(!StringUtils.isEmpty(endDate)){
            String urlRequestPart =  startDate + "/" + endDate;
            requestURL = constructURL(detailsReportType, urlRequestPart);
        }
        else {
            requestURL = constructURL(detailsReportType, startDate);
        }
        
        // A separate request class is used, which cancelReportNetworkCalls cancels by its own name
        // alongside the JSON report requests.
        final MerchantCsvReportRequest request = new MerchantCsvReportRequest("", requestURL);
        final MerchantCsvReportResponse response = new MerchantCsvReportResponse(merchantReportResponseHandler);

        final InternalServiceCallback<MerchantCsvReportResponse> serviceCallback = new InternalServiceCallback<MerchantCsvReportResponse>() {
            @Override
            public void invoke(final MerchantCsvReportResponse merchantReportResponse) {
                // CsvResponseDeliveryRunnable takes only the response and the caller's handler,
                // unlike the generic runnable, which also receives the request and the callback.
                _handler.post(new CsvResponseDeliveryRunnable(merchantReportResponse, responseHandler));
            }

            @Override
            public MerchantCsvReportResponse getResponse() {
                return response;
            }
        };

        _serviceInterface.submit(request, serviceCallback);
    }

    private void getProductsSold(ReportFormat format, final String startDate, final String endDate,
                                 final DefaultResponseHandler<MerchantReportDTO<ArrayList<MerchantProductsSold>>, PPError<String>> responseHandler) {

        // Same flow as getSalesSummary with a list payload. The TypeToken lets Gson build an
        // ArrayList of MerchantProductsSold instead of untyped maps.
        final TypeToken<MerchantReportDTO<ArrayList<MerchantProductsSold>>> salesReportResponseTypeToken = new TypeToken<MerchantReportDTO<ArrayList<MerchantProductsSold>>>() {};
        final MerchantReportResponseHandlerImpl<ArrayList<MerchantProductsSold>> merchantReportResponseHandler = new MerchantReportResponseHandlerImpl<>(salesReportResponseTypeToken);

        String urlRequestPart =  StringUtils.isEmpty(endDate) ? format.toString() + "/" + startDate : format.toString() + "/" + startDate + "/" + endDate;
        String requestURL = constructURL(ReportType.PRODUCTS_SOLD, urlRequestPart);

        final MerchantReportRequest request = new MerchantReportRequest("", requestURL);
        final MerchantReportResponse<ArrayList<MerchantProductsSold>> response = new MerchantReportResponse<>(merchantReportResponseHandler);

        final InternalServiceCallback<MerchantReportResponse<ArrayList<MerchantProductsSold>>> serviceCallback = new InternalServiceCallback<MerchantReportResponse<ArrayList<MerchantProductsSold>>>() {
            @Override
            public void invoke(final MerchantReportResponse<ArrayList<MerchantProductsSold>> merchantReportResponse) {
                _handler.post(new GenericResponseDeliveryRunnable<>(merchantReportResponse, responseHandler, request, this));
            }

            @Override
            public MerchantReportResponse<ArrayList<MerchantProductsSold>> getResponse() {
                return response;
            }
        };

        _serviceInterface.submit(request, serviceCallback);
    }

    private void getEmployeeSales(ReportFormat format, final String startDate, final String endDate,
                                 final DefaultResponseHandler<MerchantReportDTO<ArrayList<EmployeeSalesReport>>, PPError<String>> responseHandler) {

        // Mirrors getProductsSold for the employee sales path, with EmployeeSalesReport elements.
        final TypeToken<MerchantReportDTO<ArrayList<EmployeeSalesReport>>> salesReportResponseTypeToken = new TypeToken<MerchantReportDTO<ArrayList<EmployeeSalesReport>>>() {};
        final MerchantReportResponseHandlerImpl<ArrayList<EmployeeSalesReport>> merchantReportResponseHandler = new MerchantReportResponseHandlerImpl<>(salesReportResponseTypeToken);

        String urlRequestPart =  StringUtils.isEmpty(endDate) ? format.toString() + "/" + startDate : format.toString() + "/" + startDate + "/" + endDate;
        String requestURL = constructURL(ReportType.EMPLOYEE_SALES, urlRequestPart);

        final MerchantReportRequest request = new MerchantReportRequest("", requestURL);
        final MerchantReportResponse<ArrayList<EmployeeSalesReport>> response = new MerchantReportResponse<>(merchantReportResponseHandler);

        final InternalServiceCallback<MerchantReportResponse<ArrayList<EmployeeSalesReport>>> serviceCallback = new InternalServiceCallback<MerchantReportResponse<ArrayList<EmployeeSalesReport>>>() {
            @Override
            public void invoke(final MerchantReportResponse<ArrayList<EmployeeSalesReport>> merchantReportResponse) {
                _handler.post(new GenericResponseDeliveryRunnable<>(merchantReportResponse, responseHandler, request, this));
            }

            @Override
            public MerchantReportResponse<ArrayList<EmployeeSalesReport>> getResponse() {
                return response;
            }
        };

        _serviceInterface.submit(request, serviceCallback);
    }

    /**
     * DAILY, WEEKLY and SNAPSHOT all fall through to the day pattern; only MONTHLY and YEARLY
     * shorten the date.
     */
    private String formatDate(ReportFormat format, Date date) {
         if (format == ReportFormat.MONTHLY) {
            return formatMonth(date);
        } else if (format == ReportFormat.YEARLY) {
            return formatYear(date);
        } else {
            return formatDay(date);
        }
    }

    private String formatDay(Date date) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared. It formats in the device's default time zone, the same zone that constructURL
        // sends.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }
    
    private String formatMonth(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM");
        return formatter.format(date);
    }
    
    private String formatYear(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyy");
        return formatter.format(date);
    }

    private String constructURL(ReportType type, String urlRequestPart){
        // The zone ID sent here is the same default zone the date strings were formatted in, so
        // both parts of the URL agree.
        String timeZone = TimeZone.getDefault().getID();
        return type.getUrlPart() + urlRequestPart + TIME_ZONE + timeZone;
    }

    /**
     * Builds the absolute URI from three parts: the API base passed through the OAuth URL
     * transform, the fixed reporting path, and then the relative part from constructURL.
     */
    private String getReportingURI(String urlRequestPart) {
        return AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) + "/v1/paypalhere/reporting/" + urlRequestPart;
    }

    public void clearCookieStore() {
        _cookieHandler.clear();
    }

    public void cancelReportNetworkCalls() {
        // Cancellation is keyed by class name, so both request classes must be listed to stop both
        // the JSON and the CSV report calls.
        _serviceInterface.cancelPendingRequest(MerchantReportRequest.class.getName());
        _serviceInterface.cancelPendingRequest(MerchantCsvReportRequest.class.getName());
    }

    public interface CookieHandler {
        void clear();
    }

    /**
     * toString returns the lowercase path word that getSalesSummary, getProductsSold and
     * getEmployeeSales put into the URL; formatDate also uses the constant to pick a date pattern.
     */
    public enum ReportFormat {
        DAILY("daily"),
        WEEKLY("weekly"),
        MONTHLY("monthly"),
        YEARLY("yearly"),
        SNAPSHOT("snapshot");

        private final String name;

        ReportFormat(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Each constant holds the path prefix, ending in '/', that constructURL places before the date
     * segments.
     */
    public enum ReportType {
        SALES_SUMMARY("txns/salesSummary/"),
        PRODUCTS_SOLD("productReport/"),
        EMPLOYEE_SALES("empSalesReport/"),
        SALES_DETAILS_CSV("sales/detail/csv/"),
        PRODUCT_DETAILS_CSV("product/detail/csv/");

        private final String urlPart;

        ReportType(String urlPart) {
            this.urlPart = urlPart;
        }

        public String getUrlPart() {
            return urlPart;
        }
    }

    /**
     * This is an inner class rather than a static one because getURI calls the service's
     * getReportingURI. Its response is read as JSON.
     */
    class MerchantReportRequest extends AbstractJsonRequest {
        private String _restPayload;
        private String _urlPart;

        public MerchantReportRequest(String restPayload, String urlPart) {
            this._restPayload = restPayload;
            this._urlPart = urlPart;
        }

        @Override
        public String getURI() {
            return getReportingURI(_urlPart);
        }

        @Override
        public Map<String, String> getHeaderValues() {
            Map<String, String> headerValues = new HashMap<>();
            // The bearer token is read when the headers are built rather than when the request
            // object is created.
            headerValues.put("Authorization", "Bearer " + TokenManager.getAccessToken());
            headerValues.put("Content-Type", "application/json");
            headerValues.put("User-Agent", AllServers.getUserAgent());
            // CLIENT-AUTH is added only when SDKCore reports a server that is not live.
            if (!SDKCore.isLiveServer()) {
                headerValues.put("CLIENT-AUTH", "No Cert");
            }
            return headerValues;
        }

        @Override
        public ServiceRequest.RequestMethod getRequestMethod() {
            return ServiceRequest.RequestMethod.GET;
        }

        @Override
        public String getPayloadAsString() {
            return _restPayload;
        }

        @Override
        public int getMaxRetries() {
            return 1; // Having 1 retry for the report service
        }

        @Override
        public int getMaxNetworkTimeout() {
            return 20000;
        }
    }

    /**
     * Extends AbstractRequest rather than AbstractJsonRequest, which fits a plain-text CSV body.
     * Otherwise it mirrors MerchantReportRequest and adds a NORMAL priority.
     */
    class MerchantCsvReportRequest extends AbstractRequest {
        private String _restPayload;
        private String _urlPart;

        public MerchantCsvReportRequest(String restPayload, String urlPart) {
            this._restPayload = restPayload;
            this._urlPart = urlPart;
        }

        @Override
        public String getURI() {
            return getReportingURI(_urlPart);
        }

        @Override
        public ServiceRequest.RequestMethod getRequestMethod() {
            return ServiceRequest.RequestMethod.GET;
        }

        @Override
        public Map<String, String> getHeaderValues() {
            Map<String, String> headerValues = new HashMap<>();
            headerValues.put("Authorization", "Bearer " + TokenManager.getAccessToken());
            headerValues.put("Content-Type", "application/json");
            headerValues.put("User-Agent", AllServers.getUserAgent());
            if (!SDKCore.isLiveServer()) {
                headerValues.put("CLIENT-AUTH", "No Cert");
            }
            return headerValues;
        }

        @Override
        public String getPayloadAsString() {
            return _restPayload;
        }

        @Override
        public int getMaxRetries() {
            return 1; // Having 1 retry for the report service
        }

        @Override
        public int getMaxNetworkTimeout() {
            return 20000;
        }

        @Override
        public ServiceRequest.Priority getPriority() {
            return ServiceRequest.Priority.NORMAL;
        }
    }

    /**
     * Parses JSON report responses. responseObject and the inherited isSuccess flag are what
     * GenericResponseDeliveryRunnable reads afterwards.
     */
    class MerchantReportResponse<T> extends AbstractJsonResponse {
        MerchantReportResponseHandler<T> handler;
        MerchantReportDTO<T> responseObject;

        private MerchantReportResponse(MerchantReportResponseHandler<T> handler) {
            this.handler = handler;
        }

        @Override
        public void parseResponse(ServiceNetworkResponse networkResponse) {

            if (networkResponse.statusCode == HttpURLConnection.HTTP_OK) {
                try {
                    String response = new String(networkResponse.data);
                    // Building a JSONObject first checks that the body is a JSON object. A
                    // malformed body or a top-level array throws before the handler runs and goes
                    // to onFailure.
                    JSONObject jsonObject = new JSONObject(response);
                    // handler.parse may return null if Gson fails, yet this still counts as
                    // success; delivery then reports GENERIC_ERROR.
                    responseObject = handler.parse(response);
                    onSuccess(jsonObject);
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, "JSONException in parseResponse: ", e);
                    // When a body exists it is kept as the error text; otherwise a fixed message
                    // is used.
                    if (networkResponse != null && networkResponse.data != null) {
                        addError(new ServiceError("01034", new String(networkResponse.data), null));
                    } else {
                        addError(new ServiceError("01034", "Error parsing JSON response!",null));
                    }
                    // onFailure replaces responseObject with a blank DTO and tries to read error
                    // details from the same body.
                    onFailure(networkResponse);
                }
            } else {
                onFailure(networkResponse);
            }
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            Logging.d(LOG_TAG, "Reporting request successful. Asking handler to parse response.");
            isSuccess = true;
        }
        
        @Override
        public void onFailure(ServiceNetworkResponse networkResponse) {
            Logging.d(LOG_TAG, "Reporting request unsuccessful. Network response status code: " + networkResponse.statusCode);
            isSuccess = false;
            try {
                // A blank DTO is set first, so after a failure delivery has a non-null object. It
                // then reports through onError with that object's error fields rather than
                // GENERIC_ERROR.
                responseObject = handler.createBlankResponse();
                // A 404 body is not read, so the caller gets the blank DTO's own code and
                // description. Other bodies must look like {'error':{'code':..,'description':..}};
                // a missing key throws JSONException and leaves the fields unset.
                if (networkResponse.statusCode != 404) {
                    JSONObject errorJSONObj = new JSONObject(new String(networkResponse.data));
                    JSONObject nestedJSONObj = errorJSONObj.getJSONObject("error");
                    String errorCode = nestedJSONObj.getString("code");
                    String errorDetail = nestedJSONObj.getString("description");
                    responseObject.setErrorCode(errorCode);
                    responseObject.setErrorDescription(errorDetail);
                    addError(new ServiceError("01019", new String(networkResponse.data), null));
                    Logging.d(LOG_TAG, "ErrorCode: " + errorCode + " ErrorDetail: " + errorDetail);
                }
            } catch (JSONException e) {
                addError(new ServiceError("01034", "Error parsing JSON response!",null));
            }
        }
    }

    /**
     * Gson-backed handler: responseType carries the concrete DTO type, and parse uses the outer
     * service's configured Gson.
     */
    class MerchantReportResponseHandlerImpl<T> implements MerchantReportResponseHandler<T> {

        private final TypeToken<MerchantReportDTO<T>> responseType;

        private MerchantReportResponseHandlerImpl(TypeToken<MerchantReportDTO<T>> responseType) {
            this.responseType = responseType;
        }

        @Override
        public MerchantReportDTO<T> parse(String response) {
            MerchantReportDTO<T> responseObject = null;
            try {
                // Any exception, including a syntax error or a date-format mismatch, yields null,
                // and Gson also returns null for an empty body. Either way delivery answers
                // GENERIC_ERROR.
                responseObject = _gson.fromJson(response, responseType.getType());
            } catch (Exception ex) {
                Logging.e(LOG_TAG, "IllegalAccessException in parse: ", ex);
                responseObject = null;
            }
            return responseObject;
        }

        @Override
        public MerchantReportDTO<T> createBlankResponse() {
            return new MerchantReportDTO<>();
        }
    }

    class MerchantCsvReportResponseHandler implements MerchantReportResponseHandler<String> {

        private MerchantCsvReportResponseHandler() {
        }

        @Override
        public MerchantReportDTO<String> parse(String response) {
            MerchantReportDTO<String> responseObject = null;
            // Never returns null: a null or empty body becomes a DTO whose data is the empty
            // string.
            if (response != null && !StringUtils.isEmpty(response)) {
                responseObject = new MerchantReportDTO<>();
                responseObject.setData(response);
            } else {
                responseObject = createBlankResponse();
            }
            return responseObject;
        }

        @Override
        public MerchantReportDTO<String> createBlankResponse() {
            // Here data is the empty string, not null.
            MerchantReportDTO<String> responseObject = new MerchantReportDTO<>();
            responseObject.setData("");
            return responseObject;
        }
    }

    class GenericResponseDeliveryRunnable<T> implements Runnable {

        private final MerchantReportResponse<T> _response;
        private final DefaultResponseHandler<MerchantReportDTO<T>, PPError<String>> _responseHandler;
        private final MerchantReportRequest _request;
        private InternalServiceCallback<MerchantReportResponse<T>> _internalServiceCallback;

        public GenericResponseDeliveryRunnable(MerchantReportResponse<T> response,
                                               DefaultResponseHandler<MerchantReportDTO<T>, PPError<String>> responseHandler,
                                               MerchantReportRequest request,
                                               InternalServiceCallback<MerchantReportResponse<T>> internalServiceCallback) {
            this._response = response;
            this._responseHandler = responseHandler;
            this._request = request;
            this._internalServiceCallback = internalServiceCallback;
        }

        @Override
        public void run() {

            // Null is checked first. On success it means Gson produced nothing; on failure
            // onFailure has always set a blank DTO.
            if (_response.responseObject == null) {
                _responseHandler.onError(new PPError<>(GENERIC_ERROR));
            } else if (_response.isSuccess()) {
                Logging.d(LOG_TAG, "Reporting request was successful");
                _responseHandler.onSuccess(_response.responseObject);
            } else {
                // Reached on failure. The code and description are those read from the error body,
                // or the blank DTO's defaults after a 404 or an unreadable body.
                Logging.d(LOG_TAG, "Reporting called did not work. Reporting error back to the caller. " +
                        "Error Code: " + _response.responseObject.getErrorCode() + " Error detail: " + _response.responseObject.getErrorDescription());
                _responseHandler.onError(new PPError<>(_response.responseObject.getErrorCode(), _response.responseObject.getErrorDescription()));
            }
        }
    }

    class CsvResponseDeliveryRunnable implements Runnable {

        private final MerchantCsvReportResponse _response;
        private final DefaultResponseHandler<MerchantReportDTO<String>, PPError<String>> _responseHandler;

        public CsvResponseDeliveryRunnable(MerchantCsvReportResponse response,
                                               DefaultResponseHandler<MerchantReportDTO<String>, PPError<String>> responseHandler) {
            this._response = response;
            this._responseHandler = responseHandler;
        }

        @Override
        public void run() {

            // Success is checked before null here, unlike the JSON runnable. On success the CSV
            // handler always returns a DTO, even for an empty body.
            if (_response.isSuccess()) {
                Logging.d(LOG_TAG, "Reporting request was successful");
                if (_response.responseObject == null) {
                    _responseHandler.onError(new PPError<>(GENERIC_ERROR));
                    Logging.d(LOG_TAG, "Reporting response object is null. Returning error.");
                } else {
                    // The DTO's data is the whole CSV text, which may be the empty string.
                    _responseHandler.onSuccess(_response.responseObject);
                }
            } else if (_response.responseObject == null) {
                // A failed CSV request carries no parsed error details
                _responseHandler.onError(new PPError<>(GENERIC_ERROR));
            } else {
                Logging.d(LOG_TAG, "Reporting called did not work. Reporting error back to the caller. " +
                        "Error Code: " + _response.responseObject.getErrorCode() + " Error detail: " + _response.responseObject.getErrorDescription());
                _responseHandler.onError(new PPError<>(_response.responseObject.getErrorCode(), _response.responseObject.getErrorDescription()));
            }
        }
    }

}
