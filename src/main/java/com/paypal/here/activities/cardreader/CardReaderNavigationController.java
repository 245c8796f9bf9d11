/*
 * Turns card-reader flow decisions into Android screen launches. Each method builds an Intent,
 * attaches the extras the target screen reads, and starts it through the wrapped context. As a
 * ContextWrapper, it uses the context passed at construction both to build Intents and to call
 * startActivity, so that context must be able to start activities. Extra keys are plain string
 * literals and must match the keys the receiving screens read.
 */
package com.paypal.here.activities.cardreader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.paypal.here.MyApp;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.cardreader.connection.CardReaderListMultiPaneController;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.cardreader.emv.notconnectedhelp.NotConnectedHelpActivity;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.activities.tip.AddTipController;

/**
 * Concrete implementation of the NavigationFlow interface, allows
 * for navigation from combination of screens related to
 * card reader operations
 */
public class CardReaderNavigationController extends ContextWrapper implements CardReader.NavigationFlowController {

    public CardReaderNavigationController(Context context) {
        super(context);
    }

    @Override
    public void gotoTips(boolean isEmvTransaction) {
        Intent intent = new Intent(this, AddTipController.class);
        // The EMV flag travels under the "isemvtransaction" key, and the receipt choice below
        // under "receiptsent".
        intent.putExtra("isemvtransaction", isEmvTransaction);
        startActivity(intent);
    }

    @Override
    public void goToThankYou(boolean shouldTakeToReceipts) {
        Intent thankyouIntent = new Intent(this, ThankYouController.class);
        thankyouIntent.putExtra("receiptsent", shouldTakeToReceipts);
        startActivity(thankyouIntent);
    }

    @Override
    public void gotoCardReaderConnectionController() {
        Intent intent = new Intent(this, CardReaderListController.class);
        startActivity(intent);
    }

    @Override
    public void goToEMVCardReaderSummary() {
        // Tablets open the reader list at the summary section, sent as the ordinal of
        // Sections.ReaderSummary, so reordering that enum changes the index received. Phones open
        // the standalone summary screen with the reader type fixed to "emv".
        if (MyApp.isTablet()) {
            Bundle extras = new Bundle();
            extras.putInt("helpsectionindex", CardReaderListMultiPaneController.Sections.ReaderSummary.ordinal());
            Intent intent = new Intent(this, CardReaderListController.class);
            intent.putExtras(extras);
            startActivity(intent);
        } else {
            Bundle extras = new Bundle();
            extras.putString("cardreadertype", "emv");
            Intent intent = new Intent(this, CardReaderSummaryActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    public void goToHowToConnectController(String cardReaderType, String cardReaderName) {
        Intent intent = new Intent(this, NotConnectedHelpActivity.class);
        intent.putExtra("cardreadername", cardReaderName);
        intent.putExtra("cardreadertype", cardReaderType);
        startActivity(intent);
    }

    @Override
    public void goToBluetoothSettings() {
        // An implicit Intent for the system Bluetooth settings screen; no component is named, so
        // the platform resolves the target.
        final Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }
}
