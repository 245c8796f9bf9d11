/*
 * A HUD request interceptor whose getRequestName override delegates to
 * FakeServerRequestInterceptor.Tools to label each intercepted ServiceRequest.
 */
package com.paypal.here.activities.hud;

import com.paypal.here.communication.debug.FakeServerRequestInterceptor;
import com.paypal.merchant.ui.hud.HudPresenter;
import com.paypal.merchant.ui.hud.HudRequestInterceptor;
import com.paypal.networking.ServiceRequest;

public class PphHudRequestInterceptor extends HudRequestInterceptor
{
    public PphHudRequestInterceptor(HudPresenter hudPresenter) {
        super(hudPresenter);
    }

    @Override
    protected String getRequestName(ServiceRequest request) {
        return FakeServerRequestInterceptor.Tools.getRequestName(request);
    }
}
