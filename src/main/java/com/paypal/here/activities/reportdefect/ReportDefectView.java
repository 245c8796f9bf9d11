/*
 * Shows the captured screenshot in an editable canvas with the action bar hidden. saveImage writes
 * the canvas bitmap back over the same screenshot file as a PNG, then emits SEND_SCREENSHOT.
 */
package com.paypal.here.activities.reportdefect;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.ui.views.ReportDefectCanvas;

import java.io.FileOutputStream;

public class ReportDefectView extends BindingView<ReportDefectModel> implements ReportDefect.View {
    private ActionBarActivity _parentActivity;
    private ReportDefectCanvas _reportDefectCanvas;

    public ReportDefectView(ActionBarActivity parent) {
        super(R.layout.layout_report_defect);
        this._parentActivity = parent;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        this._parentActivity.getSupportActionBar().hide();

        setupCanvas();
    }

    private void setupCanvas() {
        _reportDefectCanvas = findViewById(R.id.edit_view, ReportDefectCanvas.class);
        // The path is already set at this point, because the controller fills the model from the
        // intent before the view is hooked up.
        _reportDefectCanvas.setBitmap(this._model.screenshotPath.value());
    }

    @Override
    public void saveImage() {
        try {
            Bitmap bitmap = _reportDefectCanvas.getBitmap();
            // The edited image overwrites the original screenshot file, so the controller later
            // attaches the edited version.
            FileOutputStream fileOutputStream = new FileOutputStream(this._model.screenshotPath.value());
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {

        }

        // This event leads the presenter to build the report body and the controller to email the
        // file.
        notifyViewListener(this, ReportDefectActions.SEND_SCREENSHOT);
    }
}
