/*
 * Builds the two reader-specific status presenters for the delegate, passing the same model, view,
 * controller and card reader service to each. Only the audio presenter also gets the swiper
 * compatibility service, which it uses to detect a phone model that does not support the audio
 * reader. Both methods return the shared base type, so callers see only status presenters.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mvc.model.IBindingModel;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;

public class CardReaderStatusPresenterFactory {

    public static CardReaderStatusPresenter createEmvPresenter(IBindingModel model,
                                                           CardReaderStatus.View view,
                                                           CardReaderStatus.Controller controller,
                                                           ICardReaderService emvCardReaderService) {

        return new EMVCardReaderStatusPresenter(model, view, controller, emvCardReaderService);

    }

    public static CardReaderStatusPresenter createAudioPresenter(IBindingModel model,
                                                                  CardReaderStatus.View view,
                                                                  CardReaderStatus.Controller controller,
                                                                  ICardReaderService emvCardReaderService,
                                                                  SwiperCompatibilityService compatibilityService) {

        return new AudioCardReaderStatusPresenter(model, view, controller, emvCardReaderService, compatibilityService);

    }
}
