/*
 * Reports app activity to the Crittercism SDK. Page views, links, transaction logs and network
 * errors become breadcrumbs, while handled exceptions, transactions and user details go to the
 * matching Crittercism calls. startTracking initializes Crittercism with a version label and
 * application ID from ServerURLDB. It then registers a CrittercismNetworkEventReporter, built
 * around this service, as a request interceptor on the app status service. formatPageString turns
 * colon-separated page names into arrow paths for the page breadcrumbs.
 */
package com.paypal.here.services.reporting;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.paypal.android.base.Logging;
import com.paypal.here.ServerURLDB;
import com.paypal.here.domain.reporting.CrittercismNetworkEventReporter;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.util.AppUtils;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CrittercismService extends AbstractTrackingService
{
    private Context _context;
    private final ApplicationServices _applicationServices;

    public CrittercismService(Context context, ApplicationServices applicationServices)
    {
        this._context = context;
        this._applicationServices = applicationServices;
    }

    @Override
    public void startTracking(boolean isNewOnboardingFlow)
    {
        super.startTracking(isNewOnboardingFlow);
        // Runs the base no-op first, then sets up Crittercism and the request interceptor.
        startCrashReporting();
    }

    @Override
    public void logPageView(Page pageView)
    {
        // Example: a full page name "payment:cash:done" leaves the breadcrumb "Page :
        // Payment->Cash->Done".
        String pageString = pageView.getFullPageName();
        String pageToLog = formatPageString(pageString);

        Crittercism.leaveBreadcrumb("Page : " + pageToLog);
    }

    @Override
    public void logLink(Link link)
    {
        Crittercism.leaveBreadcrumb("Event : " + link.getName());
    }

    /**
     * Both transaction-log methods leave the same "Transaction : name" breadcrumb and return null
     * rather than a parameter map.
     */
    public Map<String, String> logTransactionStart(Link link)
    {
        Crittercism.leaveBreadcrumb("Transaction : " + link.getName());
        return null;
    }

    public Map<String, String> logTransactionFinish(Link link)
    {
        Crittercism.leaveBreadcrumb("Transaction : " + link.getName());
        return null;
    }

    @Override
    public void logHandledException(Exception e)
    {
        Crittercism.logHandledException(e);
    }

    /**
     * Overrides the base no-op. Null arguments are still concatenated, and appear as "null" in the
     * breadcrumb.
     */
    public void logNetworkError(String requestApi, String errorCode, String correlationId)
    {
        final String networkErrorMessage = "NetworkError: Request API - " + requestApi
                + " Error Code - " + errorCode
                + " CorrelationId - " + correlationId;

        Crittercism.leaveBreadcrumb(networkErrorMessage);
    }

    /**
     * Each \w+ run is lowercased and then its first letter is uppercased, so "ABC" becomes "Abc",
     * and appendReplacement copies the separators between runs. The special $ and \ handling of
     * appendReplacement never applies, because \w+ words contain neither character. Empty input
     * yields an empty string.
     */
    public static String formatPageString(String unformattedPageString)
    {
        // Convert the page string from "xxx:yyy:zzz" to "Xxx->Yyy->Zzz"

        Matcher wordMatcher = Pattern.compile("(\\w+)").matcher(unformattedPageString);
        StringBuffer output = new StringBuffer(32);
        StringBuffer word = new StringBuffer(8);
        while (wordMatcher.find())
        {
            String wordText = wordMatcher.group();
            word.replace(0, word.length(), wordText.toLowerCase());
            word.setCharAt(0, Character.toUpperCase(word.charAt(0)));

            wordMatcher.appendReplacement(output, word.toString());
        }
        wordMatcher.appendTail(output);

        // Strip colons that come at the beginning, end or in sequence.
        String formattedPageString = output.toString();
        // Trace: "::a:::b:" becomes "::A:::B:" after the loop. This step removes the leading run,
        // the trailing colon and all but the last colon of the inner run, giving "A:B", which is
        // returned as "A->B".
        formattedPageString = formattedPageString.replaceAll("^:+|:+$|:+(?=:)", "");

        return formattedPageString.replaceAll(":", "->");
    }

    @Override
    public void beginTransaction(String transactionName) {
        // The three transaction hooks pass the name to Crittercism unchanged.
        Crittercism.beginTransaction(transactionName);
    }

    @Override
    public void endTransaction(String transactionName) {
        Crittercism.endTransaction(transactionName);
    }

    @Override
    public void failTransaction(String transactionName) {
        Crittercism.failTransaction(transactionName);
    }

    @Override
    public void setUserMetadata(String username, String countryCode)
    {
        // The username is set before the try block, so it still applies if building the metadata
        // fails.
        Crittercism.setUsername(username);

        try
        {
            JSONObject userMetadata = new JSONObject();
            // A JSONException here is logged and swallowed, so metadata failure never propagates
            // to the caller.
            userMetadata.put("country", countryCode);

            Crittercism.setMetadata(userMetadata);
        }
        catch (JSONException e)
        {
            // If we're not able to set the metadata, log the error and move on.
            Logging.e(Logging.LOG_PREFIX, "Failed to set Crittercism user metadata");
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
        }
    }

    private void startCrashReporting()
    {
        // Example: version name "3.1" and version code 42 give the label "3.1 - 42".
        final String customVersionName = AppUtils.getVersionName(_context) + " - " + AppUtils.getVersionCode(_context);

        CrittercismConfig crittercismConfig = new CrittercismConfig();
        crittercismConfig.setCustomVersionName(customVersionName);
        crittercismConfig.setLogcatReportingEnabled(true);
        crittercismConfig.setServiceMonitoringEnabled(true);

        final String crittercismApplicationID = ServerURLDB.getCrittercismApplicationID();
        Crittercism.initialize(_context, crittercismApplicationID, crittercismConfig);

        // The reporter wraps this service, which ties intercepted requests to this Crittercism
        // instance.
        CrittercismNetworkEventReporter pxpRequestInterceptor = new CrittercismNetworkEventReporter(this);
        _applicationServices.appStatusService.registerRequestInterceptor(pxpRequestInterceptor);
    }
}
