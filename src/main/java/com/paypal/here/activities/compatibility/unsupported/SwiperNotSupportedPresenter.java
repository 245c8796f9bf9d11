/*
 * Presenter whose only job is to pass the continue click command to the controller's doContinue;
 * model change events and component setup are left empty.
 */
package com.paypal.here.activities.compatibility.unsupported;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class SwiperNotSupportedPresenter extends AbstractPresenter<SwiperNotSupported.View, SwiperNotSupportedModel, SwiperNotSupported.Controller> implements SwiperNotSupported.Presenter {

    protected SwiperNotSupportedPresenter(SwiperNotSupportedModel model, SwiperNotSupported.View view, SwiperNotSupported.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void initComponents() {
    }

    /**
     * The controller's doContinue stores the unsupported-screen flag, sets RESULT_OK and finishes,
     * so this click ends the screen.
     */
    @Command(name = "continue", type = CommandType.CLICK)
    public void doContinue() {
        _controller.doContinue();
    }

}
