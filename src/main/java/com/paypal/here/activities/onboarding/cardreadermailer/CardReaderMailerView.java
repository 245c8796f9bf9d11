package com.paypal.here.activities.onboarding.cardreadermailer;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;

/**
 * The layout binds the address and the send button's state to the model, and the buttons to the
 * presenter's commands.
 */
public class CardReaderMailerView extends BindingView<CardReaderMailerModel> implements CardReaderMailer.View {

    public CardReaderMailerView() {
        super(R.layout.screen_template_large);
    }

    @Override
    protected void initLayout() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.content_stub, ViewStub.class);
        viewStub.inflate(_inflater, R.layout.card_reader_mailer);

        super.initLayout();
    }
}
