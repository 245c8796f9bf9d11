package com.paypal.here.services.status;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Tracks the foreground activity and app-wide flags, and passes UI and lifecycle events on to
 * registered observers.
 */
public interface AppStatusService {

	public Activity getActiveScreen();

	public void setActiveScreen(Activity screen);

	public void removeActiveScreen();

	public void killMyApp();

	public String getAPIServer();

	public void setAPIServer(String server);

	public void setIsAppUpdateRequired(boolean isAppUpdateRequired);

	public boolean isAppUpdateRequired();

	public boolean isRunningOnTablet();

	public boolean isBarcodeAllowed();

	public boolean isDemoMode();

	public boolean isTalkbackEnabled();

	public boolean isSoftwareUpdateInProgress();

	public void goToGooglePlay();

	public void goToGooglePlay(Activity context);

	public void goToSite(Uri uri);

	public void goToSite(String uri);

	public String getAppVersionCode();

	/**
	 * Tells whether the application is brought to background or not.
	 * @return True if the application is no longer active currently
	 */
	public boolean isApplicationBroughtToBackground();

	/**
	 * Registered callbacks are the receivers of the dispatch methods below.
	 */
	void addActivityLifecycleCallbacks (ActivityLifecycleCallbacks callback);
	void removeActivityLifecycleCallbacks (ActivityLifecycleCallbacks callback);

	/**
	 * The click factories call these only after the bound command method was invoked without a
	 * reflection error. A failed command is logged and not dispatched.
	 */
	void dispatchOnViewClicked(View view);
	void dispatchOnViewLongClicked(View view);
	void dispatchOnDialogShown(Dialog dialog);
	void dispatchFragmentResumed(Fragment fragment);
	void dispatchActivityCreated(Activity activity, Bundle savedInstanceState);
	void dispatchActivityStarted(Activity activity);
	void dispatchActivityStopped(Activity activity);
	void dispatchActivitySaveInstanceState(Activity activity, Bundle outState);
	void dispatchActivityPaused(Activity activity);
	void dispatchActivityResumed(Activity activity);
	void dispatchActivityDestroyed(Activity activity);

    /**
     * Application login event.
     */
    void dispatchLoginEvent();

    /**
     * Application logout event.
     */
    void dispatchLogoutEvent();

    /**
     * Add the supplied listener as an observer of application lifecycle changes.
     *
     * @param listener - The listener to observe changes.
     */
    void addAppLifecycleListener(AppLifecycleListener listener);

    /**
     * Stop listening to application lifecycle changes on the supplied listener.
     *
     * @param listener - The listener no longer interested in receiving callbacks.
     */
    void removeAppLifecycleListener(AppLifecycleListener listener);

	/**
	 * Mirrors the dispatch methods one for one. View clicks, long clicks, shown dialogs and
	 * resumed fragments are added to the usual activity lifecycle events.
	 */
	public interface ActivityLifecycleCallbacks {
		void onViewClicked(View view);
		void onViewLongClicked(View view);
		void onDialogShown(Dialog dialog);
		void onFragmentResumed(Fragment fragment);
		void onActivityCreated(Activity activity, Bundle savedInstanceState);
		void onActivityStarted(Activity activity);
		void onActivityStopped(Activity activity);
		void onActivitySaveInstanceState(Activity activity, Bundle outState);
		void onActivityPaused(Activity activity);
		void onActivityResumed(Activity activity);
		void onActivityDestroyed(Activity activity);
	}

    /**
     * Kept apart from ActivityLifecycleCallbacks; covers only login and logout, registered through
     * addAppLifecycleListener.
     */
    public interface AppLifecycleListener {
        void onLogin();
        void onLogout();
    }

}
