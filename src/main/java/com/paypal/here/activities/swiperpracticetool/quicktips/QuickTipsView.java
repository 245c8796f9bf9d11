/*
 * Binding view that shows the troubleshooting tips layout with no extra setup or event handling.
 */
package com.paypal.here.activities.swiperpracticetool.quicktips;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class QuickTipsView extends BindingView<QuickTipsModel> implements QuickTips.View
{

    public QuickTipsView()
    {
        super(R.layout.layout_troubleshooting_tips);
    }
}
