package android.support.v4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerLayoutTest {

    @Test
    public void opensAndClosesDrawersByGravity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DrawerLayout layout = new DrawerLayout(activity);
        final View left = new FrameLayout(activity);
        View right = new FrameLayout(activity);
        layout.addView(new FrameLayout(activity));
        layout.addView(left, new DrawerLayout.LayoutParams(100, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        layout.addView(right, new DrawerLayout.LayoutParams(100, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        activity.setContentView(layout);
        final List<String> events = new ArrayList<String>();
        layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                events.add("slide " + slideOffset + (layout.isDrawerOpen(Gravity.LEFT) ? " open" : ""));
                // As the charge screen does, lock both drawers when one closes.
                if (slideOffset < 0.25) {
                    layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                }
            }

            public void onDrawerOpened(View drawerView) {
                events.add("opened " + (drawerView == left ? "left" : "right"));
            }

            public void onDrawerClosed(View drawerView) {
                events.add("closed " + (drawerView == left ? "left" : "right"));
            }

            public void onDrawerStateChanged(int newState) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, left.getVisibility());

        layout.openDrawer(Gravity.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isDrawerOpen(Gravity.LEFT));
        assertFalse(layout.isDrawerOpen(Gravity.RIGHT));
        assertEquals(0, left.getLeft());
        assertEquals(View.VISIBLE, left.getVisibility());

        // While closing the drawer still counts as open, and the lock set then closes nothing twice.
        layout.closeDrawer(Gravity.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));
        assertEquals(-100, left.getLeft());
        assertEquals(View.INVISIBLE, left.getVisibility());

        // A tap on the content closes the open drawer.
        layout.openDrawer(Gravity.RIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(layout.getWidth() - 100, right.getLeft());
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(layout.isDrawerOpen(Gravity.RIGHT));

        assertEquals("[slide 1.0, opened left, slide 0.0 open, closed left, slide 1.0, opened right, slide 0.0, closed right]",
                events.toString());
    }
}
