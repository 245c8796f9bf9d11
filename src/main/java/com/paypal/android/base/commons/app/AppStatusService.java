/*
 * Defines the app-wide status and navigation service: server and version information, device and
 * mode flags, tracking of the single active screen, links out to a web address or Google Play, and
 * fan-out of app events to registered listeners. Each dispatch method matches by name one callback
 * in ActivityLifecycleCallbacks or AppLifecycleListener, for example dispatchActivityPaused with
 * onActivityPaused and dispatchLoginEvent with onLogin.
 */
package com.paypal.android.base.commons.app;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public interface AppStatusService {

    String getAPIServer();

    String getVersionName();

    String getAppVersionCode();

    boolean isTalkbackEnabled();

    boolean isDebugVersion();

    boolean isRunningOnTablet();

    boolean isFakeServerEnabled();

    boolean isApplicationBroughtToBackground();

    boolean isDemoMode();

    boolean isAppUpdateRequired();

    /**
     * Sets the flag that isAppUpdateRequired reports.
     */
    void setIsAppUpdateRequired(boolean appUpdateRequired);

    // set API server
    void setAPIServer(String mServiceServer);

    /**
     * will track the active activity, to be consumed wherever it is needed
     * Warning: pay attention to	manage objects properly. Memory leaks here can cause bad problems.
     * <p>
     * To avoid memory leaks:
     * 1- call setActiveScreen on onResume,
     * 2- call removeActiveScreen on onPause.
     *
     * @param activity the activity that became active
     */
    void setActiveScreen(Activity activity);

    /**
     * Pairs with setActiveScreen and belongs in onPause, so the activity is no longer held; after
     * it runs, getActiveScreen returns null.
     */
    void removeActiveScreen();

    // returns null if no activity active
    Activity getActiveScreen();

    void killMyApp();

    /**
     * The two overloads accept the destination either as a string or as an already parsed Uri.
     */
    void goToSite(String dirUri);

    void goToSite(Uri uri);

    void goToGooglePlay(Activity activity);

    void goToGooglePlay();

    /**
     * Each registration is paired with removeActivityLifecycleCallbacks for the same object.
     */
    void addActivityLifecycleCallbacks(ActivityLifecycleCallbacks lifecycleCallback);

    void removeActivityLifecycleCallbacks(ActivityLifecycleCallbacks lifecycleCallback);

    void addAppLifecycleListener(AppLifecycleListener lifecycleCallback);

    void removeAppLifecycleListener(AppLifecycleListener lifecycleCallback);

    void dispatchActivityResumed(Activity activity);

    void dispatchActivityPaused(Activity activity);

    void dispatchActivityCreated(Activity activity, Bundle savedInstanceState);

    void dispatchActivityDestroyed(Activity activity);

    void dispatchActivitySaveInstanceState(Activity activity, Bundle outState);

    void dispatchActivityStarted(Activity activity);

    void dispatchActivityStopped(Activity activity);

    void dispatchFragmentResumed(Fragment fragment);

    void dispatchOnViewClicked(View view);

    void dispatchOnViewLongClicked(View view);

    void dispatchOnDialogShown(Dialog dialog);

    void dispatchLoginEvent();

    void dispatchLogoutEvent();

    /**
     * Counterpart of dispatchLoginEvent and dispatchLogoutEvent.
     */
    interface AppLifecycleListener {
        void onLogin();

        void onLogout();
    }

    /**
     * Holds the seven Android activity lifecycle callbacks plus fragment resume, view click, long
     * click and dialog shown, each matching one dispatch method above.
     */
    interface ActivityLifecycleCallbacks {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityDestroyed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);

        void onFragmentResumed(Fragment fragment);

        void onViewClicked(View view);

        void onViewLongClicked(View view);

        void onDialogShown(Dialog dialog);
    }

}
