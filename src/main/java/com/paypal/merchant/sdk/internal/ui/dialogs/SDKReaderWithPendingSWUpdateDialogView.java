package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.SDKCore;

/**
 * The reader's display while the reader needs a mandatory software update: it takes no card, so
 * wherever it would ask for one, or sit idle, it says that the update is needed.
 */
public class SDKReaderWithPendingSWUpdateDialogView extends SDKReaderDialogViewAdapter {

    private void showUpdateRequired() {
        SDKReaderDialogPresenter.getInstance().displayText(SDKCore.getContext().getString(R.string.sdk_reader_sw_update_required));
    }

    @Override
    public void showIdleStateDialogOnReader(int batteryLevel, CardReaderBatteryListener.CardReaderBatteryEvents batteryState) {
        showUpdateRequired();
    }

    @Override
    public void showAmountDialogOnReader() {
        showUpdateRequired();
    }

    @Override
    public void showInsertCardDialogOnlyOnReader() {
        showUpdateRequired();
    }

    @Override
    public void showTapInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        showUpdateRequired();
    }

    @Override
    public void showInsertOrSwipeDialog(Activity activity, SDKUIAlertDialogPresenter.SDKDialogListenerAdapter listener) {
        showUpdateRequired();
    }
}
