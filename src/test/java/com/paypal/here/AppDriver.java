package com.paypal.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Drives the app as its user does, for the job tests: it launches StartUpActivity as the launcher
 * does, follows each activity the app starts (keeping a back stack, handing results back), runs
 * the main looper until the app rests (network answers included), and taps and types on the
 * screen on top. Intents that no screen of the app takes (browser, dialer, mail) are kept in
 * {@link #sentOutside()}. The server replacement must be running (LocalServer.start).
 */
public class AppDriver {
    private static final long REST_MILLIS = 400;
    private static final long MAX_REST_MILLIS = 20000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    private final List<Intent> outside = new ArrayList<Intent>();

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

    /** Taps the view with this id on the screen on top (a disabled view takes no tap). */
    public Activity click(int id) {
        View view = view(id);
        if (view.isEnabled()) {
            view.performClick();
        }
        return settle();
    }

    public Activity longClick(int id) {
        view(id).performLongClick();
        return settle();
    }

    /**
     * Taps the view (or list row) that shows this text: on the dialog that the screen on top shows,
     * else on that screen, else on an overlay window of the app (the debug build's simulator panel).
     */
    public Activity clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean tapped = dialog != null && dialog.isShowing() && owner(dialog.getContext()) == current()
                && tap(dialog.getWindow().getDecorView(), text);
        tapped = tapped || tap(current().getWindow().getDecorView(), text);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            tapped = tapped || params.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW && tap(window, text);
        }
        if (!tapped) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + current().getClass().getSimpleName());
        }
        return settle();
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (text.equals(String.valueOf(list.getItemAtPosition(i))) || shows(row, text)) {
                    return list.getOnItemClickListener() != null
                            ? list.performItemClick(row, i, list.getItemIdAtPosition(i)) : tap(row, text);
                }
            }
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View clicked = view; clicked != null; clicked = clicked.getParent() instanceof View ? (View) clicked.getParent() : null) {
                if (clicked.isClickable()) {
                    return !clicked.isEnabled() || clicked.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks the item with this title from the options menu of the screen on top. */
    public Activity menu(String title) {
        Activity activity = current();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        RoboMenuItem item = menu.findMenuItem(title);
        if (item == null) {
            throw new AssertionError("no menu item " + title + " on " + activity.getClass().getSimpleName());
        }
        try {
            Field listener = RoboMenuItem.class.getDeclaredField("menuItemClickListener");
            listener.setAccessible(true);
            MenuItem.OnMenuItemClickListener onClick = (MenuItem.OnMenuItemClickListener) listener.get(item);
            if (onClick == null || !onClick.onMenuItemClick(item)) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return settle();
    }

    /** Draws one stroke through these points (x, y pairs) on the screen on top, as a finger does. */
    public Activity draw(float... xy) {
        View screen = current().getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 10L, action, xy[i], xy[i + 1], 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        return waitFor(1000);
    }

    /** Lets this much of the app's time pass (its delayed work runs), then runs it until it rests. */
    public Activity waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return settle();
    }

    /** The intents the app sent to other apps (browser, dialer, mail), oldest first. */
    public List<Intent> sentOutside() {
        return outside;
    }

    public void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
        rest();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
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

    /** Runs the main looper until nothing has come to it for a while. */
    public void rest() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < REST_MILLIS
                && System.currentTimeMillis() - start < MAX_REST_MILLIS) {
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
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                outside.add(intent);
                return;
            }
            intent.setClassName(app, info.activityInfo.name);
        }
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
