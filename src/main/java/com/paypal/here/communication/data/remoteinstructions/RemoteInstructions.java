/*
 * Acts on the supported-versions rule from the active user's feature map. checkIsUpdateRequired
 * tests the app's version code and, when that code is not allowed, shows a non-cancelable dialog
 * whose OK button ends the app. AppStatusService supplies the version code, the screen for the
 * dialog, and the calls that open a URL and kill the app. The two inner listeners are non-static
 * so their clicks can reach that service.
 */
package com.paypal.here.communication.data.remoteinstructions;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.merchant.IMerchantService;

public class RemoteInstructions {
	private static final String LOG_TAG = "RemoteInstructions";
	private AppStatusService _appStatusService;
	private final IMerchantService _merchantService;
	private final AppConfigurationContext _appConfigurationContext;
	
	public RemoteInstructions(AppStatusService appStatus, IMerchantService merchantService, AppConfigurationContext appConfigurationContext){
		_appStatusService = appStatus;
		_merchantService = merchantService;
		_appConfigurationContext = appConfigurationContext;
	}
	
	void killMyApp()
	{
		_appStatusService.killMyApp();
	}
	
	/**
	 * Check if a remote update is Required.
	 * @return true if the current app version is not supported; the user is then
	 * shown either an upgrade prompt or an unsupported version message.
	 */
	public boolean checkIsUpdateRequired(){
        //This boolean is used to enforce one dialog per one 'Remote Instructions' fetch
        _appConfigurationContext.setRemoteInstructionsDialogShown();
        // The flag above is set before any check, so it is recorded even when the version passes
        // and no dialog appears.
        boolean isUpdateRequired = true;        
        // Assumes an active user whose feature map is already built. The rule is DEFAULT when the
        // remote data had no supported_versions section.
        final SupportedVersions supportedVersions = _merchantService.getActiveUser().getAvailableFeatures().getFeatureMap().getSupportedVersions();
        
        if (!supportedVersions.isVersionValid(_appStatusService.getAppVersionCode())){
            Activity activeScreen = _appStatusService.getActiveScreen();                
            if(supportedVersions.isUpgradePossible()){//Forced upgrade, No action possible though to stay in this version of the app.
                showUnsupportedVersionPopup(activeScreen.getString(R.string.outdated_app_title), activeScreen.getString(R.string.outdated_app_msg), new OnUpgradeOKListener(supportedVersions.getUpgradeUrl()));
            } else {
                // Without an upgrade path, the dialog only says the version is unsupported, and OK
                // just closes the app.
                showUnsupportedVersionPopup(activeScreen.getString(R.string.unsupported_app_title), activeScreen.getString(R.string.unsupported_app_version), new OnUnSupportedOKListener());
            }
        } else{
        	isUpdateRequired = false;
        }
        
        return isUpdateRequired;
    }
	
	void showUnsupportedVersionPopup(String title, String message, View.OnClickListener clickListener) {
		PPHDialog.AlertDialogBuilder builder = new PPHDialog.AlertDialogBuilder(_appStatusService.getActiveScreen());
		builder.setTitle(title);
		builder.setMessage(message);
		// Made non-cancelable, which leaves the OK button and its listener as the dialog's exit.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK, clickListener);
        builder.show();

	}
	
	public class OnUpgradeOKListener implements View.OnClickListener{
    	final Uri _uri;
		public OnUpgradeOKListener(Uri uri){
			_uri = uri;
		}
	
		@Override
		public void onClick(View view) {
	    	PPHDialog.dismiss();
	    	// Opens the upgrade URL before killing the app, so the store page is launched while
	    	// the process still runs.
	    	_appStatusService.goToSite(_uri);
	    	killMyApp();
		}


    }

	public class OnUnSupportedOKListener implements View.OnClickListener{
		
		@Override
		public void onClick(View view) {
			PPHDialog.dismiss();
		   	killMyApp();
		}
	}
}
