/*
 * Shows the card-reader terms text inside the large screen template and makes the links in its
 * first message clickable.
 */
package com.paypal.here.activities.onboarding.termsofuse.emv;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;

public class EMVTermsOfUseView extends BindingView<EMVTermsOfUseModel> implements EMVTermsOfUse.View {

    @ViewWithId(R.id.tos_msg1)
    TextView _txtTosMsg1;

    public EMVTermsOfUseView() {
        super(R.layout.screen_template_large);
    }

    @Override
    protected void initLayout() {
        // tos_emv is inflated into the template's content stub before super.initLayout() runs, so
        // the tos_msg1 view is already in the hierarchy by then.
        ViewStub contentStub = findViewById(R.id.content_stub, ViewStub.class);
        contentStub.inflate(_inflater, R.layout.tos_emv);
        super.initLayout();
        // LinkMovementMethod makes taps on links in the message text act as link clicks instead of
        // plain text.
        _txtTosMsg1.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {
    }


}
