/*
 * Presenter that turns the screen's two click commands into controller calls and does nothing
 * else: it ignores model changes and has no setup of its own.
 */
package com.paypal.here.activities.compatibility.supported;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class SwiperSupportedPresenter extends AbstractPresenter<SwiperSupported.View, SwiperSupportedModel, SwiperSupported.Controller> implements SwiperSupported.Presenter {

    protected SwiperSupportedPresenter(SwiperSupportedModel model, SwiperSupported.View view, SwiperSupported.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void initComponents() {
    }

    /**
     * The ordercardreader click command is handled by doContinue, which forwards to the
     * controller's doOrderCardReader.
     */
    @Command(name = "ordercardreader", type = CommandType.CLICK)
    public void doContinue() {
        _controller.doOrderCardReader();
    }

    @Command(name = "nothanks", type = CommandType.CLICK)
    public void doNoThanks() {
        _controller.doNoThanks();
    }

}
