package com.paypal.here.activities.printer;

import android.graphics.Bitmap;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

/**
 * The receipt being printed: the HTML the printing service hands over, and the bitmap the view
 * renders from it.
 */
public class PrinterModel extends BindingModel {

    public final Property<String> receiptHTML = new Property<String>("RECEIPT_HTML", this);

    public final Property<Bitmap> receiptBitmap = new Property<Bitmap>("RECEIPT_BITMAP", this);

    public PrinterModel() {
        super(false);
        tryInitValidation();
    }
}
