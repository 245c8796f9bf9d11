/*
 * Stand-in for app-compat v7's android.support.v7.view.ActionMode (app-compat needs its own R and
 * AppCompat themes, which this build doesn't have). It wraps the framework's own action mode,
 * which ActionBarActivity.startSupportActionMode starts.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class ActionMode {

    private final android.view.ActionMode _mode;

    public ActionMode(android.view.ActionMode mode) {
        _mode = mode;
    }

    public void setTitle(CharSequence title) {
        _mode.setTitle(title);
    }

    public MenuInflater getMenuInflater() {
        return _mode.getMenuInflater();
    }

    public void invalidate() {
        _mode.invalidate();
    }

    public void finish() {
        _mode.finish();
    }

    public interface Callback {

        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
