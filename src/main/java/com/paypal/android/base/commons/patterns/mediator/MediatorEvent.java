/*
 * Event that adds an arbitrary payload value; Mediator passes itself as source and the message
 * type as type, leaving attributes empty.
 */
package com.paypal.android.base.commons.patterns.mediator;

import com.paypal.android.base.commons.patterns.events.Event;
import com.paypal.android.base.commons.patterns.events.EventType;

public class MediatorEvent<T extends EventType> extends Event<T> {

  public final Object value;

  public MediatorEvent(Object source, T type, Object value) {
    super(source, type);
    this.value = value;
  }
}
