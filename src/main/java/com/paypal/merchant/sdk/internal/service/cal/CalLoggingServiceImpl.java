/*
 * Collects diagnostic log messages from across the SDK, stamps each with session data and a
 * sequence number, and keeps them in a bounded in-memory queue that is rewritten to local storage
 * after every addition. A background timer created by init decides on each tick whether to upload,
 * takes up to five of the oldest messages off the queue and passes them to sendMessages.
 * sendMessages picks a request type from the active credentials. Uploads answered with 401 or 403
 * put their messages back on the queue a limited number of times. The single shared instance is
 * built eagerly, but init must run before any logging call, because log, the timer task and the
 * storage calls all depend on the queues, storage object and context it sets up.
 */
package com.paypal.merchant.sdk.internal.service.cal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/*
 * This is the main implementation class for logging CAL messages
 * with local persistence, and auto-submit on count and frequency
 */
public class CalLoggingServiceImpl implements CalLoggingService {
    /**
     * Capacity of the send queue; once it is full, the oldest message is dropped to admit each new
     * one.
     */
    public static final int MAX_LIST_ITEMS = 25;
    /**
     * Capacity of the history queue restored from storage at init.
     */
    public static final int MAX_HISTORY_ITEMS = 100;
    /**
     * Number of messages removed from the queue per timer send, and the default for the count
     * threshold.
     */
    public static final int MAX_FLUSH_SIZE = 5;

    /**
     * Age of the last send after which a non-empty queue is uploaded even when it holds fewer than
     * flushOnQueueCount messages, provided a network is up.
     */
    private static final int PERIODIC_LOG_TIMER_MILLISECONDS = 120000;// 2min
    /**
     * Each message is put back on the queue at most this many times after a 401 or 403 failure, so
     * it is sent at most four times in all.
     */
    public static final int MAX_MSG_RETRIES = 3;

    /**
     * Supplies the session id, dongle type and device details copied into messages; log and the
     * timer task read it without a null check.
     */
    protected CalLogContext serviceContext = new CalLogContext();
    /**
     * Both queues are created only in init and are null until then.
     */
    protected LinkedBlockingQueue<CalMessage> list, historyList;

    /**
     * Filled in init from the package manager and left null if that lookup throws.
     */
    public String mAppVersion = null;

    /**
     * Files under the two old names are deleted on each init; the two new names are the ones read
     * and written.
     */
    public static final String FILENAME_OLD = "CalLoggingLocalCache";
    public static final String HISTORY_FILENAME_OLD = "CalLoggingHistoryLocalCache";
    public static final String FILENAME = "CalLoggingLocalPersistence";
    public static final String HISTORY_FILENAME = "CalLoggingHistoryLocalPesistence";

    /**
     * Shared by all uses and assigned in init; both send paths go through it.
     */
    private static ServiceInterface serviceInterface;
    /**
     * Process-wide counter that is not persisted, so numbering restarts at 1 after a restart while
     * restored messages keep whatever numbers they were stored with.
     */
    private static AtomicInteger currentSeq = new AtomicInteger(0);
    private Context appContext;
    private CalLocalStorageDao localStorageDao;

    /**
     * The timer sends only when the queue holds at least this many messages, unless the age rule
     * in shouldWeSendMessages overrides it.
     */
    private int flushOnQueueCount = MAX_FLUSH_SIZE; // send when this many messsages are in the queue
    /**
     * Used as both the first delay and the period of the timer, so the first check comes 30
     * seconds after init.
     */
    private int flushDelayMilliseconds = 30000;
    private Timer timer;
    private boolean isPaused = false;

    /**
     * This class only creates these counters and hands them to every request through setCounters.
     */
    private AtomicLong totalBytesSent = new AtomicLong(0L);
    private AtomicLong totalBytesReceived = new AtomicLong(0L);
    private AtomicLong totalRequests = new AtomicLong(0L);
    private AtomicLong totalMessages = new AtomicLong(0L);

    private String mPackageName = null;
    private final String mDeviceType = "Android";
    /**
     * Created when the class loads; init still has to be called on it before use.
     */
    private static CalLoggingService instance = new CalLoggingServiceImpl();

    protected CalLoggingServiceImpl() {
    }

    public static CalLoggingService getInstance() {
        return instance;
    }

    /**
     * addAndGet(1) returns the value after incrementing, so the first message gets 1.
     */
    private static int getNextSequenceNum() {
        return currentSeq.addAndGet(1);
    }

