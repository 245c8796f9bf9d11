package com.paypal.here.util;

import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.merchant.sdk.CardReaderListener;

/**
 * Picks which of a screen's two presenters is active: the chip (EMV) one for a chip-and-PIN reader,
 * the audio one for a magnetic-stripe reader.
 */
public final class CardReaderDelegateHelper {

    private CardReaderDelegateHelper() {
    }

    /**
     * The presenter of the reader that the service reports as active, or currentPresenter when no
     * reader is active (null then means nothing has decided yet).
     */
    public static <T> T checkForNewActivePresenter(ICardReaderService cardReaderService, T audioPresenter,
                                                   T emvPresenter, T currentPresenter) {
        T presenter = getPresenterFor(cardReaderService.getActiveReader(), audioPresenter, emvPresenter);
        return presenter != null ? presenter : currentPresenter;
    }

    /**
     * Used when no reader is active: the chip presenter for merchants whose readers take chip
     * cards, the audio presenter otherwise.
     */
    public static <T> T getDefaultActivePresenter(IMerchant merchant, T audioPresenter, T emvPresenter) {
        return merchant.getAvailableFeatures().supportsChipAndPin() ? emvPresenter : audioPresenter;
    }

    /**
     * The presenter for the reader that just became active, or null to keep the current one when
     * the reader type has no presenter of its own.
     */
    public static <T> T switchToReader(CardReaderListener.ReaderTypes readerType, T audioPresenter,
                                       T emvPresenter, T currentPresenter) {
        return getPresenterFor(readerType, audioPresenter, emvPresenter);
    }

    private static <T> T getPresenterFor(CardReaderListener.ReaderTypes readerType, T audioPresenter, T emvPresenter) {
        if (CardReaderListener.ReaderTypes.ChipAndPinReader.equals(readerType)) {
            return emvPresenter;
        } else if (CardReaderListener.ReaderTypes.MagneticCardReader.equals(readerType)) {
            return audioPresenter;
        }
        return null;
    }
}
