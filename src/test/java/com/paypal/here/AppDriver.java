package com.paypal.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.paypal.merchant.sdk.readers.common.CreditCardReaders;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as its user does, for the job tests: it launches StartUpActivity as the launcher
 * does, follows each activity the app starts (keeping a back stack, handing results back), runs
 * the main looper until the app rests (network answers included, and what the app posts to run
 * shortly), and taps and types on the screen on top or the dialog shown over it (a disabled view
 * takes no tap), picks options-menu items and draws gestures. What the app sends to other apps
 * (camera, gallery, settings, browser, dialer, mail) waits in outside() until the test answers it
 * as that app would. The server replacement must be running (LocalServer.start).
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
    private final List<Class<?>> shown = new ArrayList<Class<?>>();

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
        Activity shown = click(R.id.login);
        // the log-in's requests run off the main thread, and the pause between two of them can
        // outlast one rest: while the log-in screen stays with nothing over it, the app is waited for
        for (int i = 0; i < 10 && shown instanceof com.paypal.here.activities.login.LoginController
                && dialogs().isEmpty(); i++) {
            shown = settle();
        }
        return shown;
    }

    /**
     * Ends the app as the end of its process would (call it in @After): the SDK's singletons outlive
     * Robolectric's application from one test to the next, so what they registered with this
     * application (the audio jack's receiver) is let go.
     */
    public void quit() {
        CreditCardReaders.getInstance().endAudioJackMonitoring();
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
        for (Dialog dialog : dialogs()) {
            view = view == null ? dialog.<T>findViewById(id) : view;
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
     * Taps what shows the given text (or content description): on the dialogs in front first, else
     * on the screen on top, else on a panel the app lays over every screen (the debug build's chip
     * reader simulator); the tap goes to the nearest clickable view around it, or to the list whose
     * row it is.
     */
    public Activity tap(String text) {
        View view = shown(text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\" on " + current().getClass().getSimpleName());
        }
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            if (row.isClickable()) {
                if (row.isEnabled()) {
                    row.performClick();
                }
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

    /**
     * Visible and, once laid out, across the window's width (not a page of a pager beside the one
     * shown); what lies below the window's bottom shows once scrolled to.
     */
    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!view.isLaidOut()) {
            return true;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] + view.getWidth() > 0 && at[0] < view.getRootView().getWidth();
    }

    /** Swipes a list up to its end, as a user's flick does. */
    public Activity fling(int id) {
        AbsListView list = view(id);
        list.fling(list.getHeight() * 100);
        return settle();
    }

    /** The dialogs shown over the screen on top (not those a closed screen left), the latest first. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (owner == current() || !(owner instanceof Activity))) {
                shown.add(dialogs.get(i));
            }
        }
        return shown;
    }

    /** Whether something shows this text: a dialog in front, the screen on top or a panel over it. */
    public boolean shows(String text) {
        return shown(text) != null;
    }

    private View shown(String text) {
        View view = null;
        for (Dialog dialog : dialogs()) {
            view = view == null ? find(dialog.getWindow().getDecorView(), text) : view;
        }
        if (view == null) {
            view = find(current().getWindow().getDecorView(), text);
        }
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (view == null && ((WindowManager.LayoutParams) window.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                view = find(window, text);
            }
        }
        return view;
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

    /** Touches a view as a finger does (down, then up), as before typing into a field. */
    public Activity touch(int id) {
        View view = view(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        return settle();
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
            // as the framework's menu does: the item's own listener first, then the screen's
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
        return settle();
    }

    /** Taps the row of a list on the screen that shows the given text. */
    public Activity clickRow(String text) {
        AdapterView<?> list = listShowing(text, current().getWindow().getDecorView());
        int position = rowShowing(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** Presses and holds the row of a list on the screen that shows the given text. */
    public Activity longClickRow(String text) {
        AdapterView<?> list = listShowing(text, current().getWindow().getDecorView());
        int position = rowShowing(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** The texts of the rows of the list with the given id, in order. */
    public List<String> rows(int id) {
        AdapterView<?> list = view(id);
        List<String> rows = new ArrayList<String>();
        for (int position = 0; position < list.getCount(); position++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(position, null, list), row);
            rows.add(row.toString());
        }
        return rows;
    }

    /** Taps what shows the given text: in the dialog on top if one shows, else on the screen. */
    public Activity clickText(String text) {
        tappable(text).performClick();
        return settle();
    }

    /** Presses and holds what shows the given text, as clickText finds it. */
    public Activity longClickText(String text) {
        tappable(text).performLongClick();
        return settle();
    }

    /** The texts that show: in the dialog on top if one shows, else on the screen. */
    public String shown() {
        StringBuilder texts = new StringBuilder();
        texts(top(), texts);
        return texts.toString();
    }

    /** The dialog the screen on top shows, else that screen. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == current()) {
                return dialog.getWindow().getDecorView();
            }
        }
        return current().getWindow().getDecorView();
    }

    private View tappable(String text) {
        View view = showing(top(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " on " + current().getClass().getSimpleName());
        }
        // a label inside a row: the row takes the tap
        while (!view.isClickable() && !view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View showing(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = showing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the entry of a spinner (or any list) with the given id that shows the given text. */
    public Activity select(int id, String text) {
        AdapterView<?> list = view(id);
        int position = rowShowing(list, text);
        if (position < 0) {
            throw new AssertionError("no entry shows " + text);
        }
        list.setSelection(position);
        return settle();
    }

    /** What the spinner (or list) with the given id shows as chosen. */
    public String selected(int id) {
        AdapterView<?> list = view(id);
        StringBuilder texts = new StringBuilder();
        texts(list.getAdapter().getView(list.getSelectedItemPosition(), null, list), texts);
        return texts.toString();
    }

    /** Picks an item of the screen's options menu (the action bar's buttons). */
    public Activity menu(int id) {
        shadowOf(current()).clickMenuItem(id);
        return settle();
    }

    private static AdapterView<?> listShowing(String text, View view) {
        if (view instanceof AdapterView && rowShowing((AdapterView<?>) view, text) >= 0) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> list = listShowing(text, ((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        if (view.getRootView() == view) {
            throw new AssertionError("no row shows " + text);
        }
        return null;
    }

    private static int rowShowing(AdapterView<?> list, String text) {
        for (int position = 0; list.getAdapter() != null && position < list.getCount(); position++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(position, null, list), row);
            if ((" " + row + " ").contains(" " + text + " ")) {
                return position;
            }
        }
        return -1;
    }

    private static void texts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            into.append(into.length() == 0 ? "" : " ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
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

    /** Types into the field (one of a list's rows, say) as its user does: it takes the focus first. */
    public void type(View field, String text) {
        field.requestFocus();
        ((TextView) field).setText(text);
        rest();
    }

    /** The row at the position of the list with the given id, as the screen shows it. */
    public View row(int id, int position) {
        AdapterView<?> list = view(id);
        return list.getChildAt(position - list.getFirstVisiblePosition());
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

    /** Whether the app has shown this screen (even one that closed at once). */
    public boolean wasShown(Class<? extends Activity> screen) {
        return shown.contains(screen);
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
        ResolveInfo own = intent.getComponent() == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (own != null && app.getPackageName().equals(own.activityInfo.packageName)) {
            intent.setClassName(app, own.activityInfo.name); // a link that a screen of the app takes
        }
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
            shown.add(screen);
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