    @Override
    public void init(Context context) {
        // Sets the shared DATE_FORMAT to GMT, so timestamps formatted with it do not depend on the
        // device time zone.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));

        serviceInterface = ServiceInterfaceVolleyImpl.getInstance();
        // always delete the files stored under the old names. The new files keep the queued messages.
        context.deleteFile(FILENAME_OLD);
        context.deleteFile(HISTORY_FILENAME_OLD);

        // The context is stored before the storage object is built from it; logToSendQueue
        // persists only while appContext is set.
        setAppContext(context);
        mPackageName = context.getPackageName();
        try {
            // Any failure here, including a missing package, leaves mAppVersion null, and
            // ClientInfo messages carry null.
            mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // do nothing
        }
        printToLogCat("Initializing the CalLoggingServiceImpl.");

        try {
            // The file names must be set before the two reads below, which load the messages
            // persisted under the new names.
            localStorageDao = new CalLocalStorageDao(appContext);
            localStorageDao.setFileName(FILENAME);
            localStorageDao.setHistoryFileName(HISTORY_FILENAME);

            Collection<CalMessage> collection = localStorageDao.readFromLocalStorage();
            Collection<CalMessage> tmpHistoryCollection = localStorageDao.readHistoryFromLocalStorage();

            // addAll on a bounded queue throws if the stored collection holds more than 25 items;
            // the catch below then starts both queues empty.
            list = new LinkedBlockingQueue<CalMessage>(MAX_LIST_ITEMS);
            if (collection != null) {
                list.addAll(collection);
            }
            printToLogCat("Concurrent queue populated for main queue.");
            historyList = new LinkedBlockingQueue<CalMessage>(MAX_HISTORY_ITEMS);
            if (tmpHistoryCollection != null) {
                historyList.addAll(tmpHistoryCollection);
            }
            printToLogCat("Concurrent queue populated for history queue.");
        } catch (Exception e) {
            // On any storage or restore failure, both queues start empty so that logging can still
            // go on; persisted messages are not loaded.
            list = new LinkedBlockingQueue<CalMessage>(MAX_LIST_ITEMS);
            historyList = new LinkedBlockingQueue<CalMessage>(MAX_HISTORY_ITEMS);
        }

        // start the background timer
        timer = new Timer("CheckStatusTimer");
        // java.util.Timer runs CheckStatusTask on its own thread, so the queue is drained there
        // while callers add to it from other threads; LinkedBlockingQueue tolerates that.
        timer.schedule(new CheckStatusTask(), this.flushDelayMilliseconds, this.flushDelayMilliseconds);
    }

    /**
     * Replaces the context read by log and the timer task; passing null would make later calls to
     * log fail.
     */
    public void setServiceContext(CalLogContext context) {
        serviceContext = context;
    }

    /**
     * With a value of 0 or less, the count rule never blocks, so every tick with a network and a
     * session id sends, even when the queue is empty.
     */
    public void setFlushOnQueueCount(int queueCount) {
        this.flushOnQueueCount = queueCount;
    }

    @Override
    public void logClientInfo() {
        CalMessage message = new CalMessage.Builder().actionId("ClientInfo").level(Level.INFO).result(Status.SUCCESS).build();
        message.setCarrier(this.serviceContext.getCarrier());
        // The device type taken from the context here is overwritten further down by the fixed
        // value "Android".
        message.setDeviceType(this.serviceContext.getDeviceType());
        message.setDongleType(this.serviceContext.getDongleType());
        message.setModelNo(this.serviceContext.getModelNo());
        message.setOsVersion(this.serviceContext.getOsVersion());
        message.setSdkVersion(SDKCore.getVersionString());
        message.setAppVersion(mAppVersion);
        message.setAppName(mPackageName);
        message.setDeviceType(mDeviceType);
        // Add merchant name and country code
        Merchant activeMerchant = SDKCore.getActiveMerchant();
        if (activeMerchant != null) {
            message.setMerchantName(activeMerchant.getBusinessName());
            if (activeMerchant.getUserCountry() != null) {
                message.setMerchantCountry(activeMerchant.getUserCountry().getCode());
            }
        }
        // Session id, timestamp and dongle type are filled in by log, not here.
        log(message);
    }

