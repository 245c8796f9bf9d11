/*
 * Inflates the instructions layout and wires its two buttons to listeners. The scan button sends
 * SCAN_CHECK_PRESSED and the skip button sends SKIP_SCAN_PRESSED through notifyViewListener, to be
 * handled by the controller's processViewEvent. Nothing here reacts to model changes.
 */
package com.paypal.here.activities.check.scancheck;

import android.view.View;
import android.widget.Button;

import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

public class ScanCheckInstructionsView extends BindingView<ScanCheckInstructionsModel> {
    private Button _scanCheckButton;
    private Button _skipButton;

    public ScanCheckInstructionsView() {
        super(R.layout.scan_check);
    }

    @Override
    protected void initLayout() {

        // Scan check button
        _scanCheckButton = findViewById(R.id.scan_check, Button.class);
        _scanCheckButton.setOnClickListener(new ScanCheckListener());

        // Skip scan button
        _skipButton = findViewById(R.id.skip_scan, Button.class);
        _skipButton.setOnClickListener(new SkipScanListener());
    }

    private void scanCheckEvent() {
        notifyViewListener(ScanCheckInstructionsView.this, ScanCheckInstructions.View.ScanCheckActions.SCAN_CHECK_PRESSED);
    }

    /**
     * Sends the skip event; what happens next is decided by the controller.
     */
    private void goToReceipt() {
        notifyViewListener(ScanCheckInstructionsView.this, ScanCheckInstructions.View.ScanCheckActions.SKIP_SCAN_PRESSED);
    }

    public class SkipScanListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(android.view.View view) {
            goToReceipt();
        }
    }

    /**
     * This class does not implement ScanCheckInstructions.View, so the unqualified View here is
     * the imported android.view.View.
     */
    public class ScanCheckListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            scanCheckEvent();
        }
    }
}
