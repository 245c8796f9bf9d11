/*
 * Sends text, images and icon-plus-text media to the card reader's own screen. Text is first
 * centred through a shared reader display formatter and then handed to the card reader manager.
 * One lazily created instance holds both collaborators, which it captures on the first getInstance
 * call.
 */
package com.paypal.merchant.sdk.internal.ui.dialogs;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.DisplayMediaCoOrdinates;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraM010DisplayFormatter;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderDisplayFormatter;

public class SDKReaderDialogPresenter {

    private static SDKReaderDialogPresenter sInstance;
    private MiuraReaderDisplayFormatter mDisplayFormatter;
    private CardReaderManagerImpl mCardReaderManager;


    private SDKReaderDialogPresenter() {
        // The cast requires the SDK's card reader manager to be a CardReaderManagerImpl. It is
        // read only once, here, so a manager replaced later is not seen by this instance.
        mCardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();
        mDisplayFormatter = MiuraM010DisplayFormatter.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SDKReaderDialogPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new SDKReaderDialogPresenter();
        }
        return sInstance;
    }

    public void displayText(String textToDisplay) {
        String formattedText = getFormattedText(textToDisplay, false);
        mCardReaderManager.displayTextOnTerminal(formattedText, false);
    }

    /**
     * The same true flag drives both tag stripping during padding and the terminal's system-icon
     * mode, so the two stay in step; displayText passes false to both.
     */
    public void displayTextWithSystemIcons(String textToDisplay) {
        String formattedText = getFormattedText(textToDisplay, true);
        mCardReaderManager.displayTextOnTerminal(formattedText, true);
    }

    public void displayImage(String imageHash) {
        mCardReaderManager.displayImageOnTerminal(imageHash);
    }

    /**
     * Centres the message but skips the padding step that the text methods apply.
     */
    public void displayMedia(String message, String systemIconName) {
        DisplayMediaCoOrdinates mediaCoOrdinates = new DisplayMediaCoOrdinates(0, 50, 0, 0);
        String formattedMessage = mDisplayFormatter.getFormattedText(message, MiuraReaderDisplayFormatter.TextAlignment.CENTER);
        mCardReaderManager.displayMediaOnTerminal(formattedMessage, systemIconName, mediaCoOrdinates);
    }

    /**
     * Centres first, then pads, so padding works on the already aligned text.
     */
    private String getFormattedText(String textToDisplay, boolean shouldStripTags) {
        String text = mDisplayFormatter.getFormattedText(textToDisplay, MiuraReaderDisplayFormatter.TextAlignment.CENTER);
        return mDisplayFormatter.applyPadding(text, shouldStripTags);
    }
}
