/*
 * Stand-in for app-compat v7's android.support.v7.app.ActionBarActivity (app-compat needs its own
 * R and AppCompat themes, which this build doesn't have). It is support-v4's FragmentActivity
 * whose support action bar and action modes are the framework's own, so the activity's theme
 * must give it an action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar _supportActionBar;

    /**
     * The framework's action bar, wrapped; null when the theme has none.
     */
    public ActionBar getSupportActionBar() {
        if (_supportActionBar == null && getActionBar() != null) {
            _supportActionBar = new ActionBar(this, getActionBar());
        }
        return _supportActionBar;
    }

    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        ActionModeCallbackWrapper wrapper = new ActionModeCallbackWrapper(callback);
        android.view.ActionMode mode = startActionMode(wrapper);
        return mode == null ? null : wrapper.wrap(mode);
    }

    /**
     * Hands the framework's calls to the support callback with one support mode per framework
     * mode.
     */
    private static class ActionModeCallbackWrapper implements android.view.ActionMode.Callback {

        private final ActionMode.Callback _callback;
        private android.view.ActionMode _frameworkMode;
        private ActionMode _supportMode;

        ActionModeCallbackWrapper(ActionMode.Callback callback) {
            _callback = callback;
        }

        ActionMode wrap(android.view.ActionMode mode) {
            if (_frameworkMode != mode) {
                _frameworkMode = mode;
                _supportMode = new ActionMode(mode);
            }
            return _supportMode;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            return _callback.onCreateActionMode(wrap(mode), menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return _callback.onPrepareActionMode(wrap(mode), menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return _callback.onActionItemClicked(wrap(mode), item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            _callback.onDestroyActionMode(wrap(mode));
        }
    }
}
