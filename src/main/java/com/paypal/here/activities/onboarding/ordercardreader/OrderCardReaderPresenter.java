/*
 * Presenter that forwards the screen's two click commands directly to the controller for
 * navigation. It keeps no state and ignores model changes, since the model declares no fields of
 * its own.
 */
package com.paypal.here.activities.onboarding.ordercardreader;

import com.paypal.android.base.commons.patterns.mvc.annotations.Command;
import com.paypal.android.base.commons.patterns.mvc.annotations.CommandType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.here.activities.AbstractPresenter;

public class OrderCardReaderPresenter extends AbstractPresenter<OrderCardReader.View, OrderCardReaderModel, OrderCardReader.Controller> implements OrderCardReader.Presenter {

	public OrderCardReaderPresenter(OrderCardReaderModel model, OrderCardReader.View view, OrderCardReader.Controller controller) {
		super(model, view, controller);
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void modelChanged(ModelChangeEvent event) {
	}

	/**
	 * Handler for Order Card Reader button, navigates to onboarding fulfillment
	 */
	@Override
	@Command(name = "doOrderNow", type = CommandType.CLICK)
	public void doOrderNow() {
		// Registered as a CLICK command under the method's own name; the only work done is the
		// controller call, which starts the fulfillment activity.
		_controller.showOrderNow();
	}

	/**
	 * Handler for order later command, navigates to onboarding fulfillment confirmation
	 */
	@Override
	@Command(name = "doOrderLater", type = CommandType.CLICK)
	public void doOrderLater() {
		_controller.showOrderLater();
	}
}