    @Override
    public void logMessage(String message, CalLoggingService.Level level, Throwable throwable) {
        // Expects a non-null throwable with at least one stack frame; an empty trace makes
        // traces[0] throw.
        StringBuilder reason = new StringBuilder();
        StringBuilder data = new StringBuilder();

        StackTraceElement[] traces = throwable.getStackTrace();
        StackTraceElement trace = traces[0];
        if (trace != null) {
            // For message "Save failed", top frame com.x.A.save(A.java:10) and throwable message
            // "disk full", reason becomes "Save failed at com.x.A: disk full\n".
            reason.append(message).append(" at ").append(trace.getClassName()).append(": ").append(throwable.getMessage()).append("\n");
            data.append("at ").append(trace.getClassName()).append(".").append(trace.getMethodName()).append("(").append(trace.getFileName()).append(":")
                    .append(trace.getLineNumber()).append(")");
            // The loop walks every frame, including the first one again, so the top frame appears
            // twice in details.
            for (StackTraceElement element : throwable.getStackTrace()) {
                data.append("\n and at ").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName())
                        .append(":").append(element.getLineNumber()).append(")").append("\n");
            }
        }

        // Always recorded as FAIL, whatever level the caller passes.
        CalMessage piMsg = new CalMessage.Builder().actionId("Message").level(level).result(Status.FAIL).reason(reason.toString()).details(data.toString()).build();

