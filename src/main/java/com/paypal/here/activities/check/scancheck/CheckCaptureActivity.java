/*
 * Runs a full-screen camera to photograph one side of a check and returns the saved file. onResume
 * opens the camera with autofocus. initPreview binds it to the surface and picks preview and
 * picture sizes once, and startPreview runs only after that setup. A shutter tap autofocuses and
 * takes the picture only when focus succeeds. The callback re-encodes the image, writes it to an
 * internal file and opens ScanCheckPreviewController. Accept there returns the file Uri with
 * RESULT_OK, and any other result discards the capture. onPause stops and releases the camera and
 * resets both flags, so the next resume reconfigures from scratch.
 */
package com.paypal.here.activities.check.scancheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.base.Logging;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.services.phone.PhoneService;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.check.checkcamera.scancheckpreview.ScanCheckPreviewController;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.here.util.Toaster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CheckCaptureActivity extends Activity implements FPTIInstrumentation {
    /**
     * File name resolved in the app's internal files directory through getFileStreamPath, so each
     * capture replaces the previous one.
     */
    private static final String IMAGE_NAME = "pp_here";
    /**
     * Target width used by setOptimalPictureSize to choose among the supported picture sizes.
     */
    private static final int OPTIMAL_WIDTH = 1600;

    private Camera _camera;
    private SurfaceView _preview = null;
    private SurfaceHolder _previewHolder = null;
    /**
     * True only between startPreview and onPause, so onPause stops a preview only when one is
     * running.
     */
    private boolean _inPreview = false;
    /**
     * Set once parameters are applied in initPreview; startPreview does nothing while it is false.
     */
    private boolean _cameraConfigured = false;

    private TextView _titleView;
    private TextView _footerView;
    private RelativeLayout _titleLayout;
    private RelativeLayout _footerLayout;
    private TrackingServiceDispatcher _trackingDispatcher;

    private ImageButton _takePictureButton;
    /**
     * Created in onResume each time a new Camera is opened.
     */
    private PictureCallback _picture;

    /**
     * Re-encoded JPEG bytes of the last capture; cleared when the preview screen does not return
     * OK.
     */
    private byte[] _bitmapData;
    /**
     * Points at the saved capture; onActivityResult returns its Uri on accept and sets it to null
     * otherwise.
     */
    private File _pictureFile;
    private final PhoneService _phoneService = MyApp.getApplicationServices().phoneService;
    /**
     * Request code passed in as "check_side": FRONT_CHECK_PICTURE is the front, BACK_CHECK_PICTURE
     * the back.
     */
    int _requestCode;

    public class PPHPictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The camera delivers JPEG at quality 100, set in initPreview; it is decoded and
            // re-compressed here at quality 30 before saving.
            Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            ByteArrayOutputStream bitmapArrayOutputStream = new ByteArrayOutputStream();
            realImage.compress(CompressFormat.JPEG, 30, bitmapArrayOutputStream);

            _bitmapData = bitmapArrayOutputStream.toByteArray();

            // Runs on the picture callback, after takePicture has stopped the camera preview.
            goToPicturePreview();
        }

        /*
         * Private helpers
         */
        private void goToPicturePreview() {
            _pictureFile = getFileStreamPath(IMAGE_NAME);

            // Removing an old file first means a failed write never leaves a previous capture
            // behind under the same name.
            if (_pictureFile.exists()) {
                _pictureFile.delete();
            }

            // On a write failure the file is removed and the camera preview restarts for another try.
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(_pictureFile);

                fos.write(_bitmapData);
                // On success the stream is closed here; the catch block closes it again only on
                // the failure path.
                fos.close();
            } catch (Exception e) {
                Logging.e(Logging.LOG_PREFIX, e.getMessage());
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
                _pictureFile.delete();
                // Restores the shutter icon that TakePictureListener switched to its pressed
                // state.
                _takePictureButton.setImageResource(R.drawable.img_shutter_active);
                // The camera preview halts after takePicture, so it must be restarted for the user
                // to try again.
                startPreview();
                return;
            }

            final Intent intent = new Intent(CheckCaptureActivity.this, ScanCheckPreviewController.class);
            intent.putExtra("check_side", _requestCode);
            // A file Uri, whose path ScanCheckPreviewController reads back with getPath.
            intent.putExtra("photo", Uri.fromFile(_pictureFile));
            // PICTURE_PREVIEW identifies the preview's result in onActivityResult.
            startActivityForResult(intent, RequestCodes.PICTURE_PREVIEW);
        }


    };

    public class TakePictureListener implements OnClickListener {
        public void onClick(final View view) {
            // If focus fails nothing is taken and the icon stays active, so the user simply taps
            // again.
            _camera.autoFocus(new AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                    if (success) {
                        _takePictureButton.setImageResource(R.drawable.img_shutter_pressed);
                        // Only the JPEG callback is supplied; the shutter and raw callbacks are
                        // null.
                        camera.takePicture(null, null, _picture);
                    }
                }
            });

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an accept on the preview screen gets here, and the same file Uri is returned to
        // whoever started this activity.
        if (requestCode == RequestCodes.PICTURE_PREVIEW && resultCode == RESULT_OK) {
            final Intent intent = new Intent();
            intent.putExtra("photo", Uri.fromFile(_pictureFile));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Retake, back or any other result drops the capture; onResume then reopens the
            // camera, which onPause released when the preview screen opened.
            _pictureFile = null;
            _bitmapData = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        _takePictureButton = (ImageButton) this.findViewById(R.id.take_picture_button);
        _titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        _footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
        _titleView = (TextView) findViewById(R.id.title);
        _footerView = (TextView) findViewById(R.id.footer);
        _preview = (SurfaceView) findViewById(R.id.preview);
        _previewHolder = _preview.getHolder();

        _takePictureButton.setOnClickListener(new TakePictureListener());

        _previewHolder.addCallback(_surfaceCallback);
        _previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        _previewHolder.setKeepScreenOn(true);
        _trackingDispatcher = MyApp.getDomainServices().trackingDispatcher;

        // Display title and description text if passed in intent
        // Else, use default rendering
        Intent intent = getIntent();
        // Defaults to 0, and reportPageView logs nothing for codes other than FRONT_CHECK_PICTURE
        // and BACK_CHECK_PICTURE.
        _requestCode = intent.getIntExtra("check_side", 0);
        String title = intent.getStringExtra("title");
        String footer = intent.getStringExtra("footer");

        // Both strings must be present; with either one missing, the two layouts keep whatever
        // visibility the layout file gives them.
        if (title != null && footer != null) {
            _titleLayout.setVisibility(View.VISIBLE);
            _footerLayout.setVisibility(View.VISIBLE);
            _titleView.setText(title);
            _footerView.setText(footer);
        }

        reportPageView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is null on the first resume and after every onPause, which releases it.
        if (_camera == null) {
            // Without a camera the screen shows a short toast and closes before any setup is done.
            if (!_phoneService.isCameraAvailable()) {
                Toaster.shortToast(getString(R.string.Camera_Unavailable), getApplicationContext());
                this.finish();
                return;
            }
            _camera = Camera.open();
            Parameters p = _camera.getParameters();
            p.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            _camera.setParameters(p);

            _picture = new PPHPictureCallback();
        }

        // Does nothing if the surface is not ready yet; surfaceChanged repeats the same pair of
        // calls once it is.
        initPreview();
        startPreview();
        _takePictureButton.setImageResource(R.drawable.img_shutter_active);
    }

    SurfaceHolder.Callback _surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {

        }

        // After the first setup _cameraConfigured stays true, so later calls only rebind the
        // display and restart the preview.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            initPreview();
            startPreview();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    @Override
    public void onPause() {
        // Stops the preview only if it is running, then releases the camera and nulls it so
        // onResume opens a fresh one.
        if (_inPreview) {
            _camera.stopPreview();
        }

        if (_camera != null) {
            _camera.release();
            _camera = null;
        }

        // Resetting both flags makes the next initPreview apply the parameters again on the newly
        // opened Camera.
        _inPreview = false;
        _cameraConfigured = false;
        super.onPause();
    }

    /*
     * Private Helpers
     */
    private void reportPageView() {
        if(_requestCode == RequestCodes.FRONT_CHECK_PICTURE) {
            reportPageView(Pages.CheckGrandChildFront);
        } else if(_requestCode == RequestCodes.BACK_CHECK_PICTURE) {
            reportPageView(Pages.CheckGrandChildBack);
        }
    }

    private void initPreview() {
        // Needs both an open camera and a ready surface; otherwise nothing is bound or configured.
        if (_camera != null && _previewHolder.getSurface() != null) {
            try {
                // A failure here is logged and toasted, but parameter setup still goes ahead.
                _camera.setPreviewDisplay(_previewHolder);
            } catch (Exception e) {
                Log.e("APPH", "Exception in initPreview() from setPreviewDisplay()", e);
                Toast.makeText(CheckCaptureActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // Sizes, format, quality and focus are set once per opened camera, not on every
            // surface change.
            if (!_cameraConfigured) {
                Parameters cameraParams = _camera.getParameters();
                setOptimalPreviewSize(cameraParams);
                setOptimalPictureSize(cameraParams);

                // Double confirm the quality of the image
                cameraParams.setPictureFormat(ImageFormat.JPEG);
                cameraParams.setJpegQuality(100);
                cameraParams.setFocusMode(Parameters.FOCUS_MODE_AUTO);

                _camera.setParameters(cameraParams);
                _cameraConfigured = true;
            }
        }
    }

    /**
     * Picks the widest supported preview size. It starts from the first entry, and each later
     * entry that is strictly wider replaces it, so ties keep the earlier size. For example, widths
     * 640, 1280, 1280 end on the first 1280 entry. Heights are never compared.
     */
    private void setOptimalPreviewSize(Camera.Parameters cameraParams) {
        ArrayList<Camera.Size> list = new ArrayList<Camera.Size>(cameraParams.getSupportedPreviewSizes());

        if (!list.isEmpty()) {
            Camera.Size optimalPreviewSize = list.get(0);
            cameraParams.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

            for (Camera.Size psize : list) {
                Camera.Size currentOptimalSize = cameraParams.getPreviewSize();

                if (psize.width > currentOptimalSize.width) {
                    cameraParams.setPreviewSize(psize.width, psize.height);
                }

            }
        }
    }

    // Walks the supported sizes until the picture width crosses OPTIMAL_WIDTH
    private void setOptimalPictureSize(Camera.Parameters cameraParams) {
        // The result depends on list order. With widths 3264, 2592, 1600, 1280 the first is over
        // 1600, so it steps to 2592 and then 1600, and stops because 1600 is not over 1600. With
        // 640, 1024, 2048 it steps up until 2048 reaches at least 1600. If the width never
        // crosses, the last entry is used.
        ArrayList<Camera.Size> list = new ArrayList<Camera.Size>(cameraParams.getSupportedPictureSizes());

        if (!list.isEmpty()) {
            Camera.Size optimalPictureSize = list.get(0);

            if (optimalPictureSize.width > OPTIMAL_WIDTH) {
                int currentIndex = 0;

                while (optimalPictureSize.width > OPTIMAL_WIDTH && currentIndex < list.size() - 1) {
                    currentIndex++;
                    Camera.Size nextSize = list.get(currentIndex);

                    if (nextSize != null)
                        optimalPictureSize = nextSize;
                }

            } else {
                int currentIndex = 0;

                while (optimalPictureSize.width < OPTIMAL_WIDTH && currentIndex < list.size() - 1) {
                    currentIndex++;
                    Camera.Size nextSize = list.get(currentIndex);

                    if (nextSize != null)
                        optimalPictureSize = nextSize;
                }

            }
            cameraParams.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);

        }
    }

    private void startPreview() {
        // A no-op until initPreview has configured an open camera.
        if (_cameraConfigured && _camera != null) {
            _camera.startPreview();
            _inPreview = true;
        }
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
