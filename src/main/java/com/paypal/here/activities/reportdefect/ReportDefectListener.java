/*
 * A broadcast receiver that, on every broadcast it receives, takes a screenshot of the screen
 * AppStatusService reports as active and opens the defect-report screen on that image.
 */
package com.paypal.here.activities.reportdefect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.here.util.ScreenShotUtils;

public class ReportDefectListener extends BroadcastReceiver {

    private AppStatusService _appStatusService;

    public ReportDefectListener(AppStatusService appStatusService) {
        this._appStatusService = appStatusService;
    }

    private void launchEditScreenshot(String filePath) {
        Activity activeScreen = _appStatusService.getActiveScreen();
        Intent intent = new Intent(activeScreen, ReportDefectController.class);
        intent.putExtra("screenshotFilePath", filePath);
        // Class.toString adds a prefix, so the value looks like "class com.example.SomeActivity";
        // this text later appears in the report body.
        intent.putExtra("callingactivityname", activeScreen.getClass().toString());
        activeScreen.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activeScreen = this._appStatusService.getActiveScreen();
        final String filePath = ScreenShotUtils.takeScreenShot(activeScreen.getClass(), activeScreen);
        // When the screenshot call returns null or an empty path, nothing is launched.
        if (filePath != null && filePath.length() > 0) {
            launchEditScreenshot(filePath);
        }
    }
}
