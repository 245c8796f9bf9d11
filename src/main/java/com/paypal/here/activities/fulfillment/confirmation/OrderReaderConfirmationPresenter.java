/*
 * Links the confirmation model to the controller. It stores the order id in the model when asked,
 * prepares reporting info that includes that id, and forwards the continue click to the
 * controller, which closes the screen. Model changes trigger nothing.
 */
package com.paypal.here.activities.fulfillment.confirmation;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.services.reporting.AdditionalReportingInfo;

/**
 * Presenter logic
 *
 */
public class OrderReaderConfirmationPresenter
    extends AbstractPresenter<
    OrderReaderConfirmation.View,
    OrderReaderConfirmation.Model,
    OrderReaderConfirmation.Controller>
    implements OrderReaderConfirmation.Presenter {

    /**
     * @param model
     * @param view
     * @param controller
     */
    public OrderReaderConfirmationPresenter(
            OrderReaderConfirmation.Model model,
                                            OrderReaderConfirmation.View view,
                                            OrderReaderConfirmation.Controller controller) {
        super(model, view, controller);
    }

    @Override
    public void initComponents() {
        AdditionalReportingInfo.Builder builder = AdditionalReportingInfo.builder();
        // Only a non-empty id is added as custom info, so the empty default from the controller
        // adds nothing.
        if(StringUtils.isNotEmpty(_model.getOrderId())) {
            // put order id in
            builder.addCustominfo("c55", _model.getOrderId());
        }

    }
    
    @Override
    public void modelChanged(ModelChangeEvent e) {
    }

    /**
     * The Command annotation binds this method to a click command named doContinue.
     */
    @Override
    @Command(name = "doContinue", type = CommandType.CLICK)
    public void doContinue() {

        // Move on to the next step
        _controller.showNext();
    }

    @Override
    public void setOrderId(String orderId) {
        // Writes into the same model object that the controller hands to the view through the
        // hookup.
        this._model.setOrderId(orderId); 
    }
}
