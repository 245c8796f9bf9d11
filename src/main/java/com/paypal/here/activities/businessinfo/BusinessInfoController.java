/*
 * Activity that builds the business info screen and wires a new model, view and presenter together
 * through MVPFactory. It routes camera and gallery results into the presenter. goToImagePicker
 * stores the file the camera will write to, and the later REQUEST_TAKE_PHOTO result reads that
 * stored file. Start, stop, pause and resume are forwarded to the presenter, and back navigation
 * goes ahead only when the presenter accepts the fields. Page views and link clicks are logged
 * through the tracking dispatcher.
 */
package com.paypal.here.activities.businessinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.here.util.SystemUtils;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

@ReportingMetadata(EditBusinessInfoReportingDescriptor.class)
public class BusinessInfoController extends DefaultController<BusinessInfoModel>
        implements BusinessInfo.Controller, FPTIInstrumentation {
    private final static String LOG_TAG = BusinessInfoController.class.getName();

    public BusinessInfo.Presenter _presenter;

    protected BusinessInfoView _view;

    /**
     * Stays null until goToImagePicker obtains a file; if creating that file throws, it stays null
     * and a later camera result is ignored.
     */
    private File _profileImagePath = null;


    /**
     * Cancelled or failed results are ignored. REQUEST_TAKE_PHOTO is a camera capture and
     * SELECT_FROM_GALLERY is a gallery pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.REQUEST_TAKE_PHOTO:
                    // Camera capture
                    postProcessCameraAction();
                    break;
                case RequestCodes.SELECT_FROM_GALLERY:
                    // Gallery selection
                    postProcessGallerySelection(data);
                default:
                    break;
            }
        }
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // The model must exist before the presenter, since the presenter constructor receives it.
        _model = new BusinessInfoModel();
        BusinessInfoView view = new BusinessInfoView(_applicationServices.imageDownloadingService);
        _presenter = new BusinessInfoPresenter(_model, view, this, _domainServices, _applicationServices);

        ActionBarFactory.createBackTitle(this, getString(R.string.Onboarding_BusinessInfo), getSupportActionBar());

        // Seeds the model's country code from the active user before the MVP pieces are hooked up.
        _model.countryCode.set(_domainServices.merchantService.getActiveUser().getCountry().getCode());

        // hookupMVP returns the root view that becomes this activity's content.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void goToImagePicker() {
        reportEditImagePage();

        try {
            // The returned file is the camera's output target; it is kept so
            // postProcessCameraAction can hand its path to the presenter when the result arrives.
            _profileImagePath = PPHDialog.launchImageCaptureDialog(this);
        } catch (IOException e) {
            Logging.e(LOG_TAG, "Exception creating file for Camera " + e.getMessage());
        }

    }

    @Override
    public void toastCameraError() {
        Toast.makeText(this, getResources().getString(R.string.external_photo_error), Toast.LENGTH_LONG).show();
    }

    private void postProcessCameraAction() {
        // Without a stored file there is no image to load, so the presenter is not told and no
        // completion link is logged.
        if (_profileImagePath != null) {
            _presenter.onProfilePictureResult(_profileImagePath.getAbsolutePath());
            reportEditImagePageCompleted();
        }
    }

    private void postProcessGallerySelection(Intent data) {
        // The gallery image is delivered through the handler: on success a weak reference to the
        // bitmap goes to the presenter, and on error the camera error toast is shown.
        SystemUtils.tryGetSelectedGalleryImage(this, data, 200, new DefaultResponseHandler<WeakReference<Bitmap>, PPError<PPError.BasicErrors>>(){
            @Override
            public void onSuccess(WeakReference<Bitmap> weakRefLogoBitmap) {
                _presenter.onProfilePictureResult(weakRefLogoBitmap);
            }

            @Override
            public void onError(PPError<PPError.BasicErrors> error) {
                toastCameraError();
            }
        });
    }

    public void reportEditImagePage() {
        reportPageView(Pages.BusinessInfoPhoto);
    }

    protected void reportEditImagePageCompleted() {
        reportLinkClick(Links.MerchantPhotoAdded);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _presenter.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    public void onBackPressed() {
        // If validation fails, the presenter has already marked the invalid fields, and the user
        // stays on this screen.
        if (_presenter.backPressedWithValidation()) {
            super.onBackPressed();
            // Applied after the base back handling so this transition replaces the default one.
            overridePendingTransition(R.anim.hold, R.anim.slide_down);
        }
    }

    @Override
    public void reportPageView(Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    /**
     * Error page views are not logged from this screen; the body is empty.
     */
    @Override
    public void reportErrorPageView(Errors error) {

    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingDispatcher.logLink(link);
    }
}
