/*
 * Process-wide message hub: colleagues register under an EventType, and notifyColleagues wraps the
 * data in a MediatorEvent and hands it to that type's manager. The manager calls processMessage on
 * a snapshot of that type's colleagues, in registration order. The single instance comes from the
 * nested Lazy holder on the first getInstance call.
 */
package com.paypal.android.base.commons.patterns.mediator;

import com.paypal.android.base.commons.patterns.events.AbstractEventManager;
import com.paypal.android.base.commons.patterns.events.EventType;

import java.util.HashMap;
import java.util.Map;

public class Mediator {

  private Map<EventType, MediatorEventManager> _mapMessages;

  private Mediator() {
    _mapMessages = new HashMap<EventType, MediatorEventManager>();
  }

  public static Mediator getInstance() {
    return Lazy.INSTANCE;
  }

  public void notifyColleagues(EventType messageType, Object eventData) {
    // Types with no registered colleague are ignored, and no event is built.
    if(_mapMessages.containsKey(messageType)) {
      MediatorEvent event = new MediatorEvent(this, messageType, eventData);
      _mapMessages.get(messageType).notifyListeners(event);
    }
  }

  public void register(EventType messageType, Colleague colleague) {
    // The first registration for a type creates its manager, and later ones append, so registering
    // the same colleague twice makes it receive each message twice.
    if(_mapMessages.get(messageType) == null) {
      MediatorEventManager eventManager = new MediatorEventManager();
      eventManager.addMediatorEventListener(colleague);
      _mapMessages.put(messageType, eventManager);
    } else {
      _mapMessages.get(messageType).addMediatorEventListener(colleague);
    }
  }

  public void unregister(EventType messageType, Colleague colleague) {
    // Precondition: the type must already have been registered, because the manager is looked up
    // without a null check; managers stay in the map even after their last colleague is removed.
    _mapMessages.get(messageType).removeMediatorEventListener(colleague);
  }

  /**
   * Adapts AbstractEventManager to colleagues by dispatching each event to processMessage; the
   * wrapper methods only forward to the base class.
   */
  class MediatorEventManager extends AbstractEventManager<Colleague, MediatorEvent> {

    private MediatorEventManager() {}

    public void notifyListeners(MediatorEvent event) {
      fireEvent(event);
    }

    public void addMediatorEventListener(Colleague colleague) {
      addEventListener(colleague);
    }

    public void removeMediatorEventListener(Colleague colleague) {
      removeEventListener(colleague);
    }

    @Override
    public void doFireEvent(Colleague colleague, MediatorEvent event) {
      colleague.processMessage(event);
    }
  }

  /**
   * Holder idiom: JVM class initialization creates INSTANCE on first access from getInstance, with
   * no explicit locking.
   */
  static class Lazy {
    public static final Mediator INSTANCE = new Mediator();

    private Lazy() {}
  }
}
