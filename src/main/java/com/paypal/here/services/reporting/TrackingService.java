package com.paypal.here.services.reporting;

import com.paypal.here.domain.reporting.CrittercismNetworkEventReporter;
import com.paypal.merchant.sdk.internal.tracking.InternalTrackingListener;
import com.paypal.merchantcore.reporting.Event;
import com.paypal.merchantcore.services.reporting.ReportingService;

/**
 * Extends both InternalTrackingListener and ReportingService, so one instance can serve both
 * roles. PphReportingActivityListener passes this same object to its superclass.
 */
public interface TrackingService extends InternalTrackingListener, ReportingService {

    enum TrackingAttributes{
        /**
         * Each key is a short wire name, for example "trid" for TRANSACTION_ID. Read it with
         * getAttrName, because name() and toString() return the constant name instead.
         */
        CREDIT_CARD_SERIAL("crsn"),
        TRANSACTION_ID("trid"),
        SIDELOADER_APP_ID("sideloader_id"),
        EMV_MPI_AND_OS("emvdos");
        
        private final String _attrName;

        TrackingAttributes(String attrName) {
            _attrName = attrName;
        }

        public String getAttrName() {
            return _attrName;
        }
    }

    enum Events implements Event {
        loginEmail,
        loginPin,
        appEnteredForeground
    }

    void startTracking(boolean isSideLoaded);

    void enableNetworkErrorLogger(CrittercismNetworkEventReporter crittercismService);
    /**
     * Called when an activity comes into the foreground
     */
    void onResume();

    /**
     * Called when an activity enters the background.
     */
    void onPause();

    void onLogin();

    void onLogout();

    void logEvent(Event event, AdditionalReportingInfo data);

    /**
     * Start a timed event
     *
     * It is expected that you call endTransaction or failTransaction afterwards
     */
    void beginTransaction(String transactionName);

    /**
     * Stop a timed event
     *
     * If the event failed for any reason, call instead failTransaction
     */
    void endTransaction(String transactionName);

    /**
     * End a timed event due to that event ending in error
     */
    void failTransaction(String transactionName);

    /**
     * Tracks when an EMV payment has completed.
     *
     * @param transactionId       Transaction ID of the EMV payment.
     * @param authValue           Authentication value of the EMV payment.
     * @param emvCurrencyCode     Currency code of the EMV payment.
     * @param emvAmount           Final amount of the EMV payment.
     */
    void logPaymentComplete(String transactionId, String authValue, String emvCurrencyCode, String emvAmount);

    /**
     * Tracks when a device has been purchased.
     *
     * @param serial       Serial number of the purchased card reader.
     */
    void logDeviceOrdered(String serial);

    /**
     * Tracks if the user successfully completed the onboarding funnel.
     *
     * @param isSuccess    True to indicate success, false otherwise.
     */
    void logOnboardingStep(boolean isSuccess);

    void setUserMetadata(String key, String data);

    void addListener(TrackingListener listener);
    void removeListener(TrackingListener listener);

    /**
     * Prevent handled errors from being lost when other exceptions are raised
     */
    void logHandledException(Exception e);
    /**
     * serverResponseCode is a String, so callers convert numeric status codes before passing them.
     */
    void logNetworkError(String url, String serverResponseCode, String errorTitle);
}
