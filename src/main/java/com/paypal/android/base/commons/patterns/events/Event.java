/*
 * Event record holding final references to a source, a type and an attribute list, plus a mutable
 * consumed flag.
 */
package com.paypal.android.base.commons.patterns.events;

import java.util.ArrayList;
import java.util.List;

public class Event<T extends EventType> {
  public final Object source;
  public final T type;
  public final List attributes;
  
  public boolean consumed;

  public Event(Object source, T type) {
    // Supplies a fresh empty list so attributes is never null here.
    this(source, type, new ArrayList());
  }

  public Event(Object source, T type, List attributes) {
    this.source = source;
    this.type = type;
    this.attributes = attributes;
  }
}
