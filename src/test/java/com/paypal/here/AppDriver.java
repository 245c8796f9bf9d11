package com.paypal.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives the app as its user does, for the job tests: it launches StartUpActivity as the launcher
 * does, follows each activity the app starts (keeping a back stack, handing results back), runs
 * the main looper until the app rests (network answers included), and taps and types on the
 * screen on top. The server replacement must be running (LocalServer.start).
 */
public class AppDriver {
    private static final long REST_MILLIS = 400;
    private static final long MAX_REST_MILLIS = 20000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();

    /** A screen on the back stack, and who waits for its result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity get() {
            return controller.get();
        }
    }

    /** Launches the app from its launcher intent (or the given intent) and follows it. */
    public Activity launch(Intent intent) {
        intent.setClass(app, StartUpActivity.class);
        open(intent, null, -1);
        return settle();
    }

    public Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Logs in through the splash and login screens, and returns the screen the app rests on. */
    public Activity logIn(String email, String password) {
        launch();
        if (!(current() instanceof com.paypal.here.activities.login.LoginController)) {
            click(R.id.login);
        }
        type(R.id.login_email, email);
        type(R.id.login_password, password);
        return click(R.id.login);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> screen) {
        Activity activity = current();
        if (!screen.isInstance(activity)) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but the app shows "
                    + (activity == null ? "nothing" : activity.getClass().getSimpleName()));
        }
        return (T) activity;
    }

    public <T extends View> T view(int id) {
        T view = current().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on "
                    + current().getClass().getSimpleName());
        }
        return view;
    }

    public Activity click(int id) {
        view(id).performClick();
        return settle();
    }

    public Activity longClick(int id) {
        view(id).performLongClick();
        return settle();
    }

    public void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
        rest();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A view of the dialog that the app shows last. */
    public <T extends View> T dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        T view = dialog != null && dialog.isShowing() ? dialog.<T>findViewById(id) : null;
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " in a dialog");
        }
        return view;
    }

    public Activity clickDialog(int id) {
        dialogView(id).performClick();
        return settle();
    }

    /** Taps the row of the list that shows this text. */
    public Activity clickItem(int listId, String text) {
        ListView list = view(listId);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return settle();
            }
        }
        throw new AssertionError("no row " + text + " on " + current().getClass().getSimpleName());
    }

    /** Presses Back on the screen on top. */
    public Activity back() {
        current().onBackPressed();
        return settle();
    }

    /** Runs the app until it rests: no new screen, nothing left to do on the main looper. */
    public Activity settle() {
        for (int step = 0; step < 50; step++) {
            rest();
            if (!advance()) {
                return current();
            }
        }
        throw new AssertionError("the app keeps opening screens");
    }

    /**
     * Runs the main looper until nothing has come to it for a while. The app's clock goes on as
     * the wall clock does, so that what the app posts with a delay comes due.
     */
    public void rest() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        long clock = start;
        while (System.currentTimeMillis() - quietSince < REST_MILLIS
                && System.currentTimeMillis() - start < MAX_REST_MILLIS) {
            long now = System.currentTimeMillis();
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - clock));
            clock = now;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Takes one step: opens the next started screen, or closes a finished one. */
    private boolean advance() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            for (Screen screen : stack) {
                ShadowActivity.IntentForResult forResult = shadowOf(screen.get()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    shadowOf(screen.get()).getNextStartedActivityForResult();
                    open(next, screen.get(), forResult.requestCode);
                    return true;
                }
            }
            open(next, null, -1);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                close(i);
                return true;
            }
        }
        return false;
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i + 1) {
                        close(stack.size() - 1);
                    }
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (!top.get().isFinishing()) {
                top.controller.pause().stop();
            }
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(new Screen(Robolectric.buildActivity(screen, intent).setup(), caller, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close(int index) {
        Screen closing = stack.remove(index);
        Activity activity = closing.get();
        boolean wasTop = index == stack.size();
        closing.controller.pause().stop().destroy();
        if (closing.caller != null && !closing.caller.isDestroyed()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(closing.caller).callOnActivityResult(closing.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }
}
