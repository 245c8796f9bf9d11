/*
 * Opens a full-screen barcode scanner that accepts every format, returns the first decoded barcode
 * to the caller as an OK result, and closes. The camera and result handler are attached in
 * onResume and released in onPause, so scanning runs only while the screen is in the foreground.
 * The activity also registers itself with a fake barcode scan service over that same span.
 */
package com.valtano.zbar.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;

public class ZBarScannerActivity extends PPHActivity  implements ZBarScannerView.ResultHandler {

    private ZBarScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZBarScannerView(this);
        mScannerView.setFormats(BarcodeFormat.ALL_FORMATS);
        setContentView(mScannerView);
        setOrientation();

    }

    @Override
    public void setOrientation() {
        // Tablets, flagged by a boolean resource, are held in landscape and other devices in
        // portrait; the sensor may still flip between the two matching rotations.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        _domainServices.fakeBarcodeScanService.addFakeScanListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
        _domainServices.fakeBarcodeScanService.removeFakeScanListener(this);
    }

    @Override
    public void handleResult(Result result) {
        // The caller reads the extras back under the keys Format and Barcode.
        String barCodeFormat = result.getBarcodeFormat().getName();
        String barCode = result.getContents();
        Intent intent = new Intent();
        intent.putExtra("Format", barCodeFormat);
        intent.putExtra("Barcode",barCode);
        setResult(RESULT_OK,intent);
        finish();
    }


}
