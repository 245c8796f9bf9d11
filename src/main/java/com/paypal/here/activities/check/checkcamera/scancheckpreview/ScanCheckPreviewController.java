/*
 * Shows a freshly captured check photo and hands the user's choice back to the capture screen.
 * initComponents reads the side code, builds the model and view, then decodes the image behind the
 * "photo" Uri into the model, which the view watches to display it. Accept logs a link and
 * finishes with RESULT_OK. Retake and back log their own links and finish without setting a
 * result, so the caller receives the default cancelled result. Each link is picked by whether
 * _requestCode equals FRONT_CHECK_PICTURE.
 */
package com.paypal.here.activities.check.checkcamera.scancheckpreview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.factories.ViewFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

import java.io.File;

public class ScanCheckPreviewController extends DefaultController<ScanCheckPreviewModel> implements ScanCheckPreview.Controller,
        FPTIInstrumentation {

    /**
     * Defaults to 0 when the extra is absent, which counts as the back side for link reporting.
     */
    int _requestCode;

    @Override
    protected void dismissAnyDisplayedDialogs() {
        // do nothing
    }

    @Override
    protected void setOrientation() {
        // do nothing
    }

    @Override
    public void initComponents() {
        _model = new ScanCheckPreviewModel();

        // "check_side" carries the caller's request code. FRONT_CHECK_PICTURE means the front side,
        // and any other value is reported as the back side.
        _requestCode = getIntent().getIntExtra("check_side",0);

        // The view is built before processIntentData sets the picture, so it exists by the time
        // checkPicture changes.
        setContentView(ViewFactory.createView(ScanCheckPreviewView.class, this, _model, this).getView());

        processIntentData();
    }

    private void processIntentData()
    {
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("photo");
        boolean isBackCheck = intent.getBooleanExtra("isbackcheck",false);
        // Requires the "photo" extra, because uri.getPath() is called on it directly.
        File imgFile = new  File(uri.getPath());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the file at full resolution, with no downscaling.
        options.inSampleSize = 1;
        final Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        final BitmapDrawable checkDrawable = new BitmapDrawable(bitmap);
        _model.checkPicture.set(checkDrawable);
        _model.checkPictureUri.set(uri);
        // A missing "isbackcheck" extra leaves the flag false.
        _model.isBackSide.set(isBackCheck);
    }

    @Override
    public void onBackPressed() {
        if(_requestCode == RequestCodes.FRONT_CHECK_PICTURE) {
            reportLinkClick(Links.CancelFrontCheckCapture);
        } else {
            reportLinkClick(Links.CancelBackCheckCapture);
        }
        super.onBackPressed();
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {

        // Events other than the two known actions are ignored.
        if(viewEvent.type.equals(ScanCheckPreviewView.ScanCheckPreviewActions.ACCEPT_PRESSED)) {
            acceptPicture();
        } else if(viewEvent.type.equals(ScanCheckPreviewView.ScanCheckPreviewActions.RETAKE_PRESSED)) {
            retakePicture();
        }
    }

    private void retakePicture() {
        if(_requestCode == RequestCodes.FRONT_CHECK_PICTURE) {
            reportLinkClick(Links.RetakeFrontCheckCapture);
        } else {
            reportLinkClick(Links.RetakeBackCheckCapture);
        }
        finish();
    }

    private void acceptPicture() {

        if(_requestCode == RequestCodes.FRONT_CHECK_PICTURE) {
            reportLinkClick(Links.AcceptFrontCheckCapture);
        } else {
            reportLinkClick(Links.AcceptBackCheckCapture);
        }

        // The returned Intent is empty because the capture screen returns its own saved file, not
        // data from here.
        setResult(RESULT_OK,new Intent());
        finish();
    }

    @Override
    public void reportPageView(Pages pages) {
        _trackingDispatcher.logPageView(pages);
    }

    @Override
    public void reportErrorPageView(Errors errors) {

    }

    @Override
    public void reportLinkClick(Links links) {
        _trackingDispatcher.logLink(links);
    }
}
