/*
 * Hosts the card reader summary fragment and passes the required reader type from the launching
 * intent into the fragment's arguments.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import android.os.Bundle;

import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class CardReaderSummaryActivity extends PPHActivity<CardReaderSummaryModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory.createBackTitle(this, "", getSupportActionBar());

        CardReaderSummaryController controller = new CardReaderSummaryController();

        // the card reader type (EMV, AUDIO) must be provided as an intent extra
        if (!getIntent().hasExtra("cardreadertype")) {
            // Thrown before the fragment is added, so no summary fragment is shown without a type.
            throw new InvalidArgumentException("cardreadertype", "missing intent extra");
        }
        Bundle arguments = new Bundle();
        arguments.putString("cardreadertype", getIntent().getStringExtra("cardreadertype"));
        controller.setArguments(arguments);

        // After recreation the fragment manager restores the existing fragment under its tag, so
        // adding it only when there is no saved state avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, controller,
                            CardReaderSummaryController.class.getSimpleName())
                    .commit();
        }
    }
}
