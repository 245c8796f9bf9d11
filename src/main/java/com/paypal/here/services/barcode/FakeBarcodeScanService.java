/*
 * Lets code hand barcode results to ZBar result handlers without a camera. performFakeScan wraps a
 * string in a Result tagged UPC-A and passes it to each added listener in the order they were
 * added.
 */
package com.paypal.here.services.barcode;

import com.valtano.zbar.view.BarcodeFormat;
import com.valtano.zbar.view.Result;
import com.valtano.zbar.view.ZBarScannerView;

import java.util.ArrayList;
import java.util.List;

public class FakeBarcodeScanService {

    List<ZBarScannerView.ResultHandler> _fakeScanListeners = new ArrayList<>();

    public void addFakeScanListener(ZBarScannerView.ResultHandler listener) {
        // The contains check means a listener added twice is still called once per fake scan.
        if (!_fakeScanListeners.contains(listener)) {
            _fakeScanListeners.add(listener);
        }
    }

    public void removeFakeScanListener(ZBarScannerView.ResultHandler listener) {
        _fakeScanListeners.remove(listener);
    }

    public void performFakeScan(String data) {
        Result result = new Result();
        result.setContents(data);
        result.setBarcodeFormat(BarcodeFormat.UPCA);

        for (ZBarScannerView.ResultHandler handler : _fakeScanListeners) {
            handler.handleResult(result);
        }
    }
}
