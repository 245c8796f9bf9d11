package com.paypal.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as its user does, for the job tests: it launches StartUpActivity as the launcher
 * does, follows each activity the app starts (keeping a back stack, handing results back), runs
 * the main looper until the app rests (network answers included, and what the app posts to run
 * shortly), and taps and types on the screen on top or the dialog shown over it. What the app
 * sends to other apps (camera, gallery, settings) waits in outside() until the test answers it as
 * that app would. The server replacement must be running (LocalServer.start).
 */
public class AppDriver {
    private static final long REST_MILLIS = 400;
    private static final long MAX_REST_MILLIS = 20000;
    /** Tasks posted this far ahead are run at once (the main clock only moves when told to). */
    private static final long DELAY_MILLIS = 1000;
    private static final long FRAMES_MILLIS = 700;
    private static final long FRAME_MILLIS = 16;

    static {
        // a spinner tells its listener of a new selection after the next layout, as on a device
        // (the host otherwise calls it at once on every setSelection, even of the same item)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    private final List<Screen> outside = new ArrayList<Screen>();

    /** A screen on the back stack (or another app's, by its intent), and who waits for its result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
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
        if (!(current() instanceof com.paypal.here.activities.login.LoginController)) {
            launch();
        }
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

    /** The view on top: in a dialog that shows over the screen, else the one that shows on the screen. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        T view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = dialogs.get(i).findViewById(id);
            }
        }
        if (view == null) {
            // of several views with this id (pages of a pager), the one that shows
            View shown = showing(current().getWindow().getDecorView(), id);
            view = shown != null ? (T) shown : current().<T>findViewById(id);
        }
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

    /**
     * Taps what shows the given text (or content description): on the dialogs in front first, else
     * on the screen on top; the tap goes to the nearest clickable view around it, or to the list
     * whose row it is.
     */
    public Activity tap(String text) {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = find(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        if (view == null) {
            view = find(current().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + current().getClass().getSimpleName());
        }
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            if (row.isClickable()) {
                row.performClick();
                return settle();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return settle();
            }
        }
        throw new AssertionError("\"" + text + "\" cannot be tapped");
    }

    /** The texts of the views with this id that show on the screen on top, in their order. */
    public List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        collect(current().getWindow().getDecorView(), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (!shows(view)) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    private static View showing(View view, int id) {
        if (!shows(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = showing(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Visible and, once laid out, not on a page beside the one shown (a pager's other tabs). */
    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return !view.isLaidOut() || at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0;
    }

    /** Swipes a list up to its end, as a user's flick does. */
    public Activity fling(int id) {
        AbsListView list = view(id);
        list.fling(list.getHeight() * 100);
        return settle();
    }

    private static View find(View view, String text) {
        if (!shows(view)) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() instanceof ListAdapter
                        && !((ListAdapter) ((AdapterView<?>) view).getAdapter())
                                .isEnabled(((AdapterView<?>) view).getFirstVisiblePosition() + i)) {
                    continue; // a row that takes no taps (a section header)
                }
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Draws the named gesture of the app's gesture library (res/raw/gestures) on the screen's
     * gesture overlay, stroke by stroke, as the user draws it (the debug screen opens so).
     */
    public Activity drawGesture(String name) {
        GestureOverlayView overlay = find(current().getWindow().getDecorView(), GestureOverlayView.class);
        GestureLibrary library = GestureLibraries.fromRawResource(app, R.raw.gestures);
        library.load();
        long time = SystemClock.uptimeMillis();
        for (GestureStroke stroke : library.getGestures(name).get(0).getStrokes()) {
            float[] points = stroke.points;
            long down = time;
            for (int i = 0; i < points.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                overlay.dispatchTouchEvent(MotionEvent.obtain(down, time += 10, action, points[i], points[i + 1], 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return settle();
    }

    /** Draws a finger stroke across the view (a signature, say), from its left quarter to its right quarter. */
    public Activity stroke(int id) {
        View view = view(id);
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 4f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, view.getWidth() * 3 / 4f, y, 0));
        return settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
        rest();
    }

    /** Presses the keyboard's Done key while typing in the field. */
    public Activity done(int id) {
        TextView field = view(id);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return settle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The intents the app has sent to other apps (camera, gallery, system settings, browser), oldest
     * first; each stays until answered.
     */
    public List<Intent> outside() {
        List<Intent> intents = new ArrayList<Intent>();
        for (Screen screen : outside) {
            intents.add(screen.intent);
        }
        return intents;
    }

    /** Answers the oldest intent sent to another app as that app does, and returns to the app. */
    public Activity answer(int resultCode, Intent data) {
        Screen other = outside.remove(0);
        if (other.caller != null && !other.caller.isDestroyed()) {
            shadowOf(other.caller).callOnActivityResult(other.requestCode, resultCode, data);
        }
        return settle();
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
        // how far the main clock may be moved on for what is posted ahead (a spinner's frames never end)
        long ahead = FRAMES_MILLIS;
        while (System.currentTimeMillis() - quietSince < REST_MILLIS
                && System.currentTimeMillis() - start < MAX_REST_MILLIS) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
            // a layout pass waiting for the next frame holds back everything posted after it
            boolean barrier = head != null && head.getTarget() == null;
            long due = barrier ? FRAME_MILLIS
                    : looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (!looper.isIdle() && !barrier) {
                looper.idle();
            } else if ((barrier || looper.getNextScheduledTaskTime().toMillis() > 0) && due <= DELAY_MILLIS && due <= ahead) {
                // what the app posts for a moment later (a drawer's close, the next frame) comes due now
                looper.idleFor(Duration.ofMillis(due));
                ahead -= due;
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                continue;
            }
            drawFrame();
            quietSince = System.currentTimeMillis();
        }
    }

    /**
     * Draws the screen on top as the device does on each frame (the host draws nothing), so that
     * what moves while drawn (a pager turning to the tab picked) comes to its end.
     */
    private void drawFrame() {
        View decor = current() == null ? null : current().getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Takes one step: opens the next started screen, or closes a finished one. */
    private boolean advance() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            // the host keeps one list of the screens started for a result, whoever started them
            ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
                    : shadowOf(current()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(current()).getNextStartedActivityForResult();
                open(next, forResult.requestCode >= 0 ? caller() : null, forResult.requestCode);
            } else {
                open(next, null, -1);
            }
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

    /** The screen that started one for a result (the platform marks it so), nearest the front. */
    private Activity caller() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (ReflectionHelpers.<Boolean>getField(activity, "mStartedActivity")) {
                ReflectionHelpers.setField(activity, "mStartedActivity", false);
                return activity;
            }
        }
        return current();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(new Screen(null, intent, caller, requestCode));
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        } else {
            // CLEAR_TOP closes what lies over the screen's running copy; that copy takes the intent
            // if it is single-top (by flag or manifest), else it is finished and made anew
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(intent) != ActivityInfo.LAUNCH_MULTIPLE;
            for (int i = stack.size() - 1; i >= 0 && (clearTop || singleTop && i == stack.size() - 1); i--) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i + 1) {
                        close(stack.size() - 1);
                    }
                    if (singleTop) {
                        stack.get(i).controller.newIntent(intent).resume();
                        return;
                    }
                    close(i);
                    break;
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
            stack.add(new Screen(Robolectric.buildActivity(screen, intent).setup(), intent, caller, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close(int index) {
        Screen closing = stack.remove(index);
        Activity activity = closing.get();
        boolean wasTop = index == stack.size();
        closing.controller.pause().stop().destroy();
        if (closing.caller != null && closing.requestCode >= 0 && !closing.caller.isDestroyed()) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(closing.caller).callOnActivityResult(closing.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
    }
}
