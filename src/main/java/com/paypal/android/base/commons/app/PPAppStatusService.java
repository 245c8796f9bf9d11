package com.paypal.android.base.commons.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.validation.Assert;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This service provides access to SCAFFOLDING status' for the app.
 * <p/>
 * The app is running under a debug build Examples: is it running on a phone or
 * on a tablet?
 * <p/>
 * If you need to communicate information that essentially represents a global
 * state or process, then this is the tool for the job.
 */
public class PPAppStatusService implements AppStatusService {

    /**
     * The class's LOGTAG
     */
    private static final String LOG_TAG = "PPAppStatusService";
    /**
     * This is the current context
     */
    public final Context _context;
    /**
     * Stays 0 if the package lookup in initInfo fails, and getAppVersionCode then reports "0".
     */
    private int _versionCode;
    /**
     * Stays null if the package lookup in initInfo fails, so getVersionName can return null.
     */
    private String _version;
    /**
     * A cached reference to the currently active screen
     */
    private Activity _activeScreen;
    /**
     * Does the user need to update the app
     */
    private boolean _appMustUpgrade = false;
    /**
     * Read once from the package's FLAG_DEBUGGABLE bit. It also decides whether
     * Logging.enableLogging is called during construction.
     */
    private boolean _debug;
    /**
     * Copy-on-write lists let each dispatch loop walk a snapshot while other threads add or remove
     * callbacks. A callback removed during a dispatch still gets that event.
     */
    private final List<ActivityLifecycleCallbacks> _activityLifecycleCallbacks;
    /**
     * Same copy-on-write behaviour as the activity callbacks, but duplicates are not filtered when
     * adding to this list.
     */
    private final List<AppLifecycleListener> _appLifecycleListeners;
    /**
     * Compared case-insensitively in isFakeServerEnabled, so "fake" or "FAKE" also select the fake
     * server.
     */
    public static final String FAKE_SERVER = "Fake";
    /**
     * Default server name. With it, isFakeServerEnabled returns false until setAPIServer is
     * called.
     */
    private String _api_server = "Live";
    /**
     * The google play URL where we store our apps on their servers.
     */
    private final String _googlePlayUrl;

    /**
     * Constructor for the class, expects a premade context.
     */
    public PPAppStatusService(final Context context, final String googlePlayUrl) {
        // Kept for the life of this object and used for every package and system-service lookup.
        _context = context;
        _googlePlayUrl = googlePlayUrl;
        _activityLifecycleCallbacks = new CopyOnWriteArrayList<ActivityLifecycleCallbacks>();
        _appLifecycleListeners = new CopyOnWriteArrayList<AppLifecycleListener>();
        // Runs last. Version, version code and debug state are read here once and never refreshed.
        initInfo();
    }

    /**
     * Load up the variables that we need to flesh out the rest of the class in
     * one place, this should be done in the constructor.
     */
    private void initInfo() {
        // load up the package manager so that we can grab information from it
        final PackageManager pkgManager = _context.getPackageManager();

        // Any failure inside the try is logged and swallowed, so construction continues with
        // version null, version code 0 and debug false.
        try {
            // load up the package info
            final PackageInfo pkgInfo = pkgManager.getPackageInfo(_context.getPackageName(), 0);
            // save the version
            _version = pkgInfo.versionName;
            // save the version code
            _versionCode = pkgInfo.versionCode;
            // if its a debug version
            _debug = ((0 != (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)));
            // if its a debug build
            if (_debug) {
                // dump the log
                Logging.enableLogging();
            }

        } catch (Exception ex) {
            // dump the trace
            Logging.e(Logging.LOG_PREFIX, ex.getMessage());
        }

    }

    /**
     * Sets the current api Server value for this application. This method should
     * only be called from the setting screen and should not be called from
     * anywhere else.
     *
     * @param toThis The new api Server
     */
    @Override
    public void setAPIServer(final String toThis) {
        // check the value
        Assert.Argument.isNotNull("apiServer", toThis);

        // set it
        _api_server = toThis;
    }

