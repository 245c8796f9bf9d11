/*
 * Checked exception that DialogManager.queueDialog throws when asked to queue a dialog for an
 * Activity other than the current one, after clearing the queue.
 */
package com.paypal.android.base.commons.ui.components.dialog;

public class DialogLeakedException extends Exception {
    public DialogLeakedException() {
        super();
    }

    public DialogLeakedException(String detailMessage) {
        super(detailMessage);
    }

    public DialogLeakedException(Throwable throwable) {
        super(throwable);
    }

    public DialogLeakedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
