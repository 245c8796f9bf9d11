package com.paypal.here.activities.cardreader.connection;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.merchant.sdk.CardReaderListener;

/**
 * This interface defines the Model/View/Presenter associated with the CardReaderList.
 */
public interface CardReaderList {

    /**
     * Navigation targets reached from the list. CardReaderListController implements these by
     * starting activities. CardReaderListMultiPaneController implements them on tablets by
     * swapping fragments into the emv container.
     */
    public interface Controller extends NavigationController {

        /**
         * Go to the tutorial
         */
        void goToTutorial();

        /**
         * Go to the Reader How To Connect screen
         */
        void goToReaderHowToConnect();

        /**
         * Launch the flow for ordering a new card reader
         */
        void goToOrderCardReader();

        /**
         * Launch the flow for ordering multiple card readers
         */
        void goToMultiOrderCardReader();

        /**
         * Go to the FAQ web view
         */
        void goToCardReaderFAQ();

        /**
         * Launch the screen that explains how to connect the audio jack mobile card reader.
         */
        void goToAudioHowToConnect();

        /**
         * Launch the screen that explains how to connect a single bluetooth card reader.
         */
        void goToEMVHowToConnect(final String emvReaderName);

        /**
         * Go to the summary screen for the specified card reader type.
         */
        void goToCardReaderSummary(CardReaderListener.ReaderTypes readerType);
    }

    /**
     * Receives the row clicks from the View, updates it, and leads to the Controller's navigation
     * methods.
     */
    public interface Presenter extends IPresenter<View> {

        /**
         * Refreshes the reader connected pane
         */
        public void refreshReaderConnectedPane();

        /**
         * Handle a click event on the row representing the paired bluetooth card reader.
         */
        void onBluetoothConnectClicked();

        /**
         * Handles a click event on the row representing the Audio jack mobile card reader.
         */
        void onAudioConnectClicked();

        // Opens the Card Reader FAQ
        void onFaqsClicked();

        // Opens the Card Reader Tutorial
        void onTutorialsClicked();

        // Opens the form to order a new card reader
        void onOrderNewCardReaderClicked();
    }

    /**
     * Screen operations the Presenter calls. The show/hide pairs set row and pane visibility. The
     * is... queries report current state so the Presenter can decide what to update.
     */
    public interface View extends IView {

        /**
         * Update the battery display.
         */
        public void updateBattery();

        /**
         * Hide the entire row that depicts the audio card reader.
         */
        public void hideAudioRow();

        /**
         * Show the entire row that depicts the audio card reader.
         */
        public void showAudioRow();

        /**
         * Set the text for the Audio card reader connection pane.
         */
        public void showAudioConnectedText(final String text);

        /**
         * Set the text for the Bluetooth card reader connection pane.
         */
        public void showBluetoothConnectedText(String pairingText);

        /**
         * @return returns {@code true} if the screen is currently on How To Connect View, otherwise {@code false}.
         */
        public boolean isOnHowToConnectView();

        /**
         * @return returns {@code true} if the screen is currently |connected| in multitask mode
         */
        public boolean isConnectedCurrentView();

        /**
         * Shows the version of the EMV Reader image that doesn't have a screen.
         */
        void showEMVCardReaderImageWithoutScreen();

        /**
         * Shows the version of the EMV Reader image with a screen.
         */
        void showEMVCardReaderImageWithScreen();

        /**
         * Display the connected pane that a card reader is connected. Loads the image of the audio card reader.
         */
        void showAudioCardReader();

        /**
         * Hides the icons for the Audio Card Reader Row.
         */
        public void hideAudioCardReaderIcons();

        /**
         * Hides the icons for the Bluetooth Card Reader Row.
         */
        void hideBluetoothCardReaderIcons();

        /**
         * Hide the entire row that depicts the bluetooth card reader.
         */
        public void hideBluetoothRow();

        public void showBluetoothRow();

        /**
         * Determines if the audio connected row is visible or not
         */
        public boolean isAudioRowVisible();

        /**
         * Determines if the bluetooth connected row is visible or not
         */
        public boolean isBTRowVisible();

        /**
         * One callback per selectable entry of the list: connect, EMV reader, audio reader, order,
         * tutorials and FAQs.
         */
        public void onConnectSelected();
        public void onEMVSelected();
        public void onAudioSelected();
        public void onOrderNewReaderSelected();
        public void onTutorialsSelected();
        public void onFaqsSelected();

        // Show the How To Connect content
        public void showHowToConnect();

        // Show the tutorials screen
        public void showTutorials();

        // hide the how to connect section
        void hideHowToConnect();

        // remove the order card reader section
        void hideOrderCardReader();

        // Enum for all View events from the CardReaderScreen.
        public enum ViewEvents implements EventType {
            // Called when the user clicks on the connect button.
            CONNECT,
            /**
             * Event types the view raises for the presenter; the enum names identify the event, so
             * renaming a constant changes it for every listener.
             */
            TOGGLE_AUTO_CONNECT
        }
    }
}
