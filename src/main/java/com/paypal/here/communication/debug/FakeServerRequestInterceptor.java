/*
 * Supplies the app-specific hooks for the base fake-server interceptor: request capture follows
 * the app configuration, latency depends on demo mode, and each request's name comes from the
 * nested Tools class. Tools tries, in order, the merchant report request by its logging name, two
 * request classes, an app_alerts path and NVP calls keyed by their METHOD query parameter.
 * Anything else is named by its last path segment without underscores. The constructor keeps its
 * own references to the status service and configuration context as well as passing them to the
 * base class.
 */
package com.paypal.here.communication.debug;

import android.net.Uri;

import com.paypal.here.communication.requests.GMGetWithdrawOptionsRequest;
import com.paypal.here.communication.requests.invoicing.TransactionSearchRequest;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.merchantcore.services.networking.debug.ResponseProvider;
import com.paypal.networking.ServiceRequest;

public class FakeServerRequestInterceptor extends com.paypal.merchantcore.services.networking.debug.FakeServerRequestInterceptor
{
    private static final int SECOND_IN_MILLIS = 1000;

    private final PPHStatusService _appStatusService;
    private final AppConfigurationContext _appConfigurationContext;

    public FakeServerRequestInterceptor(PPHStatusService appStatusService, AppConfigurationContext appConfigContext, ResponseProvider responseProvider)
    {
        super(appStatusService, appConfigContext, responseProvider);
        _appStatusService = appStatusService;
        _appConfigurationContext = appConfigContext;
    }


    @Override
    public boolean isRequestCaptureEnabled()
    {
        return _appConfigurationContext.getRequestCaptureStatus();
    }


    @Override
    public String getRequestName(ServiceRequest request)
    {
        return Tools.getRequestName(request);
    }


    @Override
    public int getFakeServerLatency()
    {
        // Returns 1000 while the app is in demo mode and 0 otherwise.
        return _appStatusService.isDemoMode() ? SECOND_IN_MILLIS : 0;

    }


    public static class Tools
    {
        public static String getRequestName(ServiceRequest request)
        {
            final Uri uri = Uri.parse(request.getURI());
            final String uriPath = uri.getPath();
            final String[] pathSegments = uriPath.split("/");
            // For a path of "/", split drops every trailing empty string and gives an empty array,
            // so the guard yields "". A trailing slash is ignored: "/a/b/" gives "b".
            final String lastPathSegment = pathSegments.length > 0 ? pathSegments[pathSegments.length-1] : "";

            String requestName = "";

            // The merchant report request is recognised by its logging name
            if (request.getLoggingName().equals("com.paypal.here.services.merchant.reports.MerchantReportService$MerchantReportRequest"))
            {
                // A report URI that matches none of these three paths keeps the empty name.
                if (uriPath.contains("txns/salesSummary"))
                {
                    requestName = "MerchantReportSummary";
                }
                else if (uriPath.contains("productReport"))
                {
                    requestName = "MerchantReportProductReport";
                }
                else if (uriPath.contains("empSalesReport"))
                {
                    requestName = "MerchantReportEmpSales";
                }
            }
            else if(request instanceof TransactionSearchRequest)
            {
                requestName = "TransactionSearchRequest";
            }
            else if(request instanceof GMGetWithdrawOptionsRequest)
            {
                requestName = "GetWithdrawOptions";
            }
            else if(uriPath.contains("app_alerts"))
            {
                requestName = "AppAlerts";
            }
            else if(lastPathSegment.equals("nvp"))
            {
                // Returns at once, since the name depends on the query string rather than on the
                // path.
                return getNVPRequestBasedOnMethodParameter(uri);
            }
            else
            {
                // Example: a path of "/v1/get_invoice" gives "getinvoice".
                requestName = lastPathSegment.replaceAll("_","");
            }

            return requestName;
        }

        public static String getNVPRequestBasedOnMethodParameter(Uri uri)
        {
            final String parameterValue = uri.getQueryParameter("METHOD");


            // A missing METHOD parameter, like any method not listed below, falls back to the
            // generic "nvp" name.
            if(parameterValue == null)
            {
                return "nvp";
            }
            else if(parameterValue.equals("RefundTransaction"))
            {
                return "nvp_refund";
            }
            else if(parameterValue.equals("TransactionSearch"))
            {
                // An NVP TransactionSearch call gets the same name as a TransactionSearchRequest,
                // so both share one fake response.
                return "TransactionSearchRequest";
            }
            else
            {
                return "nvp";
            }
        }
    }
}