    /**
     * Gets the current api Server value for this app.
     *
     * @return The current api server
     */
    @Override
    public String getAPIServer() {
        return _api_server;
    }

    /**
     * returns true if this app is a debug version (!meaning it's not a release
     * version), false otherwise.
     *
     * @return true if this app is debug, false otherwise.
     */
    @Override
    public boolean isDebugVersion() {
        return _debug;
    }

    /**
     * Indicates whether the current server being used by the application is the
     * fake server
     *
     * @return true if the server being used is the fake server, false otherwise.
     */
    @Override
    public boolean isFakeServerEnabled() {
        // A case insensitive comparison of the current server name with the fake server's
        // known name.
        return FAKE_SERVER.equalsIgnoreCase(_api_server);
    }

    /**
     * Sets the currently active screen in the app.
     * <p/>
     * Note: this should be called from the Activity.onResume method
     */
    @Override
    public void setActiveScreen(final Activity currentScreen) {
        // Only one screen is held, and a later call replaces the earlier one. The reference keeps
        // that activity reachable until removeActiveScreen or the next set.
        _activeScreen = currentScreen;
    }

    /**
     * Returns the currently active screen for the app, if it has been set.
     */
    @Override
    public Activity getActiveScreen() {
        // Null before the first setActiveScreen and after removeActiveScreen. goToGooglePlay() and
        // both goToSite methods use this value as the activity that starts the intent.
        return _activeScreen;
    }

    /**
     * Remove our reference to the active screensafter it's called from the activity.onpause method
     */
    @Override
    public void removeActiveScreen() {
        // Clears whatever screen is held without checking which activity calls it, so the order of
        // pause and resume calls decides what remains set.
        _activeScreen = null;
    }

    /**
     * Is the app required to upgrade the version of the PayPal app software
     * before continuing on?
     *
     * @return True if they must upgrade, false otherwise.
     */
    @Override
    public boolean isAppUpdateRequired() {
        return _appMustUpgrade;
    }

