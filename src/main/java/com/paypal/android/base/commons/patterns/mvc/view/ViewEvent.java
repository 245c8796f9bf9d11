package com.paypal.android.base.commons.patterns.mvc.view;

import com.paypal.android.base.commons.patterns.events.Event;
import com.paypal.android.base.commons.patterns.events.EventType;

/**
 * An event raised by a view for its listener: the view is the source, the type says what the user
 * did, and value carries the data that goes with it (null when there is none).
 */
public class ViewEvent extends Event<EventType> {

  public final Object value;

  public ViewEvent(IView source, EventType type, Object value) {
    super(source, type);
    this.value = value;
  }
}
