/*
 * Stand-in for the barcode scanner library (ZBar camera view). The real library with its native
 * decoder is not available, and the camera is not driven: the view shows nothing and decodes
 * nothing. Scans in runs here come from the app's FakeBarcodeScanService.
 */
package com.valtano.zbar.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The camera preview that reports each decoded barcode to its result handler.
 */
public class ZBarScannerView extends FrameLayout {

    /**
     * Receives each decoded barcode.
     */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler mResultHandler;
    private List<BarcodeFormat> mFormats;

    public ZBarScannerView(Context context) {
        super(context);
    }

    /**
     * @param parent the layout the view is going to be added to
     */
    public ZBarScannerView(Context context, ViewGroup parent) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }
}
