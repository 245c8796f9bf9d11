/*
 * Groups the contracts of the card reader summary screen: presenter interfaces for EMV and audio
 * readers, a navigation controller, and the view those presenters drive. The interfaces are
 * package-private, so only classes in this package can implement or use them.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import android.bluetooth.BluetoothDevice;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;

public class CardReaderSummary {

    interface EMVPresenter extends IPresenter<View> {
        public void onInstallUpdatesTapped();
    }

    /**
     * Declares nothing beyond IPresenter; the audio presenter adds its own public methods, such as
     * the activate tap handler.
     */
    interface AudioPresenter extends IPresenter<View> {
    }

    /**
     * Navigation and system hooks the presenters call, for example moving to how-to-connect when
     * no reader is found or enabling volume control for the audio screen.
     */
    interface Controller extends NavigationController {
        public void goToCardReaderList();

        public void goToHowToConnect();

        public void enableVolumeControl();

        public void goToConnectionTips(String title, String message);

        public void showContactCustomerService(IMerchant merchant);

        public void gotoSoftwareUpdateController(BluetoothDevice connectingDevice);
    }

    interface View extends IView {
        public void showActivateButton();

        public void hideActivateButton();

        public void showEMVCardReaderImageWithScreen();

        public void showEMVCardReaderImageWithoutScreen();

        public void displayEMVConnectedNoUpdate();

        public void displayEMVNotConnected();

        public void displayEMVNotConnectedWithName();

        public void displayAudioNotConnected();

        public void onBluetoothReaderAvailable();

        public void onBluetoothReaderBecomingActive();

        /**
         * Takes a string resource id for the status label; the audio presenter passes either the
         * connected or the available string.
         */
        public void displayUndeterminedAudioReaderConnected(int summaryStringId);

        public void displaySyviviaConnected();

        public void displayRoamWithoutKsnConnected();

        public void displayRoamWithKsnConnected();

        public void setupForAudio();

        public void setupForEMV();

        public void showLowBatteryDialog();

        public void updateBattery();

        public void updateVolume();

        public void showDebugSoftwareUpdateRepo(String selectedRepo);

        public void showConnectingToCardReader(String formattedDeviceName);

        public void hideConnectionToCardReaderDialog();

        public void updateSoftwareInfo();

        public void displayOptionalUpdate();

        public void displayRequiredUpdate();

        public void displayBatteryTooLowForUpdate();

        public void showConnectButton();

        public void hideConnectButton();
    }
}
