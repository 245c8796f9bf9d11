package com.paypal.here.activities.printer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.base.commons.patterns.mvc.model.DefaultModel;
import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.commons.Extra;
import com.paypal.here.services.printing.PrinterSimulator;

/**
 * The printer simulator's output: the text a text printer would have printed (sent in the
 * PRINTER_SIM_OUTPUT_STRING extra), or else the bitmap a bitmap printer would have printed (left
 * in PrinterSimulator.StartBM.s_bitmap). Closing it answers the printing screen with RESULT_OK.
 */
public class PrinterOutputSimulatorActivity extends PPHActivity<DefaultModel> {

    @Override
    protected void initComponents() {
        setContentView(getLayoutInflater().inflate(R.layout.printer_output_simulator, null));

        String text = getIntent().getStringExtra(Extra.PRINTER_SIM_OUTPUT_STRING);
        if (text != null) {
            TextView textView = (TextView) findViewById(R.id.printer_simulator_text);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            Bitmap bitmap = PrinterSimulator.StartBM.s_bitmap;
            ImageView imageView = (ImageView) findViewById(R.id.printer_simulator_bitmap);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
        setResult(RESULT_OK);
    }
}
