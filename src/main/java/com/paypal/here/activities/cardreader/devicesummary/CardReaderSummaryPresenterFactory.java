/*
 * Chooses the summary presenter from the model's reader type, so readerType must be set on the
 * model before getPresenter is called. Chip and PIN readers get the EMV presenter; every other
 * value gets the audio presenter, which alone receives the swiper compatibility service and the
 * audio manager.
 */
package com.paypal.here.activities.cardreader.devicesummary;

import android.media.AudioManager;

import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.merchant.sdk.CardReaderListener;

/**
 * Factory used to instantiate the correct presenter depending on Reader type
 */
public class CardReaderSummaryPresenterFactory{

    public static CardReaderSummaryPresenter getPresenter(CardReaderSummaryModel model,
                                                          CardReaderSummary.View view,
                                                          CardReaderSummary.Controller controller,
                                                          ICardReaderService cardReaderService,
                                                          IMerchantService merchantService,
                                                          TrackingServiceDispatcher trackingDispatcher,
                                                          SwiperCompatibilityService swiperCompatibilityService,
                                                          AudioManager audioManager) {
        // Comparison with == works for enum constants; a null reader type, as when the fragment
        // had no type argument, fails it and falls through to the audio presenter.
        if (model.readerType.value() == CardReaderListener.ReaderTypes.ChipAndPinReader) {
            return new EmvCardReaderSummaryPresenter(model, view, controller, cardReaderService,
                    merchantService, trackingDispatcher);
        } else {
            return new AudioCardReaderSummaryPresenter(model, view, controller, cardReaderService,
                    merchantService, trackingDispatcher, swiperCompatibilityService, audioManager);
        }
    }
}
