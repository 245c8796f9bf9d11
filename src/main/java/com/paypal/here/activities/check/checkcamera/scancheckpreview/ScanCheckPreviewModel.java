/*
 * Holds the preview screen's bindable state: the decoded check image, the Uri it came from and a
 * back-side flag. Each Property registers with this model under its string key, and the view
 * redraws the image when checkPicture changes.
 */
package com.paypal.here.activities.check.checkcamera.scancheckpreview;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;

public class ScanCheckPreviewModel extends BindingModel {
    public final Property<BitmapDrawable> checkPicture
            = new Property<BitmapDrawable>("CHECK_PICTURE", this);
    public final Property<Uri> checkPictureUri
            = new Property<Uri>("CHECK_PICTURE_URI", this);
    public final Property<Boolean> isBackSide = new Property<>("IS_BACK_CHECK", this);
    public ScanCheckPreviewModel() {
        super(false);
        // Field initializers run before the constructor body, so all three properties exist when
        // validation is set up.
        tryInitValidation();
    }
}
