/*
 * Builds the splash screen from the shared prelogin template, inflating the splash layout into the
 * template's content stub before the base layout initialization runs, so the splash widgets
 * already exist when it does.
 */
package com.paypal.here.activities.splash;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;

public class SplashView extends BindingView<SplashModel> implements Splash.View {

    public SplashView() {
        super(R.layout.screen_template_prelogin);
    }

    @Override
    protected void initLayout() {

        ViewStub stub = (ViewStub) findViewById(R.id.content_stub, ViewStub.class);
        stub.inflate(_inflater, R.layout.splash);

        super.initLayout();
    }
}
