/*
 * Inflates the not-supported content into the large screen template, then hides the second and
 * third text lines when the model says a reader cannot be ordered online.
 */
package com.paypal.here.activities.compatibility.unsupported;

import android.view.View;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.android.base.commons.ui.components.ViewStub;
import com.paypal.here.R;

public class SwiperNotSupportedView extends BindingView<SwiperNotSupportedModel> implements SwiperNotSupported.View {

    @ViewWithId(R.id.text_line2)
    private TextView _textLine2;

    @ViewWithId(R.id.text_line3)
    private TextView _textLine3;

    public SwiperNotSupportedView() {
        super(R.layout.screen_template_large);
    }

    @Override
    protected void initLayout() {
        ViewStub viewStub = findViewById(R.id.content_stub, ViewStub.class);
        viewStub.inflate(_inflater, R.layout.swiper_not_supported);

        super.initLayout();

        // Unboxes the model property, so it needs the value the controller set; when it is true
        // both lines keep their layout visibility.
        if (!_model.canOrderSwiperOnline.value()) {
            _textLine2.setVisibility(View.GONE);
            _textLine3.setVisibility(View.GONE);
        }
    }

}
