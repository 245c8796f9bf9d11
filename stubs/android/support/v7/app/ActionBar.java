/*
 * Stand-in for app-compat v7's android.support.v7.app.ActionBar (app-compat needs its own R and
 * AppCompat themes, which this build doesn't have). It drives the framework's own action bar of
 * the activity that ActionBarActivity.getSupportActionBar wraps; tabs report to their listeners
 * with a support-v4 fragment transaction, committed afterwards when something was added to it.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Forwards each call to the activity's framework action bar instead of drawing its own as
 * app-compat does; the protected constructor leaves both fields null, so a subclass must override
 * every method it uses, whereas app-compat's ActionBar is abstract.
 */
public class ActionBar {

    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;
    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final FragmentActivity _activity;
    private final android.app.ActionBar _actionBar;

    ActionBar(FragmentActivity activity, android.app.ActionBar actionBar) {
        _activity = activity;
        _actionBar = actionBar;
    }

    /** For action bars of the app's own that draw themselves and override what they show. */
    protected ActionBar() {
        this(null, null);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        _actionBar.setCustomView(view, layoutParams);
    }

    public View getCustomView() {
        return _actionBar.getCustomView();
    }

    public void setIcon(Drawable icon) {
        _actionBar.setIcon(icon);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        _actionBar.setHomeButtonEnabled(enabled);
    }

    public void setElevation(float elevation) {
        _actionBar.setElevation(elevation);
    }

    public void setDisplayOptions(int options) {
        _actionBar.setDisplayOptions(options);
    }

    public void setDisplayOptions(int options, int mask) {
        _actionBar.setDisplayOptions(options, mask);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        _actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        _actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        _actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        _actionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void show() {
        _actionBar.show();
    }

    public void hide() {
        _actionBar.hide();
    }

    public void setNavigationMode(int mode) {
        _actionBar.setNavigationMode(mode);
    }

    public Tab newTab() {
        return new Tab(_actionBar.newTab());
    }

    public void addTab(Tab tab, int position) {
        _actionBar.addTab(tab._tab, position);
    }

    public void setSelectedNavigationItem(int position) {
        _actionBar.setSelectedNavigationItem(position);
    }

    public int getSelectedNavigationIndex() {
        return _actionBar.getSelectedNavigationIndex();
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }

    public interface TabListener {

        void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction);

        void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction);

        void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction);
    }

    public class Tab implements android.app.ActionBar.TabListener {

        private final android.app.ActionBar.Tab _tab;
        private TabListener _listener;

        Tab(android.app.ActionBar.Tab tab) {
            _tab = tab;
        }

        public Tab setText(CharSequence text) {
            _tab.setText(text);
            return this;
        }

        public Tab setTabListener(TabListener listener) {
            _listener = listener;
            _tab.setTabListener(this);
            return this;
        }

        public int getPosition() {
            return _tab.getPosition();
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ignored) {
            FragmentTransaction transaction = beginTransaction();
            _listener.onTabSelected(this, transaction);
            commit(transaction);
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ignored) {
            FragmentTransaction transaction = beginTransaction();
            _listener.onTabUnselected(this, transaction);
            commit(transaction);
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ignored) {
            FragmentTransaction transaction = beginTransaction();
            _listener.onTabReselected(this, transaction);
            commit(transaction);
        }

        private FragmentTransaction beginTransaction() {
            return _activity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack();
        }

        private void commit(FragmentTransaction transaction) {
            if (!transaction.isEmpty()) {
                transaction.commit();
            }
        }
    }
}