    /**
     * Check to see if Android talkback is enabled
     *
     * @return true if Android talkback is enabled, false otherwise
     */
    @Override
    public boolean isTalkbackEnabled() {
        // AccessibilityManager.isEnabled reports whether any accessibility service is on, not only
        // TalkBack.
        return ((AccessibilityManager) _context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    }

    /**
     * Is the app required to upgrade the version of the PayPal app software
     * before continuing on?
     *
     * @param toThis The status to pass, true if they must upgrade, false otherwise.
     */
    @Override
    public void setIsAppUpdateRequired(final boolean toThis) {
        // Only stored here; callers read it back through isAppUpdateRequired.
        _appMustUpgrade = toThis;
    }

    /**
     * Using the activity manager, check to see if the app is currently running or not
     *
     * @return true if the application has been sent to the background, false if its in the foreground
     */
    @Override
    public boolean isApplicationBroughtToBackground() {
        // Stays false when no task is returned, so an empty task list counts as foreground.
        boolean result = false;
        // get the current activity manager
        final ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        // get the currently running tasks
        final List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        // if the task list is not empty
        if (!taskList.isEmpty()) {
            // get the top activity
            final ComponentName topActivity = taskList.get(0).topActivity;
            // do the top activity's package name and the owner of this app match?
            if (topActivity.getPackageName().equals(_context.getPackageName())) {
                // not in background
                result = false;
            } else {
                // in the background
                result = true;
            }
        }

        return result;
    }

    /**
     * Add an activity lifecyle callbacks receiver who is interested in tracking lifecycle events.
     *
     * @param activityLifecycleCallbacks The callback receiver object.
     */
    @Override
    public void addActivityLifecycleCallbacks(final ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        // go synchronous
        synchronized (_activityLifecycleCallbacks) {
            // A callback already registered is not added again, so each object receives each event
            // once. The check and the add share the lock so two threads cannot both add the same
            // object.
            if (!_activityLifecycleCallbacks.contains(activityLifecycleCallbacks)) {
                _activityLifecycleCallbacks.add(activityLifecycleCallbacks);
            }
        }
    }

    /**
     * Does the opposite of {@link #addActivityLifecycleCallbacks(com.paypal.android.base.commons.app.AppStatusService.ActivityLifecycleCallbacks)}
     *
     * @param activityLifecycleCallbacks The callback receiver object.
     */
    @Override
    public void removeActivityLifecycleCallbacks(final ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        // go synchronous
        synchronized (_activityLifecycleCallbacks) {
            // Removing a callback that was never added leaves the list unchanged.
            _activityLifecycleCallbacks.remove(activityLifecycleCallbacks);
        }
    }

    /**
     * Checks to see if this device is running on a tablet.
     *
     * @return always false in this implementation.
     */
    @Override
    public boolean isRunningOnTablet() {
        // Always false; no screen-size check is made.
        return false;
    }

    /**
     * Return the app's version code.
     *
     * @return _versionCode as a string.
     */
    @Override
    public String getAppVersionCode() {
        // Returns the number as text, e.g. version code 42 gives "42".
        return String.valueOf(_versionCode);
    }

    /**
     * Return the app's version.
     *
     * @return _version as a string.
     */
    @Override
    public String getVersionName() {
        return _version;
    }

    /**
     * Send broadcast updates, when the user has successfully executed a login() method.
     */
    @Override
    public void dispatchLoginEvent() {
        // go thru the list of login() interested listeners
        for (final AppLifecycleListener callbackListener : Collections
                .unmodifiableList(_appLifecycleListeners)) {
            // call the listener
            callbackListener.onLogin();
        }
    }

    /**
     * Send broadcast updates, when the user has successfully executed a logout() method.
     */
    @Override
    public void dispatchLogoutEvent() {
        // go thru the list of logout() interested listeners
        for (final AppLifecycleListener callbackListener : Collections
                .unmodifiableList(_appLifecycleListeners)) {
            // call the listener
            callbackListener.onLogout();
        }
    }

    /**
     * Adds an application-wide login/logout listener
     *
     * @param callbacks The login/logout listener callback object
     */
    @Override
    public void addAppLifecycleListener(final AppLifecycleListener callbacks) {
        // go synchronous
        synchronized (_appLifecycleListeners) {
            // There is no duplicate check here, unlike addActivityLifecycleCallbacks. Adding the
            // same listener twice makes it receive onLogin and onLogout twice.
            _appLifecycleListeners.add(callbacks);
        }
    }

    /**
     * Does the opposite of {@link #addAppLifecycleListener(AppLifecycleListener)}
     *
     * @param callbacks The login listener callback object
     */
    @Override
    public void removeAppLifecycleListener(final AppLifecycleListener callbacks) {
        // go synchronous
        synchronized (_appLifecycleListeners) {
            // List.remove drops only the first occurrence, so a listener added twice must be
            // removed twice.
            _appLifecycleListeners.remove(callbacks);
        }
    }

    /**
     * Get all the lifecyles listeners interested in when an activity is created and send updates while in their onActivityCreated methods.
     *
     * @param activity
     * @param state
     */
    @Override
    public void dispatchActivityCreated(final Activity activity, final Bundle state) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivityCreated(activity, state);
        }
    }

    /**
     * Get all the lifecyles listeners interested in when an activity has been started and send updates while in their onActivityStarted methods.
     *
     * @param activity
     */
    @Override
    public void dispatchActivityStarted(final Activity activity) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivityStarted(activity);
        }
    }

    /**
     * Send notifications to activity onResume listeners.
     *
     * @param activity is the activity responsible for this dispatch event
     */
    @Override
    public void dispatchActivityResumed(final Activity activity) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivityResumed(activity);
        }
    }

    /**
     * Send notifications to activity onPause listeners.
     *
     * @param activity is the activity responsible for this dispatch event
     */
    @Override
    public void dispatchActivityPaused(final Activity activity) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivityPaused(activity);
        }
    }

    /**
     * Send notifications to activity onStop listeners.
     *
     * @param activity is the activity responsible for this dispatch event
     */
    @Override
    public void dispatchActivityStopped(final Activity activity) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivityStopped(activity);
        }
    }

    /**
     * Send notifications to activity onSaveInstanceState listeners.
     *
     * @param activity is the activity responsible for this dispatch event
     * @param savedInstanceState is the bundle to be saved
     */
    @Override
    public void dispatchActivitySaveInstanceState(final Activity activity, final Bundle savedInstanceState) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivitySaveInstanceState(activity, savedInstanceState);
        }
    }

    /**
     * Send notifications to fragment resumed listeners.
     *
     * @param fragment is the fragment responsible for this dispatch event
     */
    @Override
    public void dispatchFragmentResumed(final Fragment fragment) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onFragmentResumed(fragment);
        }
    }

    /**
     * Send notifications to activity view on click listeners.
     *
     * @param view is the View responsible for this dispatch event
     */
    @Override
    public void dispatchOnViewClicked(final View view) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onViewClicked(view);
        }
    }

    /**
     * Send notifications to activity view on long click listeners.
     *
     * @param view is the View responsible for this dispatch event
     */
    @Override
    public void dispatchOnViewLongClicked(final View view) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onViewLongClicked(view);
        }
    }

    /**
     * Send notifications to activity dialog shown listeners.
     *
     * @param dialog is the Dialog responsible for this dispatch event
     */
    @Override
    public void dispatchOnDialogShown(final Dialog dialog) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onDialogShown(dialog);
        }
    }

    /**
     * Send notifications to activity onDestroy listeners.
     *
     * @param activity is the activity responsible for this dispatch event
     */
    @Override
    public void dispatchActivityDestroyed(final Activity activity) {
        // go thru the list of interested callback listeners
        for (final ActivityLifecycleCallbacks callbacks : Collections
                .unmodifiableList(_activityLifecycleCallbacks)) {
            // call the listener
            callbacks.onActivityDestroyed(activity);
        }
    }

    /**
     * Open the Google Play URL from the currently active screen.
     */
    @Override
    public void goToGooglePlay() {
        // Requires a screen set through setActiveScreen; with none held, the source passed on is
        // null.
        goToGooglePlay(getActiveScreen());
    }

    /**
     * Open the Google Play URL from the activity passed in.
     *
     * @param source The source activity that handle the Intent for Google Play.
     */
    @Override
    public void goToGooglePlay(final Activity source) {
        // create a new intent
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // set the intent's data to the android market url
        intent.setData(Uri.parse(_googlePlayUrl));
        // send it
        source.startActivity(intent);
    }

    /**
     * Kill the app's process.
     */
    @Override
    public void killMyApp() {
        // killProcess on the app's own pid normally does not return, so nothing after a call to
        // this method should be relied on.
        try {
            // kill the process
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // oops something failed
        catch (Exception ex) {
            // log the error
            Log.e(LOG_TAG, "killProcess threw an exception: " + ex.getMessage());
        }
    }

    @Override
    public boolean isDemoMode() {
        // Always false in this implementation.
        return false;
    }

    /**
     * Create an occurrence of the Intent.ACTION_VIEW action.  This is used as the default implementation of the navigate-to-site.
     *
     * @param site The reference to the site to go into external browser.
     */
    @Override
    public void goToSite(final String site) {
        // Requires a screen set through setActiveScreen. The site string is passed to Uri.parse as
        // given.
        getActiveScreen().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site)));
    }

    /**
     * Create an occurrence of the Intent.ACTION_VIEW action.  This is used as the default implementation of the navigate-to-site.
     *
     * @param uri The reference to the site to go into external browser.
     */
    @Override
    public void goToSite(final Uri uri) {
        // Requires a screen set through setActiveScreen.
        getActiveScreen().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
