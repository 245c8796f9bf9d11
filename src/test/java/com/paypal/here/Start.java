package com.paypal.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: not one of the tests (surefire leaves it out), but the app's launcher on its host.
 * It starts the server replacement on 127.0.0.1, lets Robolectric create the application from the
 * manifest (MyApp.onCreate), launches StartUpActivity with the launcher intent, or with the deep link
 * given as -Dlink=takePayment|itemLibrary|import (or a whole paypalhere:// URI), then follows each
 * activity that the app starts and prints it with the texts it shows, until the app rests.
 *
 *     mvn -q test -Dtest=Start [-Dlink=takePayment]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final int PORT = Integer.getInteger("port", LocalServer.DEFAULT_PORT);
    private static final long REST_MILLIS = 1500;

    /** Before the application is created: MyApp fetches the SDK's feature map and device list at once. */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(PORT);
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = launchIntent(System.getProperty("link"));
        intent.setClass(app, StartUpActivity.class);
        for (int step = 0; intent != null && step < 20; step++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            rest();
            print(controller.get());
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static Intent launchIntent(String link) {
        if (link == null || link.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String uri = link.matches("[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? link : "paypalhere://" + link;
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Runs the main looper until nothing has come to it for a while (network answers included). */
    private static void rest() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < REST_MILLIS) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getName());
        if (activity.getIntent().getData() != null) {
            out.append("  (link: ").append(activity.getIntent().getData()).append(')');
        }
        if (activity.isFinishing()) {
            out.append("  (finished)");
        }
        out.append('\n');
        if (activity.getTitle() != null) {
            out.append("  title: ").append(activity.getTitle()).append('\n');
        }
        texts(activity.getWindow().getDecorView(), out);
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.append("  toast:\n");
            if (toast.getView() != null) {
                texts(toast.getView(), out);
            } else {
                out.append("  ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
