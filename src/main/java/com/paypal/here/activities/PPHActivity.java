package com.paypal.here.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.exception.InvalidStateException;
import com.paypal.android.base.commons.patterns.mvc.model.IModel;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.StartUpActivity;
import com.paypal.here.activities.debug.DebugGestureListener;
import com.paypal.here.activities.reportdefect.ReportDefectListener;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchant.sdk.internal.service.LocationService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for all activities in PayPal Here
 * Add common behavior (for logging, broadcast listening) here
 *
 * @param <T>
 *            Model assigned to this activity.
 */
public class PPHActivity<T extends IModel> extends ActionBarActivity implements
NavigationController {

	private static final String DATA_SAVED_ON_CRASH = "data-saved-on-crash";
	public T _model;
	public boolean _isLoggedInSession = true;
	private ReportDefectListener _reportDefectListener;
	private List<WeakReference<Fragment>> fragList = new ArrayList<>();
	public final DomainServices _domainServices = MyApp.getDomainServices();
	public final ApplicationServices _applicationServices = MyApp
			.getApplicationServices();
	private AppStatusService _appStatusService = _applicationServices.appStatusService;
	public TrackingServiceDispatcher _trackingDispatcher = _domainServices.trackingDispatcher;
	private LocationService _locationService = MyApp.getApplicationServices().locationService;
	protected Bundle _savedInstanceState;
	protected boolean _showSwipeDeviceAlert;
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so subclasses can request window features while that is still
		// allowed.
		setupFeatures();

		super.onCreate(savedInstanceState);

		setupActivity();

		_savedInstanceState = savedInstanceState;
		_appStatusService.dispatchActivityCreated(this, savedInstanceState);

		// onSaveInstanceState always writes this flag as true. So any recreation from this class's
		// saved state takes this branch, which logs the user out and restarts the app.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(DATA_SAVED_ON_CRASH)) {
			Logging.e(Logging.LOG_PREFIX,
					"System closed the application. Activity name = "
							+ PPHActivity.class.getSimpleName());
			handleAppRestart();
		} else {
			// Errors from initComponents are only logged in release builds; debug builds rethrow
			// them.
			try {
				initComponents();
			} catch (Exception e) {
				Logging.e(Logging.LOG_PREFIX,
						"Exception Caught in initComponents - PPHActivity "
								+ e.getMessage());
				Logging.e(Logging.LOG_PREFIX, e.getMessage());
				if (MyApp.isDebug()) {
					throw new RuntimeException(e);
				}
			}

			// The listener exists only in debug builds, matching the debug-only register and
			// unregister in onStart and onStop.
			if (MyApp.isDebug()) {
				_reportDefectListener = new ReportDefectListener(
						_appStatusService);
			}
		}
	}

	protected void setupFeatures() {
	}

	protected void setupActivity() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setElevation(0.0F);
		}

		setOrientation();
	}

	protected void setOrientation() {
		if (getResources().getBoolean(R.bool.is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	@Override
	public void setContentView(View view) {
		if (supportsDebugOverlay()) {
			GestureOverlayView debugView = (GestureOverlayView) getLayoutInflater()
					.inflate(R.layout.debug_main_layout, null);
			debugView
			.addOnGesturePerformedListener(new DebugGestureListener(this));
			debugView.addView(view);

			super.setContentView(debugView);
		} else {
			super.setContentView(view);
		}
	}

	/**
	 * Helper method for subclasses that might prevent the debug overlay from
	 * being launched
	 */
	protected boolean supportsDebugOverlay() {
		return MyApp.isDebug();
	}

	protected void onStart() {
		super.onStart();
		_appStatusService.dispatchActivityStarted(this);
		if (MyApp.isDebug()) {
			registerReceiver(_reportDefectListener, new IntentFilter(
					"com.paypal.here.reportDefect"));
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Weak references keep this list from holding fragments alive; entries may come back null.
		fragList.add(new WeakReference<Fragment>(fragment));
	}

	private void handleAppRestart() {
		MyApp.logoutCurrentUser();

		// Send the user back to the start up activity to refresh their session
		Intent getLocationIntent = new Intent(this, StartUpActivity.class);
		// CLEAR_TASK needs NEW_TASK to take effect; together they drop every activity in the task
		// before StartUpActivity starts.
		getLocationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getLocationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(getLocationIntent);

		removeAllFragments();

		finish();
	}

	private void removeAllFragments() {
		FragmentTransaction tran = getSupportFragmentManager()
				.beginTransaction();
		for (WeakReference<Fragment> ref : fragList) {
			Fragment fragment = ref.get();
			// the fragment may already have been garbage collected
			if (fragment != null) {
				tran.remove(fragment);
			}
		}
		tran.commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		_appStatusService.dispatchActivityResumed(this);
		// True only between onResume and onPause.
		_showSwipeDeviceAlert = true;

		restartAndRefreshLocationIfNoPreviousLocation();
	}

	protected void restartAndRefreshLocationIfNoPreviousLocation() {
		LocationService locationService = _applicationServices.locationService;
		// The location service is started only while no location has been found yet.
		if (!locationService.isLocationFound()) {
			locationService.startLocationService();
			locationService.getCurrentLocation();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		_appStatusService.dispatchActivityPaused(this);
		_showSwipeDeviceAlert = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Only a started screen takes the defect report, so one report screen opens.
		if (MyApp.isDebug()) {
			unregisterReceiver(_reportDefectListener);
		}
		_appStatusService.dispatchActivityStopped(this);
		locationServiceBackgroundHandler();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// Any exception from dismissing is logged, so super.onDestroy and the destroyed event
		// below still run.
		try {
			dismissAnyDisplayedDialogs();
		} catch (Exception e) {
			Logging.e(Logging.LOG_PREFIX,
					"Exception Caught in dismissAnyDisplayedDialogs - PPHActivity "
							+ e.getMessage());
		}
		super.onDestroy();

		_appStatusService.dispatchActivityDestroyed(this);
	}

	protected void dismissAnyDisplayedDialogs() {
		// Dismiss the dialog owned by this Activity
		if (PPHDialog.isShowing() && PPHDialog.getOwner() != null
				&& PPHDialog.getOwner() == this) {
			PPHDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(DATA_SAVED_ON_CRASH, true);
		Logging.d(Logging.LOG_PREFIX,
				"Activity killed. Class: " + getLocalClassName());
	}

	/**
	 * Support retaining the model across screen rotations.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return _model;
	}

	/**
	 *
	 * <p>
	 * Utility Method that allows for initializing Component data.
	 * </p>
	 */
	protected void initComponents() {
	}

	/**
	 * Used in conjunction with retaining the model across screen rotations and
	 * application restarts. This will get the last model instance.
	 *
	 * @param <S>
	 *            The type of the model who's instance is to be retrieved.
	 * @param modelClass
	 *            The class of the model who's instance is to be retrieved.
	 * @return The last instance of the model.
	 * @see #onRetainCustomNonConfigurationInstance()
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public <S extends T> T getModel(Class<S> modelClass) {
		Assert.Argument.isNotNull("modelClass", modelClass);

		// The retained model is present only after a configuration change. Otherwise the class is
		// built through its accessible no-arg constructor, and that new instance is returned but
		// not stored in _model. A failed build is logged and ends in InvalidStateException.
		_model = (T) getLastCustomNonConfigurationInstance();

		if (_model == null) {
			try {
				return modelClass.newInstance();
			} catch (InstantiationException e) {
				Logging.e(Logging.LOG_PREFIX, e.getMessage());
			} catch (IllegalAccessException e) {
				Logging.e(Logging.LOG_PREFIX, e.getMessage());
			}
		} else {
			return _model;
		}
		throw new InvalidStateException("Impossible code path reached!");
	}

	/**
	 * Check to determine whether the current activity is in a valid location
	 * state before taking any action.
	 */
	protected void checkLocation() {		
		// The check returns true when there is no current location, and that is what shows the
		// alert.
		if (refreshAndCheckForLocation()) {
			showLocationDisabledAlert();
		}
	}

	protected boolean refreshAndCheckForLocation() {		
		return (_applicationServices.locationService.getCurrentLocation() == null);
	}


	public void showLocationDisabledAlert() {

		hideLoadingDialog();

		reportPageView(Pages.FPTIAlertLocationOff);	

		PPHDialog.showLocationDisabledAlert(this);		

	}

	public void hideLoadingDialog() {
		PPHDialog.dismiss();
	}

	private void locationServiceBackgroundHandler() {
		// After 2000 ms the service stops only if the app is then in the background. An activity
		// of this app starting within that window keeps it running.
		Handler handler = new Handler(Looper.getMainLooper());
		// The delay is added to ensure that the location service is shutdown
		// only when the app goes to background state
		handler.postDelayed(new Runnable() {
			public void run() {
				if (_appStatusService.isApplicationBroughtToBackground()) {
					_locationService.endLocationService();
				}
			}
		}, 2000);
	}
	
	private void reportPageView(Pages pages) {
		_trackingDispatcher.logPageView(pages);
	}
}
