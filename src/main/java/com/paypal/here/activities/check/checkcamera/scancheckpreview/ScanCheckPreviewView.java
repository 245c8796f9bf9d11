/*
 * Inflates the preview layout, shows the model's check image and turns the two button taps into
 * view events. modelChanged copies checkPicture into the ImageView whenever that property changes.
 * The listeners send RETAKE_PRESSED or ACCEPT_PRESSED through notifyViewListener to the
 * controller's processViewEvent.
 */
package com.paypal.here.activities.check.checkcamera.scancheckpreview;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class ScanCheckPreviewView extends BindingView<ScanCheckPreviewModel> implements ScanCheckPreview.View {

    private ImageView _checkPreview;

    private LinearLayout _retakeButton;
    private LinearLayout _acceptButton;

    public ScanCheckPreviewView() {
        super(R.layout.scan_check_preview);
    }

    @Override
    protected void initLayout() {
        // The id is named camera_preview, but it holds a still image here, not a live camera feed.
        _checkPreview = findViewById(R.id.camera_preview, ImageView.class);

        _retakeButton = findViewById(R.id.retake, LinearLayout.class);
        _acceptButton = findViewById(R.id.accept, LinearLayout.class);

        _retakeButton.setOnClickListener(new RetakeListener());
        _acceptButton.setOnClickListener(new AcceptListener());

    }

    @Override
    public void modelChanged(ModelChangeEvent event) {

        // Compares the property object by identity, so changes to checkPictureUri or isBackSide
        // leave the image alone.
        if (event.propertyKey == _model.checkPicture) {
            setCheckImage();
        }
    }

    private void setCheckImage() {
        BitmapDrawable bitmapDrawable = _model.checkPicture.value();
        _checkPreview.setImageDrawable(bitmapDrawable);
    }

    /**
     * Inner classes reach the outer view through ScanCheckPreviewView.this, which is passed as the
     * event source.
     */
    public class RetakeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            notifyViewListener(ScanCheckPreviewView.this, ScanCheckPreviewActions.RETAKE_PRESSED);
        }
    }

    public class AcceptListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            notifyViewListener(ScanCheckPreviewView.this, ScanCheckPreviewActions.ACCEPT_PRESSED);
        }
    }

}
