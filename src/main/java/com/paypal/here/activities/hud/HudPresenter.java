/*
 * Turns a debug overlay on and off as configuration settings change, and feeds it entries.
 * modelChanged registers or unregisters this presenter with the tracking dispatcher, or the inner
 * RequestInterceptor with the app status service, depending on which setting changed. It then
 * shows the overlay while either setting is on. Tracking callbacks add short-lived link and page
 * entries. The interceptor adds one permanent entry per request in preHandle, tagged with the
 * request object. In postHandle it rewrites that entry with a success or failure icon and starts
 * its timed removal.
 */
package com.paypal.here.activities.hud;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.communication.debug.FakeServerRequestInterceptor;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.reporting.TrackingListener;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;
import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HudPresenter extends ActivityLifecycleListenerAdapter implements ModelEventListener,
        TrackingListener {

    private final HudView _hudView;
    private final AppConfigurationContext _appConfigurationContext;
    private final ApplicationServices _applicationServices;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    /**
     * Created once per presenter, so the same instance is both registered and unregistered with
     * the app status service.
     */
    private final RequestInterceptor _requestInterceptor;

    public HudPresenter(HudView hudView, ApplicationServices applicationServices,
            TrackingServiceDispatcher trackingServiceDispatcher) {
        _hudView = hudView;
        _applicationServices = applicationServices;
        _appConfigurationContext = _applicationServices.appConfigurationContext;
        _trackingServiceDispatcher = trackingServiceDispatcher;
        _requestInterceptor = new RequestInterceptor();
    }

    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {
        PropertyKeys keyChanged = modelChangeEvent.propertyKey;

        boolean isTrackingHudEnabled = _appConfigurationContext.isTrackingHudEnabled();
        boolean isRequestHudEnabled = _appConfigurationContext.isRequestHudEnabled();
        // The overlay stays up while at least one of the two settings is on, whichever key
        // triggered the event.
        boolean showHud = isTrackingHudEnabled || isRequestHudEnabled;

        // Only the setting named by the event has its registration toggled. A change to any other
        // key leaves both registrations as they are, but it still re-evaluates the overlay's
        // visibility below.
        if (AppConfigurationContext.Variables.TRACKING_HUD_STATUS.equals(keyChanged)) {
            if (isTrackingHudEnabled) {
                _trackingServiceDispatcher.addListener(this);
            } else {
                _trackingServiceDispatcher.removeListener(this);
            }
        } else if (AppConfigurationContext.Variables.REQUEST_HUD_STATUS.equals(keyChanged)) {
            if (isRequestHudEnabled) {
                _applicationServices.appStatusService.registerRequestInterceptor(_requestInterceptor);
            } else {
                _applicationServices.appStatusService.unregisterRequestInterceptor(_requestInterceptor);
            }
        }

        // enable() is skipped when the overlay is already on, because calling it again would clear
        // every current entry and re-attach the window.
        if (showHud) {
            if (!_hudView.isEnabled()) {
                _hudView.enable();
            }
        } else {
            _hudView.disable();
        }
    }

    @Override
    public void onLink(String linkUrl) {
        _hudView.add(linkUrl, R.drawable.ic_link);
    }

    @Override
    public void onPageView(String pageViewed) {
        _hudView.add(pageViewed, R.drawable.ic_page);
    }

    class RequestInterceptor implements ServiceRequestInterceptor {

        /**
         * Maps each in-flight request to the label shown for it, so postHandle reuses the text
         * computed in preHandle. Entries are added in preHandle and dropped at the end of
         * postHandle, so preHandle must run first for the same request.
         */
        private Map<ServiceRequest, String> _ongoingRequests = new HashMap<ServiceRequest, String>();

        private RequestInterceptor() {
        }

        @Override
        public void preHandle(ServiceRequest request) {
            String hudText = FakeServerRequestInterceptor.Tools.getRequestName(request);
            // The request object itself is the tag, which update and remove later use to find this
            // entry.
            _hudView.addPermanent(hudText, R.drawable.ic_request_in_progress, request);
            // Keep a reference to the request name, to use it on the post handler
            _ongoingRequests.put(request, hudText);
        }

        @Override
        public boolean intercept(ServiceRequest request, InternalServiceCallback callback) {
            return false;
        }

        @Override
        public void postHandle(ServiceRequest request, InternalServiceCallback callback) {
            // Only the first error is shown: the stored label is followed by " - " and the text
            // StringUtils derives from that error's code, with the failed icon.
            List<ServiceError> errors = callback.getResponse().getErrors();
            if (errors.isEmpty()) {
                _hudView.update(_ongoingRequests.get(request), R.drawable.ic_request_success,
                        request);
            } else {
                ServiceError error = errors.get(0);
                String errorCode = StringUtils
                        .defaultIfNotValid((null != error), (null != error) ? error.getErrorCode() : null, "");
                String hudText = _ongoingRequests.get(request) + " - " + errorCode;
                _hudView.update(hudText, R.drawable.ic_request_failed, request);
            }

            // remove() only starts the timed fade, so the final icon stays visible for the view's
            // delay before the entry disappears. The map entry is dropped right away.
            _hudView.remove(request);
            _ongoingRequests.remove(request);
        }
    }
}
