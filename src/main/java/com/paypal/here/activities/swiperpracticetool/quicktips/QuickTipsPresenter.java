/*
 * Presenter for the quick tips screen that adds nothing to its base class. It sets up no
 * components and ignores every view event and model change, so the screen shows only its layout.
 */
package com.paypal.here.activities.swiperpracticetool.quicktips;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;

public class QuickTipsPresenter extends AbstractPresenter<QuickTips.View, QuickTipsModel, QuickTips.Controller>
{

    protected QuickTipsPresenter(QuickTipsModel model, QuickTips.View view,
                               QuickTips.Controller controller)
    {
        super(model, view, controller);
    }

    @Override
    public void initComponents()
    {

    }

    @Override
    public void processViewEvent(ViewEvent event)
    {

    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {

    }
}