        log(piMsg);
    }

    @Override
    public void logMessage(String message, CalLoggingService.Level level, CalLoggingService.Status result) {
        // The caller's text goes into details; reason stays unset.
        CalMessage calMessage = new CalMessage.Builder().actionId("Message").details(message).level(level).result(result).build();
        log(calMessage);
    }

    @Override
    public void logNetworkResponse(ServiceRequest request, AbstractResponse response, String responseStr) {
        String correlationId;
        String url = request.getURI();
        // A custom logging payload takes precedence over the raw request body.
        String payload = request.getCustomLoggingPayload();
        if (payload == null)
            payload = request.getPayloadAsString();
        String actionId = request.getLoggingName();
        correlationId = response.getCorrelationId();
        long duration = request.getTimeSinceRequestBegan();
        CalLoggingService.Status msgStatus = CalLoggingService.Status.SUCCESS;
        CalLoggingService.Level msgLevel = CalLoggingService.Level.TRACE;
        boolean hasErrors = false;
        List<ServiceError> errors = response.getErrors();
        StringBuilder errorDetail = new StringBuilder();
        Integer errorId = 0;
        // Any error list with entries marks the response as FAIL at ERROR level; errorId comes
        // from the first error only, and the details of every error are joined without a
        // separator.
        if (errors != null && errors.size() > 0) {
            hasErrors = true;
            msgStatus = CalLoggingService.Status.FAIL;
            msgLevel = CalLoggingService.Level.ERROR;
            errorId = Integer.valueOf(errors.get(0).getErrorCode());
            for (ServiceError error : errors) {
                errorDetail.append(error.getDetails());
            }
        }
        // Log the error message and error response from server.
        if (hasErrors) {
            // On failure, an extra INFO message is queued first, carrying the URL as data and the
            // request payload as details, with errorId fixed at 0.
            CalMessage calMessage = new CalMessage.Builder().actionId(actionId).data(url).details(payload).errorId(0).level(Level.INFO).result(Status.FAIL).build();
            log(calMessage);

        }

        // Always logged: data holds the joined error details only when errors exist, details holds
        // the raw response text, and the level is TRACE on success.
        CalMessage calMessage = new CalMessage.Builder().actionId(actionId).correlationId(correlationId).data(hasErrors ? errorDetail.toString() : null).details(responseStr).errorId(
                errorId).level(msgLevel).result(msgStatus).duration(duration).build();
        log(calMessage);
    }

    @Override
    public void logSwipeSuccess(String dongleType, String ksn) {
        // The dongle type is stored on the shared context, so log stamps it on this message and on
        // every later one.
        setDongleType(dongleType);
        CalMessage calMessage = new CalMessage.Builder().actionId("SWIPE").level(Level.INFO).result(Status.SUCCESS).ksn(ksn).build();
        log(calMessage);
    }

    @Override
    public void logSwipeFailed(String dongleType, int err, String ksn) {
        setDongleType(dongleType);
        // The numeric error is recorded both as reason text and as errorId.
        CalMessage calMessage = new CalMessage.Builder().actionId("SWIPE").reason(String.valueOf(err)).errorId(err).level(Level.INFO).result(Status.FAIL)
                .ksn(ksn).build();
        log(calMessage);
    }

    @Override
    public void logRawResponse(String actionId, CalLoggingService.Level level, String rawString, Long duration, Header[] headers) {
        // Any exception, including one from null headers or a null rawString, lands in the catch
        // and is logged with the raw response as data.
        try {
            boolean isXML = false;
            for (Header header : headers) {
                // Treated as XML only when the header name and its value both match, ignoring
                // case.
                if (!(header.getName().equalsIgnoreCase("X-PAYPAL-RESPONSE-DATA-FORMAT") && header.getValue().equalsIgnoreCase("XML"))) {
                    continue;
                }
                isXML = true;
                break;
            }
            // A body containing "?xml" is parsed as XML even without the header; everything else
            // goes to the JSON parser.
            if (rawString.indexOf("?xml") > -1 || isXML) {
                parseXMLResponse(actionId, level, rawString, duration);
            } else {
                parseJSONResponse(actionId, level, rawString, duration);
            }
        } catch (Exception e) {
            CalMessage calMessage = new CalMessage.Builder().actionId(actionId).level(CalLoggingService.Level.ERROR).result(CalLoggingService.Status.FAIL).reason(
                    "General exception parsing response.").data("RESPONSE: " + rawString).build();
            log(calMessage);
        }
    }

    @Override
    public void logTimingReportWithInvoice(Invoice invoice, long duration) {
        invoice.getId();
        invoice.getPaymentMethod();
        // The duration becomes its decimal text, for example 1500 becomes "1500".
        String data = "" + duration;

        CalMessage message = new CalMessage.Builder().actionId("TimingReport").details(data).level(Level.INFO).result(Status.SUCCESS).build();
        message.setTimestamp(new Date());
        log(message);
    }

    @Override
    public void logTerminalCapabilities(String capabilitiesString) {
        // Capabilities are logged under the generic "Message" action with the text in details.
        CalMessage message = new CalMessage.Builder().actionId("Message").details(capabilitiesString).level(Level.INFO).result(Status.SUCCESS).build();
        log(message);
    }

    private void setAppContext(Context app) {
        appContext = app;
    }

    /**
     * A null context is skipped silently rather than failing.
     */
    private void setDongleType(String type) {
        if (this.serviceContext != null) {
            this.serviceContext.setDongleType(type);
        }
    }

    private String getMerchantCountry() {
        if (this.serviceContext != null) {
            if (this.serviceContext.getCountry() != null) {
                return this.serviceContext.getCountry();
            }
        }
        return null;
    }

    private void setMerchantCountry(String countryCode) {
        if (this.serviceContext != null) {
            this.serviceContext.setCountry(countryCode);
        }
    }

    /**
     * Expects responseEnvelope.ack; any value other than exactly "Success" counts as failure, and
     * a missing envelope or ack raises JSONException, which is logged as a parse error.
     */
    private void parseJSONResponse(String actionId, CalLoggingService.Level level, String response, Long duration) {
        try {
            JSONObject jsonReplyObject = new JSONObject(response);
            String ack = jsonReplyObject.getJSONObject("responseEnvelope").getString("ack");
            CalMessage calMessage;
            if (!ack.equals("Success")) {
                JSONObject resEnv = jsonReplyObject.getJSONObject("responseEnvelope");
                // In the failure branch, an "error" array with at least one entry is required;
                // reason takes the first error's errorId, details takes the first element of its
                // parameter array if there is one, and data takes the whole array.
                JSONArray errors = jsonReplyObject.getJSONArray("error");
                JSONObject errorsObject = errors.getJSONObject(0);

                calMessage = new CalMessage.Builder().actionId(actionId).level(level).result(CalLoggingService.Status.FAIL).reason(
                        errorsObject.optString("errorId", "Cannot parse errorId.")).details(
                        errorsObject.optJSONArray("parameter") != null ? errorsObject.optJSONArray("parameter").get(0).toString() : null).correlationId(
                        resEnv.optString("correlationId")).duration(duration).data("ERRORS: " + errors.toString()).build();
                log(calMessage);
            } else {
                // On success, only the correlation id and duration are kept; optString yields an
                // empty string when the id is absent.
                JSONObject resEnv = jsonReplyObject.getJSONObject("responseEnvelope");
                calMessage = new CalMessage.Builder().actionId(actionId).level(level).result(CalLoggingService.Status.SUCCESS).correlationId(
                        resEnv.optString("correlationId")).duration(duration).build();
                log(calMessage);
            }
        } catch (JSONException e) {
            CalMessage calMessage = new CalMessage.Builder().actionId(actionId).level(CalLoggingService.Level.ERROR).result(CalLoggingService.Status.FAIL).reason(
                    "Error parsing json.").data("RESPONSE: " + response).build();
            log(calMessage);
        }
    }

    private void parseXMLResponse(String actionId, CalLoggingService.Level msgLevel, String response, Long duration) {
        try {
            Document replyDoc;
            DocumentBuilder builder;
            boolean replyHasErrors;

            // Entity expansion and DOCTYPE declarations are turned off before parsing the server
            // text.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve entities declared in the response
            factory.setExpandEntityReferences(false);
            try {
                // Parsers that do not know this feature throw ParserConfigurationException; it is
                // caught so that parsing goes ahead without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            builder = factory.newDocumentBuilder();
            // getBytes uses the platform default charset to turn the response back into bytes for
            // the parser.
            replyDoc = builder.parse(new ByteArrayInputStream(response.getBytes()));
            replyHasErrors = replyHasErrors(replyDoc, response);

            if (replyHasErrors) {
                CalMessage message = new CalMessage.Builder().actionId(actionId).level(msgLevel).result(CalLoggingService.Status.FAIL).reason(
                        "Error found in XML respnose string.").duration(duration).build();
                log(message);
            } else {
                CalMessage message = new CalMessage.Builder().actionId(actionId).level(msgLevel).result(CalLoggingService.Status.SUCCESS).duration(duration).build();
                log(message);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            CalMessage message = new CalMessage.Builder().actionId(actionId).level(CalLoggingService.Level.ERROR).result(CalLoggingService.Status.FAIL).reason(
                    "Error parsing XML.").duration(duration).build();
            log(message);
        } catch (Exception e) {
            e.printStackTrace();
            CalMessage message = new CalMessage.Builder().actionId(actionId).level(CalLoggingService.Level.ERROR).result(CalLoggingService.Status.FAIL).reason(
                    "General exception parsing XML.").duration(duration).build();
            log(message);
        }
    }

    /**
     * Check to see if there is indication of an error being involved in parsing this XML Document.
     * 
     * @param xmlDocument
     *            - the xml parsed xmlDocument of the response string
     * @return boolean to tell us if errors exist or not.
     */
    private boolean replyHasErrors(Document xmlDocument, String xmlResString) {
        boolean hasErrors = false;
        // The search is case-sensitive, so "Ack" is tried first and "ack" only when that finds
        // nothing.
        NodeList ackNode = xmlDocument.getElementsByTagName("Ack");

        if (ackNode == null || ackNode.getLength() == 0) {
            ackNode = xmlDocument.getElementsByTagName("ack");
        }
        // The first matching element must have a child whose text is exactly "Success"; an Ack
        // element with no children throws here, and parseXMLResponse logs that as a general
        // exception.
        if (ackNode != null && ackNode.getLength() != 0 && (ackNode.item(0).getChildNodes().item(0).getNodeValue()).equals("Success")) {
            // message was successfully accepted
        } else {
            // ACK element is missing or its value is something other than Success
            hasErrors = true;
        }

        return hasErrors;
    }

    /**
     * Every logging method ends here; session id, timestamp and dongle type are always overwritten
     * from the context, whatever the builder set.
     */
    public void log(CalMessage calMessage) {
        calMessage.setSessionId(this.serviceContext.getSessionId());
        calMessage.setTimestamp(new Date());
        calMessage.setDongleType(this.serviceContext.getDongleType());
        if (SDKCore.isDebug()) {
            String jsonData = null;
            // Serialization failures are ignored, so in debug builds the line printed shows "null"
            // instead of the message.
            try {
                JSONObject json = calMessage.toJsonObject();
                if (json != null) {
                    jsonData = json.toString();
                }
            } catch (Exception e) {

            }
            printToLogCat("NEW MESSAGE: " + jsonData);
        }
        // Queueing happens after stamping, so the persisted copy includes the session fields.
        logToSendQueue(calMessage);
    }

    private void logToSendQueue(CalMessage calMessage) {
        // The number is assigned at enqueue time, so a message put back after a failed send gets a
        // new, higher number.
        calMessage.setSequenceNum(CalLoggingServiceImpl.getNextSequenceNum());
        // Example: with 25 messages numbered 1 to 25 queued, adding number 26 polls number 1 off
        // the head and then offers 26.
        if (list.offer(calMessage) == false) {
            // we have a cap on the size. do not let the queue grow indefinately
            // remove one element from the front and enqueue the new one
            list.poll();
            list.offer(calMessage);
        }
        if (appContext != null) {
            if (localStorageDao != null) {
                // The whole queue is rewritten after each addition, and only once init has set the
                // context and storage object.
                localStorageDao.saveToLocalStorage(list);
            }
        }
    }

    private void logToHistoryQueue(CalMessage calMessage) {
        if (historyList.offer(calMessage) == false) {
            // we have a cap on the size. do not let the queue grow indefinately
            // remove one element from the front and enqueue the new one
            historyList.poll();
            historyList.offer(calMessage);
        }

        if (appContext != null) {
            if (localStorageDao != null) {
                localStorageDao.saveHistoryToLocalStorage(historyList);
            }
        }
    }

    @Override
    public List<CalMessage> getHistory(int historyPullCount) {
        // return and remove this many elements from the queue
        List<CalMessage> msgs = new ArrayList<CalMessage>();
        // Same as i < historyPullCount; removes up to that many of the oldest history messages and
        // stops early when the queue empties, so a count of 0 or less returns an empty list.
        for (int i = 0; i <= historyPullCount - 1; ++i) {
            CalMessage msg = historyList.poll();
            if (msg == null) {
                break;
            } else {
                msgs.add(msg);
            }
        }
        return msgs;
    }

    // submits the given messages directly, without going through the queue
    @Override
    public void sendImmediate(List<CalMessage> msgs) {
        // Skips the network, count and session checks the timer applies, but a failed send is
        // still put back on the queue through the same callbacks.
        sendMessages(msgs);
    }

    @Override
    public void sendImmediate(ServiceRequest req, InternalServiceCallback<ServiceResponse> callback) {
        serviceInterface.submit(req, callback);
    }

    protected void sendMessages(List<CalMessage> msgs) {
        // OAuth credentials use the LogHere request and hybrid credentials use the log request;
        // with any other credentials, or none, nothing is submitted and the given messages are
        // neither sent nor queued again.
        Credentials credentials = SDKCore.getCredentials();
        // OAuth credentials use the LogHere CAL API
        if (credentials instanceof OAuthCredentials) {
            CalLogHereRequest calLogMessageRequest = new CalLogHereRequest(this.serviceContext);
            calLogMessageRequest.setList(msgs);
            calLogMessageRequest.setCounters(totalBytesSent, totalRequests, totalMessages);
            // Built around the same message list and handed back unchanged by getResponse below.
            final CalLogHereResponse calLogMessageResponse = new CalLogHereResponse(msgs);

            serviceInterface.submit(calLogMessageRequest, new InternalServiceCallback<CalLogHereResponse>() {
                @Override
                public void invoke(CalLogHereResponse response) {
                    // A successful response needs no further action, because the messages were
                    // already removed from the queue by getFromList.
                    if (!response.isSuccess()) {
                        // log fail messages back on queue
                        processUnsuccessfulMessages(response.getNetworkResponse(), response.getList());
                    }
                }

                @Override
                public CalLogHereResponse getResponse() {
                    return calLogMessageResponse;
                }
            });
        }
        // hybrid credentials use the log service call
        else if (credentials instanceof HybridCredentials) {
            CalLogRequest calLogMessageRequest = new CalLogRequest(this.serviceContext);
            calLogMessageRequest.setList(msgs);
            calLogMessageRequest.setCounters(totalBytesSent, totalRequests, totalMessages);
            final CalLogResponse calLogMessageResponse = new CalLogResponse(msgs);

            serviceInterface.submit(calLogMessageRequest, new InternalServiceCallback<CalLogResponse>() {
                @Override
                public void invoke(CalLogResponse response) {
                    if (!response.isSuccess()) {
                        // log fail messages back on queue
                        processUnsuccessfulMessages(response.getNetworkResponse(), response.getList());
                    }
                }

                @Override
                public CalLogResponse getResponse() {
                    return calLogMessageResponse;
                }
            });
        }
    }

    /**
     * Removes up to pushCount messages from the head, oldest first, and returns fewer when the
     * queue runs out.
     */
    private List<CalMessage> getFromList(int pushCount) {
        // return and remove this many elements from the queue
        List<CalMessage> msgs = new ArrayList<CalMessage>();
        for (int i = 0; i <= pushCount - 1; ++i) {
            CalMessage msg = this.list.poll();
            if (msg == null) {
                break;
            } else {
                msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * Status stays 0 when there is no network response, so messages are put back only for 401 or
     * 403; any other failure drops them.
     */
    private void processUnsuccessfulMessages(ServiceNetworkResponse serviceNetworkResponse, List<CalMessage> calMessagesSent) {
        int status = 0;
        if (serviceNetworkResponse != null) {
            status = serviceNetworkResponse.statusCode;
        }
        for (CalMessage msg : calMessagesSent) {
            if (status == 401 // unauthorized
                    || status == 403) // forbidden
            {
                // Example: a message with 2 retries that fails with 403 goes back with 3; if it
                // fails again, 3 is not below 3, so it is dropped.
                if (msg.getRetries() < MAX_MSG_RETRIES) {
                    msg.setRetries(msg.getRetries() + 1);
                    // place back on queue
                    logToSendQueue(msg);
                    printToLogCat("Retrying CAL message seqNum = " + msg.getSequenceNum());
                }
            }
        }
    }

    /**
     * Timer task to check the status of the system.
     */
    class CheckStatusTask extends TimerTask {
        /**
         * Starts at the moment the task is created during init, and is reset only after a send, so
         * the age rule measures time since the last upload.
         */
        private long timeOfLastSend = new Date().getTime();

        @Override
        public void run() {
            try {
                boolean sendMessage = shouldWeSendMessages();
                if (isPaused) {
                    // pausing is currently ignored
                }
                if (sendMessage) {
                    // Always takes at most MAX_FLUSH_SIZE messages, whatever flushOnQueueCount is
                    // set to.
                    sendMessages(getFromList(MAX_FLUSH_SIZE));
                    timeOfLastSend = new Date().getTime();
                }
            } catch (Exception ex) {
                // Catching here keeps the Timer thread alive, because an exception escaping a
                // TimerTask cancels its Timer and stops every later check.
                Logging.e("CalLoggingService", ex.getMessage());
            }
        }

        /**
         * Example: network up, 3 messages queued, threshold 5, last send 150 seconds ago; the
         * count rule gives false, the age rule sets true because 150000 is more than 120000, and
         * the result is true if a session id exists.
         */
        private boolean shouldWeSendMessages() {
            // The order matters. The network result can be vetoed by the count rule, the age rule
            // then sets true only when a network was found, and the session check comes last so
            // it can block everything.
            boolean networkUp = networkAvailable();
            boolean sendMessage = networkUp;

            // A queue below the threshold blocks sending even when a network is up.
            if (list.size() < flushOnQueueCount) {
                sendMessage = false;
            }
            long now = new Date().getTime();
            // A queue older than two minutes is sent even below the threshold, but only with a
            // network and at least one message.
            if (networkUp && list.size() > 0 && ((now - timeOfLastSend) > PERIODIC_LOG_TIMER_MILLISECONDS)) {
                sendMessage = true;
            }
            // only send once we have a session id
            if (serviceContext.getSessionId() == null || serviceContext.getSessionId().length() <= 0) {
                // A null or empty session id blocks every send, so messages keep building up in
                // the queue, and the oldest are dropped once it is full.
                sendMessage = false;
            }
            return sendMessage;
        }
    }

    /**
     * Uses appContext, so it needs init to have run; an interface that is still connecting counts
     * as available.
     */
    private boolean networkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        boolean status = false;
        int count = 0;
        for (NetworkInfo networkInfo2 : networkInfo) {
            android.net.NetworkInfo.State state = networkInfo2.getState();
            if (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING) {
                ++count;
            }
        }
        // Logs a debug line each time no interface is up, which can happen on every timer tick
        // while offline.
        if (count == 0) {
            status = false;
            printToLogCat("No network available");
        } else {
            status = true;
        }
        return status;
    }

    @Override
    protected void finalize() throws Throwable {
        // Stops the background timer thread so that no further checks are scheduled.
        if (timer != null) {
            timer.cancel();
        }
        super.finalize();
    }

    private void printToLogCat(String msg) {
        // Every internal trace goes out at debug level under the fixed "CalLoggingService" tag.
        Logging.d("CalLoggingService", msg);
    }
}
