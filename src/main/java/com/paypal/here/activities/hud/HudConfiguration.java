/*
 * Keeps a HUD presenter in step with two configuration switches, the tracking HUD and the request
 * HUD. refreshHud reads both flags. For each flag marked as changed, it registers or unregisters
 * this object as a tracking listener, or the request interceptor with the status service. It then
 * enables the HUD if either flag is on and disables it otherwise. The constructor marks both flags
 * changed to apply the starting state. modelChanged marks only the flag whose key matches the
 * event, but the enable/disable step runs on every event. While registered, link and page-view
 * events are added to the HUD with icons.
 */
package com.paypal.here.activities.hud;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventListener;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;
import com.paypal.here.R;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.reporting.TrackingListener;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.status.PPHStatusService;
import com.paypal.merchant.ui.hud.HudPresenter;
import com.paypal.merchant.ui.hud.HudRequestInterceptor;

public class HudConfiguration implements ModelEventListener, TrackingListener
{
    private final HudPresenter _hudPresenter;
    private final AppConfigurationContext _appConfigurationContext;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    private final PPHStatusService _appStatusService;
    private final HudRequestInterceptor _requestInterceptor;

    public HudConfiguration(HudPresenter hudPresenter, TrackingServiceDispatcher trackingServiceDispatcher, PPHStatusService appStatusService, AppConfigurationContext appConfigurationContext) {
        this._hudPresenter = hudPresenter;
        this._trackingServiceDispatcher = trackingServiceDispatcher;
        this._appStatusService = appStatusService;
        this._appConfigurationContext = appConfigurationContext;

        // A single interceptor instance is created, so the object that is unregistered is the same
        // one that was registered.
        this._requestInterceptor = new HudRequestInterceptor(_hudPresenter);

        // Passing true for both applies the current configuration to the listener and interceptor
        // registrations at construction.
        refreshHud(true, true);
    }

    private void refreshHud(boolean trackingStatusChanged, boolean requestStatusChanged) {
        boolean trackingEnabled = _appConfigurationContext.isTrackingHudEnabled();
        boolean requestEnabled = _appConfigurationContext.isRequestHudEnabled();

        // For example, with tracking off and request on, showHUD is true, so the HUD stays
        // visible.
        boolean showHUD = trackingEnabled || requestEnabled;

        if (trackingStatusChanged) {
            onTrackingStatusChanged(trackingEnabled);
        }

        if (requestStatusChanged) {
            onRequestCaptureStatusChanged(requestEnabled);
        }

        if (showHUD) {
            _hudPresenter.enable();
        } else {
            _hudPresenter.disable();
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
        PropertyKeys propertyKey = event.propertyKey;

        // A TRACKING_HUD_STATUS event gives (true, false), so only the tracking listener is
        // updated. Any unrelated key gives (false, false), which still re-runs the enable/disable
        // decision.
        refreshHud(AppConfigurationContext.Variables.TRACKING_HUD_STATUS.equals(propertyKey),
                AppConfigurationContext.Variables.REQUEST_HUD_STATUS.equals(propertyKey));
    }

    protected void onRequestCaptureStatusChanged(boolean enabled) {
        if (enabled) {
            _appStatusService.registerRequestInterceptor(_requestInterceptor);
        } else {
            _appStatusService.unregisterRequestInterceptor(_requestInterceptor);
        }
    }

    protected void onTrackingStatusChanged(boolean enabled) {
        if (enabled) {
            _trackingServiceDispatcher.addListener(this);
        } else {
            _trackingServiceDispatcher.removeListener(this);
        }
    }

    @Override
    public void onLink(String name) {
        // Each tracked link name becomes a HUD entry with the link icon. Page views below use the
        // page icon.
        _hudPresenter.add(name, R.drawable.ic_link);
    }

    @Override
    public void onPageView(String name) {
        _hudPresenter.add(name, R.drawable.ic_page );
    }
}
