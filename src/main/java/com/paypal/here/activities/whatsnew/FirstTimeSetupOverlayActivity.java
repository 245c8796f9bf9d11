/*
 * Dialog-style activity that shows a first-time setup overlay inside a template's content stub and
 * closes when its OK button is tapped. Its three reporting methods pass page views, error page
 * views and link clicks straight to the inherited tracking dispatcher. Nothing in this class calls
 * them.
 */
package com.paypal.here.activities.whatsnew;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

public class FirstTimeSetupOverlayActivity extends PPHActivity implements FPTIInstrumentation {
    private Button _okButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The template must be set before the stub is looked up, and the overlay must be inflated
        // before ok_button can be found.
        setContentView(R.layout.screen_template_dialog);
        ViewStub contentStub = (ViewStub) findViewById(R.id.content_stub);
        contentStub.inflate(R.layout.layout_first_time_setup_overlay);

        _okButton = (Button) findViewById(R.id.ok_button);
        _okButton.setOnClickListener(new OKClickListener());
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errorPage) {
        _trackingDispatcher.logErrorPageView(errorPage);
    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingDispatcher.logLink(links);
    }

    /**
     * Tapping OK only finishes the activity and reports nothing.
     */
    class OKClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
