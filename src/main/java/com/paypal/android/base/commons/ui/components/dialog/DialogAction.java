/*
 * Holds callbacks to run when a dialog goes away: dismiss and onDialogDismissed run them in
 * insertion order and then empty the list, so each registered action runs once per registration.
 */
package com.paypal.android.base.commons.ui.components.dialog;

import com.paypal.android.base.commons.lang.Function0;

import java.util.ArrayList;
import java.util.List;

public class DialogAction {
    public final List<Function0> onDismissActions = new ArrayList<Function0>();

    public void dismiss() {
        onDialogDismissed();
    }

    public void show() {
    }

    /**
     * Call to invoke all the OnDismiss actions, then clear them.
     */
    public void onDialogDismissed() {
        for (Function0 action : onDismissActions) {
            action.invoke();
        }
        onDismissActions.clear();
    }

    public void addOnDismissAction(Function0 action) {
        // Null and already-present actions, compared with equals, are ignored.
        if (action != null && !onDismissActions.contains(action)) {
            onDismissActions.add(action);
        }
    }
}
