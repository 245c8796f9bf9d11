/*
 * Builds the swiper-supported layout inside the large screen template and adjusts it from the
 * model: with online ordering the button reads as ordering a card reader, otherwise it offers a
 * customer-service call and the second text line is hidden.
 */
package com.paypal.here.activities.compatibility.supported;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;

public class SwiperSupportedView extends BindingView<SwiperSupportedModel> implements SwiperSupported.View {

    @ViewWithId(R.id.btn_ordercardreader)
    private Button _orderReaderView;

    @ViewWithId(R.id.text_line2)
    private TextView _textLine2;

    public SwiperSupportedView() {
        super(R.layout.screen_template_large);
    }

    @Override
    protected void initLayout() {
        ViewStub viewStub = findViewById(R.id.content_stub, ViewStub.class);
        // The content is inflated into the stub before super.initLayout, and the annotated fields
        // are only used after that call returns.
        viewStub.inflate(_inflater, R.layout.swiper_supported);

        super.initLayout();

        if (_model.canOrderSwiperOnline.value()) {
            _orderReaderView.setText(_parent.getResources().getString(R.string.order_card_reader));

        } else {
            _orderReaderView.setText(_parent.getResources().getString(R.string.call_customer_service_for_swiper_order));
            _textLine2.setVisibility(View.GONE);
        }
    }

}
