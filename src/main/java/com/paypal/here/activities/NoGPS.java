package com.paypal.here.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.paypal.here.R;

/**
 * 
 * If the location service is not active in the phone we wait until it is
 *
 */
public class NoGPS extends Activity {
	
	private static final int LOCATION_SETTINGS = 101;
	
	LocationListener locationListener;
	Button settings;
	LocationManager locationManager;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.no_gps);
		
		locationListener = new GpsLocationListener();
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		settings = (Button) findViewById(R.id.settings_btn);
		settings.setOnClickListener(new SettingsClickListener());
		
		// These updates exist so onProviderEnabled fires when the user turns GPS on. They ask for
		// at least 10 s and 1 m between fixes.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 1, locationListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from settings, finish only if GPS is now on; otherwise keep waiting.
		if (requestCode == LOCATION_SETTINGS){
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				finish();
			} 
		}
	}
	
	/**
	 * Back is swallowed, so this screen closes only once GPS is enabled.
	 */
	@Override
	public void onBackPressed() {
		//dont do anything if the user pressed the back button
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the updates so the listener does not outlive the activity.
		locationManager.removeUpdates(locationListener);
	}
	
	class SettingsClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS);
		}
	}
	
	class GpsLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location location) {
			// do nothing here, as soon as we detect that its enabled we quit the activity
		}

		@Override
		public void onProviderDisabled(String provider) {
			// do nothing here, when we enabled it again we quit this activity
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Closes the screen as soon as GPS is enabled, whether from the settings screen or
			// elsewhere.
			finish();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// do nothing here, as soon as we detect that its enabled we quit the activity
			
		}
    	
    }
}
