/*
 * Passes tracking events to two listener lists held by a lazily created singleton. Internal
 * listeners receive the PageImpl, LinkImpl or PageErrorImpl object itself. Public
 * TrackingListeners receive flattened strings built by getFullPageName. For each event, internal
 * listeners are called first and public ones second, each in the order they were added. Page
 * errors reach public listeners as page views, not through a separate callback.
 */
package com.paypal.merchant.sdk.internal.tracking;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.tracking.TrackingListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's page views, links and page errors to the registered listeners.
 */
public class TrackingService {

    private static final String LOG_TAG = TrackingService.class.getSimpleName();
    private static TrackingService sInstance;

    /**
     * Attribute keys of the additional info attached to a page.
     */
    public enum TrackingAttributes {
        TRANSACTION_ID("trid");

        private final String mAttrName;

        TrackingAttributes(String attrName) {
            mAttrName = attrName;
        }

        public String getAttrName() {
            return mAttrName;
        }
    }

    /**
     * Copy-on-write lists let listeners be added or removed from any thread, even inside a
     * callback, without disturbing a loop already running. addIfAbsent keeps a listener from being
     * registered twice, and null listeners are ignored.
     */
    private final CopyOnWriteArrayList<TrackingListener> mTrackingListeners = new CopyOnWriteArrayList<TrackingListener>();
    private final CopyOnWriteArrayList<InternalTrackingListener> mInternalTrackingListeners = new CopyOnWriteArrayList<InternalTrackingListener>();

    private TrackingService() {
    }

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized TrackingService getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingService();
        }
        return sInstance;
    }

    public void addTrackingListener(TrackingListener listener) {
        if (listener != null) {
            mTrackingListeners.addIfAbsent(listener);
        }
    }

    public void removeTrackingListener(TrackingListener listener) {
        mTrackingListeners.remove(listener);
    }

    public void addInternalTrackingListener(InternalTrackingListener listener) {
        if (listener != null) {
            mInternalTrackingListeners.addIfAbsent(listener);
        }
    }

    public void removeInternalTrackingListener(InternalTrackingListener listener) {
        mInternalTrackingListeners.remove(listener);
    }

    public void logPageView(PageImpl page) {
        if (page == null) {
            return;
        }
        Logging.d(LOG_TAG, "logPageView: " + getFullPageName(page));
        // An exception from a listener propagates out of this method and skips every listener
        // after it, including all public listeners.
        for (InternalTrackingListener listener : mInternalTrackingListeners) {
            listener.onLogPageView(page);
        }
        for (TrackingListener listener : mTrackingListeners) {
            // The full name is rebuilt for each public listener. With no listeners registered, it
            // is still built once for the debug log.
            listener.onPageView(getFullPageName(page));
        }
    }

    public void logLink(LinkImpl link) {
        if (link == null) {
            return;
        }
        Logging.d(LOG_TAG, "logLink: " + getFullPageName(link.getPage()) + "|" + link.getName());
        for (InternalTrackingListener listener : mInternalTrackingListeners) {
            listener.onLogLink(link);
        }
        for (TrackingListener listener : mTrackingListeners) {
            listener.onLink(getFullPageName(link.getPage()) + "|" + link.getName());
        }
    }

    public void logErrorPageView(PageErrorImpl pageError) {
        if (pageError == null) {
            return;
        }
        Logging.d(LOG_TAG, "logErrorPageView: " + getFullPageName(pageError.getPage()) + "|" + pageError.getName());
        for (InternalTrackingListener listener : mInternalTrackingListeners) {
            listener.onLogErrorPageView(pageError);
        }
        for (TrackingListener listener : mTrackingListeners) {
            // Public listeners receive the error as a page view named by the page's full name
            // followed by '|' and the error name, e.g. "receipt:email|<name>".
            listener.onPageView(getFullPageName(pageError.getPage()) + "|" + pageError.getName());
        }
    }

    /**
     * The names of the page and its parents, root first, joined by ':'.
     */
    public static String getFullPageName(PageImpl page) {
        // A null page gives "". A page without a parent returns just its name, so the result never
        // starts with ':'. For example, TrackingPages.Receipt.ReceiptRefundText gives
        // "receipt:refund:text".
        if (page == null) {
            return "";
        }
        return page.hasParent() ? getFullPageName(page.getParent()) + ":" + page.getPageName() : page.getPageName();
    }
}
