package com.paypal.android.base.commons.patterns.events;

import com.paypal.android.base.commons.validation.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are kept in registration order, and duplicates are allowed. Events go to a copy of
 * the list, so a listener added or removed from inside doFireEvent takes effect from the next event.
 */
public abstract class AbstractEventManager<T extends EventListener, S extends Event> {

  private final List<T> _listeners;

  public AbstractEventManager() {
    _listeners = new ArrayList<T>();
  }

  public void addEventListener(T listener) {
    Assert.Argument.isNotNull("listener", listener);

    _listeners.add(listener);
  }

  public void removeEventListener(T listener) {
    Assert.Argument.isNotNull("listener", listener);

    if(_listeners.contains(listener)) {
      // Removes only the first occurrence, so a listener added twice stays registered once.
      _listeners.remove(listener);
    }
    
  }

  public void fireEvent(S event) {
    Assert.Argument.isNotNull("event", event);

    if(_listeners != null) {
      for (T listener : new ArrayList<T>(_listeners)) {
        doFireEvent(listener, event);
      }
    }
  }

  public abstract void doFireEvent(T listener, S event);
} // AbstractEventManager
