package com.paypal.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.readers.common.CreditCardReaders;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app as its user does, for the job tests: it launches StartUpActivity as the launcher
 * does, follows each activity the app starts (keeping a back stack, handing results back), runs
 * the main looper until the app rests (network answers included), and taps and types on the
 * screen on top. The server replacement must be running (LocalServer.start).
 */
public class AppDriver {
    private static final long REST_MILLIS = 400;
    private static final long MAX_REST_MILLIS = 20000;
    private static final long TICK_MILLIS = 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> stack = new ArrayList<Screen>();
    private Intent outside;
    private Activity outsideCaller;
    private int outsideRequestCode;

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

    /**
     * Logs in through the splash and login screens (from the login screen if the app shows it), and
     * returns the screen the app rests on.
     */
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
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.append(into.length() == 0 ? "" : " ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    public void type(int id, String text) {
        type(view(id), text);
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
     * Runs the main looper until nothing has come to it for a while. The looper's clock moves on
     * with the time that passes, so delayed tasks (a drawer's 200 ms before the next screen) run.
     */
    public void rest() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() - quietSince < REST_MILLIS
                && System.currentTimeMillis() - start < MAX_REST_MILLIS) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (!main.isIdle() || (next > 0 && next <= SystemClock.uptimeMillis() + TICK_MILLIS)
                    || requestsInFlight() > 0) {
                quietSince = System.currentTimeMillis();
            }
            main.idleFor(Duration.ofMillis(TICK_MILLIS));
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The requests the app has sent and not yet handed its answer (Volley keeps each one in its
     * queue until then): the app's service interface's queue and the image loader's.
     */
    private static int requestsInFlight() {
        final int[] count = {0};
        for (Object[] owner : new Object[][] {{ServiceInterfaceVolleyImpl.getInstance(), "mVolleyRequestQueue"},
                {ImageDownloadingService.getInstance(), "_requestQueue"}}) {
            try {
                Field field = owner[0].getClass().getDeclaredField((String) owner[1]);
                field.setAccessible(true);
                RequestQueue queue = (RequestQueue) field.get(owner[0]);
                if (queue != null) {
                    queue.cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            count[0]++;
                            return false;
                        }
                    });
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return count[0];
    }

    /** Takes one step: opens the next started screen, or closes a finished one. */
    private boolean advance() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            // Robolectric keeps one list of the screens started for a result, whoever started
            // them: the screen on top is the one that waits
            ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
                    : shadowOf(current()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(current()).getNextStartedActivityForResult();
                open(next, current(), forResult.requestCode);
                return true;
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

    /** The intent the app last sent to another app (a camera, a gallery) and waits on, or null. */
    public Intent outside() {
        return outside;
    }

    /** Answers that other app's screen as it would (its result code and data), and settles. */
    public Activity answer(int resultCode, Intent data) {
        Intent asked = outside;
        outside = null;
        if (outsideCaller != null && asked != null) {
            shadowOf(outsideCaller).callOnActivityResult(outsideRequestCode, resultCode, data);
        }
        return settle();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            // another app's screen: the test answers it (answer)
            outside = intent;
            outsideCaller = caller;
            outsideRequestCode = requestCode;
            return;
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
