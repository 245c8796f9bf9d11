package com.paypal.android.base.commons.ui.components.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * This is a singleton dialog manager, intended to handle any number of dialogs
 * asynchronously being created.  The main goal is to prevent multiple dialogs
 * that are all asynchronously being added from stacking on top of one another.
 *
 * Apps using this class are responsible for clearing the dialog queue if the
 * main activity has been detroyed, etc.
 */
public class DialogManager {
    // Singleton dialog manager
    private static DialogManager _singleton;

    // The actual queue of dialogs
    private final LinkedBlockingQueue<AlertDialog> _queue;
    // The current last reference to the context in which we throw up dialogs
    private Context _currentContext;

    /*
     * Private constructor
     */
    private DialogManager() {
        _queue = new LinkedBlockingQueue<AlertDialog>();
    }

    /**
     * Return an instance of the Dialog Manager
     *
     * @return instance of the DialogManager class
     */
    public static DialogManager getInstance() {
        // Created lazily on first call and kept in a static field, so the queue outlives any
        // single activity.
        if (_singleton == null)
            _singleton = new DialogManager();

        return _singleton;
    }

    /**
     * Initialize an alert buidler for the specified context / activity
     *
     * @param context   context in which to create the dialog
     * @param listener  listener to attach to the resulting dialog
     * @return builder object with listeners attached
     */
    public AlertDialogBuilder setupBuilder(Activity context, DialogInterface.OnDismissListener listener) {
        // The caller's listener is wrapped so that dismissing this dialog also advances the queue.
        // Dialogs built without this wrapper never show the next queued dialog when dismissed.
        final AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setDismissListener(new MyDismissListener(listener));
        return builder;
    }

    /**
     * Construct a dialog and then place it in a queue.
     *
     * @param dialogBuilder builder to use for the result
     * @param context context to use for the dialog
     * @return the built dialog
     */
    public AlertDialog queueDialog(AlertDialogBuilder dialogBuilder, Activity context) throws DialogLeakedException {
        // First, if the current context is null, let's use the current dialog
        // context to show the dialog. If we switch contexts,
        // purge the queue and throw an exception.
        boolean exceptionContextLeak = false;
        // The first dialog queued after a reset fixes the context. Later calls are compared to it
        // with equals().
        if (_currentContext == null) {
            _currentContext = context;
        }
        // On a context change the queue is emptied and the context reset. The new dialog is still
        // queued and shown before the exception is thrown. Because the context stays null, the
        // next call adopts its own context.
        if (!_currentContext.equals(context)) {
            exceptionContextLeak = true;
            clear();
        }

        final AlertDialog dialog = dialogBuilder.create();
        queueDialog(dialog);

        // If we had a context leak, throw an exception...
        if (exceptionContextLeak)
            throw new DialogLeakedException();

        return dialog;
    }

    /**
     * Clear the dialog manager's internal dialog queue (and reset the current context)
     */
    public synchronized void clear() {
        // Only drops references. A dialog already on screen stays showing.
        _queue.clear();
        _currentContext = null;
    }

    /*
     * Queue the "dialog" (actually just place it in the LinkedBlockingQueue)
     */
    private synchronized void queueDialog(AlertDialog dialog) {
        try {
            // The queue is unbounded, so put() does not wait. An interrupt is only printed. A size
            // of 1 afterwards means nothing was showing, so this dialog is shown at once.
            // Otherwise it waits until the dialogs ahead of it are dismissed.
            _queue.put(dialog);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Immediatley show the head of the dialog queue if it is the only dialog queued
        if (_queue.size() == 1)
            showNext();
    }

    /* Show the next object on the stack */
    private synchronized void showNext() {
        if (!_queue.isEmpty()) {
            // peek() leaves the showing dialog at the head. It is removed only when its dismiss
            // listener calls removeHead().
            final AlertDialog dialog = _queue.peek();
            dialog.show();
        }
    }

    /* Remove the head object. If there are no objects, then set the context to null */
    private synchronized void removeHead() {
        // Once the queue is empty, whether by taking the last dialog or already, the context is reset.
        if (!_queue.isEmpty()) {
            try {
                _queue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (_queue.isEmpty()) {
            _currentContext = null;
        }
    }

    /*
     * Internal class which delegates dismissal listeners
     */
    class MyDismissListener implements DialogInterface.OnDismissListener {
        private DialogInterface.OnDismissListener _dismissListener;

        public MyDismissListener(DialogInterface.OnDismissListener dismissListener) {
            _dismissListener = dismissListener;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // The caller's listener runs first, so the next dialog is not shown until it returns.
            if (_dismissListener != null)
                _dismissListener.onDismiss(dialogInterface);

            // If this dialog is the head, remove it and then immediately show the new head
            if (_queue.peek() == dialogInterface) {
                removeHead();
                showNext();
            }
        }
    }
}
