/*
 * Holds one persisted flag, whether order entry is open, in a context backed by a
 * ContextVariableRepository. Each set stores the new value and tells listeners about the change.
 */
package com.paypal.here.domain.reporting;

import com.paypal.android.base.commons.context.AbstractContext;
import com.paypal.android.base.commons.context.ContextVariable;
import com.paypal.android.base.commons.context.ContextVariableRepository;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.model.ModelEventType;
import com.paypal.android.base.commons.patterns.mvc.model.PropertyKeys;

public class TrackingContext extends AbstractContext {

    /**
     * Stored under the enum constant's name as a Boolean that starts as false.
     */
    private ContextVariable _orderEntryStatus = newVariable(ReportingVariable.ORDER_ENTRY_STATUS.name(), false, Boolean.class);

    public enum ReportingVariable implements PropertyKeys {
        ORDER_ENTRY_STATUS
    }

    public TrackingContext(ContextVariableRepository repository) {
        super(repository);
    }

    public boolean isOrderEntryOpened() {
        return (Boolean) _orderEntryStatus.getValue();
    }

    public void setIsOrderEntryOpened(boolean isOrderOpened) {

        // The old value is read before it is overwritten so the event can carry both the old and
        // new values. The value is then set, saved and announced in that order, and the event
        // fires even when the value did not change.
        Boolean oldIsOrderOpened = (Boolean) _orderEntryStatus.getValue();
        _orderEntryStatus.setValue(isOrderOpened);
        save(_orderEntryStatus);
        notifyListeners(new ModelChangeEvent(this, ReportingVariable.ORDER_ENTRY_STATUS, oldIsOrderOpened, isOrderOpened, ModelEventType.CHANGED));
    }

}
