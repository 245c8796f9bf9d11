/*
 * Hosts the defect-report screen. It reads the screenshot path and calling screen name from the
 * launching intent into a new model and wires up the view and presenter. On sendDefectReport it
 * passes the screenshot and the model's device info to an email chooser, then finishes.
 */
package com.paypal.here.activities.reportdefect;

import android.content.Intent;
import android.net.Uri;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.DefaultController;

public class ReportDefectController extends DefaultController<ReportDefectModel> implements ReportDefect.Controller {

    @Override
    public void initComponents() {
        super.initComponents();
        this._model = new ReportDefectModel();
        Intent intent = getIntent();
        // These extra keys must match the ones ReportDefectListener puts on the intent; if an
        // extra is missing, its property is set to null.
        this._model.screenshotPath.set(intent.getStringExtra("screenshotFilePath"));
        this._model.callingScreen.set(intent.getStringExtra("callingactivityname"));

        final ReportDefectView view = new ReportDefectView(this);
        final ReportDefectPresenter presenter = new ReportDefectPresenter(this._model,
                view, this, this.getDomainServices(), this.getApplicationServices());

        this.setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    protected boolean supportsDebugOverlay() {
        return false;
    }

    @Override
    public void sendDefectReport() {
        // By the time this runs, the presenter has already stored the report body in deviceInfo
        // and the view has written the edited image to this path.
        sendEmail(_model.screenshotPath.value());
    }

    private void sendEmail(String attachedFileName) {
        // The subject line carries the app's version code.
        String fileName = "Android Screenshot From Build "
                + String.valueOf(MyApp.getVersionCode());
        String body = _model.deviceInfo.value();
        String pathToMyAttachedFile = attachedFileName;
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("image/png");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, fileName);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        Uri uri = Uri.parse("file://" + pathToMyAttachedFile);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(emailIntent, "Send Screenshot..."));
        // The screen finishes right after the chooser is started, so it closes while the chooser
        // is on screen.
        finish();
    }
}
