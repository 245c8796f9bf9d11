/*
 * Mediator listener; processMessage gets each message sent for its registered types.
 */
package com.paypal.android.base.commons.patterns.mediator;

import com.paypal.android.base.commons.patterns.events.EventListener;

public interface Colleague extends EventListener {

  void processMessage(MediatorEvent event);

}
